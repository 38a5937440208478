package appserver;

import appserver.AppServer.Call;
import appserver.AppServer.Reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app server's help desk (stand-in, see AppServer): the common questions of the data file
 * questions.json, and the feedback tickets users file, kept in memory under the user.
 */
public class Support implements AppServer.Module {
    private List<Map<String, Object>> questions;
    private final List<Map<String, Object>> tickets = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void register(AppServer server) {
        questions = (List<Map<String, Object>>) server.readDataMap("questions.json").get("questions");
        server.get("/api/v5/questions", call -> questions.subList(0, Math.min(questions.size(), Math.max(0, call.intParam("size", questions.size())))));
        server.post("/api/v5/repairs", this::fileTicket);
    }

    private Object fileTicket(Call call) throws Reply {
        Map<String, Object> ticket = new LinkedHashMap<>();
        ticket.put("id", "R" + (tickets.size() + 1));
        ticket.put("user_id", call.user().id);
        ticket.put("issue_type", call.intParam("issue_type", 0));
        ticket.put("issue_content", call.required("issue_content"));
        ticket.put("issue_images", call.param("issue_images"));
        ticket.put("contact", call.param("contact"));
        tickets.add(ticket);
        AppServer.log("feedback " + ticket.get("id") + " from user " + ticket.get("user_id") + ": " + ticket.get("issue_content"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", ticket.get("id"));
        return answer;
    }

    /** The tickets filed so far, oldest first. */
    public List<Map<String, Object>> tickets() {
        return tickets;
    }
}

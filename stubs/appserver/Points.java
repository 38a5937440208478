package appserver;

import appserver.AppServer.Call;
import appserver.AppServer.Reply;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app server's points (stand-in, see AppServer): each user's balance, the daily sign-in and
 * the other daily rewards, the exchange of points for a feature use, the history, and the
 * credit-card partner's orders. The rules come from the data file score_rules.json: "earn" rules
 * give their rule_score up to "num" times a day, "spend" rules cost it, the "partner" rule would be
 * given by the card partner (not rebuilt: its orders stay at status 1, applied).
 */
public class Points implements AppServer.Module {
    public static final int NOT_ENOUGH_POINTS = 2001;
    public static final int DAILY_LIMIT = 2002;

    private static class Wallet {
        int score;
        LocalDate day = LocalDate.now();
        final Map<String, Integer> usedToday = new HashMap<>();
        final List<Map<String, Object>> history = new ArrayList<>();

        int used(String rule) {
            if (!day.equals(LocalDate.now())) {
                day = LocalDate.now();
                usedToday.clear();
            }
            return usedToday.getOrDefault(rule, 0);
        }
    }

    private Map<String, Object> rules;
    private final Map<String, Wallet> wallets = new HashMap<>();
    private final Map<String, String> cardOrders = new HashMap<>();

    @Override
    public void register(AppServer server) {
        rules = server.readDataMap("score_rules.json");
        server.post("/api/v6/score/rules", call -> rules);
        server.post("/api/v6/score/info", call -> scoreAll(wallet(call)));
        server.post("/api/v6/score/earn", this::earn);
        server.post("/api/v6/score/exchange", this::exchange);
        server.post("/api/v6/score/history", call -> wallet(call).history);
        server.post("/api/v6/score/credit_card", call -> {
            String userId = call.user().id;
            String orderId = "card-" + UUID.randomUUID();
            cardOrders.put(orderId, userId);
            Map<String, Object> h5 = new LinkedHashMap<>();
            h5.put("orderId", orderId);
            h5.put("h5Url", "http://" + call.header("Host") + "/h5/credit_card?orderId=" + orderId);
            return h5;
        });
        server.get("/h5/credit_card", false, call -> new AppServer.Page("Credit card application",
                "The card partner's application page is not part of this build; order " + call.param("orderId")
                        + " stays applied and earns no points here."));
        server.post("/api/v6/score/credit_card_status", call -> {
            String owner = cardOrders.get(call.required("orderId"));
            if (owner == null || !owner.equals(call.user().id)) {
                throw new Reply(AppServer.BAD_REQUEST, "No such order");
            }
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("status", 1);
            return status;
        });
    }

    private Wallet wallet(Call call) throws Reply {
        return wallets.computeIfAbsent(call.user().id, id -> new Wallet());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> rule(Call call, String kind) throws Reply {
        Map<String, Object> rule = (Map<String, Object>) rules.get(call.required("rule_key"));
        if (rule == null || !kind.equals(rule.get("kind"))) {
            throw new Reply(AppServer.BAD_REQUEST, "No " + kind + " rule " + call.param("rule_key"));
        }
        return rule;
    }

    private Object earn(Call call) throws Reply {
        Wallet wallet = wallet(call);
        String key = call.required("rule_key");
        Map<String, Object> rule = rule(call, "earn");
        int used = wallet.used(key);
        if (used >= number(rule.get("num"))) {
            throw new Reply(DAILY_LIMIT, "Already received today");
        }
        wallet.usedToday.put(key, used + 1);
        book(wallet, rule, number(rule.get("rule_score")));
        return scoreAll(wallet);
    }

    private Object exchange(Call call) throws Reply {
        Wallet wallet = wallet(call);
        Map<String, Object> rule = rule(call, "spend");
        int cost = number(rule.get("rule_score"));
        if (wallet.score < cost) {
            throw new Reply(NOT_ENOUGH_POINTS, "Not enough points");
        }
        book(wallet, rule, -cost);
        return scoreAll(wallet);
    }

    private static void book(Wallet wallet, Map<String, Object> rule, int points) {
        wallet.score += points;
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("title", rule.get("rule_name"));
        entry.put("score", points);
        entry.put("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        wallet.history.add(0, entry);
    }

    /** The ScoreAll the client reads: the balance and today's use of each daily reward. */
    private Map<String, Object> scoreAll(Wallet wallet) {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("score", wallet.score);
        all.put("sign_in", daily(wallet, "RULE_SIGN_IN"));
        all.put("incentive_ad", daily(wallet, "RULE_INCENTIVE_AD"));
        all.put("sharing", daily(wallet, "RULE_SHARING"));
        return all;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> daily(Wallet wallet, String key) {
        Map<String, Object> daily = new LinkedHashMap<>();
        daily.put("used", wallet.used(key));
        daily.put("num", number(((Map<String, Object>) rules.get(key)).get("num")));
        return daily;
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}

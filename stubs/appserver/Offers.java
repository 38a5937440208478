package appserver;

import appserver.AppServer.Call;
import appserver.AppServer.Reply;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app server's offers and app configuration (stand-in, see AppServer), what the app's ConfigAPi
 * asks for: the discount offer of the data file discount.json, whose clock starts for a user the
 * first time it is offered to them and which ends when they use it for a purchase; the app
 * configuration of app_config.json (newest version, phone-bind prompt, credit-card entry); and the
 * campaigns the server's operator starts for a user, which the user data carries.
 */
public class Offers implements AppServer.Module {
    private Map<String, Object> offer;
    private Map<String, Object> config;
    /** When each user was first offered the discount, and who used it. */
    private final Map<String, Long> offeredAt = new HashMap<>();
    private final Set<String> used = new HashSet<>();
    private boolean ended;
    private boolean configDown;

    @Override
    public void register(AppServer server) {
        offer = server.readDataMap("discount.json");
        config = server.readDataMap("app_config.json");
        server.post("/api/v6/discounts", this::discount);
        server.post("/api/v6/configs", call -> {
            call.required("version_code");
            if (configDown) {
                throw new Reply(5000, "Server error");
            }
            return config;
        });
        server.post("/api/v6/discounts/use", call -> {
            Accounts.User user = call.user();
            if (!offer.get("id").equals(call.required("id")) || !offeredAt.containsKey(user.id)) {
                throw new Reply(AppServer.BAD_REQUEST, "No such discount for this user");
            }
            used.add(user.id);
            AppServer.log("discount " + call.param("id") + " used by " + user.id + " (offered at " + call.param("timing") + ")");
            return "ok";
        });
    }

    /**
     * A user's offer runs for the event's total_time seconds from its first showing; a visitor
     * without a user token gets the offer without a clock (the app times it on the device).
     */
    @SuppressWarnings("unchecked")
    private Object discount(Call call) throws Reply {
        String popId = call.required("pop_id");
        String token = call.header("User-token");
        Accounts.User user = token == null || token.isEmpty() ? null : call.user();
        long now = System.currentTimeMillis();
        long expireDate = 0;
        boolean open = !ended;
        if (user != null && open && !used.contains(user.id)) {
            long totalTime = ((Number) ((Map<String, Object>) offer.get("event")).get("total_time")).longValue();
            expireDate = offeredAt.computeIfAbsent(user.id, id -> now) + totalTime * 1000;
        }
        Map<String, Object> discount = new LinkedHashMap<>();
        discount.put("id", offer.get("id"));
        discount.put("expireDate", expireDate);
        boolean hasDiscounts = user == null ? open : expireDate > now;
        discount.put("hasDiscounts", hasDiscounts);
        if (hasDiscounts) {
            discount.put("event", offer.get("event"));
        }
        AppServer.log("discount at " + popId + " for " + (user == null ? "a visitor" : user.id) + ": " + hasDiscounts);
        return discount;
    }

    /** The operator ends the offer (for a test's own call). */
    public void endOffer() {
        ended = true;
    }

    /** The configuration service fails, answering a server error without data, or is back (for a test's own call). */
    public void configDown(boolean down) {
        configDown = down;
    }

    /** The operator publishes a newer version (for a test's own call). */
    @SuppressWarnings("unchecked")
    public void release(int versionCode, String version, boolean forces) {
        Map<String, Object> info = (Map<String, Object>) config.get("verisonInfo");
        info.put("versionCode", versionCode);
        info.put("version", version);
        info.put("forces", forces);
    }

    /** The operator starts a campaign for a user: a picture and where a tap on it leads (for a test's own call). */
    public void startCampaign(Accounts.User user, String imgUrl, String openUrl) {
        user.campaign = new LinkedHashMap<>();
        user.campaign.put("imgUrl", imgUrl);
        user.campaign.put("openUrl", openUrl);
    }
}

package appserver;

import appserver.AppServer.Call;
import appserver.AppServer.Reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app server's VIP shop (stand-in, see AppServer): the VIP products of the data file
 * vip_products.json, orders, and payment verification. Billing is not rebuilt, so no payment is
 * ever verified: every verification answers unpaid and no user becomes VIP here.
 */
public class VipShop implements AppServer.Module {
    public static final int NO_SUBSCRIPTION = 1506;
    /** pay_result of a verification: 0 would be paid; the stand-in answers 1, not paid. */
    public static final int NOT_PAID = 1;

    private List<Map<String, Object>> products;
    private final Map<String, String> orders = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void register(AppServer server) {
        products = (List<Map<String, Object>>) server.readDataMap("vip_products.json").get("vip_products");
        // A promotion product is listed only for the discount that names it.
        server.post("/api/v6/vips/products", call -> {
            List<Map<String, Object>> listed = new ArrayList<>();
            for (Map<String, Object> product : products) {
                if (!Boolean.TRUE.equals(product.get("is_promotion"))
                        || product.get("commodity_id").equals(call.param("discountCommodityId"))) {
                    listed.add(product);
                }
            }
            Map<String, Object> vipProducts = new LinkedHashMap<>();
            vipProducts.put("vip_products", listed);
            return vipProducts;
        });
        server.post("/api/v6/orders/huawei_unified_order", this::createOrder);
        server.post("/api/v6/orders/verify_huawei_pay_purchase", this::verify);
        server.post("/api/v6/orders/verify_huawei_pay_subscription", this::verify);
        server.post("/api/v6/orders/alipay_subscription_unsign", call -> {
            if (call.user().subscribeStatus == 0) {
                throw new Reply(NO_SUBSCRIPTION, "No subscription to cancel");
            }
            call.user().subscribeStatus = 0;
            return "ok";
        });
    }

    /**
     * VIP that a payment made elsewhere gave a user, until expiredAt ("yyyy-MM-ddTHH:mm:ss" or "always"),
     * paid through payMethod (2 Huawei, 4 Alipay, 6 WeChat), subscribed when subscribeStatus is 1. For a
     * test's own call only: this stand-in's own verification never grants VIP.
     */
    public void grantVip(Accounts.User user, String expiredAt, int subscribeStatus, int payMethod) {
        user.vip = true;
        user.expiredAt = expiredAt;
        user.subscribeStatus = subscribeStatus;
        user.payMethod = payMethod;
    }

    /** goods: [{"goods":{"id":commodity_id},"goods_count":n}]; every id must be a product. */
    private Object createOrder(Call call) throws Reply {
        String userId = call.user().id;
        try {
            JsonElement goods = JsonParser.parseString(call.required("goods"));
            for (JsonElement item : goods.getAsJsonArray()) {
                String id = item.getAsJsonObject().getAsJsonObject("goods").get("id").getAsString();
                if (products.stream().noneMatch(product -> id.equals(product.get("commodity_id")))) {
                    throw new Reply(AppServer.BAD_REQUEST, "No product " + id);
                }
            }
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException e) {
            throw new Reply(AppServer.BAD_REQUEST, "goods malformed");
        }
        String outTradeNo = "T" + UUID.randomUUID().toString().replace("-", "");
        orders.put(outTradeNo, userId);
        AppServer.log("order " + outTradeNo + " for user " + userId + ": " + call.param("goods"));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("out_trade_no", outTradeNo);
        return order;
    }

    private Object verify(Call call) throws Reply {
        call.user();
        call.required("inAppPurchaseData");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pay_result", NOT_PAID);
        result.put("reason", "Payment not received");
        return result;
    }
}

/*
 * Keeps users, user tokens and sent codes in in-memory maps, and register wires each account route
 * of the given AppServer to a handler that reads the call's parameters and answers a user map or a
 * plain value. Code flows work in two steps: sendCode stores a random six-digit code under a fresh
 * UUID code_token with a ten-minute expiry, and records the code by recipient in outbox; checkCode
 * later accepts it once for that same recipient. Registering or signing in issues a token valid
 * for thirty days, which userOfToken checks. refreshUserToken also accepts an expired token.
 * register has to run before expireUserTokens, which locks on the stored server.
 */
package appserver;

import appserver.AppServer.Call;
import appserver.AppServer.Reply;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app server's accounts (stand-in, see AppServer): users with their passwords, user tokens,
 * the SMS and e-mail codes (the server log stands for the message sent; lastCode reads it back),
 * profile updates and account deletion.
 */
public class Accounts implements AppServer.Module {
    /** Code of a wrong or expired SMS code, and of a phone or e-mail that is already taken. */
    public static final int CODE_WRONG = 1000;
    public static final int ALREADY_REGISTERED = 1010;
    /** get_captcha types: register, reset the password (binding a phone, 2, is answered as register). */
    public static final int CODE_REGISTER = 0;
    public static final int CODE_RESET = 1;

    private static final long CODE_LIFETIME = 10 * 60 * 1000L;
    private static final long USER_TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;

    public static class User {
        public final String id;
        String phone = "";
        String email = "";
        String password;
        String name;
        String image = "";
        int sex;
        String birthday = "";
        int loginWay;
        boolean firstLogin = true;
        /** VIP state; only a verified payment would change it, and the stand-in verifies none. */
        boolean vip;
        String expiredAt = "";
        int subscribeStatus;
        int payMethod;
        /** A campaign the operator started for this user (Offers), or null. */
        Map<String, Object> campaign;

        User(String id) {
            this.id = id;
            this.name = "user" + id;
        }

        /** The User2 the client reads (JSON key = its field name). */
        public Map<String, Object> json(String userToken) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id);
            json.put("user_token", userToken);
            json.put("e_name", name);
            json.put("e_image", image);
            json.put("e_email", email);
            json.put("e_sex", sex);
            json.put("e_birthday", birthday);
            json.put("mobile", phone);
            json.put("email", email);
            json.put("vip", vip);
            json.put("expired_at", expiredAt);
            json.put("valid_days", validDays());
            json.put("subscribe_status", subscribeStatus);
            json.put("pay_method", payMethod);
            json.put("login_way", loginWay);
            json.put("first_login", firstLogin);
            if (campaign != null) {
                json.put("campaign", campaign);
            }
            return json;
        }

        /** Whole days left until expiredAt ("yyyy-MM-ddTHH:mm:ss"), negative once past; 0 without a date. */
        int validDays() {
            try {
                long left = LocalDateTime.parse(expiredAt).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
                return (int) Math.floorDiv(left, 24 * 60 * 60 * 1000L);
            } catch (DateTimeParseException e) {
                return 0;
            }
        }
    }

    private static class Code {
        final String to;
        final String code;
        final long expiresAt;

        Code(String to, String code) {
            this.to = to;
            this.code = code;
            this.expiresAt = System.currentTimeMillis() + CODE_LIFETIME;
        }
    }

    private static class Token {
        final String userId;
        final long expiresAt;

        Token(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private AppServer server;
    private int nextId = 10001;

    @Override
    public void register(AppServer server) {
        this.server = server;
        server.post("/api/v2/user/get_captcha", this::sendSmsCode);
        server.post("/api/v3/user/send_validation_email", call -> sendCode(call.required("email")));
        server.post("/api/v2/user/register", call -> {
            String phone = call.required("phone");
            checkCode(call, phone);
            return newUser(phone, "", call.required("password"), -1);
        });
        server.post("/api/v3/user/email_register", call -> {
            String email = call.required("email");
            checkCode(call, email);
            return newUser("", email, call.required("password"), 3);
        });
        server.post("/api/v3/user/login", call -> login(findByPhone(call.required("phone")), call.required("password"), -1));
        server.post("/api/v3/user/email_login", call -> login(findByEmail(call.required("email")), call.required("password"), 3));
        for (String way : new String[]{"qq", "wechat", "alipay", "huawei"}) {
            server.post("/api/v6/user/login_by_" + way, call -> {
                throw new Reply(AppServer.FAILED, "Sign-in with " + way + " is not available here");
            });
        }
        server.post("/api/v2/user/forget_password", call -> {
            String account = call.required("account");
            User user = account.contains("@") ? findByEmail(account) : findByPhone(account);
            if (user == null) {
                throw new Reply(AppServer.FAILED, "No account for " + account);
            }
            checkCode(call, account);
            user.password = call.required("new_password");
            return user.json(null);
        });
        server.post("/api/v2/token/user", this::refreshUserToken);
        server.post("/api/v2/user/get_user_info", call -> call.user().json(null));
        server.post("/api/v2/user/update_user_info", this::updateProfile);
        server.post("/api/v2/user/set_phone", call -> {
            User user = call.user();
            String phone = call.required("phone");
            checkCode(call, phone);
            User other = findByPhone(phone);
            if (other != null && other != user) {
                throw new Reply(ALREADY_REGISTERED, "Phone number already registered");
            }
            user.phone = phone;
            return user.json(null);
        });
        server.post("/api/v2/user/set_email", call -> {
            User user = call.user();
            String email = call.required("email");
            User other = findByEmail(email);
            if (other != null && other != user) {
                throw new Reply(ALREADY_REGISTERED, "E-mail already registered");
            }
            user.email = email;
            return "ok";
        });
        server.post("/api/v6/user/activate", call -> {
            call.user().firstLogin = false;
            return "ok";
        });
        server.post("/api/v3/user/destroy", call -> {
            User user = call.user();
            users.remove(user.id);
            tokens.values().removeIf(token -> token.userId.equals(user.id));
            AppServer.log("account " + user.id + " deleted");
            return "ok";
        });
    }

    /** The user of a live user token, else the code that makes the client refresh its token. */
    public User userOfToken(String token) throws Reply {
        Token entry = token == null ? null : tokens.get(token);
        User user = entry == null ? null : users.get(entry.userId);
        if (user == null || entry.expiresAt < System.currentTimeMillis()) {
            throw new Reply(AppServer.USER_TOKEN_INVALID, "User token invalid");
        }
        return user;
    }

    /** The last code sent to a phone or e-mail address (what the user reads in the message). */
    public String lastCode(String to) {
        return outbox.get(to);
    }

    /** Lets every user token issued so far expire now (the client is then answered 55555). */
    public void expireUserTokens() {
        synchronized (server) {
            tokens.replaceAll((token, entry) -> new Token(entry.userId, 0L));
        }
    }

    public User findByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public User findByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private Object sendSmsCode(Call call) throws Reply {
        String phone = call.required("phone");
        if (!phone.matches("\\d{11}")) {
            throw new Reply(AppServer.BAD_REQUEST, "Not a phone number");
        }
        int type = call.intParam("type", CODE_REGISTER);
        boolean registered = findByPhone(phone) != null;
        if (registered && type != CODE_RESET) {
            throw new Reply(ALREADY_REGISTERED, "Phone number already registered");
        }
        if (!registered && type == CODE_RESET) {
            throw new Reply(AppServer.FAILED, "Phone number not registered");
        }
        return sendCode(phone);
    }

    /** Sends a new code to a phone or e-mail address and answers the code_token that names it. */
    private String sendCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        String codeToken = UUID.randomUUID().toString();
        codes.put(codeToken, new Code(to, code));
        outbox.put(to, code);
        AppServer.log("message to " + to + ": your code is " + code);
        return codeToken;
    }

    private void checkCode(Call call, String to) throws Reply {
        Code sent = codes.get(call.param("code_token"));
        if (sent == null || !sent.to.equals(to) || !sent.code.equals(call.param("code"))
                || sent.expiresAt < System.currentTimeMillis()) {
            throw new Reply(CODE_WRONG, "Code wrong or expired");
        }
        codes.remove(call.param("code_token"));
    }

    private Object newUser(String phone, String email, String password, int loginWay) throws Reply {
        if ((!phone.isEmpty() && findByPhone(phone) != null) || (!email.isEmpty() && findByEmail(email) != null)) {
            throw new Reply(ALREADY_REGISTERED, "Already registered");
        }
        User user = new User(String.valueOf(nextId++));
        user.phone = phone;
        user.email = email;
        user.password = password;
        user.loginWay = loginWay;
        users.put(user.id, user);
        AppServer.log("account " + user.id + " registered for " + (phone.isEmpty() ? email : phone));
        return user.json(issueToken(user));
    }

    private Object login(User user, String password, int loginWay) throws Reply {
        if (user == null || !user.password.equals(password)) {
            throw new Reply(AppServer.FAILED, "Wrong account or password");
        }
        user.loginWay = loginWay;
        Map<String, Object> userAndVipTime = new LinkedHashMap<>();
        userAndVipTime.put("user", user.json(issueToken(user)));
        return userAndVipTime;
    }

    private String issueToken(User user) {
        String token = "user-" + UUID.randomUUID();
        tokens.put(token, new Token(user.id, System.currentTimeMillis() + USER_TOKEN_LIFETIME));
        return token;
    }

    /** A known token, expired or not, of a user who still exists is exchanged for a new one. */
    private Object refreshUserToken(Call call) throws Reply {
        Token old = tokens.remove(call.param("old_user_token"));
        User user = old == null ? null : users.get(old.userId);
        if (user == null) {
            throw new Reply(AppServer.FAILED, "User token unknown", "");
        }
        return issueToken(user);
    }

    private Object updateProfile(Call call) throws Reply {
        User user = call.user();
        if (notEmpty(call.param("e_name"))) {
            user.name = call.param("e_name");
        }
        if (notEmpty(call.param("e_image"))) {
            user.image = call.param("e_image");
        }
        if (notEmpty(call.param("e_email"))) {
            user.email = call.param("e_email");
        }
        if (call.intParam("e_sex", 0) > 0) {
            user.sex = call.intParam("e_sex", 0);
        }
        if (notEmpty(call.param("e_birthday"))) {
            user.birthday = call.param("e_birthday");
        }
        return user.json(null);
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}

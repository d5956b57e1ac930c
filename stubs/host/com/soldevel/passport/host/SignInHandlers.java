// Stand-in for the game's sign-in server: the passport server's activation and sign-in answers,
// and its queue, captcha and notice pages. It answers from its own apps and accounts: a request
// must carry the app's signature; a password, token, text code or captcha must match what the
// server holds. Its settings (maintenance, queue, captchaForGuests) are the server's state, set
// by a test; textCode and testToken stand for the text message and the tester's token it hands out.
// Its phone sign-in page (/phone/open) texts a code to the phone it is given; texts keeps them.
package com.soldevel.passport.host;

import com.soldevel.passport.xdsdk.CometPassport;

import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignInHandlers implements PassportServer.Handler {

    /** An app the server knows: its key, and the settings activation hands it. */
    public static class App {
        final String key;
        public int thirdPay, thirdPayLevel, webPaymentLevel;
        public String payHost = "", thirdPayHost = "";
        public boolean storeReviewSdk, showTerms;

        App(String key) {
            this.key = key;
        }
    }

    /** An account: its way in (name and password, device, phone, facebook id, twitter id, email, openid). */
    public static class Account {
        public final int uid;
        public final String guid = UUID.randomUUID().toString();
        public String name = "", password = "", device = "", phone = "", facebook = "", twitter = "", email = "", openid = "";
        public boolean guest;
        /** A page the account is to read at its next sign-in. */
        public boolean notice;
        String token = "";

        Account(int uid) {
            this.uid = uid;
        }
    }

    /** The stop-service message; while set, no one signs in. */
    public volatile String maintenance = "";
    /** Players waiting ahead in the sign-in queue; each visit of the queue page lets one in. */
    public volatile int queue;
    /** Whether a new guest account needs the captcha of its device first. */
    public volatile boolean captchaForGuests;

    private final Map<String, App> apps = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    /** The text messages sent: the last code sent to each phone. */
    public final Map<String, String> texts = new ConcurrentHashMap<>();
    /** Captchas by device, text codes by phone, test tokens: each good once. */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private PassportServer server;

    public SignInHandlers register(PassportServer server) {
        this.server = server;
        for (String api : new String[]{"activate", "signin", "token", "guest", "phone", "facebook", "twitter", "google",
                "xindong", "testtoken", "bind", "getggimage"}) {
            server.handle("/api2/" + api, this);
        }
        server.handle("/queue", this);
        server.handle("/notice", this);
        server.handle("/phone/open", this);
        return this;
    }

    public synchronized App app(String appid, String key) {
        App app = new App(key);
        apps.put(appid, app);
        return app;
    }

    public synchronized Account account(String name, String password) {
        Account account = create();
        account.name = name;
        account.password = password;
        return account;
    }

    /** Sends phone a sign-in code; the code the text message carries. */
    public synchronized String textCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put("phone:" + phone, code);
        texts.put(phone, code);
        return code;
    }

    /** A test token for account, as the tester copies it. */
    public synchronized String testToken(Account account) {
        String token = "LoginXDOauth" + UUID.randomUUID();
        codes.put(token, String.valueOf(account.uid));
        return token;
    }

    @Override
    public synchronized String answer(PassportServer.Call call) throws Exception {
        String page = call.path.substring(call.path.lastIndexOf('/') + 1);
        switch (page) {
            case "getggimage":
                String captcha = String.valueOf(1000 + random.nextInt(9000));
                codes.put("captcha:" + call.param("device_id"), captcha);
                return "<html><body><p>" + captcha + "</p><a href=\"comet://sdk_web_captcha?code=" + captcha + "\">OK</a></body></html>";
            case "queue":
                if (queue > 0) {
                    queue--;
                }
                return queue > 0 ? "<html><head><meta http-equiv=\"refresh\" content=\"5\"></head><body>" + queue + " ahead</body></html>"
                        : "<html><body><a href=\"cometid://signin_with_queue?inType=" + call.param("inType") + "\">Play</a></body></html>";
            case "notice":
                return "<html><body><p>Notice</p><a href=\"comet://sdk_webview_signin_continue\">Continue</a></body></html>";
            case "open":
                String phone = call.param("phone");
                if (!phone.isEmpty()) {
                    textCode(phone);
                }
                return "<html><body><form action=\"https://" + server.host() + "/phone/open\"><input name=\"phone\" value=\"" + phone
                        + "\"><input type=\"submit\" value=\"Send code\"></form>" + (phone.isEmpty() ? "" : "<form action=\"comet://sdk_web_login\">"
                        + "<input type=\"hidden\" name=\"type\" value=\"phone\"><input type=\"hidden\" name=\"phone\" value=\"" + phone
                        + "\"><input name=\"captcha\"><input type=\"submit\" value=\"Sign in\"></form>") + "</body></html>";
            default:
        }
        App app = apps.get(call.param("appid"));
        if (app == null || !signed(call, app)) {
            return error(1, "Unknown app or bad signature").toString();
        }
        if (page.equals("activate")) {
            return new JSONObject().put("ret", 0).put("third_pay", app.thirdPay).put("third_pay_level", app.thirdPayLevel)
                    .put("web_payment_level", app.webPaymentLevel).put("pay_host", app.payHost).put("third_pay_host", app.thirdPayHost)
                    .put("store_review_sdk", app.storeReviewSdk).put("show_terms_by_server", app.showTerms ? "1" : "0").toString();
        }
        if (!maintenance.isEmpty()) {
            return error(CometPassport.RET_STOP_SERVICE, maintenance).toString();
        }
        if (queue > 0) {
            return error(CometPassport.RET_QUEUE, queue + " ahead").put("url", "https://" + server.host() + "/queue?inType="
                    + call.param("intype")).toString();
        }
        Account account = null;
        switch (page) {
            case "signin":
                account = find("name", call.param("uname"));
                if (account == null || !md5(call.param("appid") + account.password).equals(call.param("password"))) {
                    return error(2, "Wrong account name or password").toString();
                }
                break;
            case "token":
                account = find("uid", call.param("uid"));
                if (account == null || account.token.isEmpty() || !account.token.equals(call.param("token"))) {
                    return error(3, "Please sign in again").toString();
                }
                break;
            case "guest":
                account = find("device", call.param("device_id"));
                if (account == null) {
                    String captcha = codes.remove("captcha:" + call.param("device_id"));
                    if (captchaForGuests && (captcha == null || !captcha.equals(call.param("verifycode")))) {
                        return error(CometPassport.RET_CAPTCHA, "Enter the code").toString();
                    }
                    account = create();
                    account.guest = true;
                    account.device = call.param("device_id");
                    account.name = "guest" + account.uid;
                }
                break;
            case "phone":
                String code = codes.get("phone:" + call.param("phone"));
                if (code == null || !code.equals(call.param("code"))) {
                    return error(4, "Wrong code").toString();
                }
                codes.remove("phone:" + call.param("phone"));
                account = findOrCreate("phone", call.param("phone"));
                break;
            case "testtoken":
                account = find("uid", codes.remove(call.param("token")));
                if (account == null) {
                    return error(3, "Unknown test token").toString();
                }
                break;
            case "bind":
                account = find("uid", call.param("uid"));
                String way = field(call.param("type"));
                String id = call.param(idParam(way));
                if (account == null || !account.guest || !account.token.equals(call.param("token"))) {
                    return error(5, "Only a signed-in guest binds").toString();
                }
                if (id.isEmpty() || find(way, id) != null) {
                    return error(6, "That account is taken").toString();
                }
                set(account, way, id);
                account.guest = false;
                account.device = "";
                break;
            default:
                String field = field(page);
                String value = call.param(idParam(field));
                if (value.isEmpty()) {
                    return error(7, "No " + field).toString();
                }
                account = findOrCreate(field, value);
                if (page.equals("xindong")) {
                    account.name = call.param("username");
                }
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject answer = new JSONObject().put("ret", 0).put("uid", account.uid).put("token", account.token)
                .put("username", account.name).put("guid", account.guid);
        if (account.notice) {
            account.notice = false;
            answer.put("ret", CometPassport.RET_WEB_STEP).put("url", "https://" + server.host() + "/notice?uid=" + account.uid);
        }
        return answer.toString();
    }

    private static JSONObject error(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private Account create() {
        Account account = new Account(10001 + accounts.size());
        accounts.add(account);
        return account;
    }

    private Account find(String field, String value) {
        for (Account account : accounts) {
            if (value != null && !value.isEmpty() && value.equals(field(account, field))) {
                return account;
            }
        }
        return null;
    }

    private Account findOrCreate(String field, String value) {
        Account account = find(field, value);
        if (account == null) {
            account = create();
            set(account, field, value);
            account.name = field + account.uid;
        }
        return account;
    }

    /** The account field a way of signing in (facebook, twitter, google, xindong) finds accounts by. */
    private static String field(String way) {
        return way.equals("google") ? "email" : way.equals("xindong") ? "openid" : way;
    }

    /** The request's field that carries an account's field. */
    private static String idParam(String field) {
        return field.equals("facebook") || field.equals("twitter") ? field + "_id" : field;
    }

    private static String field(Account a, String field) {
        switch (field) {
            case "uid": return String.valueOf(a.uid);
            case "name": return a.name;
            case "device": return a.device;
            case "phone": return a.phone;
            case "facebook": return a.facebook;
            case "twitter": return a.twitter;
            case "email": return a.email;
            default: return a.openid;
        }
    }

    private static void set(Account a, String field, String value) {
        switch (field) {
            case "phone": a.phone = value; break;
            case "facebook": a.facebook = value; break;
            case "twitter": a.twitter = value; break;
            case "email": a.email = value; break;
            default: a.openid = value;
        }
    }

    /** Whether the request's sig is the app's sig of the rest of the form, decoded. */
    private static boolean signed(PassportServer.Call call, App app) throws Exception {
        int at = call.body.lastIndexOf("&sig=");
        if (at < 0) {
            return false;
        }
        return sig(app.key, URLDecoder.decode(call.body.substring(0, at), "UTF-8")).equals(call.param("sig"));
    }

    /** CometUtility.getSig's sig of text: HMAC-SHA1 under md5(md5(key) + salt). */
    static String sig(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(md5(md5(key) + "APP_KEY_SALT").getBytes("UTF-8"), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}

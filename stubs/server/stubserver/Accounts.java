/* Server stand-in: accounts, logins, profiles and the codes sent by SMS or e-mail. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

public class Accounts {
    /** The stand-in's private key (PKCS#8), the pair of the app's public key in RsaUtil. */
    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBALFGH3zIOx2pdmwMQL7mV3aU3viaNPd/XH8Y4ous6dur+1ECY6gHZOPe59bQKk9YTkPeYkDJ3yU/OTf31z60dIbB2XLU2oG+6/JJVpaCPbJ5A7G1QYKqSMjuL6gzG4h2nneLwVXnBW6T7SeYZ66z4/oUHRBj8cmiUs9O17So4eAjAgMBAAECgYAab3eQlxdhs/yp3iXlkdnnIAokDnLpmX+EoIRgCdgR3xKqIO4Vh4y/AmWWPhKhJGz/Z/FE8hWpq0TwGLBrdGOP2SuFNru0Gi2LFi/6SkssVnwU40lsq9EoMtPQxHf2R8CVQarsbR2iOK2g1cZH9l1OlSrgNNXt1YGlpgmofFnDyQJBAOZbW60p+ESLO7N7G83lTbkTOjdI1RZnklTzvfSoCllpcwD/22oMMmf77wa0IR1QpR5ondD17vl1Eq7MFpZNnu0CQQDFAgXOvB6OAcA0syc9xrwk2y/dyHsljXFGYU4rQfBh605Mq3j3xbpDrbQ5L80RKMYHjr5jkWhp2wIuHfCjRYlPAkATWmWPXNFQ4Om5IISrfbJT9DuV3XaZlUYEAR5aaavE60kQMm66sB+kANSKGaQWlGnq7hskLSVQq/dP3DGhmw/ZAkBymZGdR+sSOkx/m3OJSRDq86HthpC0MIojIbliCnJ103ZxvRGaOCf49JOw7HCCudAwV0XDD7PIWAD1qK7xmyKbAkBJ/YVjIGh7UOqjrJS0+Q+al2XNDtQEtOraWjSN67CZOF//gaPCuV8jLgvqCdwyDnNA0dviey3r++HFfZrNDxqx";

    private final StubServer server;
    public final List<User> users = new CopyOnWriteArrayList<>();
    private final Map<String, User> auths = new ConcurrentHashMap<>();
    /** The last code sent to each phone number or e-mail address; tests read it here. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Find-password tokens: token -> step#userId. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Random random = new Random();

    /** One action for a logged-in user. */
    private interface UserRoute {
        JSONObject handle(Req r, User u) throws Exception;
    }

    Accounts(StubServer server) {
        this.server = server;
        JSONArray seed = StubServer.seed("accounts").optJSONArray("users");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject u = seed.optJSONObject(i);
            User user = add(u.optString("name"), u.optString("mobile"));
            user.pwd = u.optString("pwd");
            user.nick = u.optString("nick");
            user.balance = u.optDouble("balance", 0);
            user.platformCoin = u.optInt("platformCoin", 0);
            user.invite = u.optInt("invite", 0);
        }
        server.on("Common/Sms/sendCode", this::sendCode);
        server.on("Passport/ResetPwd/getCode", this::getCode);
        server.on("Passport/User/register", this::register);
        server.on("Passport/User/login", this::login);
        server.on("Passport/User/smslogin", this::smsLogin);
        server.on("Passport/ResetPwd/findPwd", this::findPwd);
        on("Passport/User/setPwd", this::setPwd);
        on("Passport/User/getUserInfo", this::userInfo);
        on("Passport/User/setUserInfo", this::setUserInfo);
        on("Passport/User/logout", (r, u) -> {
            logout(r.auth);
            return StubServer.ok("");
        });
        on("Business/Behavior/info", (r, u) -> StubServer.ok(new JSONObject().put("UserId", "" + u.id)
                .put("Avatar", u.avatar).put("UserNick", u.nick).put("PlatformCoin", "" + u.platformCoin)
                .put("Money", String.format(Locale.ROOT, "%.2f", u.balance)).put("Invite", "" + u.invite)
                .put("Income", "" + u.incomeToday())));
        on("Passport/AccountSafe/status", (r, u) -> StubServer.ok(new JSONObject()
                .put("bindMobile", bound(u.mobile)).put("bindEmail", bound(u.email))
                .put("bindTakeMoneyPwd", bound(u.withdrawPwd)).put("bindPayPwd", bound(u.withdrawPwd))
                .put("bindIDCard", bound(u.realName)).put("bindProblem", u.questions.isEmpty() ? 0 : 1)));
        on("Business/Activity/getAppShareParam", (r, u) -> StubServer.ok(new JSONObject()
                .put("Title", "邀请好友").put("Content", u.nick + " 邀请你来玩游戏")
                .put("Img", "http://api.gamehub.example/logo.png")
                .put("Url", "http://m.gamehub.example/app.php?do=invite&uid=" + u.id)));
    }

    private void on(String action, UserRoute route) {
        server.on(action, r -> {
            User u = r.user();
            return u == null ? StubServer.status(551) : route.handle(r, u);
        });
    }

    private User add(String name, String mobile) {
        User user = new User();
        user.id = users.size() + 1;
        user.name = name;
        user.mobile = mobile;
        user.nick = name;
        user.avatar = "0";
        user.income = "0";
        users.add(user);
        return user;
    }

    private static int bound(String value) {
        return value.isEmpty() ? 0 : 1;
    }

    public User byAuth(String auth) {
        return auth == null || auth.isEmpty() ? null : auths.get(auth);
    }

    public User byName(String name) {
        for (User u : users) {
            if (u.name.equals(name) || (!u.mobile.isEmpty() && u.mobile.equals(name))) {
                return u;
            }
        }
        return null;
    }

    /** Starts a session for the user and returns its Auth token. */
    public String login(User user) {
        String auth = UUID.randomUUID().toString().replace("-", "");
        auths.put(auth, user);
        return auth;
    }

    public void logout(String auth) {
        auths.remove(auth);
    }

    /** Decrypts what the app's RsaUtil.encryptByPublic made (base64); null when it can't. */
    public String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The password in an encrypted "time|password", or null. */
    private String password(String encrypted) {
        String plain = decrypt(encrypted);
        return plain == null || plain.indexOf('|') < 0 ? null : plain.substring(plain.indexOf('|') + 1);
    }

    /** Makes a code for the phone or e-mail, keeps it and prints it. */
    private JSONObject newCode(String target) throws Exception {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("code for " + target + ": " + code);
        return StubServer.ok("");
    }

    /** Whether the code is the last one sent to the phone or e-mail; a code works once. */
    private boolean code(String target, String code) {
        return !target.isEmpty() && codes.remove(target, code);
    }

    /** type 1 register, 2 find password, 5 SMS login; other types (binding, security) only need a valid number. */
    private JSONObject sendCode(Req r) throws Exception {
        String mobile = r.p("mobile"), type = r.p("type");
        if (mobile.isEmpty() || type.isEmpty()) {
            return StubServer.status(202);
        } else if (!mobile.matches("1\\d{10}")) {
            return StubServer.status(201);
        } else if (type.equals("1") && byName(mobile) != null) {
            return StubServer.status(204);
        } else if ((type.equals("2") || type.equals("5")) && byName(mobile) == null) {
            return StubServer.status(203);
        }
        return newCode(mobile);
    }

    private JSONObject getCode(Req r) throws Exception {
        if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return StubServer.status(204);
        }
        return newCode(r.p("email"));
    }

    private JSONObject register(Req r) throws Exception {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return StubServer.status(201);
        } else if (byName(mobile) != null) {
            return StubServer.status(203);
        } else if (!code(mobile, r.p("code"))) {
            return StubServer.status(202);
        }
        return loggedIn(add(mobile, mobile));
    }

    /** The reply of register, login and SMS login: a new session and what the app keeps of the user. */
    private JSONObject loggedIn(User u) throws Exception {
        u.loginCount++;
        return StubServer.ok(new JSONObject().put("Auth", login(u)).put("UserId", u.id).put("Pwd", "")
                .put("MobileBinded", bound(u.mobile)).put("UserNick", u.nick).put("Avatar", u.avatar));
    }

    private static JSONObject failed(int status, String message) throws Exception {
        return new JSONObject().put("Status", status).put("Result", new JSONObject().put("Message", message));
    }

    private JSONObject login(Req r) throws Exception {
        User u = byName(r.p("mobile"));
        if (u == null) {
            return failed(201, "账号不存在！");
        } else if (u.pwd.isEmpty() || !u.pwd.equals(password(r.p("pwd")))) {
            return failed(202, "密码错误！");
        }
        return loggedIn(u);
    }

    private JSONObject smsLogin(Req r) throws Exception {
        User u = byName(r.p("mobile"));
        if (u == null || !u.mobile.equals(r.p("mobile"))) {
            return failed(201, "账号不存在！");
        } else if (!code(u.mobile, r.p("code"))) {
            return failed(202, "验证码错误！");
        }
        return loggedIn(u);
    }

    /** flag 1 sets the password (a new session), 2 skips it. */
    private JSONObject setPwd(Req r, User u) throws Exception {
        if (!r.p("flag").equals("1")) {
            return StubServer.ok(new JSONObject().put("Auth", r.auth));
        }
        String pwd = password(r.p("pwd"));
        if (pwd == null) {
            return StubServer.status(202);
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            return StubServer.status(201);
        }
        u.pwd = pwd;
        logout(r.auth);
        return StubServer.ok(new JSONObject().put("Auth", login(u)));
    }

    /** Step 1 names the account, step 2 proves it by phone, e-mail or questions, step 3 sets the password. */
    private JSONObject findPwd(Req r) throws Exception {
        String step = r.p("step");
        User u;
        if (step.equals("1")) {
            u = byName(r.p("account"));
            if (u == null) {
                return StubServer.status(205);
            }
            JSONArray verify = new JSONArray();
            if (!u.mobile.isEmpty()) {
                verify.put(new JSONObject().put("VerifyType", "1").put("VerifyData", u.mobile));
            }
            if (!u.email.isEmpty()) {
                verify.put(new JSONObject().put("VerifyType", "2").put("VerifyData", u.email));
            }
            if (u.questions.size() == 2) {
                verify.put(new JSONObject().put("VerifyType", "3")
                        .put("VerifyData", u.questions.get(0)[0] + "," + u.questions.get(1)[0]));
            }
            return StubServer.ok(findPwdToken(u, "2").put("VerifyList", verify));
        }
        String uid = r.p("uid"), token = r.p("token");
        if (uid.isEmpty() || token.isEmpty()) {
            return StubServer.status(203);
        } else if (!(step + "#" + uid).equals(tokens.get(token))) {
            return StubServer.status(204);
        }
        u = users.get(Integer.parseInt(uid) - 1);
        if (step.equals("2")) {
            String type = r.p("verify_type");
            String account = r.p("verify_input[account]");
            boolean proved = type.equals("3") ? u.questions.size() == 2
                    && u.questions.get(0)[1].equals(r.p("verify_input[answer1]"))
                    && u.questions.get(1)[1].equals(r.p("verify_input[answer2]"))
                    : account.equals(type.equals("1") ? u.mobile : type.equals("2") ? u.email : null)
                    && code(account, r.p("verify_input[verify_code]"));
            if (!proved) {
                return StubServer.status(type.equals("3") ? 207 : 206);
            }
            tokens.remove(token);
            return StubServer.ok(findPwdToken(u, "3"));
        }
        String pwd = r.p("password");
        if (pwd.isEmpty() || !pwd.equals(r.p("password2"))) {
            return StubServer.status(203);
        }
        tokens.remove(token);
        u.pwd = pwd;
        return StubServer.ok("");
    }

    /** A Result that holds the user's id and a token for the next step. */
    private JSONObject findPwdToken(User u, String nextStep) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, nextStep + "#" + u.id);
        return new JSONObject().put("Uid", "" + u.id).put("Token", token);
    }

    private JSONObject userInfo(Req r, User u) throws Exception {
        return StubServer.ok(new JSONObject().put("UserId", "" + u.id).put("LoginCount", "" + u.loginCount)
                .put("Email", u.email).put("Mobile", u.mobile).put("UserName", u.name).put("UserNick", u.nick)
                .put("Gender", u.sex).put("Born", u.birthday).put("Area", u.location).put("Qq", u.qq)
                .put("Income", u.income).put("Avatar", u.avatar).put("RealName", u.realName)
                .put("IdCard", u.idCard).put("IssueOne", issue(u, 0)).put("IssueTwo", issue(u, 1)));
    }

    private static int issue(User u, int i) {
        return u.questions.size() > i ? Integer.parseInt(u.questions.get(i)[0]) : 0;
    }

    /** Changes the one field the app sends. */
    private JSONObject setUserInfo(Req r, User u) throws Exception {
        Map<String, String> p = r.params;
        if (p.containsKey("UserNick") && !r.p("UserNick").isEmpty()) {
            u.nick = r.p("UserNick");
        } else if (p.containsKey("Gender") && r.p("Gender").matches("[01]")) {
            u.sex = r.p("Gender");
        } else if (p.containsKey("Avatar") && r.intP("Avatar", -1) >= 0 && r.intP("Avatar", -1) < 12) {
            u.avatar = r.p("Avatar");
        } else if (p.containsKey("Born") && r.p("Born").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            u.birthday = r.p("Born");
        } else if (p.containsKey("Area") && r.p("Area").matches("[^,]+,[^,]+,[^,]+")) {
            u.location = r.p("Area");
        } else if (p.containsKey("Qq") && r.p("Qq").matches("\\d{5,12}")) {
            u.qq = r.p("Qq");
        } else if (p.containsKey("Income") && r.intP("Income", 0) >= 1 && r.intP("Income", 0) <= 11) {
            u.income = r.p("Income");
        } else {
            return StubServer.status(201);
        }
        return StubServer.ok("");
    }
}

/* Server stand-in: account security, real names and the withdrawal password. */
package stubserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

public class Security {
    private final StubServer server;
    /** Tokens that step 1 of a two-step change hands to step 2: token -> action#userId. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** What a phone number and an e-mail address look like. */
    private static final Map<String, String> FORMATS =
            Map.of("mobile", "1\\d{10}", "email", "[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** One action for a logged-in user. */
    private interface UserRoute {
        JSONObject handle(Req r, User u) throws Exception;
    }

    Security(StubServer server) {
        this.server = server;
        on("bindMobile", (r, u) -> bind(r, u, "mobile", 204, 205, 206, 203));
        on("resetBindMobile", (r, u) -> resetBind(r, u, "mobile"));
        on("isEmailBind", (r, u) -> r.p("email").isEmpty() ? StubServer.status(201)
                : StubServer.ok(owner("email", r.p("email")) == null ? 0 : 1));
        on("bindEmail", (r, u) -> bind(r, u, "email", 203, 204, 205, 206));
        on("resetBindEmail", (r, u) -> resetBind(r, u, "email"));
        on("bindProblem", this::bindProblem);
        on("resetBindProblem", this::resetBindProblem);
        on("realNameAuth", this::realNameAuth);
        on("updateTakeMoneyPwd", this::updateTakeMoneyPwd);
        // the login password, then the withdrawal password, each by phone, e-mail or questions
        for (String action : new String[]{"FindPwd", "BindPwd", "FindTakeMoneyPwd"}) {
            on("byMobile" + action, (r, u) -> newPwd(r, u, u.mobile.isEmpty(), () -> code(u.mobile, r.p("code"))));
            on("byEmail" + action, (r, u) -> newPwd(r, u, u.email.isEmpty(), () -> code(u.email, r.p("code"))));
            on("byProblem" + action, (r, u) -> newPwd(r, u, u.questions.isEmpty(), () -> answers(u, r)));
        }
    }

    private void on(String action, UserRoute route) {
        server.on("Passport/AccountSafe/" + action, r -> {
            User u = r.user();
            return u == null ? StubServer.status(551) : route.handle(r, u);
        });
    }

    /**
     * Binds the first phone ("mobile") or e-mail ("email"). The two readers number their refusals
     * differently: {wrong password, already bound, taken, wrong code}.
     */
    private JSONObject bind(Req r, User u, String key, int... refusal) throws Exception {
        String value = r.p(key);
        if (value.isEmpty() || r.p("pwd").isEmpty() || r.p("code").isEmpty()) {
            return StubServer.status(201);
        } else if (!value.matches(FORMATS.get(key))) {
            return StubServer.status(202);
        } else if (!u.pwd.equals(r.p("pwd"))) {
            return StubServer.status(refusal[0]);
        } else if (!bound(u, key).isEmpty()) {
            return StubServer.status(refusal[1]);
        } else if (owner(key, value) != null) {
            return StubServer.status(refusal[2]);
        } else if (!code(value, r.p("code"))) {
            return StubServer.status(refusal[3]);
        }
        set(u, key, value);
        return StubServer.ok("");
    }

    /** Step 1 proves the bound phone or e-mail by its code; step 2 binds a new one. */
    private JSONObject resetBind(Req r, User u, String key) throws Exception {
        String value = r.p(key);
        boolean first = "1".equals(r.p("step"));
        if (value.isEmpty() || r.p("code").isEmpty()) {
            return StubServer.status(201);
        } else if (!value.matches(FORMATS.get(key))) {
            return StubServer.status(202);
        } else if (first && !value.equals(bound(u, key))) {
            return StubServer.status(204);
        } else if (!first && !token(r, u)) {
            return StubServer.status(205);
        } else if (!first && owner(key, value) != null) {
            return StubServer.status(206);
        } else if (!code(value, r.p("code"))) {
            return StubServer.status(203);
        } else if (first) {
            return token(r.action, u);
        }
        set(u, key, value);
        return done(r);
    }

    private static String bound(User u, String key) {
        return key.equals("mobile") ? u.mobile : u.email;
    }

    private static void set(User u, String key, String value) {
        if (key.equals("mobile")) {
            u.mobile = value;
        } else {
            u.email = value;
        }
    }

    private JSONObject bindProblem(Req r, User u) throws Exception {
        int one = r.intP("issue_one", 0), two = r.intP("issue_two", 0);
        if (r.p("pwd").isEmpty() || !question(one) || !question(two)
                || r.p("answer_one").isEmpty() || r.p("answer_two").isEmpty()) {
            return StubServer.status(201);
        } else if (one == two) {
            return StubServer.status(202);
        } else if (!u.pwd.equals(r.p("pwd"))) {
            return StubServer.status(204);
        } else if (!u.questions.isEmpty()) {
            return StubServer.status(205);
        }
        setQuestions(r, u);
        return StubServer.ok("");
    }

    /** Step 1 checks the answers to the bound questions; step 2 sets new ones. */
    private JSONObject resetBindProblem(Req r, User u) throws Exception {
        int one = r.intP("issue_one", 0), two = r.intP("issue_two", 0);
        boolean first = "1".equals(r.p("step"));
        if (!question(one) || !question(two) || r.p("answer_one").isEmpty() || r.p("answer_two").isEmpty()) {
            return StubServer.status(201);
        } else if (one == two) {
            return StubServer.status(203);
        } else if (first) {
            return answers(u, r) ? token(r.action, u) : StubServer.status(202);
        } else if (!token(r, u)) {
            return StubServer.status(205);
        }
        setQuestions(r, u);
        return done(r);
    }

    private JSONObject realNameAuth(Req r, User u) throws Exception {
        if (r.p("real_name").isEmpty() || r.p("id_card").isEmpty()) {
            return StubServer.status(201);
        } else if (!r.p("id_card").matches("\\d{15}|\\d{17}[\\dXx]")) {
            return StubServer.status(203);
        } else if (!u.realName.isEmpty()) {
            return StubServer.status(204);
        }
        u.realName = r.p("real_name");
        u.idCard = r.p("id_card");
        return StubServer.ok("");
    }

    /** Step 1 checks the current withdrawal password; step 2 sets the new one. */
    private JSONObject updateTakeMoneyPwd(Req r, User u) throws Exception {
        String pwd = r.p("pwd");
        if (pwd.isEmpty()) {
            return StubServer.status(201);
        } else if (u.withdrawPwd.isEmpty()) {
            return StubServer.status(202);
        } else if ("1".equals(r.p("step"))) {
            return pwd.equals(u.withdrawPwd) ? token(r.action, u) : StubServer.status(203);
        } else if (!token(r, u)) {
            return StubServer.status(206);
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            return StubServer.status(204);
        } else if (pwd.equals(u.withdrawPwd)) {
            return StubServer.status(205);
        }
        u.withdrawPwd = pwd;
        return done(r);
    }

    /** A new login or withdrawal password, once the user proved who they are by a code or the answers. */
    private JSONObject newPwd(Req r, User u, boolean unbound, BooleanSupplier proved) throws Exception {
        String pwd = r.p("pwd");
        boolean login = r.action.endsWith("FindPwd");
        if (pwd.isEmpty()) {
            return StubServer.status(201);
        } else if (unbound) {
            return StubServer.status(202);
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            return StubServer.status(203);
        } else if (pwd.equals(login ? u.pwd : u.withdrawPwd)) {
            return StubServer.status(204);
        } else if (!proved.getAsBoolean()) {
            return StubServer.status(205);
        } else if (!login) {
            u.withdrawPwd = pwd;
            return StubServer.ok("");
        }
        u.pwd = pwd;
        // a new password starts a new session
        server.accounts.logout(r.auth);
        return StubServer.ok(new JSONObject().put("Auth", server.accounts.login(u)));
    }

    /** Whether the code is the last one sent to the phone or e-mail; a code works once. */
    private boolean code(String target, String code) {
        return !target.isEmpty() && server.accounts.codes.remove(target, code);
    }

    private static boolean question(int id) {
        return id >= 1 && id <= 8;
    }

    /** Whether the request names the user's questions and answers them right. */
    private static boolean answers(User u, Req r) {
        return u.questions.size() == 2
                && u.questions.get(0)[0].equals(r.p("issue_one")) && u.questions.get(0)[1].equals(r.p("answer_one"))
                && u.questions.get(1)[0].equals(r.p("issue_two")) && u.questions.get(1)[1].equals(r.p("answer_two"));
    }

    /** Keeps each question as {1-based question id, answer}. */
    private static void setQuestions(Req r, User u) {
        u.questions.clear();
        u.questions.add(new String[]{r.p("issue_one"), r.p("answer_one")});
        u.questions.add(new String[]{r.p("issue_two"), r.p("answer_two")});
    }

    private JSONObject token(String action, User u) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, action + "#" + u.id);
        return StubServer.ok(new JSONObject().put("Message", token));
    }

    /** Whether the request carries a step-1 token of the same action and user. */
    private boolean token(Req r, User u) {
        return (r.action + "#" + u.id).equals(tokens.get(r.p("token")));
    }

    /** Step 2 is done: its token works no more. */
    private JSONObject done(Req r) throws Exception {
        tokens.remove(r.p("token"));
        return StubServer.ok("");
    }

    /** The user whose phone or e-mail this is. */
    private User owner(String key, String value) {
        for (User u : server.accounts.users) {
            if (bound(u, key).equalsIgnoreCase(value)) {
                return u;
            }
        }
        return null;
    }
}

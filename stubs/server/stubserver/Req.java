/* Server stand-in: one API request, its parameters (query and form) and the user its AUTH header names. */
package stubserver;

import java.util.HashMap;
import java.util.Map;

public class Req {
    public final StubServer server;
    public final String action;
    public final String auth;
    public final Map<String, String> params = new HashMap<>();
    /** The client's address. */
    public String ip = "";

    Req(StubServer server, String action, String auth) {
        this.server = server;
        this.action = action;
        this.auth = auth == null ? "" : auth;
    }

    /** The parameter, or "" when the app did not send it. */
    public String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    public int intP(String key, int dflt) {
        try {
            return Integer.parseInt(p(key).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The logged-in user, or null. */
    public User user() {
        return server.accounts.byAuth(auth);
    }
}

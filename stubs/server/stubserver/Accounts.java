/* Server stand-in: accounts, logins and the codes sent by SMS or e-mail (issues 7 and 8). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Accounts {
    private final StubServer server;
    public final List<User> users = new CopyOnWriteArrayList<>();
    private final Map<String, User> auths = new ConcurrentHashMap<>();
    /** The last code sent to each phone number or e-mail address; tests read it here. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();

    Accounts(StubServer server) {
        this.server = server;
        JSONArray seed = StubServer.seed("accounts").optJSONArray("users");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject u = seed.optJSONObject(i);
            User user = new User();
            user.id = users.size() + 1;
            user.name = u.optString("name");
            user.pwd = u.optString("pwd");
            user.mobile = u.optString("mobile");
            user.nick = u.optString("nick");
            user.balance = u.optDouble("balance", 0);
            user.platformCoin = u.optInt("platformCoin", 0);
            users.add(user);
        }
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
}

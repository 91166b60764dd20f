/*
 * Server stand-in: start-up settings, configuration, messages, FAQ and feedback.
 * Config/get answers the configuration keys held here (the contact numbers) and hands other keys to the
 * area that holds them; messages are paged and may be filtered by type; feedback is kept per user.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Misc {
    private final StubServer server;
    /** The start-up settings that Common/Init/start returns; tests change them before the app starts. */
    public final JSONObject start;
    /** The configuration values that this area hands out by key in Business/Config/get. */
    public final JSONObject config;
    /** The messages every user receives (Id, Title, SendTime, Content, Type, Status), newest first. */
    public final JSONArray messages;
    /** The feedback received: {UserName, Text}, oldest first. */
    public final List<JSONObject> opinions = new CopyOnWriteArrayList<>();

    Misc(StubServer server) {
        this.server = server;
        JSONObject seed = StubServer.seed("misc");
        start = seed.optJSONObject("start");
        config = seed.optJSONObject("config");
        messages = seed.optJSONArray("messages");
        server.on("Common/Init/start", r -> StubServer.ok(start));
        // Business/Config/get is shared: this area answers the keys it holds and hands the rest on
        server.share("Business/Config/get", r -> java.util.Arrays.stream(r.p("keys").split(",")).allMatch(config::has), r -> {
            JSONObject result = new JSONObject();
            for (String key : r.p("keys").split(",")) {
                result.put(key, config.getString(key));
            }
            return StubServer.ok(result);
        });
        server.on("Business/Article/problem", r -> StubServer.ok(seed.optJSONArray("problems")));
        server.on("Business/Message/getList", r -> {
            int index = r.intP("pageindex", 0);
            int size = r.intP("pagesize", 0);
            String type = r.p("type");
            if (r.user() == null) {
                return StubServer.status(551);
            } else if (index < 1 || size < 1) {
                return StubServer.status(201);
            }
            JSONArray mine = new JSONArray();
            for (int i = 0; i < messages.length(); i++) {
                if (type.equals("-1") || type.equals(messages.getJSONObject(i).getString("Type"))) {
                    mine.put(messages.getJSONObject(i));
                }
            }
            JSONArray list = new JSONArray();
            for (int i = (index - 1) * size; i < Math.min(mine.length(), index * size); i++) {
                list.put(mine.get(i));
            }
            return StubServer.ok(new JSONObject().put("Count", mine.length()).put("List", list));
        });
        server.on("Business/Opinio/add", r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            } else if (r.p("text").trim().isEmpty()) {
                return StubServer.status(201);
            }
            opinions.add(new JSONObject().put("UserName", u.name).put("Text", r.p("text")));
            return StubServer.ok("");
        });
    }
}

/* Server stand-in: start-up settings, configuration, messages, FAQ and feedback (issues 2 and 11). */
package stubserver;

import org.json.JSONObject;

public class Misc {
    private final StubServer server;
    /** The start-up settings that Common/Init/start returns; tests change them before the app starts. */
    public final JSONObject start;

    Misc(StubServer server) {
        this.server = server;
        JSONObject seed = StubServer.seed("misc");
        start = seed.optJSONObject("start");
        server.on("Common/Init/start", r -> StubServer.ok(start));
    }
}

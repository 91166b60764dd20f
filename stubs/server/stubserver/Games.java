/* Server stand-in: the game catalogue, search, rankings, favourites and my games (issue 4). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class Games {
    private final StubServer server;
    /** Every game as the API describes it (GameId, Name, Icon, Download, PackageName, ...). */
    public final JSONArray games;

    Games(StubServer server) {
        this.server = server;
        games = StubServer.seed("games").optJSONArray("games");
        server.on("Business/Game/getInfo", r -> {
            JSONObject game = game(r.p("id"));
            if (game == null) {
                return StubServer.status(201);
            }
            return StubServer.ok(new JSONObject(game.toString())
                    .put("PackageUnreceived", new JSONArray()).put("PackageReceived", new JSONArray()));
        });
    }

    public JSONObject game(String id) {
        for (int i = 0; i < games.length(); i++) {
            if (games.optJSONObject(i).optString("GameId").equals(id)) {
                return games.optJSONObject(i);
            }
        }
        return null;
    }
}

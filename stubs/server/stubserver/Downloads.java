/*
 * Server stand-in: the package files that the app downloads, the download-for-coins activity
 * (Business/Activity/getBasicInfo with flag 2, Business/Activity/getDownloadList) and the logo and
 * version that the About screen reads through Business/Config/get.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Downloads {
    private final StubServer server;
    /** Package bytes by file name, served at /files/<name>. */
    public final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    /** While true, package requests wait, as on a slow network: a test sees its downloads still running. */
    public volatile boolean held;
    /** Configuration keys this area answers in Business/Config/get: log (the logo URL) and version. */
    public final JSONObject config;
    /** The download-for-coins activity: Title, Image, Description and its games (GameId, PlatformCoin). */
    public final JSONObject red;

    Downloads(StubServer server) {
        this.server = server;
        JSONObject seed = StubServer.seed("downloads");
        JSONObject sizes = seed.optJSONObject("packages");
        for (Iterator<String> it = sizes.keys(); it.hasNext(); ) {
            String name = it.next();
            putPackage(name, sizes.optInt(name));
        }
        // each game's package, named by its Download URL
        for (int i = 0; i < server.games.games.length(); i++) {
            String url = server.games.games.optJSONObject(i).optString("Download");
            putPackage(url.substring(url.lastIndexOf('/') + 1), 40000 + 1000 * i);
        }
        config = seed.optJSONObject("config");
        red = seed.optJSONObject("red");
        server.onFile("/files/", (path, headers) -> {
            while (held && server.downloads == this) {
                Thread.sleep(10);
            }
            return packages.get(path.substring("/files/".length()));
        });
        server.share("Business/Activity/getBasicInfo", r -> r.p("flag").equals("2"), r -> StubServer.ok(new JSONObject()
                .put("Title", red.optString("Title")).put("Image", red.optString("Image"))
                .put("Description", red.optString("Description"))));
        server.on("Business/Activity/getDownloadList", r -> {
            JSONArray games = red.optJSONArray("games");
            int size = r.intP("pagesize", 10);
            JSONArray list = new JSONArray();
            for (int i = (r.intP("pageindex", 1) - 1) * size; i < games.length() && list.length() < size; i++) {
                JSONObject coins = games.optJSONObject(i);
                JSONObject game = server.games.game(coins.optString("GameId"));
                list.put(new JSONObject().put("GameId", game.optString("GameId")).put("GameName", game.optString("Name"))
                        .put("GameIcon", game.optString("Icon")).put("Download", game.optString("Download"))
                        .put("Size", game.optString("Size")).put("PlatformCoin", coins.optString("PlatformCoin"))
                        .put("PackageName", game.optString("PackageName")));
            }
            return StubServer.ok(new JSONObject().put("List", list));
        });
        server.share("Business/Config/get", r -> config.keySet().containsAll(java.util.Arrays.asList(r.p("keys").split(","))), r -> {
            JSONObject result = new JSONObject();
            for (String key : r.p("keys").split(",")) {
                result.put(key, config.optString(key));
            }
            return StubServer.ok(result);
        });
    }

    private void putPackage(String name, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + name.length());
        }
        packages.put(name, bytes);
    }
}

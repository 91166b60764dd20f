/* Server stand-in: the Gifts area's endpoints and state: the gift tab's banner, each gift's
 * codes, and each user's received codes. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Gifts {
    private final StubServer server;
    /** Banner ads by page code (Name, Href, Image). */
    private final JSONObject ads;
    /** Every gift (Id, GameId, Name, Thumb, Description, UseExplain, times, Total) with its codes left. */
    public final List<JSONObject> gifts = new ArrayList<>();
    private final Map<String, List<String>> codes = new ConcurrentHashMap<>();
    /** Each user's received gifts: Id (the gift), Code, ReceivedTime, in the order received. */
    private final Map<User, List<JSONObject>> received = new ConcurrentHashMap<>();

    Gifts(StubServer server) {
        this.server = server;
        JSONObject seed = StubServer.seed("gifts");
        ads = seed.optJSONObject("ads");
        JSONArray list = seed.optJSONArray("gifts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.optJSONObject(i);
            List<String> left = new ArrayList<>();
            // "Used": codes already given out to others before the seed
            for (int c = g.optInt("Used") + 1; c <= g.optInt("Total"); c++) {
                left.add(String.format("G%s-%04d", g.optString("Id"), c * 7919 % 10000));
            }
            codes.put(g.optString("Id"), left);
            gifts.add(g);
        }
        // a shared action: this area answers the gift tab's banner and hands the other pages on
        server.share("Business/Adver/getList", r -> ads.has(r.p("pagecode")),
                r -> StubServer.ok(new JSONObject().put("List", ads.getJSONArray(r.p("pagecode")))));
        server.on("Business/Package/getGameList", r -> {
            List<JSONObject> games = new ArrayList<>();
            for (JSONObject g : gifts) {
                JSONObject game = server.games.game(g.optString("GameId"));
                JSONObject row = find(games, "GameId", g.optString("GameId"));
                if (row == null && game != null) {
                    games.add(row = new JSONObject().put("GameId", game.optString("GameId"))
                            .put("GameName", game.optString("Name")).put("GameIcon", game.optString("Icon"))
                            .put("GameSize", game.optString("Size")).put("GameThumb", game.optString("Thumb"))
                            .put("PackageCount", 0));
                }
                if (row != null) {
                    // gifts are kept oldest first, so the last one seen is the newest
                    row.put("PackageCount", row.getInt("PackageCount") + 1).put("NewestPackage",
                            new JSONObject().put("Id", g.optString("Id")).put("Description", g.optString("Description")));
                }
            }
            return page(r, games);
        });
        server.on("Business/Package/getPackageList", r -> {
            if (r.p("gameid").isEmpty()) {
                return StubServer.status(201);
            }
            JSONArray rows = new JSONArray();
            for (JSONObject g : gifts) {
                if (g.optString("GameId").equals(r.p("gameid"))) {
                    rows.put(row(g));
                }
            }
            return StubServer.ok(new JSONObject().put("List", rows));
        });
        server.on("Business/Package/getInfo", r -> {
            JSONObject g = find(gifts, "Id", r.p("id"));
            if (g == null) {
                return StubServer.status(201);
            }
            return StubServer.ok(detail(g).put("UseExplain", g.optString("UseExplain"))
                    .put("HasPackage", mine(r.user(), g.optString("Id")) == null ? 0 : 1));
        });
        server.on("Business/Package/receivePackage", r -> {
            User user = r.user();
            JSONObject g = find(gifts, "Id", r.p("packageid"));
            if (user == null) {
                return StubServer.status(551);
            } else if (g == null) {
                return message(201, "参数错误！");
            } else if (mine(user, g.optString("Id")) != null) {
                return message(202, "您已经领取过该礼包！");
            }
            List<String> left = codes.get(g.optString("Id"));
            synchronized (left) {
                if (left.isEmpty()) {
                    return message(203, "礼包已经领完了！");
                }
                String code = left.remove(0);
                received.computeIfAbsent(user, u -> new ArrayList<>()).add(0, new JSONObject()
                        .put("Id", g.optString("Id")).put("Code", code)
                        .put("ReceivedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return StubServer.ok(new JSONObject().put("Code", code));
            }
        });
        server.on("Business/Package/getFlagList", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject g : gifts) {
                JSONObject game = server.games.game(g.optString("GameId"));
                if (game != null && rows.length() < r.intP("num", 10) && !hasGame(rows, g.optString("GameId"))) {
                    rows.put(new JSONObject().put("GameId", game.optString("GameId"))
                            .put("GameName", game.optString("Name")).put("GameIcon", game.optString("Icon")));
                }
            }
            return StubServer.ok(new JSONObject().put("List", rows));
        });
        server.on("Business/Package/getSearchPackageList", r -> {
            // the keyword is a typed text (matched in the gift's or its game's name) or a game's id
            String k = r.p("k").trim().toLowerCase();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : gifts) {
                JSONObject game = server.games.game(g.optString("GameId"));
                String gameName = game == null ? "" : game.optString("Name").toLowerCase();
                if (!k.isEmpty() && (g.optString("GameId").equals(k)
                        || g.optString("Name").toLowerCase().contains(k) || gameName.contains(k))) {
                    rows.add(row(g));
                }
            }
            return page(r, rows);
        });
        server.on("Business/Package/getMyPackageList", r -> {
            User user = r.user();
            if (user == null) {
                return StubServer.status(551);
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject mine : received.getOrDefault(user, new ArrayList<>())) {
                JSONObject g = find(gifts, "Id", mine.optString("Id"));
                JSONObject game = server.games.game(g.optString("GameId"));
                rows.add(new JSONObject().put("Id", g.optString("Id")).put("Name", g.optString("Name"))
                        .put("GameId", g.optString("GameId")).put("GameIcon", game == null ? "" : game.optString("Icon"))
                        .put("UseStartTime", g.optString("UseStartTime")).put("UseEndTime", g.optString("UseEndTime"))
                        .put("Code", mine.optString("Code")));
            }
            return page(r, rows);
        });
        server.on("Business/Package/removePackage", r -> {
            User user = r.user();
            if (user == null) {
                return StubServer.status(551);
            } else if (r.p("packageid").isEmpty()) {
                return StubServer.status(201);
            }
            JSONObject mine = mine(user, r.p("packageid"));
            if (mine == null) {
                return StubServer.status(202);
            }
            received.get(user).remove(mine);
            return StubServer.status(200);
        });
    }

    /** The game's gifts that the user (null: logged out) has not received, as Business/Game/getInfo lists them. */
    public JSONArray unreceived(String gameId, User user) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject g : gifts) {
            if (g.optString("GameId").equals(gameId) && mine(user, g.optString("Id")) == null) {
                rows.put(detail(g));
            }
        }
        return rows;
    }

    /** The game's gifts that the user has received, with the code, as Business/Game/getInfo lists them. */
    public JSONArray received(String gameId, User user) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject mine : user == null ? new ArrayList<JSONObject>() : received.getOrDefault(user, new ArrayList<>())) {
            JSONObject g = find(gifts, "Id", mine.optString("Id"));
            if (g.optString("GameId").equals(gameId)) {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                rows.put(detail(g).put("PackageCode", mine.optString("Code"))
                        .put("ReceivedTime", mine.optString("ReceivedTime"))
                        .put("IsValid", g.optString("UseEndTime").compareTo(today) >= 0 ? "1" : "0"));
            }
        }
        return rows;
    }

    private JSONObject mine(User user, String giftId) {
        return user == null ? null : find(received.getOrDefault(user, new ArrayList<>()), "Id", giftId);
    }

    /** Use is how many codes have been given out. */
    private JSONObject detail(JSONObject g) throws Exception {
        int total = g.optInt("Total");
        JSONObject d = new JSONObject().put("Total", total).put("Use", total - codes.get(g.optString("Id")).size());
        for (String key : new String[] {"Id", "Name", "Thumb", "Description", "StartTime", "EndTime", "UseStartTime", "UseEndTime"}) {
            d.put(key, g.optString(key));
        }
        return d;
    }

    /** A gift as the gift lists show it. */
    private JSONObject row(JSONObject g) throws Exception {
        JSONObject game = server.games.game(g.optString("GameId"));
        JSONObject d = detail(g);
        return new JSONObject().put("Id", d.get("Id")).put("Name", d.get("Name")).put("Thumb", d.get("Thumb"))
                .put("GameIcon", game == null ? "" : game.optString("Icon")).put("Total", d.get("Total"))
                .put("Use", d.get("Use")).put("Description", d.get("Description"));
    }

    private static JSONObject page(Req r, List<JSONObject> rows) throws Exception {
        int index = Math.max(1, r.intP("pageindex", 1));
        int size = Math.max(1, r.intP("pagesize", 10));
        JSONArray list = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) {
            list.put(rows.get(i));
        }
        return StubServer.ok(new JSONObject().put("Count", rows.size()).put("List", list));
    }

    private static JSONObject message(int status, String message) throws Exception {
        return new JSONObject().put("Status", status).put("Result", new JSONObject().put("Message", message));
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean hasGame(JSONArray rows, String gameId) {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString("GameId").equals(gameId)) {
                return true;
            }
        }
        return false;
    }
}

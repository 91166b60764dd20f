/*
 * Server stand-in: the Games area: the catalogue (types, sections by flag, hot games, search,
 * rankings), each game's details with the user's gifts, favourites ("my games"), and the home tab's
 * banner, notice, middle ad, daily sign-up and lottery.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Games {
    private static final String IMG = "http://img0.gamehub.example/";
    private static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject g) -> g.optString("CreateTime")).reversed();
    private final StubServer server;
    private final JSONObject seed = StubServer.seed("games");
    /** Every game as the API describes it (GameId, Name, Icon, Download, PackageName, TypeId, ...). */
    public final JSONArray games = seed.optJSONArray("games");
    /** How many searches found each game: the hot-search keywords are the most searched games. */
    private final Map<String, Integer> searched = new ConcurrentHashMap<>();
    /** Each user's favourite game ids, newest first: the user's "my games". */
    private final Map<Integer, List<String>> favours = new ConcurrentHashMap<>();
    /** The day each user last signed up on the home tab. */
    private final Map<Integer, LocalDate> signedUp = new ConcurrentHashMap<>();

    Games(StubServer server) {
        this.server = server;
        try {
            // the seed gives each game's own values; its pictures, package file and texts follow from its id
            for (int i = 0; i < games.length(); i++) {
                JSONObject g = games.getJSONObject(i);
                String id = g.getString("GameId");
                String name = g.getString("Name");
                JSONArray shots = new JSONArray();
                for (int s = 0; s < 4; s++) {
                    shots.put(IMG + "shot/" + id + "_" + s + ".png");
                }
                g.put("Icon", IMG + "icon/" + id + ".png").put("Thumb", IMG + "thumb/" + id + ".png")
                        .put("Screenshot", shots).put("Download", "http://api.gamehub.example/files/game" + id + ".apk")
                        .put("Description", "About " + name).put("UpTime", g.getString("CreateTime"))
                        .put("SpreadTitle", name + " event").put("SpreadContent", "Play " + name)
                        .put("SpreadUrl", "http://m.gamehub.example/spread/" + id).put("SpreadImg", IMG + "spread/" + id + ".png");
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        server.on("Business/Game/getFlagList", r -> {
            List<JSONObject> list;
            switch (r.p("flag")) {
                case "1": // recommended
                    list = new ArrayList<>();
                    for (JSONObject g : all()) {
                        if (g.optInt("Recommend") == 1) {
                            list.add(g);
                        }
                    }
                    break;
                case "2": // popular: the best rated
                    list = sorted(Comparator.comparing(g -> -g.optInt("Star")));
                    break;
                case "3": // the most downloaded
                    list = sorted(Comparator.comparing(g -> -g.optInt("Click")));
                    break;
                case "4": // the newest
                    list = sorted(NEWEST);
                    break;
                case "6": // hot searches: the most searched, then the most downloaded
                    list = sorted(Comparator.comparing((JSONObject g) -> -searched.getOrDefault(g.optString("GameId"), 0))
                            .thenComparing(g -> -g.optInt("Click")));
                    break;
                default:
                    return StubServer.status(201);
            }
            JSONArray rows = new JSONArray();
            for (int i = 0; i < Math.min(list.size(), r.intP("num", 10)); i++) {
                rows.put(row(list.get(i)));
            }
            return StubServer.ok(new JSONObject().put("List", rows));
        });
        server.on("Business/Game/getHotGameList", r -> page(r, sorted(Comparator.comparing(g -> -g.optInt("Star")))));
        server.on("Business/Game/getTypeList", r -> {
            JSONArray types = new JSONArray();
            for (int i = 0; i < seed.getJSONArray("types").length(); i++) {
                JSONObject t = seed.getJSONArray("types").getJSONObject(i);
                List<JSONObject> mine = ofType(t.getString("Id"));
                JSONArray list = new JSONArray();
                for (int g = 0; g < Math.min(5, mine.size()); g++) {
                    list.put(row(mine.get(g)));
                }
                types.put(new JSONObject(t.toString()).put("GameCount", String.valueOf(mine.size())).put("GameList", list));
            }
            return StubServer.ok(new JSONObject().put("List", types));
        });
        server.on("Business/Game/getTypeGameList", r -> r.p("typeid").isEmpty() ? StubServer.status(201)
                : page(r, ofType(r.p("typeid"))));
        server.on("Business/Game/getSearchGameList", r -> {
            String k = r.p("k").trim().toLowerCase();
            if (k.isEmpty()) {
                return StubServer.status(201);
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : all()) {
                if (g.optString("Name").toLowerCase().contains(k)) {
                    found.add(g);
                    if (r.intP("pageindex", 1) == 1) {
                        searched.merge(g.optString("GameId"), 1, Integer::sum);
                    }
                }
            }
            return page(r, found);
        });
        server.on("Business/Game/getRankingType", r -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < seed.getJSONArray("rankings").length(); i++) {
                JSONObject t = seed.getJSONArray("rankings").getJSONObject(i);
                if (t.getString("Type").equals(r.p("type"))) {
                    list.put(new JSONObject().put("TypeId", t.getString("TypeId")).put("Icon", IMG + "ranking/" + t.getString("TypeId") + ".png")
                            .put("Name", t.getString("Name")).put("Type", t.getString("Type")).put("Sort", String.valueOf(i))
                            .put("Status", "1").put("CreateTime", "2026-01-01"));
                }
            }
            return list.length() == 0 ? StubServer.status(201) : StubServer.ok(new JSONObject().put("List", list));
        });
        server.on("Business/Game/getRanking", r -> {
            JSONObject type = null;
            for (int i = 0; i < seed.getJSONArray("rankings").length(); i++) {
                if (seed.getJSONArray("rankings").getJSONObject(i).getString("TypeId").equals(r.p("typeid"))) {
                    type = seed.getJSONArray("rankings").getJSONObject(i);
                }
            }
            if (r.p("typeid").isEmpty()) {
                return StubServer.status(201);
            } else if (type == null) {
                return StubServer.status(203);
            }
            String by = type.getString("By");
            JSONArray list = new JSONArray();
            if (type.getString("Type").equals("2")) {
                // players, by the amount the ranking counts
                List<JSONObject> players = new ArrayList<>();
                for (int i = 0; i < seed.getJSONArray("players").length(); i++) {
                    players.add(seed.getJSONArray("players").getJSONObject(i));
                }
                players.sort(Comparator.comparing(p -> -p.optInt(by)));
                for (JSONObject p : players) {
                    list.put(new JSONObject().put("Id", String.valueOf(list.length() + 1)).put("TypeId", r.p("typeid"))
                            .put("GameId", "").put("Face", p.getString("Face")).put("NickName", p.getString("NickName"))
                            .put("Consume", String.valueOf(p.getInt(by))).put("Sort", String.valueOf(list.length() + 1)));
                }
            } else {
                // the top 20 games (the ranks the list has badges for), the highest value first
                List<JSONObject> ranked = sorted(by.equals("CreateTime") ? NEWEST : Comparator.comparing(g -> -g.optInt(by)));
                for (int i = 0; i < Math.min(20, ranked.size()); i++) {
                    list.put(row(ranked.get(i)));
                }
            }
            return StubServer.ok(new JSONObject().put("List", list));
        });
        server.on("Business/Game/getInfo", r -> {
            JSONObject game = game(r.p("id"));
            if (game == null) {
                return StubServer.status(201);
            }
            User u = r.user();
            return StubServer.ok(new JSONObject(game.toString()).put("HasFavored", mine(u).contains(r.p("id")) ? 1 : 0)
                    .put("PackageUnreceived", server.gifts.unreceived(r.p("id"), u))
                    .put("PackageReceived", server.gifts.received(r.p("id"), u)));
        });
        server.on("Business/Game/addFavor", r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            } else if (r.p("id").isEmpty()) {
                return StubServer.status(201);
            } else if (game(r.p("id")) == null) {
                return StubServer.status(202);
            }
            List<String> mine = favours.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<>());
            if (!mine.remove(r.p("id"))) {
                mine.add(0, r.p("id"));
            }
            return StubServer.status(200);
        });
        server.on("Business/Game/getMyGameList", r -> {
            if (r.user() == null) {
                return StubServer.status(551);
            }
            JSONArray list = new JSONArray();
            for (String id : mine(r.user())) {
                list.put(row(game(id)));
            }
            return StubServer.ok(new JSONObject().put("List", list));
        });
        // the home tab's parts of actions that other tabs share: the others hand their parts on to these
        server.on("Business/Adver/getList", r -> r.p("pagecode").equals("home")
                ? StubServer.ok(new JSONObject().put("List", seed.getJSONArray("ads"))) : StubServer.status(201));
        server.on("Business/Notice/getList", r -> r.p("pagecode").equals("home")
                ? StubServer.ok(new JSONObject().put("List", seed.getJSONArray("notices"))) : StubServer.status(201));
        server.on("Business/Activity/getBasicInfo", r -> r.p("flag").equals("1")
                ? StubServer.ok(seed.getJSONObject("basic")) : StubServer.status(201));
        server.on("Business/Activity/signUp", r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            } else if (LocalDate.now().equals(signedUp.get(u.id))) {
                return StubServer.status(201);
            }
            signedUp.put(u.id, LocalDate.now());
            int coin = seed.getInt("signUpCoin");
            u.credit(coin);
            return StubServer.ok(new JSONObject().put("PlatformCoin", String.valueOf(coin)));
        });
        server.on("Business/Activity/lottery", r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            } else if (server.welfare.drawnToday(u)) {
                return StubServer.status(201);
            }
            // the draw is the welfare area's, which lists it in the user's lottery records
            return StubServer.ok(new JSONObject().put("PrizeName", server.welfare.draw(u, r.ip)));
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

    private List<String> mine(User u) {
        return u == null ? new ArrayList<>() : favours.getOrDefault(u.id, new ArrayList<>());
    }

    /** All games in seed order. */
    private List<JSONObject> all() {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < games.length(); i++) {
            list.add(games.optJSONObject(i));
        }
        return list;
    }

    /** All games in the given order (a stable sort: seed order among equals). */
    private List<JSONObject> sorted(Comparator<JSONObject> order) {
        List<JSONObject> list = all();
        list.sort(order);
        return list;
    }

    private List<JSONObject> ofType(String typeId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : all()) {
            if (g.optString("TypeId").equals(typeId)) {
                list.add(g);
            }
        }
        return list;
    }

    /** A game as the game lists show it; the lists name its id GameId or Id and its package PackageName or PackName. */
    private JSONObject row(JSONObject g) throws Exception {
        boolean gifts = false;
        for (JSONObject gift : server.gifts.gifts) {
            gifts |= gift.optString("GameId").equals(g.getString("GameId"));
        }
        String type = "";
        for (int i = 0; i < seed.getJSONArray("types").length(); i++) {
            if (seed.getJSONArray("types").getJSONObject(i).getString("Id").equals(g.getString("TypeId"))) {
                type = seed.getJSONArray("types").getJSONObject(i).getString("Name");
            }
        }
        JSONObject row = new JSONObject().put("Id", g.getString("GameId")).put("GameType", type)
                .put("PackName", g.getString("PackageName")).put("PackageFlag", gifts ? 1 : 0)
                .put("ZhuLiFlag", g.optInt("ZhuLiFlag")).put("SpreadFlag", g.optInt("SpreadFlag"))
                .put("FirstChargeFlag", g.optInt("FirstChargeFlag"));
        for (String key : new String[] {"GameId", "Name", "Icon", "Thumb", "Download", "Description", "Click", "Star", "Size", "PackageName"}) {
            row.put(key, g.getString(key));
        }
        return row;
    }

    /** One page (pageindex from 1, pagesize) of the games with their Count, or 201 for a bad page. */
    private JSONObject page(Req r, List<JSONObject> all) throws Exception {
        int index = r.intP("pageindex", 0);
        int size = r.intP("pagesize", 0);
        if (index < 1 || size < 1) {
            return StubServer.status(201);
        }
        JSONArray list = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
            list.put(row(all.get(i)));
        }
        return StubServer.ok(new JSONObject().put("Count", all.size()).put("List", list));
    }
}

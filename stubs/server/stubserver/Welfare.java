/*
 * Server stand-in: the Welfare area: the welfare tab's ads and notice, events with their
 * start and end times, the flash sale with its stock and who bought what, the lottery draws per
 * user, and the partner (spread) games.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Welfare {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final StubServer server;
    private final JSONObject seed = StubServer.seed("welfare");
    /** Seed times are hours from now; each event and item keeps its real start and end. */
    private final LocalDateTime now = LocalDateTime.now().withNano(0);
    private final JSONArray events = seed.optJSONArray("events");
    /** The flash-sale items (Id, Name, Thumb, Total, Money, PlatformCoin); Bought holds the buyers' names. */
    private final JSONArray seckill = seed.optJSONArray("seckill");
    /** The lottery's prizes, and each user's draws (Name, CreateTime, Ip), newest last. */
    public final List<String> prizes = new ArrayList<>();
    private final Map<Integer, List<JSONObject>> draws = new ConcurrentHashMap<>();
    private final Random random = new Random();

    Welfare(StubServer server) {
        this.server = server;
        for (int i = 0; i < seed.optJSONArray("prizes").length(); i++) {
            prizes.add(seed.optJSONArray("prizes").optString(i));
        }
        try {
            for (JSONArray list : new JSONArray[]{events, seckill}) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    o.put("StartTime", now.plusHours(o.optLong("From")).format(TIME));
                    o.put("EndTime", now.plusHours(o.optLong("To")).format(TIME));
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        // shared actions: this area answers its own page or flag and hands the others on
        server.share("Business/Adver/getList", r -> r.p("pagecode").equals("fulitang"),
                r -> StubServer.ok(new JSONObject().put("List", seed.optJSONArray("ads"))));
        server.share("Business/Notice/getList", r -> r.p("pagecode").equals("fulitang"),
                r -> StubServer.ok(new JSONObject().put("List", seed.optJSONArray("notices"))));
        server.share("Business/Activity/getBasicInfo", r -> r.p("flag").equals("3"),
                r -> StubServer.ok(seed.optJSONObject("partner")));
        server.on("Business/Activity/listActivity", r -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < events.length() && list.length() < r.intP("num", 1); i++) {
                JSONObject e = events.optJSONObject(i);
                if (state(e) == 1) {
                    list.put(new JSONObject().put("Title", e.optString("Title"))
                            .put("JumpUrl", e.optString("Url")).put("Thumb", e.optString("Thumb")));
                }
            }
            return StubServer.ok(new JSONObject().put("List", list));
        });
        server.on("Business/Activity/getList", r -> page(r, events, e -> new JSONObject()
                .put("Title", e.optString("Title")).put("ShortTitle", e.optString("ShortTitle"))
                .put("Thumb", e.optString("Thumb")).put("Description", e.optString("Description"))
                .put("StartTime", e.optString("StartTime")).put("EndTime", e.optString("EndTime"))
                .put("State", state(e)).put("Url", e.optString("Url"))));
        server.on("Business/Activity/getSeckillList", r -> page(r, seckill, s -> new JSONObject()
                .put("Id", s.optString("Id")).put("Name", s.optString("Name")).put("Thumb", s.optString("Thumb"))
                .put("Total", s.optString("Total")).put("Use", String.valueOf(s.optJSONArray("Bought").length()))
                .put("Money", s.optString("Money")).put("PlatformCoin", s.optString("PlatformCoin"))
                .put("StartTime", s.optString("StartTime")).put("EndTime", s.optString("EndTime"))));
        server.on("Business/Activity/hasBuied", r -> {
            User u = r.user();
            JSONObject item = seckillItem(r.p("id"));
            if (u == null) {
                return StubServer.status(551);
            } else if (item == null) {
                return StubServer.status(201);
            }
            int state = state(item);
            String message = hasBought(u, item) ? "您已经购买过了！" : state == 0 ? "秒杀还未开始！"
                    : state == 2 ? "秒杀已经结束！" : item.optJSONArray("Bought").length() >= item.optInt("Total")
                    ? "商品已经售完！" : "";
            return StubServer.ok(new JSONObject().put("Status", message.isEmpty() ? 0 : hasBought(u, item) ? 1 : 2)
                    .put("Message", message));
        });
        server.on("Business/Activity/getUserLottery", r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            }
            JSONArray mine = new JSONArray();
            List<JSONObject> list = draws.getOrDefault(u.id, new ArrayList<>());
            for (int i = list.size() - 1; i >= 0; i--) {
                mine.put(list.get(i));
            }
            return page(r, mine, d -> d);
        });
        server.on("Business/Activity/getSpreadList", r -> {
            if (r.user() == null) {
                return StubServer.status(551);
            }
            JSONArray spread = new JSONArray();
            for (int i = 0; i < seed.optJSONArray("spread").length(); i++) {
                JSONObject s = seed.optJSONArray("spread").optJSONObject(i);
                JSONObject game = server.games.game(s.optString("GameId"));
                if (game != null) {
                    spread.put(new JSONObject().put("Id", s.optString("Id")).put("GameId", s.optString("GameId"))
                            .put("GameName", game.optString("Name")).put("GameIcon", game.optString("Icon"))
                            .put("Size", game.optString("Size")).put("SpreadTitle", game.optString("SpreadTitle"))
                            .put("SpreadContent", game.optString("SpreadContent"))
                            .put("SpreadUrl", game.optString("SpreadUrl")));
                }
            }
            return page(r, spread, s -> s);
        });
    }

    /** The flash-sale item with this Id (Name, Money, PlatformCoin, ...), or null: the wallet's orders use it. */
    public JSONObject seckillItem(String id) {
        for (int i = 0; i < seckill.length(); i++) {
            if (seckill.optJSONObject(i).optString("Id").equals(id)) {
                return seckill.optJSONObject(i);
            }
        }
        return null;
    }

    /** Records that the user bought the item, which takes one from its stock (the wallet calls it once paid). */
    public synchronized void bought(User u, String id) {
        JSONObject item = seckillItem(id);
        if (item != null && !hasBought(u, item)) {
            item.optJSONArray("Bought").put(u.name);
        }
    }

    /** Whether the user has drawn the lottery today. */
    public boolean drawnToday(User u) {
        String today = LocalDateTime.now().format(TIME).substring(0, 10);
        for (JSONObject d : draws.getOrDefault(u.id, new ArrayList<>())) {
            if (d.optString("CreateTime").startsWith(today)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws one of the prizes for the user, from the given address, records it, credits the platform coins that it
     * names and returns the prize.
     */
    public String draw(User u, String ip) throws Exception {
        String prize = prizes.get(random.nextInt(prizes.size()));
        String coins = prize.replaceAll("\\D", "");
        if (!coins.isEmpty()) {
            u.credit(Integer.parseInt(coins));
        }
        draws.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<>()).add(new JSONObject().put("Name", prize)
                .put("CreateTime", LocalDateTime.now().format(TIME)).put("Ip", ip));
        return prize;
    }

    private boolean hasBought(User u, JSONObject item) {
        JSONArray buyers = item.optJSONArray("Bought");
        for (int i = 0; i < buyers.length(); i++) {
            if (buyers.optString(i).equals(u.name)) {
                return true;
            }
        }
        return false;
    }

    /** 0 not started, 1 running, 2 ended. */
    private int state(JSONObject o) {
        LocalDateTime t = LocalDateTime.now();
        return t.isBefore(LocalDateTime.parse(o.optString("StartTime"), TIME)) ? 0
                : t.isBefore(LocalDateTime.parse(o.optString("EndTime"), TIME)) ? 1 : 2;
    }

    private interface Row {
        JSONObject of(JSONObject o) throws Exception;
    }

    /** One page (pageindex from 1, pagesize) of the list with its Count, or 201 for a bad page. */
    private static JSONObject page(Req r, JSONArray all, Row row) throws Exception {
        int index = r.intP("pageindex", 0);
        int size = r.intP("pagesize", 0);
        if (index < 1 || size < 1) {
            return StubServer.status(201);
        }
        JSONArray list = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(all.length(), index * size); i++) {
            list.put(row.of(all.optJSONObject(i)));
        }
        return StubServer.ok(new JSONObject().put("Count", all.length()).put("List", list));
    }
}

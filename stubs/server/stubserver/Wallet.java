/*
 * Server stand-in: the Wallet area: balances and platform coins per user (User.balance,
 * User.platformCoin), recharge and flash-sale orders, withdrawals, sign-up records, and the bills that
 * list them. Orders paid from the balance are paid at once; the other pay ways wait for a payment
 * provider, which no run has, so they stay unpaid until the app reports a failure or cancel.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class Wallet {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int BALANCE = 101;
    private final StubServer server;
    private final JSONObject seed = StubServer.seed("wallet");
    /** Recharge amounts and discount tiers (Business/Order/getRechargeMoneyList). */
    private final JSONObject recharge = seed.optJSONObject("recharge");
    private final JSONArray payTypes = seed.optJSONArray("payTypes");
    /** Every order, oldest first: platform-coin recharges and flash-sale purchases. */
    public final List<Order> orders = new CopyOnWriteArrayList<>();
    /** Withdrawals (Id, UserId, Money, PayUserId, Status, CreateTime, ...), oldest first. */
    public final List<JSONObject> withdrawals = new CopyOnWriteArrayList<>();
    /** Sign-ups made on the home tab's activity panel (UserId, PlatformCoin, CreateTime), oldest first. */
    private final List<JSONObject> signups = new CopyOnWriteArrayList<>();

    public static class Order {
        public String id;
        public int userId;
        /** The flash-sale item's Id, or "" for a recharge of platform coins. */
        public String itemId = "";
        public String name;
        public int payType;
        public double money;
        public int coin;
        /** -1 expired, 0 waiting for payment, 1 paid, 2 cancelled. */
        public int status;
        public String createTime;
        public String paySuccTime = "";
    }

    Wallet(StubServer server) {
        this.server = server;
        // Business/Config/get is shared: this area answers the withdrawal explanation and hands the rest on
        server.share("Business/Config/get", r -> r.p("keys").equals("takemoney_explain"),
                r -> StubServer.ok(new JSONObject().put("takemoney_explain", seed.optString("takemoney_explain"))));
        server.on("Business/Order/getRechargeMoneyList", r -> r.user() == null ? StubServer.status(551)
                : StubServer.ok(recharge));
        server.on("Business/Order/getPayTypeList", r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < payTypes.length(); i++) {
                list.put(new JSONObject(payTypes.optJSONObject(i).toString()).put("Money", money(u.balance)));
            }
            return StubServer.ok(new JSONObject().put("List", list));
        });
        server.on("Business/Order/getBalanceMoney", r -> r.user() == null ? StubServer.status(551)
                : StubServer.ok(new JSONObject().put("Money", money(r.user().balance))));
        server.on("Business/Order/recharge", r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            }
            double yuan;
            try {
                // the amount in fen, RSA-encrypted and URL-encoded by the app, then form-encoded
                yuan = Integer.parseInt(server.accounts.decrypt(URLDecoder.decode(r.p("paymoney"), "UTF-8"))) / 100.0;
            } catch (Exception e) {
                return message(201, "参数错误！");
            }
            if (yuan < recharge.optInt("MinMoney") || yuan > recharge.optInt("MaxMoney")) {
                return message(202, "充值金额错误！");
            }
            return order(u, r.intP("paytype", 0), "", "平台币", yuan, coins(yuan));
        });
        server.on("Business/Order/addPayInfo", r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            }
            JSONObject item = server.welfare.seckillItem(r.p("id"));
            if (item == null) {
                return message(201, "商品不存在！");
            }
            return order(u, r.intP("paytype", 0), item.optString("Id"), item.optString("Name"),
                    Double.parseDouble(item.optString("Money")), Integer.parseInt(item.optString("PlatformCoin")));
        });
        server.on("Business/Order/resumePay", r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            }
            Order o = find(u, r.p("orderid"));
            int payType = r.intP("paytype", 0);
            if (o == null || o.status != 0) {
                return message(201, "订单状态错误！");
            } else if (payType(payType) == null) {
                return message(203, "无效的支付方式！");
            } else if (payType == BALANCE && u.balance < o.money) {
                return message(204, "余额不足！");
            }
            o.payType = payType;
            if (payType == BALANCE) {
                pay(u, o);
            }
            return StubServer.ok(payInfo(o));
        });
        StubServer.Route push = r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            }
            Order o = find(u, r.p("OrderId"));
            if (o == null) {
                return StubServer.status(201);
            } else if (r.p("Status").equals("1")) {
                // paid orders are confirmed; the others still wait for their payment provider
                return StubServer.status(o.status == 1 ? 200 : 202);
            }
            if (o.status == 0) {
                o.status = 2;
            }
            return StubServer.status(200);
        };
        server.on("Business/Order/pushOperStatusRecharge", push);
        server.on("Business/Order/pushOperStatusSeckill", push);
        server.on("Business/TakeMoney/apply", r -> {
            User u = r.user();
            double money;
            try {
                money = Double.parseDouble(r.p("money"));
            } catch (NumberFormatException e) {
                money = -1;
            }
            if (u == null) {
                return StubServer.status(551);
            } else if (r.p("account").isEmpty() || r.p("pwd").isEmpty()) {
                return StubServer.status(201);
            } else if (!r.p("type").equals("0")) {
                return StubServer.status(202);
            } else if (money <= 0) {
                return StubServer.status(203);
            } else if (money < 100) {
                return StubServer.status(204);
            } else if (u.withdrawPwd.isEmpty() || !u.withdrawPwd.equals(r.p("pwd"))) {
                return StubServer.status(206);
            } else if (money > u.balance) {
                return StubServer.status(207);
            }
            u.balance -= money;
            String now = now();
            withdrawals.add(new JSONObject().put("Id", String.valueOf(withdrawals.size() + 1)).put("AdminId", "0")
                    .put("UserId", String.valueOf(u.id)).put("Money", money(money)).put("Type", "0")
                    .put("PayUserId", r.p("account")).put("Remark", "").put("Status", "0").put("PayTime", "")
                    .put("CreateTime", now));
            return StubServer.status(200);
        });
        server.on("Business/Bill/spread", r -> bill(r, seeded(r, "spread")));
        server.on("Business/Bill/recharge", r -> bill(r, seeded(r, "gameRecharge")));
        server.on("Business/Bill/takeMoney", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject w : withdrawals) {
                if (r.user() != null && w.optString("UserId").equals(String.valueOf(r.user().id))) {
                    rows.add(0, dated(new JSONObject(w.toString()), w.optString("CreateTime")));
                }
            }
            return bill(r, rows);
        });
        server.on("Business/Bill/platformCoin", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Order o : orders(r.user(), false)) {
                rows.add(dated(new JSONObject().put("Type", String.valueOf(o.status)).put("PlatformCoin", String.valueOf(o.coin))
                        .put("PayMoney", money(o.money)).put("PaySuccTime", o.paySuccTime), o.createTime));
            }
            return bill(r, rows);
        });
        server.on("Business/Bill/seckill", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Order o : orders(r.user(), true)) {
                rows.add(dated(new JSONObject().put("Status", String.valueOf(o.status)).put("Coin", String.valueOf(o.coin))
                        .put("Type", String.valueOf(o.payType)).put("ShopType", o.itemId).put("CreateTime", o.createTime)
                        .put("OrderId", o.id).put("PayMoney", money(o.money)).put("ShopTypeName", o.name)
                        .put("StatusName", new String[]{"订单过期", "等待支付", "完成支付", "取消支付"}[o.status + 1])
                        .put("PayTypeName", payType(o.payType).optString("Name")), o.createTime));
            }
            return bill(r, rows);
        });
        // the sign-up itself is the games area's (home tab); this area keeps its records
        StubServer.Route signUp = server.route("Business/Activity/signUp");
        server.on("Business/Activity/signUp", r -> {
            JSONObject reply = signUp.handle(r);
            if (reply.optInt("Status") == 200) {
                signups.add(new JSONObject().put("UserId", r.user().id).put("CreateTime", now())
                        .put("PlatformCoin", reply.optJSONObject("Result").optString("PlatformCoin")));
            }
            return reply;
        });
        server.on("Business/Activity/getUserSignup", r -> {
            User u = r.user();
            if (u == null) {
                return StubServer.status(551);
            }
            int index = r.intP("pageindex", 0);
            int size = r.intP("pagesize", 0);
            if (index < 1 || size < 1) {
                return StubServer.status(201);
            }
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject s : signups) {
                if (s.optInt("UserId") == u.id) {
                    mine.add(0, s);
                }
            }
            JSONArray list = new JSONArray();
            for (int i = (index - 1) * size; i < Math.min(mine.size(), index * size); i++) {
                list.put(new JSONObject().put("PlatformCoin", mine.get(i).optString("PlatformCoin"))
                        .put("CreateTime", mine.get(i).optString("CreateTime")));
            }
            return StubServer.ok(new JSONObject().put("Count", mine.size()).put("List", list));
        });
    }

    /** Makes an order of the user; one paid from the balance is paid at once. */
    private JSONObject order(User u, int payType, String itemId, String name, double money, int coin) throws Exception {
        if (payType(payType) == null) {
            return message(203, "无效的支付方式！");
        } else if (payType == BALANCE && u.balance < money) {
            return message(204, "余额不足！");
        }
        Order o = new Order();
        o.id = String.valueOf(100001 + orders.size());
        o.userId = u.id;
        o.itemId = itemId;
        o.name = name;
        o.payType = payType;
        o.money = money;
        o.coin = coin;
        o.createTime = now();
        orders.add(o);
        if (payType == BALANCE) {
            pay(u, o);
        }
        return StubServer.ok(payInfo(o));
    }

    private synchronized void pay(User u, Order o) {
        u.balance -= o.money;
        u.credit(o.coin);
        o.status = 1;
        o.paySuccTime = now();
        if (!o.itemId.isEmpty()) {
            server.welfare.bought(u, o.itemId);
        }
    }

    /** What the app hands to the pay way: Alipay's order string, iPayNow's pay string, UnionPay's tn. */
    private static JSONObject payInfo(Order o) throws Exception {
        String param = o.payType == BALANCE ? "" : o.payType == 3 ? o.id
                : "out_trade_no=" + o.id + "&total_fee=" + money(o.money) + "&subject=" + o.coin + "平台币";
        return new JSONObject().put("OrderId", o.id).put("PayType", o.payType).put("PayParam", param);
    }

    /** Platform coins for the amount: Base coins a yuan, plus the rate of the highest tier it passes. */
    private int coins(double yuan) {
        JSONObject rate = recharge.optJSONObject("Payrate");
        JSONArray tiers = rate.optJSONArray("Discount");
        double bonus = 0;
        for (int i = 0; i < tiers.length(); i++) {
            if (yuan > tiers.optJSONObject(i).optInt("Money")) {
                bonus = tiers.optJSONObject(i).optDouble("Rate");
            }
        }
        return (int) Math.floor(rate.optInt("Base") * yuan * (bonus + 1));
    }

    private Order find(User u, String id) {
        for (Order o : orders) {
            if (o.userId == u.id && o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The user's orders of one kind, newest first. */
    private List<Order> orders(User u, boolean seckill) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) {
            if (u != null && o.userId == u.id && o.itemId.isEmpty() != seckill) {
                mine.add(0, o);
            }
        }
        return mine;
    }

    private JSONObject payType(int id) {
        for (int i = 0; i < payTypes.length(); i++) {
            if (payTypes.optJSONObject(i).optInt("Id") == id) {
                return payTypes.optJSONObject(i);
            }
        }
        return null;
    }

    /** The seed's rows of the user (spread income, game recharges), newest first, with their game. */
    private List<JSONObject> seeded(Req r, String key) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = seed.optJSONArray(key);
        for (int i = 0; r.user() != null && i < all.length(); i++) {
            JSONObject row = new JSONObject(all.optJSONObject(i).toString());
            if (row.remove("user").equals(r.user().name)) {
                JSONObject game = server.games.game(row.optString("GameId"));
                rows.add(0, dated(row.put("UserId", String.valueOf(r.user().id)).put("GameName", game.optString("Name"))
                        .put("GameIcon", game.optString("Icon")).put("Icon", game.optString("Icon")), row.optString("CreateTime")));
            }
        }
        return rows;
    }

    /** One page of a bill (page from 1, limit) with its total, or 201 for a bad page. */
    private static JSONObject bill(Req r, List<JSONObject> rows) throws Exception {
        int page = r.intP("page", 0);
        int limit = r.intP("limit", 0);
        if (r.user() == null) {
            return StubServer.status(551);
        } else if (page < 1 || limit < 1) {
            return StubServer.status(201);
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) {
            data.put(rows.get(i));
        }
        return StubServer.ok(new JSONObject().put("total", String.valueOf(rows.size())).put("data", data));
    }

    /** Adds the bill's week day and date of the time. */
    private static JSONObject dated(JSONObject row, String time) throws Exception {
        LocalDateTime t = LocalDateTime.parse(time, TIME);
        return row.put("week", "周" + "一二三四五六日".charAt(t.getDayOfWeek().getValue() - 1))
                .put("date", t.format(DateTimeFormatter.ofPattern("MM-dd")));
    }

    private static JSONObject message(int status, String message) throws Exception {
        return new JSONObject().put("Status", status).put("Result", new JSONObject().put("Message", message));
    }

    private static String money(double yuan) {
        return String.format(Locale.US, "%.2f", yuan);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}

/* Stand-in for the app's API server (it can't be had): a small HTTP server on this machine, its
 * state in memory, seeded from data.json beside this file. GET ?typ=getConf answers the settings
 * encrypted with the app's stKey; every other request is GET ?s=<CipherUtil.encrypt(json, sKey)>
 * and is answered in plain JSON, "result" 0 when it can't be served.
 * Start: java server.ApiServer [port] [data file] (see the README). */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.gartezo.videovtope.Application;
import ru.gartezo.videovtope.CipherUtil;

/**
 * Loads the data file once into in-memory maps of users by user_id, tasks by id and promo codes by
 * code, then answers requests to every path through answer. answer holds the object's lock, so the
 * synchronized user and task getters read state between requests. Any request other than getConf
 * is decrypted with the settings' sKey and dispatched by typ in handle. Any parse, decrypt or
 * field error there becomes result 0 with "bad request". Each change to an existing user's balance
 * goes through credit, which answers result 1 with the new balance.
 */
public class ApiServer {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final HttpServer http;
    private final JSONObject settings;
    private final JSONObject rules;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<Integer, JSONObject> tasks = new HashMap<>();
    private final Map<String, JSONObject> promoCodes = new HashMap<>();

    public ApiServer(int port, String dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        settings = data.getJSONObject("settings");
        rules = data.getJSONObject("rules");
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("user_id"), list.getJSONObject(i));
        }
        list = data.getJSONArray("tasks");
        for (int i = 0; i < list.length(); i++) {
            tasks.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
        list = data.getJSONArray("promo_codes");
        for (int i = 0; i < list.length(); i++) {
            promoCodes.put(list.getJSONObject(i).getString("code"), list.getJSONObject(i));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        http.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = new ApiServer(port, args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("API stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized JSONObject user(String userId) {
        return users.get(userId);
    }

    public synchronized JSONObject task(int id) {
        return tasks.get(id);
    }

    private synchronized String answer(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        try {
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            if ("getConf".equals(query.get("typ"))) {
                JSONObject conf = new JSONObject(settings.toString());
                conf.put("time", System.currentTimeMillis() / 1000);
                return CipherUtil.encrypt(conf.toString(), Application.stKey);
            }
            return handle(new JSONObject(CipherUtil.decrypt(query.get("s"), settings.getString("sKey")))).toString();
        } catch (Exception e) {
            return fail("bad request").toString();
        }
    }

    private JSONObject handle(JSONObject req) throws Exception {
        String typ = req.optString("typ");
        if (typ.equals("auth")) {
            return auth(req.getString("user_id"), req.getString("user_email"));
        }
        if (typ.equals("DelUPVideo") || typ.equals("changeVideo")) {
            JSONObject task = tasks.get(req.getInt("video_id"));
            if (task == null) {
                return fail("unknown task");
            }
            if (typ.equals("changeVideo")) {
                task.put("desc", req.getString("video_desc"));
                return ok();
            }
            return req.getInt("actual_type") == 1 ? raise(task) : delete(task);
        }
        JSONObject user = users.get(req.optString("user_id"));
        if (user == null) {
            return fail("unknown user");
        }
        switch (typ) {
            case "getProfile":
                return ok().put("rating", user.getInt("rating")).put("bal", user.getInt("bal"))
                        .put("vip", user.getInt("vip")).put("course", rules.getDouble("course"));
            case "checkPromocode": {
                JSONObject promo = promoCodes.get(req.optString("promo_code"));
                if (promo == null || promo.optBoolean("used")) {
                    return fail("unknown or used promo code");
                }
                promo.put("used", true);
                return credit(user, promo.getInt("bonus"));
            }
            case "PaymentOut":
                return paymentOut(user, req.getInt("viv_sum"));
            case "myTasks": {
                JSONArray list = new JSONArray();
                for (JSONObject task : tasks.values()) {
                    if (task.getString("user_id").equals(user.getString("user_id"))
                            && task.getInt("status") == req.getInt("status")) {
                        list.put(task);
                    }
                }
                return ok().put("tasks", list);
            }
            case "addBonus": {
                JSONObject bonus = rules.getJSONObject("bonus");
                String type = String.valueOf(req.getInt("type"));
                return bonus.has(type) ? credit(user, bonus.getInt(type)) : fail("unknown bonus type");
            }
            default:
                return fail("unknown typ");
        }
    }

    private JSONObject auth(String userId, String email) throws Exception {
        JSONObject user = users.get(userId);
        if (user != null) {
            return ok().put("bal", user.getInt("bal"));
        }
        user = new JSONObject().put("user_id", userId).put("email", email).put("bal", rules.getInt("start_balance"))
                .put("rating", rules.getInt("start_rating")).put("vip", 0);
        users.put(userId, user);
        return new JSONObject().put("result", 2).put("bal", user.getInt("bal"));
    }

    private JSONObject paymentOut(JSONObject user, int sum) throws Exception {
        String month = YearMonth.now().toString();
        if (month.equals(user.optString("payout_month"))) {
            return new JSONObject().put("result", 3);
        }
        if (sum > user.getInt("bal")) {
            return new JSONObject().put("result", 2).put("msg", "Недостаточно средств: на балансе " + user.getInt("bal") + " VIV");
        }
        user.put("payout_month", month);
        return credit(user, -sum);
    }

    /** Raising costs what Viewtask's PreCalc shows the owner. */
    private JSONObject raise(JSONObject task) throws Exception {
        JSONObject owner = users.get(task.getString("user_id"));
        double base = remainingCost(task);
        double cost = owner.getInt("vip") == 1 ? base * 0.1 : base * ((double) (10 - owner.getInt("rating")) / 10);
        cost = Math.max(cost, settings.getInt("min_up_price"));
        int charge = (int) Math.round(cost);
        if (charge > owner.getInt("bal")) {
            return new JSONObject().put("result", 2);
        }
        int intervalDay = settings.getInt("up_interval_day");
        long now = System.currentTimeMillis();
        if (now - task.optLong("raised_at") < intervalDay * DAY_MS) {
            return new JSONObject().put("result", 3).put("interval_day", intervalDay);
        }
        task.put("raised_at", now);
        credit(owner, -charge);
        return ok();
    }

    /** Deleting refunds the remaining views less comiss_del percent and ends the task. */
    private JSONObject delete(JSONObject task) throws Exception {
        if (task.getInt("status") == 0) {
            return fail("task already ended");
        }
        double base = remainingCost(task);
        task.put("status", 0);
        credit(users.get(task.getString("user_id")), (int) Math.round(base - settings.getInt("comiss_del") / 100.0 * base));
        return ok();
    }

    private static double remainingCost(JSONObject task) throws Exception {
        return (task.getInt("waitview") - task.getInt("real_count")) * task.getInt("price");
    }

    private static JSONObject credit(JSONObject user, int amount) throws Exception {
        user.put("bal", user.getInt("bal") + amount);
        return ok().put("bal", user.getInt("bal"));
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", 1);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("result", 0).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

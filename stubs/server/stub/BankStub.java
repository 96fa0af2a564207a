/*
 * Stand-in for the bank's server (the real one is not here). It serves POST mbank/json for every
 * method the app sends and the four module/chat calls, keeps its own state seeded from
 * stubs/server/data.json, and does the work from the request: it checks login, password, SMS code,
 * session and each signature (RSA-PSS with SHA-1 over the MD5 of the sorted values, as the app's
 * Crypto signs), moves money on a payment, and stores templates, messages, requests and chat
 * messages. Its console plays the SMS gateway and the chat operator: it prints the SMS codes it
 * "sends", and a line typed on it is the operator's answer ("/close" asks the user to close).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class BankStub {
    private final JSONObject data;
    private final HttpServer server;
    private final Random random = new Random();
    /** username -> SMS code waiting for method 301 */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** sessionId -> customer */
    private final Map<Integer, JSONObject> sessions = new HashMap<>();
    /** the last SMS code printed, for whoever reads the console */
    public volatile String lastSmsCode;
    private int nextId = 1000;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("stub.port", "8445"));
        BankStub stub = new BankStub(System.getProperty("stub.data", "stubs/server/data.json"), port);
        System.out.println("Bank stand-in listening on http://127.0.0.1:" + stub.port() + "/");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            stub.operatorSays(line.trim());
        }
    }

    public BankStub(String dataFile, int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) {
        String reply;
        try {
            JSONObject req = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            reply = (path.startsWith("/module/chat/") ? chat(path.substring(13), req) : method(req)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            reply = "{\"resultCode\":-1,\"resultNote\":\"Bad request\"}";
        }
        try {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("resultCode", 1).put("resultNote", "OK");
    }

    private static JSONObject fail(int code, String note) throws Exception {
        return new JSONObject().put("resultCode", code).put("resultNote", note);
    }

    private JSONObject customer(String username) throws Exception {
        for (JSONObject c : rows(data.getJSONArray("customers"))) {
            if (c.getString("username").equals(username)) return c;
        }
        return null;
    }

    private JSONObject method(JSONObject req) throws Exception {
        int method = req.getInt("method");
        if (method >= 300 && method <= 302) return login(method, req);
        JSONObject c = sessions.get(req.optInt("sessionId", -1));
        if (c == null) return fail(-3, "Session closed, log in again");
        // RequestManager (37-39) signs its requests before it adds the session id, so that one is not signed
        JSONObject signedPart = req;
        if (method >= 37 && method <= 39) {
            signedPart = new JSONObject(req.toString());
            signedPart.remove("sessionId");
        }
        if (req.has("signed") && !verify(c.getString("pubKey"), signedPart)) return fail(-5, "Wrong signature");
        switch (method) {
            case 2: sessions.remove(req.getInt("sessionId")); return ok();
            case 11: return ok().put("lastVersion", data.getString("lastVersion")).put("dateCreate", data.getString("dateCreate"));
            case 12: c.put("password", md5(decodePass(req.getString("newPassword")))); return ok();
            case 22: return ok().put("count", count(mine(c, "messages"), "new", 1));
            case 14: return ok().put("accounts", mine(c, "accounts"));
            case 19: return account(c, req);
            case 6: return cards(c, req);
            case 9: case 23: return byId(mine(c, method == 9 ? "cards" : "transactions"), req.getString("id"));
            case 7: return transactions(c, req);
            case 16: return courses(req);
            case 29: return page(filter(data.getJSONArray("banks"), "id", req.optString("filterMfo")), req, "banks");
            case 30: return page(filter(filter(data.getJSONArray("bankBranches"), "code", req.optString("filterMfo")), "bank", req.optString("type")), req, "banks");
            case 31: return byId(data.getJSONArray("bankBranches"), req.getString("id"));
            case 17: return page(messageFilter(mine(c, "messages"), req), req, "news");
            case 21: { JSONObject r = byId(mine(c, "messages"), req.getString("id")); find(mine(c, "messages"), req.getString("id")).put("new", 0); return r; }
            case 25: return remove(mine(c, "messages"), req.getString("id"));
            case 18: return page(filter(data.getJSONArray("divisions"), "code", req.optString("filterMfo")), req, "banks");
            case 24: return byId(data.getJSONArray("divisions"), req.getString("id"));
            case 4: return page(mine(c, "templates"), req, "rows");
            case 5: return template(c, req);
            case 15: case 20: return saveTemplate(c, req);
            case 13: return remove(mine(c, "templates"), req.getString("id"));
            case 26: return ok().put("odbDate", data.getString("odbDate")).put("accounts", mine(c, "accounts"));
            case 27: return ok().put("rows", data.getJSONArray("paymentCodes"));
            case 28: return ok().put("rows", data.getJSONObject("purposeCodes").getJSONArray(String.valueOf(req.getInt("operId"))));
            case 34: return ok().put("rows", data.getJSONArray("recipientCards"));
            case 35: return cardDetails(req);
            case 8: return budget(req);
            case 10: return pay(c, req);
            case 39: return ok().put("accounts", mine(c, "requests"));
            case 37: return addRequest(c, req);
            case 38: return remove(mine(c, "requests"), req.getString("id"));
            case 503: return ok().put("odb", c.getJSONArray("odb"));
            case 500: return controls(c, req);
            case 501: return actions(c, req);
            case 502: return action(c, req);
            case 504: return ok().put("rows", new JSONArray().put(new JSONObject().put("info", balanceInfo(c, req.getString("mfo")))));
            default: return fail(-2, "Unknown method " + method);
        }
    }

    private JSONObject login(int method, JSONObject req) throws Exception {
        JSONObject c = customer(req.getString("username"));
        if (c == null) return fail(-4, "Unknown user");
        if (method == 300) {
            if (!c.getString("password").equals(req.getString("password"))) return fail(-4, "Wrong login or password");
            c.put("pubKey", req.getString("pubKey")).put("deviceId", req.getString("deviceId"));
            String code = String.format("%05d", random.nextInt(100000));
            smsCodes.put(c.getString("username"), code);
            lastSmsCode = code;
            System.out.println("SMS to " + c.getString("phone") + ": code " + code);
            return ok();
        }
        if (method == 301) {
            if (!req.getString("smsCode").equals(smsCodes.get(c.getString("username")))) return fail(-6, "Wrong SMS code");
            smsCodes.remove(c.getString("username"));
            c.put("confirmed", true);
            return ok();
        }
        if (!c.optBoolean("confirmed") || !c.getString("deviceId").equals(req.getString("deviceId"))) return fail(-7, "This device is not registered");
        if (!c.getString("password").equals(req.getString("password"))) return fail(-4, "Wrong login or password");
        if (!verify(c.getString("pubKey"), req)) return fail(-5, "Wrong signature");
        int sessionId = 1 + random.nextInt(1_000_000);
        sessions.put(sessionId, c);
        JSONObject r = ok().put("sessionId", sessionId).put("name", c.getString("name")).put("odbDate", data.getString("odbDate"))
                .put("mfo", c.getString("mfo")).put("newMessages", count(mine(c, "messages"), "new", 1))
                .put("info", c.optString("info")).put("changePassword", c.optInt("changePassword")).put("phone", c.getString("phone"));
        if (c.has("odb")) r.put("odb", c.getJSONArray("odb"));
        return r;
    }

    /** The app's rule: MD5 hex of the values of all other fields, sorted by name, signed with RSA-PSS. */
    private static boolean verify(String pubKey, JSONObject req) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equalsIgnoreCase("signed")) sorted.put(k, req.get(k).toString());
        }
        return verify(pubKey, String.join("", sorted.values()), req.optString("signed"));
    }

    private static boolean verify(String pubKey, String text, String signed) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pubKey)));
        PSSSigner signer = new PSSSigner(new RSAEngine(), new SHA1Digest(), 64);
        signer.init(false, new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent()));
        byte[] m = md5(text).getBytes(StandardCharsets.UTF_8);
        signer.update(m, 0, m.length);
        try {
            return signer.verifySignature(Base64.getDecoder().decode(signed));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** The app sends each character of the new password as three digits: its code + 71 + position. */
    static String decodePass(String encoded) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i * 3 < encoded.length(); i++) sb.append((char) (Integer.parseInt(encoded.substring(i * 3, i * 3 + 3)) - 71 - i));
        return sb.toString();
    }

    /** The objects of a JSON array, or none for null (the app's org.json and Android's differ, so only their common calls are used). */
    private static List<JSONObject> rows(JSONArray a) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private static List<String> keys(JSONObject o) throws Exception {
        List<String> list = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) list.add(it.next());
        return list;
    }

    private JSONArray mine(JSONObject c, String list) throws Exception {
        if (!c.has(list)) c.put(list, new JSONArray());
        return c.getJSONArray(list);
    }

    private static int count(JSONArray a, String key, int value) throws Exception {
        int n = 0;
        for (JSONObject o : rows(a)) if (o.optInt(key) == value) n++;
        return n;
    }

    private static JSONObject find(JSONArray a, String id) throws Exception {
        for (JSONObject o : rows(a)) if (o.get("id").toString().equals(id)) return o;
        return null;
    }

    private static JSONObject byId(JSONArray a, String id) throws Exception {
        JSONObject o = find(a, id);
        if (o == null) return fail(-13, "Nothing found");
        JSONObject r = ok();
        for (String k : keys(o)) r.put(k, o.get(k));
        return r;
    }

    private static JSONObject remove(JSONArray a, String id) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).get("id").toString().equals(id)) {
                a.remove(i);
                return ok();
            }
        }
        return fail(-13, "Nothing found");
    }

    private static JSONArray filter(JSONArray a, String key, String value) throws Exception {
        if (value == null || value.isEmpty()) return a;
        JSONArray r = new JSONArray();
        for (JSONObject o : rows(a)) if (o.optString(key).startsWith(value)) r.put(o);
        return r;
    }

    /** start is 1-based; desc 1 gives the newest (last) rows first; an empty page has no list, as the screens read it (Transactions' empty period has one). */
    private static JSONObject page(JSONArray all, JSONObject req, String name) throws Exception {
        List<JSONObject> rows = rows(all);
        if (req.optInt("desc") == 1) java.util.Collections.reverse(rows);
        int start = Math.max(req.optInt("start", 1), 1) - 1;
        int count = req.optInt("count", 10);
        if (start >= rows.size()) return ok();
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(rows.size(), start + count); i++) page.put(rows.get(i));
        return ok().put(name, page).put("totalCount", rows.size());
    }

    private JSONObject account(JSONObject c, JSONObject req) throws Exception {
        for (JSONObject a : rows(mine(c, "accounts"))) {
            if (a.getString("account").equals(req.getString("account")) && a.getString("idMfo").equals(req.getString("mfo"))) return byId(new JSONArray().put(a), a.get("id").toString());
        }
        for (JSONObject o : rows(data.getJSONArray("customers"))) {
            for (JSONObject a : rows(mine(o, "accounts"))) {
                if (a.getString("account").equals(req.getString("account")) && a.getString("idMfo").equals(req.getString("mfo")))
                    return ok().put("name", a.getString("name")).put("inn", a.getString("inn")).put("mfo", a.getString("mfo"));
            }
        }
        return fail(-13, "Account not found");
    }

    private JSONObject cards(JSONObject c, JSONObject req) throws Exception {
        JSONArray rows = filter(mine(c, "cards"), "lsPol", req.optString("filterLsPol"));
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject o : rows(rows)) sum = sum.add(new BigDecimal(o.getString("sum")));
        return page(rows, req, "rows").put("cardsSum", sum.toPlainString());
    }

    private JSONObject transactions(JSONObject c, JSONObject req) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
        Date from = f.parse(req.getString("dateFrom")), to = f.parse(req.getString("dateTo"));
        JSONArray rows = new JSONArray();
        BigDecimal debet = BigDecimal.ZERO, credit = BigDecimal.ZERO;
        for (JSONObject t : rows(mine(c, "transactions"))) {
            Date d = f.parse(t.getString("date"));
            if (d.before(from) || d.after(to)) continue;
            if (req.has("in") && t.getInt("in") != req.getInt("in")) continue;
            if (!t.getString("lsPlat").startsWith(req.optString("lsPlat")) || !t.getString("lsPol").startsWith(req.optString("lsPol"))) continue;
            rows.put(t);
            if (t.getInt("in") == 1) credit = credit.add(new BigDecimal(t.getString("sum")));
            else debet = debet.add(new BigDecimal(t.getString("sum")));
        }
        // a period with no transactions has an empty list, totalCount 0 and zero totals
        JSONObject r = rows.length() == 0 ? ok().put("rows", rows).put("totalCount", 0) : page(rows, req, "rows");
        return r.put("totalDebet", debet.toPlainString()).put("totalCredit", credit.toPlainString());
    }

    /** For each asked currency, the rate in force on the asked date: the last one set on or before it (the data lists them in date order). */
    private JSONObject courses(JSONObject req) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
        Date asked = f.parse(req.getString("date"));
        JSONArray rows = new JSONArray();
        for (String code : req.getString("currencyArr").split(",")) {
            JSONObject currency = data.getJSONObject("courses").optJSONObject(code.trim());
            JSONObject inForce = null;
            for (JSONObject rate : rows(currency == null ? null : currency.getJSONArray("rates")))
                if (!f.parse(rate.getString("date")).after(asked)) inForce = rate;
            if (inForce != null)
                rows.put(new JSONObject().put("currency", code.trim() + " " + currency.getString("name") + ": " + inForce.getString("rate") + " (" + inForce.getString("date") + ")"));
        }
        return rows.length() == 0 ? ok() : ok().put("currencies", rows);
    }

    private static JSONArray messageFilter(JSONArray all, JSONObject req) throws Exception {
        if (!req.has("new")) return all;
        JSONArray r = new JSONArray();
        for (JSONObject o : rows(all)) if (o.getInt("new") == req.getInt("new")) r.put(o);
        return r;
    }

    private JSONObject template(JSONObject c, JSONObject req) throws Exception {
        JSONObject r = byId(mine(c, "templates"), req.getString("id"));
        if (r.getInt("resultCode") != 1) return r;
        for (JSONObject a : rows(mine(c, "accounts"))) {
            if (a.getString("account").equals(r.optString("accDebet"))) {
                r.put("nameDebet", a.getString("name")).put("innDebet", a.getString("inn")).put("mfoDebet", a.getString("mfo")).put("balance", a.getString("balance"));
            }
        }
        // The form saves what it sends; the recipient's bank, and a budget account's details, come from the data as 19 and 8 find them
        if (r.getString("operId").equals("1") || r.getString("operId").equals("102")) r.put("mfoCredit", bankName(r.getString("idMfoCredit")));
        else {
            JSONObject b = budget(new JSONObject().put("account", r.getString("accBud")));
            for (String k : new String[]{"nameBud", "innBud", "accCredit", "idMfoCredit", "nameCredit", "innCredit", "mfoCredit"}) r.put(k, b.optString(k));
        }
        return r.put("template", r.getString("name")).put("odbDate", data.getString("odbDate")).put("accounts", mine(c, "accounts"));
    }

    /** The name of the bank or branch with this MFO, as transactions show it. */
    private String bankName(String mfo) throws Exception {
        for (JSONObject o : rows(data.getJSONArray("bankBranches"))) if (o.getString("code").equals(mfo)) return o.getString("name");
        for (JSONObject o : rows(data.getJSONArray("banks"))) if (o.getString("id").equals(mfo)) return o.getString("name");
        return mfo;
    }

    private JSONObject saveTemplate(JSONObject c, JSONObject req) throws Exception {
        JSONObject t = req.getInt("method") == 20 ? find(mine(c, "templates"), req.getString("id")) : null;
        if (req.getInt("method") == 20 && t == null) return fail(-13, "Template not found");
        if (t == null) mine(c, "templates").put(t = new JSONObject().put("id", String.valueOf(nextId++)));
        for (String k : keys(req)) if (!k.equals("method") && !k.equals("sessionId") && !k.equals("id")) t.put(k, req.get(k).toString());
        t.put("name", req.getString("nameTempl"));
        return ok().put("id", t.getString("id"));
    }

    private JSONObject cardDetails(JSONObject req) throws Exception {
        for (JSONObject card : rows(data.getJSONArray("recipientCards"))) {
            if (card.getString("id").equals(req.getString("id")))
                return ok().put("lsPol", card.getString("lsPol")).put("mfoPol", card.getString("mfo")).put("namePol", card.getString("namePol")).put("purpose", "Payment to card " + card.getString("id"));
        }
        return fail(-13, "Card not found");
    }

    private JSONObject budget(JSONObject req) throws Exception {
        JSONObject b = data.getJSONObject("budgetAccounts").optJSONObject(req.getString("account"));
        if (b == null) return fail(-13, "Budget account not found");
        JSONObject r = ok();
        for (String k : keys(b)) r.put(k, b.get(k));
        return r;
    }

    /** Takes the sum from the payer's account when it covers it, and records the transaction. */
    private JSONObject pay(JSONObject c, JSONObject req) throws Exception {
        JSONObject from = null;
        for (JSONObject o : rows(mine(c, "accounts"))) if (o.getString("account").equals(req.getString("accDebet"))) from = o;
        if (from == null) return fail(-13, "Payer account not found");
        BigDecimal sum = new BigDecimal(req.getString("sum").replace(" ", ""));
        BigDecimal balance = new BigDecimal(from.getString("balance"));
        if (sum.signum() <= 0 || sum.compareTo(balance) > 0) return fail(-8, "Not enough money on the account");
        from.put("balance", balance.subtract(sum).toPlainString());
        String id = String.valueOf(nextId++);
        mine(c, "transactions").put(new JSONObject().put("id", id).put("in", 0).put("oper", data.getJSONObject("operations").getString(req.get("operId").toString()))
                .put("numDoc", req.optString("numDoc")).put("date", req.getString("date")).put("namePlat", from.getString("name"))
                .put("lsPlat", from.getString("account")).put("idMfoPlat", from.getString("idMfo")).put("mfoPlat", bankName(from.getString("idMfo")))
                .put("innPlat", from.getString("inn")).put("sum", sum.toPlainString()).put("namePol", req.optString("nameCredit"))
                .put("lsPol", req.optString("accCredit")).put("idMfoPol", req.optString("mfoCredit")).put("mfoPol", bankName(req.optString("mfoCredit")))
                .put("innPol", req.optString("innCredit")).put("description", req.optString("purpose")).put("status", "Sent"));
        return fail(1, "Payment " + id + " accepted");
    }

    private JSONObject addRequest(JSONObject c, JSONObject req) throws Exception {
        JSONObject r = new JSONObject(req.toString());
        for (String k : new String[]{"method", "sessionId", "signed"}) r.remove(k);
        r.put("id", String.valueOf(nextId++)).put("statusId", "0").put("status", "Entered")
                .put("name", c.getString("name")).put("idClient", c.getString("username"))
                .put("date", new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        mine(c, "requests").put(r);
        return ok();
    }

    private JSONObject branch(JSONObject c, String mfo) throws Exception {
        for (JSONObject o : rows(c.optJSONArray("odb"))) if (o.getString("mfo").equals(mfo)) return o;
        return null;
    }

    private JSONObject controls(JSONObject c, JSONObject req) throws Exception {
        JSONObject b = branch(c, req.getString("mfo"));
        if (b == null) return fail(-9, "Not your branch");
        return ok().put("odb", data.getJSONObject("controls").getJSONArray(b.getString("mfo"))).put("mfo", b.getString("mfo")).put("name", b.getString("name"));
    }

    private JSONObject control(JSONObject c, JSONObject req) throws Exception {
        return branch(c, req.getString("mfo")) == null ? null : find(data.getJSONObject("controls").getJSONArray(req.getString("mfo")), req.getString("id"));
    }

    /** An action may be taken from the statuses its "from" lists. */
    private static boolean allows(JSONObject action, JSONObject control) throws Exception {
        return action.getJSONArray("from").toString().contains("\"" + control.getString("status") + "\"");
    }

    /** The actions the control's current status allows. */
    private JSONObject actions(JSONObject c, JSONObject req) throws Exception {
        JSONObject control = control(c, req);
        if (control == null) return fail(-13, "Control not found");
        JSONArray allowed = new JSONArray();
        for (JSONObject a : rows(data.getJSONArray("actions")))
            if (allows(a, control)) allowed.put(new JSONObject().put("action", a.getString("action")).put("text", a.getString("text")));
        return ok().put("odb", allowed);
    }

    /** Carries out an action the control's status allows: the control takes the status and info the action leads to. */
    private JSONObject action(JSONObject c, JSONObject req) throws Exception {
        JSONObject control = control(c, req);
        if (control == null) return fail(-13, "Control not found");
        JSONObject action = null;
        for (JSONObject a : rows(data.getJSONArray("actions"))) if (a.getString("action").equals(req.getString("action"))) action = a;
        if (action == null) return fail(-13, "Action not found");
        if (!allows(action, control)) return fail(-10, action.getString("refused"));
        control.put("status", action.getString("to")).put("info", action.getString("info"));
        return ok();
    }

    private String balanceInfo(JSONObject c, String mfo) throws Exception {
        JSONObject b = branch(c, mfo);
        return b == null ? "<p>No data</p>" : "<h3>" + b.getString("name") + "</h3><p>Balance: " + b.getString("balance") + "</p>";
    }

    // ---- chat: code 0 is success; signatures are MD5 before login, RSA-PSS after; one chat per phone ----
    public final Map<String, List<JSONObject>> chats = new HashMap<>();
    private final Map<String, Integer> chatStatus = new HashMap<>();
    public final Map<String, Integer> chatRates = new HashMap<>();
    /** The phone whose chat the operator answers: the last one that wrote. */
    private String openChat;

    private JSONObject chat(String call, JSONObject req) throws Exception {
        if (!chatSigned(req)) return new JSONObject().put("code", 2).put("message", "Wrong signature");
        String phone = req.getString("phoneNumber");
        List<JSONObject> messages = chats.computeIfAbsent(phone, k -> new ArrayList<>());
        JSONObject r = new JSONObject().put("code", 0);
        switch (call) {
            case "user-message-list": {
                int skip = req.optInt("skip"), take = req.optInt("take", 10);
                if (skip >= messages.size()) return r;
                JSONArray list = new JSONArray();
                for (int i = skip; i < Math.min(messages.size(), skip + take); i++) {
                    JSONObject m = messages.get(i);
                    list.put(new JSONObject().put("messageText", m.get("messageText")).put("messageDate", m.get("messageDate"))
                            .put("supportUserId", m.get("supportUserId")).put("cnt", messages.size()));
                }
                return r.put("object", list);
            }
            case "insert-user-message":
                messages.add(new JSONObject().put("messageText", req.getString("messageText")).put("messageDate", now()).put("supportUserId", 0)
                        .put("appScreen", req.optString("appScreen")).put("appLog", req.optString("appLog")));
                chatStatus.put(phone, 1);
                openChat = phone;
                System.out.println("Chat from " + phone + (req.optString("appScreen").isEmpty() ? "" : " (with a picture)") + ": " + req.getString("messageText"));
                return r;
            case "user-chat-status":
                return r.put("object", chatStatus.getOrDefault(phone, 0));
            case "finish-user-chat":
                chatStatus.put(phone, 4);
                chatRates.put(phone, req.optInt("rate"));
                System.out.println("Chat of " + phone + " closed, rate " + req.optInt("rate"));
                return r;
            default:
                return new JSONObject().put("code", 1).put("message", "Unknown call");
        }
    }

    private boolean chatSigned(JSONObject req) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String k : keys(req)) if (!k.equals("signed")) sorted.put(k, req.get(k).toString());
        String text = String.join("", sorted.values());
        if ("NO_PHONE_NUMBER_YUR".equals(req.optString("phoneNumber"))) return md5(text + "plandscphr").equals(req.optString("signed"));
        JSONObject c = null;
        for (JSONObject o : rows(data.getJSONArray("customers"))) if (o.getString("phone").equals(req.optString("phoneNumber"))) c = o;
        return c != null && c.has("pubKey") && verify(c.getString("pubKey"), text, req.optString("signed"));
    }

    /** A line typed by the operator into the open chat: "/close" asks the user to close it, any other text is an answer. */
    public synchronized void operatorSays(String line) throws Exception {
        if (line.isEmpty() || openChat == null) return;
        if (line.equals("/close")) {
            chatStatus.put(openChat, 3);
        } else {
            chats.get(openChat).add(new JSONObject().put("messageText", line).put("messageDate", now()).put("supportUserId", data.getInt("operatorId")));
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

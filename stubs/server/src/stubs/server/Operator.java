/*
 * Keeps an operator server's whole state in memory, built from a seed JSON object: users with
 * their accounts, cards, events, tickets and passengers, plus one-time codes, token sessions,
 * payment orders and train seat locks, with ids drawn from one shared counter. The constructor
 * fills the users from the seed and then registers the route table, where each path is a regular
 * expression whose groups the handlers read through r.g. A payment goes through an Order whose
 * state steps from 0 (created) to 1 (issuer passed, or set at once where no issuer step applies)
 * and to 2 once apply has moved the money, so a repeated confirmation returns the stored result.
 * Seat purchases first lock seats for lockMinutes, and lockIds accepts only the caller's unexpired
 * locks before sell marks them sold.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import stubs.server.OperatorServer.Fail;
import stubs.server.OperatorServer.Raw;
import stubs.server.OperatorServer.Req;
import stubs.server.OperatorServer.Route;

/**
 * The state and the endpoints of the operator's server stand-in (see OperatorServer): a table of
 * routes, each with the handler that reads and changes the in-memory state (one request at a time:
 * OperatorServer holds this object's lock around each handler). Amounts in requests are
 * minor units (as the app's callers send them: toMinor, amountCents), and so are the train prices
 * (ServicePoint.cost, LockedTicket.amount, refundValue) and fare rules; balances, event amounts and
 * the seed's balances and coach class prices are major units (Account.balance, EventEntryRaw.amount).
 * The bus store's (Moja's) prices (SearchResultMoja cost) and Moja top-ups are whole major units.
 */
class Operator {
    static class User {
        String name, password;
        JsonObject profile = new JsonObject(), fcm;
        Set<String> fields = new LinkedHashSet<>();
        Map<String, JsonObject> accounts = new LinkedHashMap<>(), tags = new LinkedHashMap<>(), persons = new LinkedHashMap<>();
        List<JsonObject> events = new ArrayList<>(), tickets = new ArrayList<>(), trainTickets = new ArrayList<>();
    }

    static class Code {
        String code, kind;
        long issued = System.currentTimeMillis();
        JsonObject data;
    }

    static class Order {
        String no, user, kind, cardKey, account, tag, successUrl, failUrl, issuer;
        double amount;
        int state; // 0 created, 1 issuer passed, 2 done, -1 declined
        List<String> items = new ArrayList<>();
        JsonObject result;
    }

    final List<Route> routes = new ArrayList<>();
    private final JsonObject seed;
    private final String currency;
    private final AtomicLong ids = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Object[]> sessions = new HashMap<>(); // access token -> {user, expiry, refresh}
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, JsonObject> locks = new HashMap<>(); // locked or sold seat tickets by id
    private final List<JsonObject> appeals = new ArrayList<>();

    Operator(JsonObject seed) {
        this.seed = seed;
        currency = seed.get("currency").getAsString();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(s.get("username").getAsString(), s.get("password").getAsString(), s.getAsJsonObject("profile"));
            for (JsonElement f : s.getAsJsonArray("fields")) u.fields.add(f.getAsString());
            List<JsonObject> accounts = new ArrayList<>(u.accounts.values());
            for (JsonElement a : s.getAsJsonArray("accounts")) {
                JsonObject acc = accounts.isEmpty() ? addAccount(u, a.getAsJsonObject().get("name").getAsString()) : accounts.remove(0);
                acc.add("name", a.getAsJsonObject().get("name"));
                acc.addProperty("balance", a.getAsJsonObject().get("balance").getAsDouble());
            }
            for (JsonElement t : s.getAsJsonArray("tags")) {
                JsonObject tag = t.getAsJsonObject().deepCopy();
                int accIndex = tag.remove("account").getAsInt();
                tag.add("account", o("id", new ArrayList<>(u.accounts.keySet()).get(accIndex)));
                JsonElement debt = tag.remove("debt");
                addTag(u, tag);
                if (debt != null) { // an unpaid trip: the card stays blocked until the debt is paid
                    tag.addProperty("status", 0);
                    event(u, u.accounts.get(s(tag, "account", "id")), tag, "AUTHORIZATION", debt.getAsDouble(), "OPEN", null);
                }
            }
        }
        table();
    }

    // ---- the route table -------------------------------------------------------------------

    private void table() {
        // OAuth and registration (AuthApi, NetSvcLite): Basic auth, no bearer token
        open("POST", "/oauth/token", this::token);
        open("POST", "/logout", r -> {
            Object[] s = sessions.remove(bearer(r));
            if (s != null) refreshTokens.remove((String) s[2]);
            return null;
        });
        open("GET", "/api/user/registration/check", r -> sendCode(r, "register", true));
        open("POST", "/api/user/registration/confirm", this::register);
        open("GET", "/api/user/changePassword/check", r -> sendCode(r, "password", false));
        open("POST", "/api/user/changePassword/confirm", this::changePassword);
        // catalogue: fields, support fields, train configuration
        open("GET", "/api/v2/fields", r -> paged(fieldsByKey(r.qs("key")), r, "pageNumber", "pageSize"));
        open("GET", "/api/v2/fields/support", r -> {
            JsonArray out = new JsonArray();
            for (String key : r.qs("key"))
                if (seed.getAsJsonObject("supportFields").has(key)) out.addAll(seed.getAsJsonObject("supportFields").getAsJsonArray(key));
            return out;
        });
        open("GET", "/api/v2/fields/client_configuration/([^/]+)", r -> {
            JsonElement c = seed.getAsJsonObject("clientConfigurations").get(r.g(0));
            if (c == null) throw fail(404, 404, "No configuration " + r.g(0));
            return c;
        });
        bearer("GET", "/api/v2/extparams", r -> seed.get("extparams"));
        // the user, the user's fields and devices
        bearer("GET", "/api/v2/user", r -> user(r).profile);
        bearer("PUT", "/api/v2/user", this::editProfile);
        bearer("POST", "/api/v2/user/edit", this::editProfile);
        bearer("GET", "/api/v2/user/remove/code", r -> {
            issueCode(user(r).name, "remove", null);
            return null;
        });
        bearer("DELETE", "/api/v2/user", this::deleteUser);
        bearer("POST", "/api/v2/user/delete", this::deleteUser);
        bearer("GET", "/api/v2/user/fields", r -> {
            JsonArray out = new JsonArray();
            for (String id : user(r).fields) out.add(findField(seed.getAsJsonArray("fields"), id));
            return o("fields", out);
        });
        bearer("POST", "/api/v2/user/fields", r -> editFields(r, true));
        bearer("DELETE", "/api/v2/user/fields", r -> editFields(r, false));
        bearer("POST", "/api/v2/user/fields/delete", r -> editFields(r, false));
        bearer("POST", "/api/v2/user/token", r -> user(r).fcm = r.body);
        // accounts and transfers
        bearer("GET", "/api/v2/accounts", r -> arr(user(r).accounts.values()));
        bearer("POST", "/api/v2/accounts", r -> { // WalletFragment's new wallet (AccountRaw)
            r.groups.add(s(addAccount(user(r), s(r.body, "name")), "id"));
            return editAccount(r);
        });
        bearer("GET", "/api/v2/accounts/(\\d+)", r -> account(user(r), r.g(0)));
        bearer("PUT", "/api/v2/accounts/(\\d+)", this::editAccount);
        bearer("POST", "/api/v2/accounts/edit/(\\d+)", this::editAccount);
        bearer("DELETE", "/api/v2/accounts/(\\d+)", this::deleteAccount);
        bearer("POST", "/api/v2/accounts/delete/(\\d+)", this::deleteAccount);
        bearer("POST", "/api/v2/accounts/transfer", this::startTransfer);
        bearer("POST", "/api/v2/accounts/transfer/complete", this::completeTransfer);
        bearer("POST", "/api/v2/accounts/withdrawal", r -> withdraw(user(r), num(r.body, "amount") / 100.0, s(r.body, "extOrderNumber")));
        // cards (id tags) and their blocking
        bearer("GET", "/api/v2/idtags", r -> arr(user(r).tags.values()));
        bearer("POST", "/api/v2/idtags", this::newTag);
        bearer("PUT", "/api/v2/idtags/(\\d+)", this::editTag);
        bearer("POST", "/api/v2/idtags/edit/(\\d+)", this::editTag);
        bearer("DELETE", "/api/v2/idtags/(\\d+)", this::deleteTag);
        bearer("POST", "/api/v2/idtags/delete/(\\d+)", this::deleteTag);
        bearer("POST", "/api/v2/idtags/activateExternalCard", this::activateCard);
        bearer("GET", "/api/v2/saptco/balance", r -> { // any transport card, by its number
            User owner = user(r);
            for (User other : users.values())
                for (JsonObject t : other.tags.values())
                    if (r.q("alias") != null && (r.q("alias").equals(s(t, "alias")) || r.q("alias").equals(s(t, "key")))) owner = other;
            JsonObject acc = tagAccount(owner, tagBy(owner, "alias", r.q("alias"), "key"));
            // the balance in minor units, a whole number (AddTagDialog reads it with Long.parseLong)
            long minor = Math.round(num(acc, "balance") * Math.pow(10, java.util.Currency.getInstance(s(acc, "balanceCurrency")).getDefaultFractionDigits()));
            return o("balance", "" + minor, "currency", acc.get("balanceCurrency"));
        });
        bearer("POST", "/api/v2/acl", this::acl);
        bearer("DELETE", "/api/v2/acl", r -> setStatus(r, 1));
        bearer("POST", "/api/v2/acl/delete", r -> setStatus(r, 1));
        bearer("POST", "/api/v2/acl/reauth", this::payDebt);
        // events, receipts, statistics
        bearer("GET", "/api/v2/uevents", this::events);
        bearer("GET", "/api/v2/uevents/status", r -> {
            String no = r.q("extOrderNumber") != null ? r.q("extOrderNumber") : r.q("orderNumber");
            for (JsonObject e : user(r).events) if (no.equals(s(e, "ordernumber"))) return e;
            throw fail(404, 404, "No event for order " + no);
        });
        bearer("GET", "/api/v2/uevents/counts", this::counts);
        bearer("GET", "/api/v2/ext/events", this::extEvents);
        bearer("GET", "/api/v2/receipt", this::receipt);
        bearer("GET", "/api/v2/receipt/download", this::receipt);
        // fares, tickets, QR pay
        bearer("GET", "/api/v2/fares", this::fares);
        bearer("POST", "/api/v2/tickets", this::buyFare);
        bearer("GET", "/api/v2/tickets", r -> arr(user(r).tickets));
        bearer("POST", "/api/v2/qr", this::qr);
        bearer("POST", "/api/v2/qr/pay", this::qrPay);
        bearer("POST", "/api/v2/kenya/charge", r -> o("charge",
                "" + Math.round(num(r.body, "amount") * seed.get("mpesaChargeRate").getAsDouble())));
        // payments: 3-D Secure, card payments, withdrawals
        bearer("POST", "/api/v2/payments/3ds/check", this::check);
        bearer("POST", "/api/v2/payments/3ds/confirm", r -> confirm(r, orderNo(r)));
        open("GET", "/3ds/acs/([^/]+)", this::issuerPage);
        open("POST", "/3ds/acs/([^/]+)", this::issuerPage);
        open("POST", "/3ds/acs/([^/]+)/(confirm|cancel)", this::issuerAnswer);
        bearer("POST", "/api/v3/payments/register", this::registerPayment);
        bearer("POST", "/api/v3/payments/complete", this::completePayment);
        bearer("POST", "/api/v3/withdrawals/register", this::registerWithdrawal);
        bearer("POST", "/api/v3/withdrawals/complete", this::completeWithdrawal);
        bearer("POST", "/api/v3/authorizations/do", this::authorizeMoja);
        // map: routes, stops, vehicles; news; appeals
        bearer("GET", "/api/v2/services", r -> paged(routes(r.qs("fieldIds")), r, "page", "page_size"));
        bearer("GET", "/api/v2/services/stops", this::stops);
        bearer("GET", "/api/v2/services/devices", this::vehicles);
        bearer("GET", "/api/v2/assets/all", r -> paged(filter(seed.getAsJsonArray("news"), "fieldId", r.qs("fieldIds")), r, "page", "page_size"));
        bearer("GET", "/api/v2/assets/(\\d+)", r -> {
            for (JsonElement n : seed.getAsJsonArray("news")) if (r.g(0).equals(s(n, "id"))) return n;
            throw fail(404, 404, "No news item " + r.g(0));
        });
        bearer("POST", "/api/v2/appeals/send", r -> {
            if (empty(r.q("text"))) throw fail(400, 400, "Appeal text is empty");
            JsonObject a = new JsonObject();
            r.query.forEach((k, v) -> a.addProperty(k, v.get(0)));
            appeals.add(a);
            return null;
        });
        // trains: stations, coaches, search, persons, seat locks, tickets
        bearer("GET", "/api/v2/serviceTripPoints/stations", r -> seed.get("stations"));
        bearer("GET", "/api/v2/serviceTripPoints/obsStations", r -> seed.get("stations"));
        bearer("GET", "/api/v2/servicePoints/coaches", r -> coaches());
        bearer("GET", "/api/v2/tickets/search", this::search);
        bearer("GET", "/api/v2/persons", r -> paged(new ArrayList<>(user(r).persons.values()), r, "page", "page_size"));
        bearer("POST", "/api/v2/persons", r -> savePerson(r, null));
        bearer("PUT", "/api/v2/persons/([^/]+)", r -> savePerson(r, r.g(0)));
        bearer("POST", "/api/v2/persons/edit/([^/]+)", r -> savePerson(r, r.g(0)));
        bearer("DELETE", "/api/v2/persons/([^/]+)", this::deletePerson);
        bearer("POST", "/api/v2/persons/delete/([^/]+)", this::deletePerson);
        bearer("POST", "/api/v2/tickets/lock_ticket", this::lock);
        bearer("POST", "/api/v2/tickets/buy_ticket_ext", r -> {
            User u = user(r);
            List<String> ids = lockIds(r.body, u);
            double sum = 0;
            for (String id : ids) sum += locks.get(id).get("amount").getAsDouble() / 100;
            return sell(u, ids, event(u, null, null, "DEBIT", sum, "CLOSED", null)).getAsJsonArray("tickets");
        });
        bearer("GET", "/api/v2/tickets/all", r -> {
            List<JsonObject> list = new ArrayList<>(user(r).trainTickets);
            java.util.Collections.reverse(list);
            return paged(list, r, "page", "page_size");
        });
        bearer("GET", "/api/v2/tickets/([^/]+)/en/pdf", r -> {
            JsonObject t = trainTicket(user(r), r.g(0));
            return pdf("Ticket " + s(t, "id"), s(t, "from", "name") + " - " + s(t, "to", "name"), "Departure " + s(t, "timeStart"),
                    "Coach " + s(t, "coach", "name") + ", seat " + s(t, "seat", "number"), "Passenger " + s(t, "params", "first_name") + " " + s(t, "params", "second_name"));
        });
        bearer("POST", "/api/v2/tickets/([^/]+)/return", this::returnTicket);
    }

    private void open(String method, String path, OperatorServer.Handler h) {
        routes.add(new Route(method, path, true, h));
    }

    private void bearer(String method, String path, OperatorServer.Handler h) {
        routes.add(new Route(method, path, false, h));
    }

    // ---- users, codes and tokens ---------------------------------------------------------------

    void authorize(Req r) {
        Object[] s = sessions.get(bearer(r));
        if (s == null || (Long) s[1] < System.currentTimeMillis() || !users.containsKey((String) s[0]))
            throw new Fail(401, o("error", "invalid_token", "error_description", s == null ? "Unknown access token" : "Access token expired"));
        r.user = (String) s[0];
    }

    synchronized String smsCode(String username) {
        Code c = codes.get(username);
        return c == null ? null : c.code;
    }

    synchronized void expireTokens() {
        for (Object[] s : sessions.values()) s[1] = 0L;
    }

    private static String bearer(Req r) {
        String h = r.headers.getOrDefault("authorization", "");
        return h.startsWith("Bearer ") ? h.substring(7) : null;
    }

    private User user(Req r) {
        return users.get(r.user);
    }

    private Object token(Req r) {
        String grant = s(r.body, "grant_type"), name;
        if ("refresh_token".equals(grant)) {
            name = refreshTokens.remove(s(r.body, "refresh_token"));
            if (name == null || !users.containsKey(name)) throw new Fail(400, o("error", "invalid_grant", "error_description", "Invalid refresh token"));
            sessions.values().removeIf(s -> s[2].equals(s(r.body, "refresh_token")));
        } else if ("password".equals(grant)) {
            name = s(r.body, "username");
            User u = users.get(name);
            if (u == null || !u.password.equals(s(r.body, "password")))
                throw new Fail(400, o("error", "invalid_grant", "error_description", "Bad credentials"));
        } else {
            throw new Fail(400, o("error", "unsupported_grant_type", "error_description", "Unsupported grant type " + grant));
        }
        return issueTokens(name);
    }

    private JsonObject issueTokens(String name) {
        String access = secret(), refresh = secret();
        long life = seed.get("tokenLifetimeSeconds").getAsLong();
        sessions.put(access, new Object[]{name, System.currentTimeMillis() + life * 1000, refresh});
        refreshTokens.put(refresh, name);
        return o("access_token", access, "refresh_token", refresh, "token_type", "bearer", "expires_in", life, "scope", "read write trust");
    }

    private String secret() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private Object sendCode(Req r, String kind, boolean mustBeNew) {
        String name = r.q("username");
        if (mustBeNew && users.containsKey(name)) throw new Fail(400, o("status", "ERROR", "message", "User " + name + " already exist"));
        if (!mustBeNew && !users.containsKey(name)) throw new Fail(400, o("status", "ERROR", "message", "User " + name + " not found"));
        issueCode(name, kind, o("cityId", r.q("cityId")));
        return o("status", "OK", "message", "Confirmation code sent");
    }

    private void issueCode(String name, String kind, JsonObject data) {
        Code c = new Code();
        c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        c.kind = kind;
        c.data = data;
        codes.put(name, c);
    }

    /** Checks the code (used up by the caller once the rest fits); answers the AuthResponse-style failure body when it doesn't fit. */
    private Code takeCode(String name, String kind, String code, boolean authStyle) {
        Code c = codes.get(name);
        String msg = null;
        if (c == null || !c.kind.equals(kind) || !c.code.equals(code)) msg = "Invalid confirmation code";
        else if (System.currentTimeMillis() - c.issued > seed.get("codeLifetimeSeconds").getAsLong() * 1000) msg = "Confirmation code has expired";
        if (msg != null) throw new Fail(400, authStyle ? o("status", "ERROR", "message", msg) : OperatorServer.error(400, msg));
        return c;
    }

    private void checkPassword(String password) {
        if (password == null || password.length() < seed.get("minPasswordLength").getAsInt())
            throw new Fail(400, o("status", "ERROR", "message", "Invalid password"));
    }

    private Object register(Req r) {
        String name = s(r.body, "username");
        if (users.containsKey(name)) throw new Fail(400, o("status", "ERROR", "message", "User " + name + " already exist"));
        Code c = takeCode(name, "register", s(r.body, "code"), true);
        checkPassword(s(r.body, "password"));
        codes.remove(name);
        JsonObject profile = o("phone", name, "gender", r.body.has("gender") ? r.body.get("gender").getAsInt() : 0);
        for (String k : new String[]{"firstName", "lastName", "patronymicName"}) if (r.body.has(k)) profile.add(k, r.body.get(k));
        User u = newUser(name, s(r.body, "password"), profile);
        String city = r.body.has("cityId") ? s(r.body, "cityId") : s(c.data, "cityId");
        if (city != null) u.fields.add(city);
        if ("true".equals(s(r.body, "createPassenger"))) {
            JsonObject p = profile.deepCopy();
            p.add("params", o("nationality", s(r.body, "nationality"), "documentId", s(r.body, "documentId"), "nationalId", s(r.body, "nationalId")));
            savePerson(u, null, p);
        }
        JsonObject res = issueTokens(name);
        res.addProperty("status", "OK");
        res.addProperty("message", "User " + name + " registered");
        return res;
    }

    private Object changePassword(Req r) {
        String name = s(r.body, "username");
        User u = users.get(name);
        if (u == null) throw new Fail(400, o("status", "ERROR", "message", "User " + name + " not found"));
        takeCode(name, "password", s(r.body, "code"), true);
        checkPassword(s(r.body, "password"));
        if (u.password.equals(s(r.body, "password"))) throw new Fail(400, o("status", "ERROR", "message", "Password has already been used"));
        codes.remove(name);
        u.password = s(r.body, "password");
        // the new password signs the user in at once, as registration does
        JsonObject res = issueTokens(name);
        res.addProperty("status", "OK");
        res.addProperty("message", "Password changed");
        return res;
    }

    private User newUser(String name, String password, JsonObject profile) {
        User u = new User();
        u.name = name;
        u.password = password;
        u.profile = profile.deepCopy();
        if (!u.profile.has("params")) u.profile.add("params", new JsonObject());
        users.put(name, u);
        addAccount(u, seed.get("newAccountName").getAsString()).addProperty("current", true);
        return u;
    }

    private Object editProfile(Req r) {
        for (Map.Entry<String, JsonElement> e : r.body.entrySet())
            if (!e.getValue().isJsonNull()) user(r).profile.add(e.getKey(), e.getValue());
        return null;
    }

    private Object deleteUser(Req r) {
        User u = user(r);
        takeCode(u.name, "remove", r.q("code"), false);
        codes.remove(u.name);
        users.remove(u.name);
        sessions.values().removeIf(s -> s[0].equals(u.name));
        refreshTokens.values().removeIf(u.name::equals);
        return null;
    }

    private Object editFields(Req r, boolean add) {
        for (JsonElement f : r.body.getAsJsonArray("fields")) {
            String id = s(f, "id");
            if (add && findField(seed.getAsJsonArray("fields"), id) == null) throw fail(404, 404, "No field " + id);
            if (add) user(r).fields.add(id);
            else user(r).fields.remove(id);
        }
        return null;
    }

    private List<JsonObject> fieldsByKey(List<String> keys) {
        List<JsonObject> out = new ArrayList<>();
        collectFields(seed.getAsJsonArray("fields"), keys, out);
        return out;
    }

    private void collectFields(JsonArray fields, List<String> keys, List<JsonObject> out) {
        for (JsonElement e : fields) {
            JsonObject f = e.getAsJsonObject();
            if (keys.isEmpty() || keys.contains(s(f, "key"))) out.add(f);
            else if (f.has("fields")) collectFields(f.getAsJsonArray("fields"), keys, out);
        }
    }

    private JsonObject findField(JsonArray fields, String id) {
        for (JsonElement e : fields) {
            if (id.equals(s(e, "id"))) return e.getAsJsonObject();
            JsonObject inner = e.getAsJsonObject().has("fields") ? findField(e.getAsJsonObject().getAsJsonArray("fields"), id) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    // ---- accounts, cards, events -----------------------------------------------------------

    private JsonObject addAccount(User u, String name) {
        String id = "" + ids.incrementAndGet();
        JsonObject a = o("id", id, "name", name, "status", 1, "balance", 0.0, "balanceCurrency", currency, "current", u.accounts.isEmpty());
        u.accounts.put(id, a);
        return a;
    }

    private JsonObject account(User u, String id) {
        JsonObject a = id == null ? null : u.accounts.get(id);
        if (a == null) throw fail(404, 404, "Account " + id + " not found");
        return a;
    }

    private Object editAccount(Req r) {
        User u = user(r);
        JsonObject a = account(u, r.g(0));
        if (r.body.has("name")) a.add("name", r.body.get("name"));
        if (r.body.has("current") && r.body.get("current").getAsBoolean()) {
            for (JsonObject other : u.accounts.values()) other.addProperty("current", false);
            a.addProperty("current", true);
        }
        return a;
    }

    private Object deleteAccount(Req r) {
        User u = user(r);
        JsonObject a = account(u, r.g(0));
        if (a.get("balance").getAsDouble() != 0) throw fail(400, 20, "Account balance is not zero");
        for (JsonObject t : u.tags.values())
            if (a.get("id").getAsString().equals(s(t, "account", "id"))) throw fail(400, 21, "Account has cards linked to it");
        return u.accounts.remove(r.g(0));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private void move(JsonObject account, double amount) {
        double b = account.get("balance").getAsDouble();
        if (b + amount < 0) throw fail(400, 30, "Insufficient funds");
        account.addProperty("balance", round(b + amount));
    }

    private JsonObject event(User u, JsonObject account, JsonObject tag, String action, double amount, String status, String order) {
        String now = iso(new Date());
        JsonObject e = o("id", "" + ids.incrementAndGet(), "accountId", account == null ? null : s(account, "id"), "eventDate", now,
                "paymentDate", now, "terminalDate", now, "amount", String.format(Locale.ROOT, "%.2f", amount), "amountCurrency", currency,
                "action", action, "status", status, "actionType", "CREDIT".equals(action) ? 40 : 1, "ordernumber", order,
                "merchantName", "Operator", "idtagId", tag == null ? null : s(tag, "id"), "idtagName", tag == null ? null : s(tag, "name"),
                "idtagType", tag == null ? null : s(tag, "type"), "panHash", tag == null ? null : s(tag, "keyHash"), "parameters", new JsonObject());
        u.events.add(0, e);
        return e;
    }

    private Object startTransfer(Req r) {
        User u = user(r);
        JsonObject from = account(u, s(r.body, "sourceAccountId"));
        JsonObject to = null;
        for (User other : users.values()) if (other.accounts.containsKey(s(r.body, "targetAccountId"))) to = other.accounts.get(s(r.body, "targetAccountId"));
        if (to == null) throw fail(404, 404, "Account " + s(r.body, "targetAccountId") + " not found");
        if (from == to) throw fail(400, 31, "Source and target accounts are the same");
        double amount = num(r.body, "amount") / 100.0;
        if (amount <= 0 || from.get("balance").getAsDouble() < amount) throw fail(400, 30, "Insufficient funds");
        Order ord = order(u, "TRANSFER", amount);
        ord.account = s(from, "id");
        ord.tag = s(to, "id");
        ord.state = 1;
        return o("responseCode", 0, "orderNumber", ord.no);
    }

    private Object completeTransfer(Req r) {
        // RequestTransferComplete carries the start's order number (the transfer id goes empty)
        String no = !empty(s(r.body, "orderNumber")) ? s(r.body, "orderNumber") : s(r.body, "checkId") != null ? s(r.body, "checkId") : s(r.body, "transferId");
        Order ord = orders.get(no);
        if (ord == null || !ord.user.equals(r.user) || !"TRANSFER".equals(ord.kind)) throw fail(404, 404, "Transfer not found");
        if (ord.state == 1) {
            User u = user(r);
            JsonObject from = account(u, ord.account), to = null;
            User target = u;
            for (User other : users.values()) if (other.accounts.containsKey(ord.tag)) { target = other; to = other.accounts.get(ord.tag); }
            move(from, -ord.amount);
            move(to, ord.amount);
            event(u, from, null, "DEBIT", ord.amount, "CLOSED", ord.no);
            event(target, to, null, "CREDIT", ord.amount, "CLOSED", ord.no);
            ord.state = 2;
        }
        return o("responseCode", 0, "orderNumber", ord.no);
    }

    private JsonObject addTag(User u, JsonObject t) {
        String number = !empty(s(t, "key")) ? s(t, "key") : s(t, "alias"); // the add form sends a transport card's number as alias
        for (User other : users.values())
            for (JsonObject x : other.tags.values()) // subCode 9: the app's answer for a taken card
                if (!empty(number) && (number.equals(s(x, "key")) || number.equals(s(x, "alias")))) throw fail(400, 9, "Card " + number + " is already registered");
        String id = "" + ids.incrementAndGet();
        t.addProperty("id", id);
        t.addProperty("status", 1);
        if (empty(s(t, "keyHash"))) t.addProperty("keyHash", hash(s(t, "key") != null ? s(t, "key") : id));
        if (!t.has("params") || t.get("params").isJsonNull()) t.add("params", new JsonObject());
        if (empty(s(t, "alias"))) t.addProperty("alias", s(t, "key"));
        u.tags.put(id, t);
        return t;
    }

    private Object newTag(Req r) {
        User u = user(r);
        JsonObject t = r.body.deepCopy();
        t.remove("id");
        if ("virtual_card".equals(s(t, "type"))) {
            // RequestAddVirtualCard: the card's fare is paid from paymentAccount; the card gets the
            // linked account, or a new one
            JsonObject f = fare(s(t, "fare", "id")), pay = null;
            if (s(t, "paymentAccount", "id") != null) move(pay = account(u, s(t, "paymentAccount", "id")), -price(f));
            JsonObject acc = s(t, "account", "id") != null ? account(u, s(t, "account", "id")) : addAccount(u, s(t, "name"));
            if (pay != null) event(u, pay, null, "DEBIT", price(f), "CLOSED", null).addProperty("fareName", s(f, "fare", "name"));
            t.add("account", o("id", s(acc, "id")));
            t.add("params", o("fareId", s(t, "fare", "id")));
            t.remove("fare");
            t.remove("paymentAccount");
            t.addProperty("key", "V" + ids.incrementAndGet());
        } else if (s(t, "account", "id") != null) {
            account(u, s(t, "account", "id"));
        } else if (!"bank_card".equals(s(t, "type"))) { // a transport card pays from the current account
            t.add("account", o("id", s(current(u), "id")));
        }
        if (empty(s(t, "type"))) t.addProperty("type", "transport_card");
        return addTag(u, t);
    }

    private JsonObject tag(User u, String id) {
        JsonObject t = id == null ? null : u.tags.get(id);
        if (t == null) throw fail(404, 404, "Card " + id + " not found");
        return t;
    }

    private JsonObject tagBy(User u, String field, String value, String orField) {
        for (JsonObject t : u.tags.values())
            if (value != null && (value.equals(s(t, field)) || value.equals(s(t, orField)))) return t;
        throw fail(404, 404, "Card " + value + " not found");
    }

    private JsonObject tagAccount(User u, JsonObject tag) {
        if (s(tag, "account", "id") == null) throw fail(400, 41, "Card " + s(tag, "id") + " has no account");
        return account(u, s(tag, "account", "id"));
    }

    private Object editTag(Req r) {
        User u = user(r);
        JsonObject t = tag(u, r.g(0));
        for (String k : new String[]{"name", "code", "expiry", "description", "data"}) if (r.body.has(k)) t.add(k, r.body.get(k));
        if (s(r.body, "account", "id") != null) t.add("account", o("id", s(account(u, s(r.body, "account", "id")), "id")));
        return t;
    }

    private Object deleteTag(Req r) {
        tag(user(r), r.g(0));
        user(r).tags.remove(r.g(0));
        return null;
    }

    private Object activateCard(Req r) {
        User u = user(r);
        JsonObject t = tag(u, r.q("idtagid"));
        for (JsonObject x : u.tags.values()) x.getAsJsonObject("params").addProperty("currentTheoremusMedia", "false");
        t.getAsJsonObject("params").addProperty("currentTheoremusMedia", "true");
        return t;
    }

    private Object acl(Req r) {
        if (r.body.has("description") || r.body.size() != 1) return setStatus(r, -1);
        // RequestAddTagToAclWhite: the one value names the card
        JsonObject t = tagBy(user(r), "keyHash", r.body.entrySet().iterator().next().getValue().getAsString(), "id");
        t.getAsJsonObject("params").addProperty("whitelisted", "true");
        return null;
    }

    private Object setStatus(Req r, int status) {
        JsonObject t = tagBy(user(r), "keyHash", s(r.body, "keyHash"), "key");
        if (status == 1 && t.get("status").getAsInt() == 0) throw fail(400, 42, "Card is blocked by the operator");
        t.addProperty("status", status);
        return null;
    }

    private Object payDebt(Req r) {
        User u = user(r);
        String hash = r.body.size() > 0 ? r.body.entrySet().iterator().next().getValue().getAsString() : null;
        JsonObject t = tagBy(u, "keyHash", hash, "id");
        JsonObject acc = tagAccount(u, t);
        List<JsonObject> debts = new ArrayList<>();
        double debt = 0;
        for (JsonObject e : u.events)
            if ("OPEN".equals(s(e, "status")) && "AUTHORIZATION".equals(s(e, "action")) && s(t, "id").equals(s(e, "idtagId"))) {
                debts.add(e);
                debt += num(e, "amount");
            }
        if (debts.isEmpty()) throw fail(404, 43, "No debt on card " + s(t, "id"));
        move(acc, -debt);
        for (JsonObject e : debts) e.addProperty("status", "CLOSED");
        if (t.get("status").getAsInt() == 0) t.addProperty("status", 1);
        return null;
    }

    private Object events(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : user(r).events) {
            if (r.q("status") != null && !r.q("status").equals(s(e, "status"))) continue;
            if (!r.qs("action").isEmpty() && !r.qs("action").contains(s(e, "action"))) continue;
            if (!r.qs("idtagId").isEmpty() && !r.qs("idtagId").contains(s(e, "idtagId"))) continue;
            out.add(e);
        }
        return paged(out, r, "page", "page_size");
    }

    // The event statistics since date_from: the counters of each payment channel, and the same
    // counters per merchant, and under each merchant per card (the dashboard's drill-down levels).
    private Object counts(Req r) {
        String from = r.q("date_from");
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject e : user(r).events) if (from == null || !parse(s(e, "eventDate")).before(parse(from))) events.add(e);
        return countSet(events, null, null, new String[]{"merchant", "merchantName", "card", "idtagName"}, 0);
    }

    private JsonObject countSet(List<JsonObject> events, String type, String name, String[] levels, int level) {
        JsonObject set = new JsonObject();
        if (type != null) {
            set.addProperty("objectType", type);
            set.addProperty("objectName", name);
            set.addProperty("passCount", events.size());
        }
        for (String g : new String[]{"bankCard", "byCash", "transportCard", "undefined"}) set.add(g, o("paidCount", 0, "notPaidCount", 0, "paidSum", 0));
        Map<String, List<JsonObject>> children = new LinkedHashMap<>();
        for (JsonObject e : events) {
            String tagType = s(e, "idtagType");
            JsonObject g = set.getAsJsonObject(tagType == null ? "byCash" : tagType.equals("bank_card") ? "bankCard"
                    : tagType.equals("transport_card") || tagType.equals("virtual_card") ? "transportCard" : "undefined");
            boolean paid = "CLOSED".equals(s(e, "status"));
            g.addProperty(paid ? "paidCount" : "notPaidCount", g.get(paid ? "paidCount" : "notPaidCount").getAsInt() + 1);
            if (paid) g.addProperty("paidSum", g.get("paidSum").getAsLong() + Math.round(num(e, "amount") * 100));
            if (level < levels.length) {
                String key = s(e, levels[level + 1]);
                children.computeIfAbsent(key == null ? "-" : key, k -> new ArrayList<>()).add(e);
            }
        }
        if (level < levels.length) {
            JsonArray list = new JsonArray();
            children.forEach((k, v) -> list.add(countSet(v, levels[level], k, levels, level + 2)));
            set.add("eventCountSet", list);
        }
        return set;
    }

    private Object extEvents(Req r) {
        JsonArray data = new JsonArray();
        Date from = r.q("date_from") == null ? new Date(0) : parse(r.q("date_from"));
        Date to = r.q("date_to") == null ? new Date(Long.MAX_VALUE) : parse(r.q("date_to"));
        for (JsonObject e : user(r).events) {
            Date d = parse(s(e, "eventDate"));
            if (d.before(from) || d.after(to) || data.size() >= intQ(r, "page_size", 100)) continue;
            data.add(o("id", s(e, "id"), "type", "event", "attributes", o("params", o("id", s(e, "id")),
                    "amount", "" + Math.round(num(e, "amount") * 100), "amountCurrency", currency, "status", s(e, "status"),
                    "action", s(e, "action"), "description", s(e, "merchantName"), "paymentDate", s(e, "paymentDate"), "eventDate", s(e, "eventDate"))));
        }
        return o("code", 0, "message", "OK", "data", data);
    }

    private Object receipt(Req r) {
        for (JsonObject e : user(r).events)
            if (s(e, "id").equals(r.q("eventId")))
                return pdf("Receipt " + s(e, "id"), s(e, "eventDate"), s(e, "action") + " " + s(e, "amount") + " " + currency,
                        "Order " + s(e, "ordernumber"), "Card " + s(e, "idtagName"));
        throw fail(404, 404, "Event " + r.q("eventId") + " not found");
    }

    // ---- fares, tickets and QR pay ---------------------------------------------------------

    /** The fares (a terminal's, when one is named); a ticket fare (bought for a card) names the user's cards that can carry it (idtags). */
    private Object fares(Req r) {
        // a terminal's fares: an unknown terminal's code is not found (sub-code 4)
        String t = r.q("terminalId") != null ? r.q("terminalId") : r.q("code");
        boolean known = t == null;
        for (JsonElement e : seed.getAsJsonArray("terminals")) known |= s(e, "id").equals(t);
        if (!known) throw fail(404, 4, "Unknown terminal " + t);
        JsonArray fares = new JsonArray();
        for (JsonElement f : seed.getAsJsonArray("fares")) {
            JsonObject fare = f.getAsJsonObject().deepCopy();
            if ("ticket".equals(s(fare, "fareRules", "PURCHASE", "value1"))) fare.add("idtags", arr(user(r).tags.values()));
            fares.add(fare);
        }
        return fares;
    }

    private JsonObject fare(String id) {
        for (JsonElement f : seed.getAsJsonArray("fares")) if (s(f, "fare", "id").equals(id)) return f.getAsJsonObject();
        throw fail(404, 404, "Fare " + id + " not found");
    }

    /** The price in major units: the fee rate rule's value1 is in minor units. */
    private static double price(JsonObject fare) {
        String v = s(fare, "fareRules", "PREPAID_FEE_RATE", "value1");
        return Double.parseDouble(v != null ? v : s(fare, "fareRules", "FEE_RATE", "value1")) / 100.0;
    }

    private JsonObject ticket(User u, JsonObject tag, JsonObject fare) {
        Date now = new Date();
        java.util.Calendar end = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String count = s(fare, "fareRules", "PREPAID_EXPIRY", "value1"), period = s(fare, "fareRules", "PREPAID_EXPIRY", "value2");
        if (count != null && count.matches("\\d+") && period != null)
            end.add("MONTH".equals(period) ? java.util.Calendar.MONTH : "YEAR".equals(period) ? java.util.Calendar.YEAR
                    : "HOUR".equals(period) ? java.util.Calendar.HOUR : "MINUTE".equals(period) ? java.util.Calendar.MINUTE : java.util.Calendar.DATE, Integer.parseInt(count));
        String units = s(fare, "fareRules", "PREPAID_UNITS", "value1");
        JsonObject t = o("id", ids.incrementAndGet(), "idtag", o("id", s(tag, "id"), "name", s(tag, "name")), "fare", fare.get("fare"),
                "startDate", iso(now), "activationDate", iso(now), "createdDate", iso(now), "status", 1, "units", units == null ? 0 : Integer.parseInt(units),
                "expiryDate", iso(end.getTime()));
        u.tickets.add(t);
        return t;
    }

    private Object buyFare(Req r) {
        User u = user(r);
        JsonObject tag = tag(u, s(r.body, "idtag", "id")), f = fare(s(r.body, "fare", "id"));
        JsonObject acc = s(r.body, "account", "id") != null ? account(u, s(r.body, "account", "id")) : tagAccount(u, tag);
        move(acc, -price(f));
        event(u, acc, tag, "DEBIT", price(f), "CLOSED", null).addProperty("fareName", s(f, "fare", "name"));
        return ticket(u, tag, f);
    }

    private Object qr(Req r) {
        User u = user(r);
        JsonObject tag = u.tags.get(String.valueOf(s(r.body, "idtag", "id"))); // a card, or none for a USERNAME code
        String no = s(r.body, "extOrderNumber") != null ? s(r.body, "extOrderNumber") : "" + ids.incrementAndGet();
        String subject = tag != null ? s(tag, "keyHash") : u.name;
        return o("qr", "QR1:" + no + ":" + hash(subject + no).substring(0, 16));
    }

    private Object qrPay(Req r) {
        User u = user(r);
        String terminalId = s(r.body, "terminalId") != null ? s(r.body, "terminalId") : s(r.body, "code");
        JsonObject terminal = null;
        for (JsonElement t : seed.getAsJsonArray("terminals")) if (s(t, "id").equals(terminalId)) terminal = t.getAsJsonObject();
        if (terminal == null) throw fail(404, 50, "Unknown terminal " + terminalId);
        if (s(r.body, "idtag", "key") != null) { // RequestQrPayMpesa: paid by phone, through a checked order
            Order ord = order(u, "QRPAY", num(r.body, "amount") / 100.0);
            ord.cardKey = s(r.body, "idtag", "key");
            ord.items.add(terminalId);
            return checkReply(ord, r);
        }
        JsonObject tag = u.tags.get(s(r.body, "idtag", "id"));
        JsonObject acc = tag != null ? tagAccount(u, tag) : account(u, s(r.body, "idtag", "id"));
        JsonObject f = fare(s(r.body, "fareId") != null ? s(r.body, "fareId") : s(terminal, "fareId"));
        double amount = s(r.body, "amount") != null ? num(r.body, "amount") / 100.0 : price(f);
        move(acc, -amount);
        JsonObject e = event(u, acc, tag, "DEBIT", amount, "CLOSED", null);
        e.addProperty("fareName", s(f, "fare", "name"));
        e.addProperty("serviceId", s(terminal, "routeId"));
        e.addProperty("serviceName", s(byId("routes", s(terminal, "routeId")), "name"));
        e.addProperty("regId", terminalId);
        // the paid trip's code, which the app shows for the validator to read
        e.getAsJsonObject("parameters").addProperty("qr", "PAY:" + s(e, "id") + ":" + hash(terminalId + s(e, "id")).substring(0, 16));
        return o("events", arr(Arrays.asList(e)));
    }

    // ---- 3-D Secure and card payments --------------------------------------------------------

    private Order order(User u, String kind, double amount) {
        Order ord = new Order();
        ord.no = "" + ids.incrementAndGet();
        ord.user = u.name;
        ord.kind = kind;
        ord.amount = round(amount);
        orders.put(ord.no, ord);
        return ord;
    }

    private JsonObject paymentParams(Order ord, String rc) {
        JsonObject p = o("ORDER", ord.no, "AMOUNT", String.format(Locale.ROOT, "%.2f", ord.amount), "CURRENCY", currency, "TERMINAL", "3DS");
        if (rc != null) p.addProperty("RC", rc);
        return p;
    }

    private JsonObject checkReply(Order ord, Req r) {
        ord.successUrl = s(r.body, "url");
        ord.failUrl = s(r.body, "failUrl");
        ord.issuer = r.base + "/3ds/acs/" + ord.no;
        return o("url", ord.issuer, "ordernumber", ord.no, "checkoutId", ord.no, "success", true,
                "paymentParams", paymentParams(ord, null));
    }

    /** One path takes all the check requests: the body's shape tells what is paid. */
    private Object check(Req r) {
        User u = user(r);
        JsonObject b = r.body;
        String actionType = s(b, "actionType");
        if ("THREEDS_CHECK".equals(actionType)) { // RequestCheck3Ds: bind a bank card
            Order ord = order(u, "BIND", 0);
            ord.cardKey = s(b, "idtag", "key");
            ord.items.add(b.getAsJsonObject("idtag").toString());
            return checkReply(ord, r);
        }
        JsonArray tickets = b.has("tickets") && b.get("tickets").isJsonArray() ? b.getAsJsonArray("tickets") : new JsonArray();
        if (tickets.size() > 0 && s(tickets.get(0), "fare", "id") == null) { // Check3dsRequestENR: locked seats
            Order ord = order(u, "TRAIN", 0);
            ord.items.addAll(lockIds(b, u));
            for (String id : ord.items) ord.amount += locks.get(id).get("amount").getAsDouble() / 100;
            ord.cardKey = s(b, "idtag", "key");
            return checkReply(ord, r);
        }
        if (tickets.size() > 0 || s(b, "tickets", "ticketId", "id") != null) { // Request_Pay3ds, Request_PurchaseFareStart: fares
            String tagId = s(b, "idtag", "idtag", "id") != null ? s(b, "idtag", "idtag", "id") : s(b, "idtag", "id");
            tag(u, tagId);
            Order ord = order(u, "FARES", 0);
            ord.tag = tagId;
            ord.cardKey = s(b, "idtag", "key");
            for (JsonElement t : tickets) ord.items.add(s(t, "fare", "id"));
            if (tickets.size() == 0) ord.items.add(s(b, "tickets", "ticketId", "id"));
            for (String f : ord.items) ord.amount += price(fare(f));
            if (ord.cardKey == null) ord.state = 1; // Request_PurchaseFareStart: paid from the card's own account, no issuer step
            JsonObject res = checkReply(ord, r);
            res.add("tickets", new JsonArray());
            return res;
        }
        // top-ups: the target is a card (idtag.idtag.id, idtag.tagValue.id) or an account
        String target = s(b, "idtag", "idtag", "id");
        if (target == null) target = s(b, "idtag", "tagValue", "id");
        if (target == null) target = s(b, "account", "value");
        if (target == null) target = s(b, "account", "id");
        String amount = s(b, "event", "amount") != null ? s(b, "event", "amount") : s(b, "event", "value");
        if (amount == null || Double.parseDouble(amount) <= 0) throw fail(400, 60, "Invalid amount");
        boolean moja = s(b, "event", "amountCurrency") != null; // MojaTopupRequest: the amount in whole units, as typed
        Order ord = order(u, "TOPUP", Double.parseDouble(amount) / (moja ? 1 : 100.0));
        // RequestTopupYemenAccount names the user to credit by phone number (the driver's top-up): that user's current account
        User holder = users.get(s(b, "idtag", "value"));
        ord.account = s(holder != null ? current(holder) : targetAccount(u, target), "id");
        ord.tag = u.tags.containsKey(target) ? target : null;
        ord.cardKey = s(b, "idtag", "key");
        boolean direct = s(b, "idtag", "tagValue", "id") != null || s(b, "account", "value") != null || moja;
        if (!direct) return checkReply(ord, r);
        // Yemen and Moja top-ups are paid by the provider at once, with no issuer page
        ord.state = 1;
        return apply(ord);
    }

    private JsonObject targetAccount(User u, String id) {
        if (u.tags.containsKey(id)) return tagAccount(u, u.tags.get(id));
        return account(u, id);
    }

    private String orderNo(Req r) {
        for (String k : new String[]{"ordernumber", "orderNumber", "order", "referenceId"})
            if (r.q(k) != null) return r.q(k);
            else if (s(r.body, k) != null) return s(r.body, k);
        return s(r.body, "paymentParams", "ORDER");
    }

    private Object confirm(Req r, String no) {
        Order ord = no == null ? null : orders.get(no);
        if (ord == null || !ord.user.equals(r.user)) throw fail(404, 404, "Order " + no + " not found");
        // the card checkout (HyperPay) took the card on its own screen, with no issuer page here: its
        // confirmation, the only one that names the order in the query, completes the open top-up
        if (ord.state == 0 && "TOPUP".equals(ord.kind) && r.q("ordernumber") != null) ord.state = 1;
        if (ord.state == 0) throw fail(400, 61, "3-D Secure authentication is not passed for order " + no);
        if (ord.state < 0) throw fail(400, 62, "Payment declined by the issuer");
        return apply(ord);
    }

    /** Carries out a paid order once; later confirmations read back the same result. */
    private JsonObject apply(Order ord) {
        if (ord.state == 2) return ord.result;
        User u = users.get(ord.user);
        JsonObject res = o("success", true, "ordernumber", ord.no, "paymentParams", paymentParams(ord, "00"),
                "url", ord.issuer != null ? ord.issuer : ord.successUrl);
        if ("BIND".equals(ord.kind)) {
            // RequestCheck3Ds: the card number (key or code), expiry "yyyy-MM-dd", holder as description
            JsonObject card = OperatorServer.GSON.fromJson(ord.items.get(0), JsonObject.class);
            String pan = String.valueOf(s(card, "key")).matches("\\d{12,19}") ? s(card, "key") : String.valueOf(s(card, "code"));
            String last4 = pan.substring(Math.max(0, pan.length() - 4)), expiry = String.valueOf(s(card, "expiry"));
            JsonObject t = o("key", pan.substring(0, Math.min(6, pan.length())) + "******" + last4, "name", "Card *" + last4, "type", "bank_card",
                    "code", expiry.length() >= 7 ? expiry.substring(0, 4) + expiry.substring(5, 7) : expiry, "alias", "*" + last4,
                    "description", s(card, "description"));
            res.add("idtag", addTag(u, t));
        } else if ("TOPUP".equals(ord.kind)) {
            for (User other : users.values()) if (other.accounts.containsKey(ord.account)) u = other; // the account's holder
            JsonObject acc = account(u, ord.account);
            move(acc, ord.amount);
            JsonObject tag = ord.tag == null ? null : u.tags.get(ord.tag);
            res.add("event", event(u, acc, tag, "CREDIT", ord.amount, "CLOSED", ord.no));
            res.add("account", acc);
            // the card with its account as it now stands (MojaTopupResponse reads idtag.account)
            if (tag != null) res.add("idtag", merge(tag.deepCopy(), o("account", acc)));
        } else if ("FARES".equals(ord.kind)) {
            JsonObject tag = tag(u, ord.tag);
            JsonObject acc = ord.cardKey == null ? tagAccount(u, tag) : null;
            if (acc != null) move(acc, -ord.amount);
            JsonArray tickets = new JsonArray();
            for (String f : ord.items) tickets.add(ticket(u, tag, fare(f)));
            JsonObject e = event(u, acc, tag, "DEBIT", ord.amount, "CLOSED", ord.no);
            e.addProperty("fareName", s(fare(ord.items.get(0)), "fare", "name"));
            res.add("event", e);
            res.add("tickets", tickets);
            res.add("idtag", tag);
        } else if ("TRAIN".equals(ord.kind)) {
            res = merge(res, sell(u, ord.items, event(u, null, null, "DEBIT", ord.amount, "CLOSED", ord.no)));
        } else if ("QRPAY".equals(ord.kind)) {
            JsonObject e = event(u, null, null, "DEBIT", ord.amount, "CLOSED", ord.no);
            e.addProperty("regId", ord.items.get(0));
            res.add("event", e);
        }
        ord.state = 2;
        ord.result = res;
        return res;
    }

    private Object issuerPage(Req r) {
        Order ord = orders.get(r.g(0));
        if (ord == null) throw fail(404, 404, "Order " + r.g(0) + " not found");
        String form = "<form method='post' action='/3ds/acs/" + ord.no + "/%s'><button type='submit'>%s</button></form>";
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>3-D Secure</title></head><body>"
                + "<h3>" + (ord.state == 2 ? "Payment done" : "Confirm payment") + "</h3><p>Order " + ord.no + ": " + String.format(Locale.ROOT, "%.2f", ord.amount) + " " + currency
                + "</p><p>Card " + (ord.cardKey == null ? "" : "*" + ord.cardKey.substring(Math.max(0, ord.cardKey.length() - 4))) + "</p>"
                + String.format(form, "confirm", ord.state == 2 ? "Continue" : "Confirm") + (ord.state == 2 ? "" : String.format(form, "cancel", "Cancel")) + "</body></html>";
        return new Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object issuerAnswer(Req r) {
        Order ord = orders.get(r.g(0));
        boolean ok = "confirm".equals(r.g(1));
        if (ord == null || (ord.state != 0 && !(ok && ord.state == 2))) throw fail(400, 63, "Order " + r.g(0) + " is not waiting for the issuer");
        if (ord.state == 0) ord.state = ok ? 1 : -1;
        String back = ok ? ord.successUrl : ord.failUrl;
        String query = "ORDER=" + ord.no + "&RC=" + (ok ? "00" : "05") + "&AMOUNT=" + String.format(Locale.ROOT, "%.2f", ord.amount) + "&CURRENCY=" + currency;
        if (empty(back)) return new Raw("text/html;charset=UTF-8", ("<html><body>" + (ok ? "Confirmed" : "Declined") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        return new Raw(null, (back + (back.contains("?") ? "&" : "?") + query).getBytes(StandardCharsets.UTF_8));
    }

    private Object registerPayment(Req r) {
        User u = user(r);
        JsonObject a = r.body.getAsJsonObject("data").getAsJsonObject("attributes");
        Order ord = order(u, "TOPUP", num(a, "amount") / 100.0);
        String target = s(a, "target", "attributes", "id");
        ord.account = s(targetAccount(u, target), "id");
        ord.tag = u.tags.containsKey(target) ? target : null;
        ord.cardKey = s(a, "source", "attributes", "number");
        if (empty(ord.cardKey) || ord.amount <= 0) throw fail(400, 60, "Invalid card or amount");
        ord.state = 1;
        return o("data", o("type", "payment", "attributes", o("id", ord.no, "status", "REGISTERED", "amount", s(a, "amount"), "amountCurrency", s(a, "amountCurrency"))));
    }

    private Object completePayment(Req r) {
        String no = s(r.body, "data", "attributes", "id");
        Order ord = no == null ? null : orders.get(no);
        if (ord == null || !ord.user.equals(r.user) || !"TOPUP".equals(ord.kind)) throw fail(404, 404, "Payment " + no + " not registered");
        JsonObject res = apply(ord);
        return o("data", o("type", "payment", "attributes", o("id", ord.no, "status", "COMPLETED", "amount", "" + Math.round(ord.amount * 100),
                "amountCurrency", currency, "event", res.get("event"))));
    }

    // ResponseWithdrawRegister: the app reads orderId as the amount in minor units (and sends it
    // back as the completion's amountCents) and the balances from the payload's params in minor units;
    // ResponseWithdrawAtmRegister reads sMdOrder
    private JsonObject withdrawReply(Order ord, double before, double after, String description) {
        JsonObject params = o("balance", "" + Math.round(before * 100), "balance_after", "" + Math.round(after * 100));
        return o("data", o("status", 0, "orderId", "" + Math.round(ord.amount * 100), "sMdOrder", ord.no, "description", description,
                        "payload", o("reference", ord.no, "transactionId", ord.no, "params", params)),
                "status", "SUCCESS", "statusDescription", description, "success", true, "balanceBeforeCents", Math.round(before * 100), "balanceAfterCents", Math.round(after * 100));
    }

    private JsonObject current(User u) {
        for (JsonObject a : u.accounts.values()) if (a.get("current").getAsBoolean()) return a;
        throw fail(404, 404, "No current account");
    }

    private Object withdraw(User u, double amount, String ext) {
        JsonObject acc = current(u);
        double before = acc.get("balance").getAsDouble();
        move(acc, -amount);
        Order ord = order(u, "WITHDRAW", amount);
        ord.state = 2;
        event(u, acc, null, "DEBIT", amount, "CLOSED", ext != null ? ext : ord.no).addProperty("actionType", 6); // a withdrawal, as the app reads it
        return withdrawReply(ord, before, acc.get("balance").getAsDouble(), "Withdrawn");
    }

    private Object registerWithdrawal(Req r) {
        User u = user(r);
        JsonObject d = r.body.getAsJsonObject("data");
        double amount = (d.has("details") ? num(d.getAsJsonObject("details"), "amount") : num(d.getAsJsonObject("payment"), "amount")) / 100.0;
        JsonObject acc = current(u);
        if (amount <= 0 || acc.get("balance").getAsDouble() < amount) throw fail(400, 30, "Insufficient funds");
        double b = acc.get("balance").getAsDouble();
        if ("ATM".equals(s(d, "payment", "params", "paymentType"))) {
            // RequestWithdrawAtmRegister: cash through an agent; the amount is held from the account
            // and the withdrawal stays open until the agent pays it out
            Order ord = order(u, "WITHDRAW_ATM", amount);
            move(acc, -amount);
            event(u, acc, null, "DEBIT", amount, "OPEN", ord.no).addProperty("actionType", 6);
            return withdrawReply(ord, b, acc.get("balance").getAsDouble(), "Registered");
        }
        Order ord = order(u, "WITHDRAW", amount);
        ord.account = s(acc, "id");
        ord.state = 1;
        return withdrawReply(ord, b, b - ord.amount, "Registered");
    }

    private Object completeWithdrawal(Req r) {
        // RequestWithdrawComplete names the registration by one of amountCents, primaryReference, secondaryReference
        JsonObject c = r.body.getAsJsonObject("data").getAsJsonObject("completion");
        String no = s(c, "primaryReference") != null ? s(c, "primaryReference") : s(c, "secondaryReference");
        Order ord = no == null ? null : orders.get(no);
        if (no == null && c.has("amountCents")) // the user's latest registered withdrawal of that amount
            for (Order w : orders.values())
                if (w.user.equals(r.user) && "WITHDRAW".equals(w.kind) && w.state == 1 && Math.round(w.amount * 100) == c.get("amountCents").getAsLong()
                        && (ord == null || Long.parseLong(w.no) > Long.parseLong(ord.no))) ord = w;
        if (ord == null || !ord.user.equals(r.user) || !"WITHDRAW".equals(ord.kind) || ord.state != 1) throw fail(404, 404, "Withdrawal " + no + " not registered");
        User u = user(r);
        JsonObject acc = account(u, ord.account);
        double before = acc.get("balance").getAsDouble();
        move(acc, -ord.amount);
        event(u, acc, null, "DEBIT", ord.amount, "CLOSED", ord.no).addProperty("actionType", 6);
        ord.state = 2;
        return withdrawReply(ord, before, acc.get("balance").getAsDouble(), "Completed");
    }

    private Object authorizeMoja(Req r) {
        User u = user(r);
        JsonObject a = r.body.getAsJsonObject("data").getAsJsonObject("attributes");
        if (empty(s(a, "pan")) || !a.has("params")) throw fail(400, 60, "No card or no tickets");
        List<String> lockIds = lockIds(a.getAsJsonObject("params"), u);
        double sum = 0;
        for (String id : lockIds) sum += num(locks.get(id), "amount") / 100;
        JsonObject sold = sell(u, lockIds, event(u, null, null, "DEBIT", sum, "CLOSED", null));
        return o("status", "APPROVED", "description", "Payment approved", "tickets", sold.get("tickets"));
    }

    // ---- map data ------------------------------------------------------------------------------

    private JsonObject stop(long id) {
        for (JsonElement s : seed.getAsJsonArray("stops")) if (s.getAsJsonObject().get("id").getAsLong() == id) return s.getAsJsonObject();
        throw fail(404, 404, "Stop " + id + " not found");
    }

    private static JsonObject latlon(double x, double y) {
        return o("x", x, "y", y);
    }

    private JsonObject routeJson(JsonObject r) {
        JsonArray points = new JsonArray(), stops = new JsonArray();
        JsonArray path = r.getAsJsonArray("path");
        for (int i = 0; i < path.size(); i++) {
            JsonArray p = path.get(i).getAsJsonArray();
            JsonObject point = o("id", r.get("id").getAsLong() * 1000 + i, "seqno", i, "latlon", latlon(p.get(0).getAsDouble(), p.get(1).getAsDouble()));
            if (p.size() > 2) {
                JsonObject st = stop(p.get(2).getAsLong());
                JsonObject rs = o("id", st.get("id"), "name", st.get("name"), "shortName", st.get("name"), "seqno", i, "active", true,
                        "latlon", latlon(st.get("lat").getAsDouble(), st.get("lon").getAsDouble()), "localizationMap", o("en", st.get("name")),
                        "params", i == 0 || i == path.size() - 1 ? o("finalRouteIds", s(r, "id")) : o());
                point.add("serviceTripPoint", rs);
                stops.add(rs);
            }
            points.add(point);
        }
        return o("id", s(r, "id"), "active", true, "name", r.get("name"), "shortName", r.get("shortName"), "description", r.get("name"),
                "transportType", r.get("transportType"), "color", r.get("color"), "localizationMap", o("en", r.get("name")),
                "params", o("fieldId", s(r, "fieldId")), "serviceStps", points, "points", points, "stops", stops);
    }

    private List<JsonObject> routes(List<String> fieldIds) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : filter(seed.getAsJsonArray("routes"), "fieldId", fieldIds)) out.add(routeJson(r));
        return out;
    }

    private Object stops(Req r) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("routes")) {
            if (!r.qs("fieldIds").isEmpty() && !r.qs("fieldIds").contains(s(e, "id"))) continue;
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("path")) {
                if (p.getAsJsonArray().size() < 3) continue;
                JsonObject st = stop(p.getAsJsonArray().get(2).getAsLong());
                out.put(s(st, "id"), o("id", st.get("id"), "type", 0, "name", st.get("name"), "shortName", st.get("name"),
                        "description", st.get("name"), "address", st.get("name"), "seqno", out.size(), "placeId", s(st, "id"), "active", true,
                        "latlon", latlon(st.get("lat").getAsDouble(), st.get("lon").getAsDouble())));
            }
        }
        return paged(new ArrayList<>(out.values()), r, "page", "page_size");
    }

    /** Each vehicle moves one point along its route every 10 seconds. */
    private Object vehicles(Req r) {
        List<JsonObject> out = new ArrayList<>();
        long tick = System.currentTimeMillis() / 10000;
        for (JsonElement e : seed.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            if (!r.qs("fieldIds").isEmpty() && !r.qs("fieldIds").contains(s(v, "routeId"))) continue;
            if (v.has("woType") && r.qs("excludedWoType").contains(s(v, "woType"))) continue;
            JsonObject route = null;
            for (JsonElement x : seed.getAsJsonArray("routes")) if (s(x, "id").equals(s(v, "routeId"))) route = x.getAsJsonObject();
            JsonArray path = route.getAsJsonArray("path");
            // each vehicle rides its route's path forward, a stretch every 10 s, from the first point again at the end
            int n = path.size(), i = 1 + (int) ((tick + v.get("id").getAsLong()) % (n - 1));
            JsonArray prev = path.get(i - 1).getAsJsonArray(), cur = path.get(i).getAsJsonArray();
            // latlon1 is where the vehicle is now, latlon2 where it was (the app reads them so)
            JsonObject p1 = latlon(cur.get(0).getAsDouble(), cur.get(1).getAsDouble());
            p1.add("depId", v.get("depId"));
            out.add(o("id", v.get("id"), "latlon1", p1, "latlon2", latlon(prev.get(0).getAsDouble(), prev.get(1).getAsDouble()),
                    "workOrder", o("service", o("id", s(route, "id"), "name", route.get("name"), "shortName", route.get("shortName"),
                            "transportType", route.get("transportType"), "color", route.get("color")),
                            "servicePoint", o("id", v.get("id"), "active", true, "depId", v.get("depId"), "regId", v.get("regId"), "type", "bus", "name", v.get("name")))));
        }
        return paged(out, r, "page", "page_size");
    }

    // ---- trains ----------------------------------------------------------------------------------

    private JsonObject byId(String list, String id) {
        for (JsonElement e : seed.getAsJsonArray(list)) if (s(e, "id").equals(id)) return e.getAsJsonObject();
        throw fail(404, 404, "No " + list + " " + id);
    }

    private JsonObject coachClass(JsonObject coach) {
        JsonObject c = byId("coachClasses", s(coach, "coachClass")).deepCopy();
        c.remove("price");
        c.addProperty("localizedName", s(c, "name"));
        return c;
    }

    private boolean seatFree(String workOrder, String seatId) {
        for (JsonObject l : locks.values())
            if (workOrder.equals(s(l, "workOrderId")) && seatId.equals(s(l, "seat", "id"))
                    && ("SOLD".equals(s(l, "state")) || l.get("expiresMillis").getAsLong() > System.currentTimeMillis())) return false;
        return true;
    }

    private JsonArray coaches() {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("coaches")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray places = new JsonArray();
            int cols = c.get("cols").getAsInt();
            for (int i = 1; i <= c.get("seats").getAsInt(); i++)
                places.add(o("id", s(c, "id") + "-" + i, "coachId", s(c, "id"), "number", "" + i, "locked", false, "sold", false,
                        "topLeft", o("x", (double) ((i - 1) % cols), "y", (double) ((i - 1) / cols)), "params", o("kind", "seat")));
            out.add(o("id", s(c, "id"), "type", c.get("type"), "regId", c.get("regId"), "name", c.get("name"), "localization", c.get("name"),
                    "active", true, "coachClass", coachClass(c), "params", o("no_seats", "false", "coach_cols", "" + cols, "seats_count", s(c, "seats")),
                    "places", places));
        }
        return out;
    }

    /** A train's leg between two stations on a date: times, distance, price factor. */
    private JsonObject leg(JsonObject train, String date, String from, String to) {
        JsonArray stops = train.getAsJsonArray("stops");
        int a = -1, b = -1;
        for (int i = 0; i < stops.size(); i++) {
            if (s(stops.get(i), "station").equals(from)) a = i;
            if (s(stops.get(i), "station").equals(to) && a >= 0) b = i;
        }
        if (a < 0 || b <= a) return null;
        JsonArray route = new JsonArray();
        for (int i = a; i <= b; i++) route.add(byId("stations", s(stops.get(i), "station")));
        long start = parse(date + "T" + s(train, "departure") + ":00.000+0000").getTime();
        long m1 = stops.get(a).getAsJsonObject().get("minutes").getAsLong(), m2 = stops.get(b).getAsJsonObject().get("minutes").getAsLong();
        double km = stops.get(b).getAsJsonObject().get("km").getAsDouble() - stops.get(a).getAsJsonObject().get("km").getAsDouble();
        double share = km / stops.get(stops.size() - 1).getAsJsonObject().get("km").getAsDouble();
        return o("route", route, "from", route.get(0), "to", route.get(route.size() - 1), "timeStart", iso(new Date(start + m1 * 60000)),
                "timeFinish", iso(new Date(start + m2 * 60000)), "duration", m2 - m1, "distance", Math.round(km), "share", share,
                "workOrderId", s(train, "id") + "_" + date);
    }

    private Object search(Req r) {
        JsonArray out = new JsonArray();
        String date = r.q("departureDate").substring(0, 10);
        for (JsonElement e : seed.getAsJsonArray("trains")) {
            JsonObject train = e.getAsJsonObject(), leg = leg(train, date, r.q("from"), r.q("to"));
            if (leg == null) continue;
            String wo = s(leg, "workOrderId");
            JsonArray points = new JsonArray();
            long free = 0, cheapest = Long.MAX_VALUE;
            for (JsonElement c : train.getAsJsonArray("coaches")) {
                JsonObject coach = byId("coaches", c.getAsString());
                double price = byId("coachClasses", s(coach, "coachClass")).get("price").getAsDouble() * leg.get("share").getAsDouble();
                long cost = r.q("fareKind") != null ? Math.round(price) : Math.round(price * 100); // the bus store's search (fareKind) reads whole units
                JsonArray places = new JsonArray(), available = new JsonArray();
                for (int i = 1; i <= coach.get("seats").getAsInt(); i++) {
                    String seat = s(coach, "id") + "-" + i;
                    boolean ok = seatFree(wo, seat);
                    places.add(o("id", seat, "number", "" + i, "cost", cost, "available", ok));
                    if (ok) available.add(seat);
                }
                free += available.size();
                cheapest = Math.min(cheapest, cost);
                points.add(o("id", coach.get("id").getAsLong(), "name", coach.get("name"), "type", coach.get("type"), "active", true,
                        "workOrderId", wo, "cost", cost, "coachClass", coachClass(coach), "places", places, "availableSeats", available, "params", o("no_seats", "false")));
            }
            JsonObject trainJson = o("id", s(train, "id"), "name", train.get("name"), "servicePoints", points);
            long duration = leg.get("duration").getAsLong();
            JsonObject step = o("route", leg.get("route"), "totalDistance", leg.get("distance"), "sequenceNumber", 0, "train", trainJson,
                    "workOrderId", wo, "serviceId", s(train, "id"), "availableSeats", free, "seatsAvailable", free, "fromDate", leg.get("timeStart"),
                    "finishDate", leg.get("timeFinish"), "from", leg.get("from"), "to", leg.get("to"), "duration", duration,
                    "durationInMMHH", String.format(Locale.ROOT, "%02d:%02d", duration / 60, duration % 60), "startingPrice", cheapest);
            out.add(o("distance", leg.get("distance"), "duration", duration, "seatsAvailable", free, "startingPrice", cheapest, "currency", currency,
                    "steps", arr(Arrays.asList(step)), "timeStart", leg.get("timeStart"), "timeFinish", leg.get("timeFinish")));
        }
        return out;
    }

    private JsonObject savePerson(Req r, String id) {
        return savePerson(user(r), id, r.body);
    }

    private JsonObject savePerson(User u, String id, JsonObject body) {
        if (id != null && !u.persons.containsKey(id)) throw fail(404, 404, "Person " + id + " not found");
        JsonObject p = body.deepCopy();
        p.addProperty("id", id != null ? id : "" + ids.incrementAndGet());
        u.persons.put(s(p, "id"), p);
        return p;
    }

    private Object deletePerson(Req r) {
        JsonObject p = user(r).persons.remove(r.g(0));
        if (p == null) throw fail(404, 404, "Person " + r.g(0) + " not found");
        return p;
    }

    /** Locks seats for a while: a seat locked or sold can't be locked again. */
    private Object lock(Req r) {
        User u = user(r);
        JsonArray out = new JsonArray();
        List<JsonObject> made = new ArrayList<>();
        for (JsonElement e : r.body.getAsJsonArray("tickets")) {
            JsonObject t = e.getAsJsonObject();
            // auto seats (LockTicketsRequest.autoSeats): the train's work order and the coach class, no seat
            String wo = s(t, "workOrderId") != null ? s(t, "workOrderId") : s(t, "trainWorkOrderId");
            String cls = s(t, "coachClassId") != null ? s(t, "coachClassId") : s(t, "coachClass");
            if (wo == null || !wo.contains("_")) throw fail(400, 70, "Invalid work order " + wo);
            JsonObject train = byId("trains", wo.substring(0, wo.indexOf('_')));
            JsonArray stops = train.getAsJsonArray("stops");
            JsonArray trip = t.has("tripPoints") && !t.get("tripPoints").isJsonNull() ? t.getAsJsonArray("tripPoints") : new JsonArray();
            String from = trip.size() > 0 ? trip.get(0).getAsString() : s(stops.get(0), "station");
            String to = trip.size() > 1 ? trip.get(trip.size() - 1).getAsString() : s(stops.get(stops.size() - 1), "station");
            JsonObject leg = leg(train, wo.substring(wo.indexOf('_') + 1), from, to);
            if (leg == null) throw fail(400, 71, "The train doesn't go from " + from + " to " + to);
            String seat = Boolean.TRUE.equals(bool(t, "withoutSeat")) ? null : s(t, "seatId");
            JsonObject coach = null;
            for (JsonElement c : train.getAsJsonArray("coaches")) {
                JsonObject cc = byId("coaches", c.getAsString());
                if (seat != null ? seat.startsWith(s(cc, "id") + "-") : cls == null || cls.equals(s(cc, "coachClass")))
                    for (int i = 1; i <= cc.get("seats").getAsInt() && coach == null; i++) {
                        String id = s(cc, "id") + "-" + i;
                        if (seat != null ? seat.equals(id) : seatFree(wo, id) && made.stream().noneMatch(m -> id.equals(s(m, "seat", "id")))) {
                            coach = cc;
                            seat = id;
                        }
                    }
            }
            if (coach == null) throw fail(409, 72, "No free seat in the chosen coach class");
            if (!seatFree(wo, seat)) throw fail(409, 73, "Seat " + seat + " is already taken");
            String personId = s(t, "person", "id") != null ? s(t, "person", "id") : s(t, "profileId");
            JsonObject person = personId != null && u.persons.containsKey(personId) ? u.persons.get(personId) : o("id", personId);
            long now = System.currentTimeMillis(), until = now + seed.get("lockMinutes").getAsLong() * 60000;
            double amount = byId("coachClasses", s(coach, "coachClass")).get("price").getAsDouble() * leg.get("share").getAsDouble();
            if (s(t, "fareKind") != null) amount = Math.round(amount); // the bus store's ticket costs the whole units that its search showed
            JsonObject l = o("id", "" + ids.incrementAndGet(), "createdDate", iso(new Date(now)), "expiryDate", iso(new Date(until)), "createdMillis", now,
                    "params", new JsonObject(), "amount", "" + Math.round(amount * 100), "amountCurrency", currency, "timeStart", leg.get("timeStart"),
                    "timeFinish", leg.get("timeFinish"), "fareKind", s(t, "fareKind"), "train", o("id", s(train, "id"), "name", train.get("name")),
                    "coach", o("id", s(coach, "id"), "name", coach.get("name"), "type", coach.get("type"), "servicePoint", o("id", coach.get("id").getAsLong(), "name", coach.get("name"))),
                    "seat", o("id", seat, "number", seat.substring(seat.indexOf('-') + 1)), "from", leg.get("from"), "to", leg.get("to"), "person", person);
            made.add(l);
            out.add(l);
        }
        for (JsonObject l : made) {
            JsonObject stored = l.deepCopy();
            stored.addProperty("owner", u.name);
            JsonObject asked = r.body.getAsJsonArray("tickets").get(made.indexOf(l)).getAsJsonObject();
            stored.addProperty("workOrderId", s(asked, "workOrderId") != null ? s(asked, "workOrderId") : s(asked, "trainWorkOrderId"));
            stored.addProperty("expiresMillis", System.currentTimeMillis() + seed.get("lockMinutes").getAsLong() * 60000);
            stored.addProperty("state", "LOCKED");
            locks.put(s(l, "id"), stored);
        }
        return out;
    }

    /** The ids of the user's live seat locks named in a request (tickets[].id, or any id list). */
    private List<String> lockIds(JsonObject body, User u) {
        List<String> out = new ArrayList<>();
        for (String id : body.toString().split("[^0-9A-Za-z-]+")) {
            JsonObject l = locks.get(id);
            if (l == null || out.contains(id)) continue;
            if (!u.name.equals(s(l, "owner")) || !"LOCKED".equals(s(l, "state")) || l.get("expiresMillis").getAsLong() < System.currentTimeMillis())
                throw fail(400, 74, "Ticket lock " + id + " has expired");
            out.add(id);
        }
        if (out.isEmpty()) throw fail(400, 75, "No locked tickets");
        return out;
    }

    private JsonObject sell(User u, List<String> lockIds, JsonObject event) {
        JsonArray tickets = new JsonArray();
        for (String id : lockIds) {
            JsonObject l = locks.get(id);
            l.addProperty("state", "SOLD");
            JsonObject p = l.getAsJsonObject("person");
            JsonObject t = o("id", id, "from", l.get("from"), "to", l.get("to"), "amount", num(l, "amount"), "amountCurrency", currency,
                    "createdDate", iso(new Date()), "expiryDate", l.get("timeFinish"), "act_status", 1, "train", l.get("train"),
                    "timeStart", l.get("timeStart"), "timeFinish", l.get("timeFinish"), "coach", l.get("coach"), "seat", l.get("seat"), "person", p,
                    "params", o("first_name", s(p, "firstName"), "second_name", s(p, "lastName"), "patronymic_name", s(p, "patronymicName"),
                            "qr", "TKT:" + id + ":" + hash(id + l.get("workOrderId")).substring(0, 16), "cost", s(l, "amount")));
            u.trainTickets.add(t);
            tickets.add(t);
        }
        return o("success", true, "event", event, "tickets", tickets);
    }

    private JsonObject trainTicket(User u, String id) {
        for (JsonObject t : u.trainTickets) if (s(t, "id").equals(id)) return t;
        throw fail(404, 404, "Ticket " + id + " not found");
    }

    private Object returnTicket(Req r) {
        User u = user(r);
        JsonObject t = trainTicket(u, r.g(0));
        if (t.get("act_status").getAsInt() != 1) throw fail(400, 76, "Ticket " + r.g(0) + " is already returned");
        long refund = Math.round(num(t, "amount") * (1 - seed.get("returnFeeRate").getAsDouble()));
        if (Boolean.TRUE.equals(bool(r.body, "apply"))) {
            t.addProperty("act_status", 5); // returned, as the app reads it (2 is reserved)
            locks.remove(s(t, "id"));
            event(u, null, null, "REVERSAL", refund / 100.0, "CLOSED", s(t, "id"));
        }
        return o("refundValue", "" + refund);
    }

    // ---- small helpers ---------------------------------------------------------------------------

    static Fail fail(int status, int code, String message) {
        return new Fail(status, OperatorServer.error(code, message));
    }

    /** A JSON object from name/value pairs; values go through Gson. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] == null ? JsonNull.INSTANCE : kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : OperatorServer.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** The string at a path of member names, or null. */
    static String s(JsonElement e, String... path) {
        for (String p : path) {
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(p);
        }
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static double num(JsonElement e, String name) {
        String v = s(e, name);
        return empty(v) ? 0 : Double.parseDouble(v);
    }

    static Boolean bool(JsonElement e, String name) {
        String v = s(e, name);
        return v == null ? null : Boolean.parseBoolean(v);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static int intQ(Req r, String name, int dflt) {
        return r.q(name) == null ? dflt : Integer.parseInt(r.q(name));
    }

    static List<JsonObject> filter(JsonArray items, String field, List<String> values) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items) if (values.isEmpty() || values.contains(s(e, field))) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject paged(List<JsonObject> all, Req r, String pageName, String sizeName) {
        int size = Math.max(1, intQ(r, sizeName, 20)), page = intQ(r, pageName, 0), from = Math.min(all.size(), page * size);
        List<JsonObject> content = all.subList(from, Math.min(all.size(), from + size));
        int pages = (all.size() + size - 1) / size;
        return o("totalElements", all.size(), "totalPages", pages, "size", size, "numberOfElements", content.size(), "first", page == 0,
                "last", page >= pages - 1, "empty", content.isEmpty(), "content", arr(content));
    }

    static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static Date parse(String s) {
        try {
            return Date.from(java.time.OffsetDateTime.parse(s.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant());
        } catch (Exception e) {
            try {
                return Date.from(java.time.Instant.parse(s));
            } catch (Exception e2) {
                return Date.from(java.time.LocalDate.parse(s.substring(0, 10)).atStartOfDay(java.time.ZoneOffset.UTC).toInstant());
            }
        }
    }

    static String hash(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF with one line of text each. */
    static Raw pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String l : lines) text.append(" (").append(l.replaceAll("[()\\\\]", "")).append(") '");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return new Raw("application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}

/*
 * Part of the REST backend stand-in (see BackendServer): the in-memory data, filled from
 * seed.json, and the JSON views the app's rest models read.
 * Stores, deals, products, recurrences, promo codes and EAN data are kept as JSON objects under the
 * app's own key names; users and carts are small classes.
 * In the seed, "now", "now+2h", "now-1d", "now+30m" become times relative to the start, and
 * "{base}" becomes this server's address.
 */
package backend;

import backend.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Db {

    static final DateTimeFormatter FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern RELATIVE = Pattern.compile("now(?:([+-]\\d+)([mhd]))?");
    private static final SecureRandom RANDOM = new SecureRandom();
    static final List<String> OPEN = List.of("PENDING", "CONFIRMED", "PAID");
    static final List<String> TO_PICK_UP = List.of("CONFIRMED", "PAID");

    final JsonObject config;
    final Map<String, JsonObject> stores = new LinkedHashMap<>();
    final Map<String, JsonObject> deals = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<String, JsonObject> recurrences = new LinkedHashMap<>();
    final Map<String, JsonObject> promoCodes = new LinkedHashMap<>(); // by upper-case code
    final Map<String, JsonObject> eanGroups = new HashMap<>();        // by store id
    final List<JsonObject> refEans = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Cart> carts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();             // token -> user id
    final Map<String, CardRegistration> registrations = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    private int mSeq = 100;

    Db(JsonObject seed, String baseUrl) {
        Instant start = Instant.now();
        resolve(seed, start, baseUrl);
        config = seed.getAsJsonObject("configuration");
        for (JsonElement e : seed.getAsJsonArray("stores")) put(stores, e);
        for (JsonElement e : seed.getAsJsonArray("deals")) put(deals, e);
        for (JsonElement e : seed.getAsJsonArray("products")) put(products, e);
        for (JsonElement e : seed.getAsJsonArray("recurrences")) put(recurrences, e);
        for (JsonElement e : seed.getAsJsonArray("promoCodes")) {
            promoCodes.put(str(e.getAsJsonObject(), "code").toUpperCase(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("eanGroups")) eanGroups.put(str(e.getAsJsonObject(), "storeId"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("refEans")) refEans.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User user = BackendServer.GSON.fromJson(e, User.class);
            if (user.createdAt == null) user.createdAt = iso(start);
            users.put(user.id, user);
        }
        for (JsonElement e : seed.getAsJsonArray("carts")) {
            Cart cart = BackendServer.GSON.fromJson(e, Cart.class);
            for (JsonObject h : cart.history) h.addProperty("_id", newId("h"));
            for (Order o : cart.orders) o.id = newId("o");
            cart.updatedAt = str(cart.history.get(0), "changedAt");
            carts.put(cart.id, cart);
        }
    }

    private static void put(Map<String, JsonObject> map, JsonElement e) {
        map.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
    }

    /** Replaces relative times and "{base}" in every string of the seed. */
    private static void resolve(JsonElement element, Instant start, String baseUrl) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    entry.setValue(new JsonPrimitive(resolve(value.getAsString(), start, baseUrl)));
                } else {
                    resolve(value, start, baseUrl);
                }
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonElement value = array.get(i);
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    array.set(i, new JsonPrimitive(resolve(value.getAsString(), start, baseUrl)));
                } else {
                    resolve(value, start, baseUrl);
                }
            }
        }
    }

    private static String resolve(String text, Instant start, String baseUrl) {
        Matcher m = RELATIVE.matcher(text);
        if (!m.matches()) return text.replace("{base}", baseUrl);
        if (m.group(1) == null) return iso(start);
        ChronoUnit unit = m.group(2).equals("m") ? ChronoUnit.MINUTES : m.group(2).equals("h") ? ChronoUnit.HOURS : ChronoUnit.DAYS;
        return iso(start.plus(Long.parseLong(m.group(1)), unit).truncatedTo(ChronoUnit.MINUTES));
    }

    /* Small helpers */

    String newId(String prefix) {
        return prefix + (++mSeq);
    }

    static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String iso(Instant instant) {
        return FORMAT.format(instant);
    }

    static String now() {
        return iso(Instant.now());
    }

    /** A deal's "dates": its one window, from its startAt and expireAt. */
    static void setOwnDates(JsonObject deal) {
        JsonObject date = new JsonObject();
        date.add("startAt", deal.get("startAt"));
        date.add("expireAt", deal.get("expireAt"));
        JsonArray dates = new JsonArray();
        dates.add(date);
        deal.add("dates", dates);
    }

    /** Reads ISO 8601 with "Z" or an offset (Joda's DateTime.toString()); no offset means UTC. */
    static Instant instant(String text) {
        if (text == null || text.isEmpty() || text.equals("null")) return null;
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC);
            } catch (RuntimeException e2) {
                throw new ApiError(400, "DEAL004: unreadable date " + text);
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    static boolean flag(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance from a "lat|lng" (or "lat,lng") point to a store, in km. */
    static double distanceKm(double[] point, JsonObject store) {
        JsonObject loc = store.getAsJsonObject("location");
        if (loc == null) return Double.MAX_VALUE;
        return distanceKm(point[0], point[1], num(loc, "lat"), num(loc, "lng"));
    }

    static double[] point(String text) {
        if (text == null || text.isEmpty()) return null;
        String[] parts = text.split("[|,]");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            throw new ApiError(400, "STOR002: location must be lat|lng");
        }
    }

    /* Lookups */

    User userForToken(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    String openSession(User user) {
        String token = randomToken(24);
        sessions.put(token, user.id);
        return token;
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    JsonObject store(String id) {
        JsonObject store = id == null ? null : stores.get(id);
        if (store == null) throw new ApiError(404, "STOR000: no store " + id);
        return store;
    }

    /** The store when the user works there; trader paths are refused otherwise. */
    JsonObject ownStore(User user, String id) {
        JsonObject store = store(id);
        if (!id.equals(user.storeId)) throw new ApiError(403, "STOR001: you do not work at store " + id);
        return store;
    }

    JsonObject deal(String id) {
        JsonObject deal = id == null ? null : deals.get(id);
        if (deal == null || flag(deal, "deleted")) throw new ApiError(404, "DEAL001: no deal " + id);
        return deal;
    }

    Cart cart(String id) {
        Cart cart = id == null ? null : carts.get(id);
        if (cart == null) throw new ApiError(404, "CART000: no cart " + id);
        return cart;
    }

    Cart userCart(User user, String id) {
        Cart cart = cart(id);
        if (!cart.userId.equals(user.id)) throw new ApiError(404, "CART000: no cart " + id);
        return cart;
    }

    /* Deals and stock */

    static boolean isCurrent(JsonObject deal, Instant now) {
        Instant start = instant(str(deal, "startAt")), end = instant(str(deal, "expireAt"));
        return !flag(deal, "deleted") && start != null && end != null && !start.isAfter(now) && end.isAfter(now);
    }

    List<JsonObject> storeDeals(String storeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject deal : deals.values()) {
            if (storeId.equals(str(deal, "storeId")) && !flag(deal, "deleted")) list.add(deal);
        }
        return list;
    }

    int availableDealCount(String storeId) {
        int count = 0;
        Instant now = Instant.now();
        for (JsonObject deal : storeDeals(storeId)) {
            if (isCurrent(deal, now) && num(deal, "remaining") > 0) count++;
        }
        return count;
    }

    /** Takes the cart's quantities from the deals' stock, all or nothing. */
    void takeStock(Cart cart) {
        Instant now = Instant.now();
        for (Order order : cart.orders) {
            JsonObject deal = deal(order.dealId);
            if (!isCurrent(deal, now)) throw new ApiError(409, "DEAL002: " + str(deal, "name") + " is not available now");
            if (num(deal, "remaining") < order.quantity) {
                throw new ApiError(409, "DEAL003: only " + (int) num(deal, "remaining") + " left of " + str(deal, "name"));
            }
        }
        for (Order order : cart.orders) {
            JsonObject deal = deals.get(order.dealId);
            deal.addProperty("remaining", num(deal, "remaining") - order.quantity);
        }
    }

    void giveStockBack(Cart cart) {
        for (Order order : cart.orders) {
            JsonObject deal = deals.get(order.dealId);
            if (deal != null) deal.addProperty("remaining", num(deal, "remaining") + order.quantity);
        }
    }

    /**
     * A Daily or Weekly recurrence starts the next deal of its series, shifted by whole days or
     * weeks, once the last one has ended.
     */
    void rollRecurrences() {
        Instant now = Instant.now();
        for (JsonObject recurrence : recurrences.values()) {
            JsonObject last = deals.get(str(recurrence, "dealId"));
            Instant stop = last == null ? null : instant(str(last, "expireAt"));
            if (stop == null || stop.isAfter(now)) continue;
            // A stopped deal ended early; "dates" still holds its planned window
            JsonArray planned = last.get("dates") instanceof JsonArray ? last.getAsJsonArray("dates") : new JsonArray();
            JsonObject window = planned.size() > 0 ? planned.get(0).getAsJsonObject() : last;
            Instant end = instant(str(window, "expireAt"));
            Duration step = Duration.ofDays("Weekly".equalsIgnoreCase(str(recurrence, "type")) ? 7 : 1);
            Duration shift = step;
            while (!end.plus(shift).isAfter(now)) shift = shift.plus(step);
            JsonObject next = last.deepCopy();
            next.addProperty("_id", newId("d"));
            for (String key : new String[]{"startAt", "expireAt", "pickUpStart", "pickUpExpire"}) {
                Instant time = instant(str(key.endsWith("At") ? window : last, key));
                if (time != null) next.addProperty(key, iso(time.plus(shift)));
            }
            setOwnDates(next);
            next.add("remaining", next.get("quantity"));
            next.addProperty("views", 0);
            next.remove("deleted");
            deals.put(str(next, "_id"), next);
            recurrence.addProperty("dealId", str(next, "_id"));
        }
    }

    /* Carts */

    double subtotal(Cart cart) {
        double total = 0;
        for (Order order : cart.orders) {
            JsonObject deal = deals.get(order.dealId);
            total += order.quantity * num(deal, "price") * (1 - num(deal, "discount"));
        }
        return round2(total);
    }

    /** Items in the user's carts that are not picked up or cancelled yet. */
    int cartCount(User user) {
        int count = 0;
        for (Cart cart : carts.values()) {
            if (cart.userId.equals(user.id) && OPEN.contains(cart.status())) {
                for (Order order : cart.orders) count += order.quantity;
            }
        }
        return count;
    }

    /* JSON views */

    JsonObject storeJson(JsonObject store, User user) {
        JsonObject out = store.deepCopy();
        String id = str(store, "_id");
        if (user == null || !id.equals(user.storeId)) out.remove("fourcode");
        out.addProperty("favourite", user != null && user.favourites.contains(id));
        out.addProperty("dealsCount", availableDealCount(id));
        return out;
    }

    JsonObject dealJson(JsonObject deal, User user) {
        JsonObject out = deal.deepCopy();
        JsonObject store = stores.get(str(deal, "storeId"));
        if (store != null) {
            out.add("store", storeJson(store, user));
            if (!out.has("location")) out.add("location", store.get("location"));
        }
        return out;
    }

    JsonObject orderJson(Order order, User user) {
        JsonObject out = new JsonObject();
        out.addProperty("_id", order.id);
        out.addProperty("createdAt", order.createdAt);
        out.addProperty("validatedAt", order.validatedAt);
        out.add("deal", dealJson(deals.get(order.dealId), user));
        out.add("store", out.getAsJsonObject("deal").get("store"));
        out.addProperty("quantity", order.quantity);
        return out;
    }

    JsonArray ordersJson(Cart cart, User user) {
        JsonArray orders = new JsonArray();
        for (Order order : cart.orders) orders.add(orderJson(order, user));
        return orders;
    }

    JsonObject statusJson(Cart cart) {
        JsonObject status = new JsonObject();
        status.addProperty("current", cart.status());
        JsonArray history = new JsonArray();
        for (JsonObject h : cart.history) history.add(h);
        status.add("history", history);
        return status;
    }

    /** CartModel; promo is the code to show when it is only being checked, not applied yet. */
    JsonObject cartJson(Cart cart, JsonObject promo) {
        User user = users.get(cart.userId);
        JsonObject store = store(cart.storeId);
        JsonObject out = new JsonObject();
        out.addProperty("id", cart.id);
        out.addProperty("cart_key", cart.cartKey);
        out.add("orders", ordersJson(cart, user));
        out.add("status", statusJson(cart));
        double subtotal = subtotal(cart);
        JsonObject code = promo != null ? promo : cart.codeUsed;
        out.addProperty("total", subtotal);
        out.add("codeUsed", code);
        out.addProperty("newTotal", round2(Math.max(0, subtotal - (code == null ? 0 : num(code, "amount") / 100))));
        JsonObject storeId = new JsonObject();
        storeId.addProperty("_id", cart.storeId);
        storeId.add("delivery", store.get("delivery"));
        storeId.add("location", store.get("location"));
        out.add("storeId", storeId);
        out.add("userId", userIdJson(user));
        JsonArray codes = new JsonArray();
        if (cart.codeUsed != null) {
            JsonObject used = new JsonObject();
            used.add("codePromo", cart.codeUsed);
            used.add("amount", cart.codeUsed.get("amount"));
            used.addProperty("date", cart.paidAt);
            codes.add(used);
        }
        out.add("codes_promo", codes);
        out.add("delivery_status", cart.deliveryStatus);
        return out;
    }

    /** UserIdModel: who the cart or the cards belong to. */
    static JsonObject userIdJson(User user) {
        JsonObject out = new JsonObject();
        out.addProperty("firstName", user.firstName);
        out.addProperty("lastName", user.lastName);
        out.addProperty("email", user.email);
        out.add("phone", user.phone);
        out.add("deliveryInformation", user.deliveryInformation);
        return out;
    }

    /** SectionModel: one store's cart in the consumer's cart screens. */
    JsonObject sectionJson(Cart cart) {
        JsonObject store = store(cart.storeId);
        JsonObject out = new JsonObject();
        JsonObject cartJson = cartJson(cart, null);
        out.add("cart", cartJson);
        out.add("picture", store.get("picture"));
        out.add("store_name", store.get("name"));
        out.add("orders", cartJson.get("orders"));
        int count = 0;
        for (Order order : cart.orders) count += order.quantity;
        out.addProperty("cart_count", count);
        out.add("address", store.get("address"));
        JsonObject loc = store.getAsJsonObject("location");
        if (loc != null) {
            JsonArray lngLat = new JsonArray();
            lngLat.add(loc.get("lng"));
            lngLat.add(loc.get("lat"));
            out.add("loc", lngLat);
        }
        out.add("delivery", store.get("delivery"));
        out.add("paiement_method", store.get("paiement_method"));
        out.addProperty("validatedAt", cart.validatedAt);
        return out;
    }

    /** ReservationModel: a cart as the trader sees it. */
    JsonObject reservationJson(Cart cart) {
        JsonObject out = new JsonObject();
        out.addProperty("_id", cart.id);
        out.addProperty("cart_key", cart.cartKey);
        out.add("status", statusJson(cart));
        out.add("orders", ordersJson(cart, users.get(cart.userId)));
        out.addProperty("updatedAt", cart.updatedAt);
        out.addProperty("reason", cart.reason);
        return out;
    }

    JsonObject profileJson(User user) {
        JsonObject out = new JsonObject();
        out.addProperty("id", user.id);
        out.addProperty("email", user.email);
        out.addProperty("firstName", user.firstName);
        out.addProperty("lastName", user.lastName);
        out.addProperty("createdAt", user.createdAt);
        out.addProperty("picture", user.picture);
        out.addProperty("firstTime", user.firstTime);
        out.addProperty("access", user.access);
        out.add("phone", user.phone);
        if (user.storeId != null) {
            JsonObject employe = new JsonObject();
            employe.addProperty("_id", user.employeeId);
            employe.add("store", storeJson(store(user.storeId), user));
            out.add("employe", employe);
        }
        return out;
    }

    /* Records */

    static final class User {
        String id, email, password, facebookId, firstName, lastName, picture, createdAt;
        String access = "full";
        String storeId, employeeId, role, sponsorCode, sponsoredBy;
        JsonObject phone, deliveryInformation, device, settings;
        boolean firstTime;
        Set<String> favourites = new LinkedHashSet<>();
        Set<String> usedCodes = new HashSet<>();
        List<JsonObject> cards = new ArrayList<>();
    }

    static final class Cart {
        String id, cartKey, userId, storeId, updatedAt, validatedAt, paidAt, reason;
        List<Order> orders = new ArrayList<>();
        List<JsonObject> history = new ArrayList<>(); // newest first, like the app reads it
        JsonObject codeUsed, deliveryStatus;

        String status() {
            return str(history.get(0), "status");
        }

        void setStatus(Db db, String status) {
            JsonObject entry = new JsonObject();
            entry.addProperty("_id", db.newId("h"));
            entry.addProperty("status", status);
            entry.addProperty("changedAt", now());
            history.add(0, entry);
            updatedAt = str(entry, "changedAt");
        }
    }

    static final class Order {
        String id, dealId, createdAt, validatedAt;
        int quantity;
    }

    static final class Upload {
        final String contentType;
        final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A card pre-registration and, once the card form was posted, the card it holds. */
    static final class CardRegistration {
        String id, userId, preregistrationData, accessKey, token, alias, expirationDate;
    }
}

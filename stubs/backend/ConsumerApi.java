/*
 * Part of the REST backend stand-in (see BackendServer): the consumer side, i.e. what AuthService,
 * UserDealService, UserStoreService, CartService (without payment), ProfileService,
 * SponsorshipService, DeviceService and ReportService call.
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;
import backend.Db.Cart;
import backend.Db.Order;
import backend.Db.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class ConsumerApi {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private final Db db;

    ConsumerApi(Db db) {
        this.db = db;
    }

    void register(BackendServer s) {
        // AuthService
        s.route("GET", "/configuration", q -> {
            JsonObject out = new JsonObject();
            out.add("configuration", db.config);
            return out;
        });
        s.route("GET", "/cgu", q -> BackendServer.Reply.text(Db.str(db.config, "cgu_text")));
        s.route("POST", "/signin", this::signIn);
        s.route("POST", "/signin/facebook", this::signInFacebook);
        s.route("POST", "/signup", this::signUp);
        s.route("POST", "/signout", q -> {
            db.sessions.remove(q.token());
            return null;
        });
        s.route("POST", "/forgot", this::forgot);
        s.route("POST", "/api/users/me/password", this::updatePassword);
        // UserDealService
        s.route("GET", "/api/deals/lite", this::dealsLite);
        s.route("GET", "/api/deals/total", q -> {
            JsonObject out = new JsonObject();
            out.addProperty("total", findDeals(null, null, null, null).size());
            return out;
        });
        s.route("GET", "/api/deals", this::deals);
        s.route("GET", "/api/deals/{id}", q -> {
            JsonObject deal = db.deal(q.param("id"));
            deal.addProperty("views", (int) Db.num(deal, "views") + 1);
            return db.dealJson(deal, q.user);
        });
        // UserStoreService
        s.route("GET", "/api/stores", this::stores);
        s.route("GET", "/api/stores/map/optibox", this::optiBoxStores);
        s.route("POST", "/api/users/me/favourite/{storeId}", q -> {
            String id = Db.str(db.store(q.param("storeId")), "_id");
            // Posting again takes the store out of the favourites
            boolean favourite = !q.user.favourites.contains(id);
            if (favourite) q.user.favourites.add(id);
            else q.user.favourites.remove(id);
            JsonObject out = new JsonObject();
            out.addProperty("favourite", favourite);
            return out;
        });
        // CartService
        s.route("GET", "/api/users/me/cart", q -> cartGroup(q.user, Db.OPEN));
        s.route("GET", "/api/users/me/cart/previous", q -> cartGroup(q.user, List.of("VALIDATED", "CANCELED_USER", "CANCELED_MERCH", "REFUNDED")));
        s.route("PATCH", "/api/users/me/cart/{id}", this::cancelCart);
        s.route("POST", "/api/orders/cart", this::addToCart);
        s.route("PUT", "/api/orders/updateCart", this::updateCart);
        s.route("PATCH", "/api/orders/cart/{id}", this::confirmCart);
        s.route("POST", "/api/orders/validateCart", this::validateCart);
        // ProfileService
        s.route("GET", "/api/users/me", q -> db.profileJson(q.user));
        s.route("PUT", "/api/users/me", this::updateProfile);
        s.route("POST", "/api/users/me/picture", q -> {
            q.user.picture = TraderApi.keepUpload(db, q, "picture");
            return db.profileJson(q.user);
        });
        // SponsorshipService
        s.route("GET", "/api/users/me/sponsor", q -> {
            JsonObject out = new JsonObject();
            int sponsored = 0;
            for (User user : db.users.values()) if (q.user.id.equals(user.sponsoredBy)) sponsored++;
            out.addProperty("sponsored", sponsored);
            out.addProperty("sponsor_code", q.user.sponsorCode);
            return out;
        });
        s.route("POST", "/api/users/me/sponsor", q -> {
            setSponsor(q.user, q.form().get("sponsor_code"));
            return null;
        });
        // DeviceService, ReportService
        s.route("PUT", "/api/users/me/device", q -> {
            JsonObject body = q.json();
            q.user.device = body.getAsJsonObject("device");
            q.user.settings = body.getAsJsonObject("settings");
            return null;
        });
        s.route("POST", "/api/reports", q -> {
            Map<String, String> form = q.form();
            String description = form.get("description");
            if (description == null || description.trim().isEmpty()) throw new ApiError(400, "STOR002: describe the problem");
            if (form.get("cartId") != null) db.userCart(q.user, form.get("cartId"));
            JsonObject report = new JsonObject();
            report.addProperty("_id", db.newId("r"));
            report.addProperty("userId", q.user.id);
            report.addProperty("description", description);
            report.addProperty("cartId", form.get("cartId"));
            report.addProperty("createdAt", Db.now());
            db.reports.add(report);
            return report;
        });
    }

    /* Sign-up, sign-in */

    private JsonObject signedIn(User user) {
        JsonObject out = new JsonObject();
        out.addProperty("token", db.openSession(user));
        out.add("profile", db.profileJson(user));
        JsonObject cart = new JsonObject();
        cart.addProperty("cart_count", db.cartCount(user));
        out.add("cart", cart);
        user.firstTime = false; // only the first answer says it is the first time
        return out;
    }

    private Object signIn(Req q) {
        Map<String, String> form = q.form();
        String email = form.get("email"), password = form.get("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiError(400, "AUTH001: email and password are needed");
        }
        User user = db.userByEmail(email.trim());
        if (user == null || user.password == null || !user.password.equals(password)) {
            throw new ApiError(400, "AUTH002: wrong email or password");
        }
        return signedIn(user);
    }

    private Object signInFacebook(Req q) {
        Map<String, String> form = q.form();
        String id = form.get("facebook_id"), token = form.get("facebook_token");
        if (id == null || id.isEmpty() || token == null || token.isEmpty()) {
            throw new ApiError(400, "AUTH007: Facebook id and token are needed");
        }
        User user = null;
        for (User u : db.users.values()) if (id.equals(u.facebookId)) user = u;
        if (user == null) {
            // Facebook gives no address here: a placeholder one the app recognises
            user = newUser(id + "@facebook.app.example");
            user.facebookId = id;
        }
        return signedIn(user);
    }

    private Object signUp(Req q) {
        Map<String, String> form = q.form();
        String email = form.get("email"), password = form.get("password"), sponsor = form.get("sponsor_code");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiError(400, "AUTH001: email and password are needed");
        }
        email = email.trim().toLowerCase();
        if (!EMAIL.matcher(email).matches()) throw new ApiError(400, "AUTH004: invalid email address");
        if (password.length() < 4) throw new ApiError(400, "AUTH005: the password needs 4 characters or more");
        if (db.userByEmail(email) != null) throw new ApiError(409, "AUTH003: this email is already registered");
        User sponsorUser = sponsor == null || sponsor.isEmpty() ? null : sponsorByCode(sponsor);
        User user = newUser(email);
        user.password = password;
        if (sponsorUser != null) user.sponsoredBy = sponsorUser.id;
        return signedIn(user);
    }

    private User newUser(String email) {
        User user = new User();
        user.id = db.newId("u");
        user.email = email;
        user.createdAt = Db.now();
        user.firstTime = true;
        user.sponsorCode = Db.randomToken(3).substring(0, 5).toUpperCase(); // the app takes 5-character codes
        db.users.put(user.id, user);
        return user;
    }

    private User sponsorByCode(String code) {
        for (User user : db.users.values()) {
            if (code.trim().equalsIgnoreCase(user.sponsorCode)) return user;
        }
        throw new ApiError(400, "AUTH006: unknown sponsor code");
    }

    private void setSponsor(User user, String code) {
        if (code == null || code.trim().isEmpty()) throw new ApiError(400, "AUTH006: unknown sponsor code");
        User sponsor = sponsorByCode(code);
        if (sponsor == user || user.sponsoredBy != null) throw new ApiError(400, "AUTH011: this sponsor code cannot be used");
        user.sponsoredBy = sponsor.id;
    }

    private Object forgot(Req q) {
        String email = q.form().get("email");
        User user = email == null ? null : db.userByEmail(email.trim());
        if (user == null || user.password == null) throw new ApiError(404, "AUTH012: no account for this email");
        System.out.println("backend: a password reset mail would go to " + user.email);
        return null;
    }

    private Object updatePassword(Req q) {
        JsonObject body = q.json();
        String current = Db.str(body, "currentPassword"), next = Db.str(body, "newPassword");
        if (q.user.password != null && !q.user.password.equals(current)) {
            throw new ApiError(400, "AUTH009: the current password is wrong");
        }
        if (next == null || next.length() < 4) throw new ApiError(400, "AUTH005: the password needs 4 characters or more");
        if (!next.equals(Db.str(body, "verifyPassword"))) throw new ApiError(400, "AUTH010: the passwords differ");
        q.user.password = next;
        return null;
    }

    private Object updateProfile(Req q) {
        JsonObject body = q.json();
        if (body.has("firstName")) q.user.firstName = Db.str(body, "firstName");
        if (body.has("lastName")) q.user.lastName = Db.str(body, "lastName");
        if (body.get("phone") instanceof JsonObject) q.user.phone = body.getAsJsonObject("phone");
        return db.profileJson(q.user);
    }

    /* Deals and stores near a point */

    /** Current deals with stock left, within maxKm of the point when both are given, nearest first. */
    private List<JsonObject> findDeals(double[] point, Double maxKm, String category, String type) {
        List<JsonObject> list = new ArrayList<>();
        Instant now = Instant.now();
        for (JsonObject deal : db.deals.values()) {
            JsonObject store = db.stores.get(Db.str(deal, "storeId"));
            if (store == null || !Db.isCurrent(deal, now) || Db.num(deal, "remaining") <= 0) continue;
            if (category != null && !category.equalsIgnoreCase(Db.str(store, "category"))) continue;
            if (type != null && !type.equalsIgnoreCase(Db.str(deal, "type"))) continue;
            if (point != null && maxKm != null && Db.distanceKm(point, store) > maxKm) continue;
            list.add(deal);
        }
        if (point != null) list.sort(Comparator.comparingDouble(d -> Db.distanceKm(point, db.stores.get(Db.str(d, "storeId")))));
        return list;
    }

    private static Double maxKm(Req q) {
        String max = q.query("max");
        try {
            return max == null || max.isEmpty() ? null : Double.valueOf(max);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "STOR002: max must be a number of km");
        }
    }

    /** page counts from 0; limit 0 or missing means everything. */
    private static <T> List<T> page(Req q, List<T> list) {
        int page = parse(q.query("page")), limit = parse(q.query("limit"));
        if (limit <= 0) return list;
        int from = Math.min(list.size(), Math.max(page, 0) * limit);
        return list.subList(from, Math.min(list.size(), from + limit));
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object deals(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject deal : page(q, findDeals(Db.point(q.query("location")), maxKm(q), q.query("category"), q.query("type")))) {
            out.add(db.dealJson(deal, q.user));
        }
        return out;
    }

    private Object dealsLite(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject deal : findDeals(Db.point(q.query("location")), maxKm(q), null, null)) {
            JsonObject lite = new JsonObject();
            lite.add("_id", deal.get("_id"));
            JsonObject store = new JsonObject();
            store.add("_id", deal.get("storeId"));
            store.addProperty("favourite", q.user.favourites.contains(Db.str(deal, "storeId")));
            lite.add("store", store);
            out.add(lite);
        }
        return out;
    }

    private List<JsonObject> findStores(Req q, boolean optiBoxOnly) {
        double[] point = Db.point(q.query("location"));
        Double max = maxKm(q);
        String category = q.query("category");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject store : db.stores.values()) {
            if (!Db.flag(store, "activated")) continue;
            if (optiBoxOnly && !Db.flag(store, "optiboxHere")) continue;
            if (category != null && !category.equalsIgnoreCase(Db.str(store, "category"))) continue;
            if (point != null && max != null && Db.distanceKm(point, store) > max) continue;
            list.add(store);
        }
        if (point != null) list.sort(Comparator.comparingDouble(st -> Db.distanceKm(point, st)));
        return list;
    }

    private Object stores(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject store : page(q, findStores(q, false))) out.add(db.storeJson(store, q.user));
        return out;
    }

    private Object optiBoxStores(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject store : findStores(q, true)) out.add(db.storeJson(store, q.user));
        return out;
    }

    /* Carts */

    private JsonObject cartGroup(User user, List<String> statuses) {
        JsonArray sections = new JsonArray();
        for (Cart cart : db.carts.values()) {
            if (cart.userId.equals(user.id) && statuses.contains(cart.status())) sections.add(db.sectionJson(cart));
        }
        JsonObject out = new JsonObject();
        out.addProperty("count_stores", sections.size());
        out.addProperty("cart_count", db.cartCount(user));
        out.add("sections", sections);
        return out;
    }

    /** One PENDING cart per store and user; the same deal again adds to its order. */
    private Object addToCart(Req q) {
        Map<String, String> form = q.form();
        JsonObject deal = db.deal(form.get("deal"));
        int quantity = form.get("quantity") == null ? 1 : parse(form.get("quantity"));
        if (quantity <= 0) throw new ApiError(400, "ORDE002: the quantity must be 1 or more");
        if (!Db.isCurrent(deal, Instant.now())) throw new ApiError(409, "DEAL002: this deal is not available now");
        String storeId = Db.str(deal, "storeId");
        Cart cart = null;
        for (Cart c : db.carts.values()) {
            if (c.userId.equals(q.user.id) && c.storeId.equals(storeId) && c.status().equals("PENDING")) cart = c;
        }
        Order order = null;
        if (cart != null) {
            for (Order o : cart.orders) if (o.dealId.equals(Db.str(deal, "_id"))) order = o;
        }
        int wanted = quantity + (order == null ? 0 : order.quantity);
        if (Db.num(deal, "remaining") < wanted) {
            throw new ApiError(409, "DEAL003: only " + (int) Db.num(deal, "remaining") + " left");
        }
        if (cart == null) {
            cart = new Cart();
            cart.id = db.newId("c");
            cart.cartKey = Db.randomToken(3).toUpperCase();
            cart.userId = q.user.id;
            cart.storeId = storeId;
            cart.setStatus(db, "PENDING");
            db.carts.put(cart.id, cart);
        }
        if (order == null) {
            order = new Order();
            order.id = db.newId("o");
            order.dealId = Db.str(deal, "_id");
            order.createdAt = Db.now();
            cart.orders.add(order);
        }
        order.quantity = wanted;
        JsonObject out = db.orderJson(order, q.user);
        out.addProperty("cart_count", db.cartCount(q.user));
        return out;
    }

    /** New quantities for orders of PENDING carts; 0 removes the order, an empty cart goes away. */
    private Object updateCart(Req q) {
        JsonArray orders = q.json().getAsJsonArray("orders");
        if (orders == null) throw new ApiError(400, "ORDE001: no orders given");
        for (JsonElement e : orders) {
            String id = Db.str(e.getAsJsonObject(), "id");
            int quantity = (int) Db.num(e.getAsJsonObject(), "quantity");
            Cart cart = null;
            Order order = null;
            for (Cart c : db.carts.values()) {
                if (!c.userId.equals(q.user.id)) continue;
                for (Order o : c.orders) if (o.id.equals(id)) { cart = c; order = o; }
            }
            if (order == null) throw new ApiError(404, "ORDE001: no order " + id);
            if (!cart.status().equals("PENDING")) throw new ApiError(409, "CART001: this cart cannot be changed any more");
            if (quantity < 0) throw new ApiError(400, "ORDE002: invalid quantity");
            if (quantity > Db.num(db.deals.get(order.dealId), "remaining")) {
                throw new ApiError(409, "DEAL003: only " + (int) Db.num(db.deals.get(order.dealId), "remaining") + " left");
            }
            order.quantity = quantity;
            if (quantity == 0) cart.orders.remove(order);
            if (cart.orders.isEmpty()) db.carts.remove(cart.id);
        }
        JsonObject out = new JsonObject();
        out.addProperty("cart_count", db.cartCount(q.user));
        return out;
    }

    /** Confirming means paying at the store: the stock is taken now. */
    private Object confirmCart(Req q) {
        Cart cart = db.userCart(q.user, q.param("id"));
        if (!cart.status().equals("PENDING")) throw new ApiError(409, "CART001: this cart is already " + cart.status());
        if ("ONLINE".equals(Db.str(db.store(cart.storeId), "paiement_method"))) {
            throw new ApiError(409, "CART002: this store only takes online payment");
        }
        db.takeStock(cart);
        cart.setStatus(db, "CONFIRMED");
        return db.sectionJson(cart);
    }

    private Object cancelCart(Req q) {
        Cart cart = db.userCart(q.user, q.param("id"));
        String status = cart.status();
        if (!status.equals("PENDING") && !status.equals("CONFIRMED")) {
            throw new ApiError(409, "CART001: a " + status + " cart cannot be cancelled");
        }
        if (status.equals("CONFIRMED")) db.giveStockBack(cart);
        cart.setStatus(db, "CANCELED_USER");
        return null;
    }

    /**
     * Pickup: the store's four-digit code, typed at the counter, validates the listed orders (all of
     * them when none are listed). Orders whose pickup time is over come back in "data".
     */
    private Object validateCart(Req q) {
        JsonObject body = q.json();
        Cart cart = db.userCart(q.user, Db.str(body, "cart"));
        if (!Db.TO_PICK_UP.contains(cart.status())) throw new ApiError(409, "ORDE004: a " + cart.status() + " cart cannot be picked up");
        if ((int) Db.num(body, "fourcode") != (int) Db.num(db.store(cart.storeId), "fourcode")) {
            throw new ApiError(400, "ORDE003: wrong validation code");
        }
        List<String> ids = new ArrayList<>();
        if (body.get("orders") instanceof JsonArray) for (JsonElement e : body.getAsJsonArray("orders")) ids.add(e.getAsString());
        JsonArray unavailable = new JsonArray();
        Instant now = Instant.now();
        boolean any = false;
        for (Order order : cart.orders) {
            if (!ids.isEmpty() && !ids.contains(order.id)) continue;
            JsonObject deal = db.deals.get(order.dealId);
            Instant end = Db.instant(Db.str(deal, "pickUpExpire"));
            if (end != null && end.isBefore(now)) {
                JsonObject late = new JsonObject();
                late.addProperty("id", order.id);
                late.addProperty("expireAt", Db.str(deal, "pickUpExpire"));
                unavailable.add(late);
            } else {
                order.validatedAt = Db.now();
                any = true;
            }
        }
        if (any) {
            cart.validatedAt = Db.now();
            cart.setStatus(db, "VALIDATED");
        }
        JsonObject out = new JsonObject();
        out.addProperty("cart_count", db.cartCount(q.user));
        out.add("data", unavailable);
        return out;
    }
}

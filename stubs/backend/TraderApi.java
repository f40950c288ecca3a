/*
 * Part of the REST backend stand-in (see BackendServer): the trader side, i.e. what
 * TraderDealService, ProductService, SaleService, TraderStoreService, EanService and
 * ReservationService call, the trader registration, the uploads (kept in memory and served back
 * from /uploads/{id}), placeholder pictures for the seed (/pictures/{name}) and a Google-Time-Zone-
 * style lookup (/maps/api/timezone/json).
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Db.Cart;
import backend.Db.Order;
import backend.Db.Upload;
import backend.Db.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

final class TraderApi {

    private static final List<String> HISTORY = List.of("VALIDATED", "CANCELED_USER", "CANCELED_MERCH", "REFUNDED");
    private static final String[] DEAL_FIELDS = {"name", "description", "picture", "price", "discount", "startAt", "expireAt",
            "pickUpStart", "pickUpExpire", "ean", "key", "refEan", "type", "recurrence"};
    private static final String[] STORE_FIELDS = {"name", "description", "type", "category", "picture", "logo", "contact",
            "location", "address", "schedules", "delivery", "paiement_method", "optiboxHere", "timeZone"};
    /** Reference points of the zones the app's stores are likely in; others get Etc/GMT±N. */
    private static final Object[][] ZONES = {
            {"Europe/Paris", 48.86, 2.35}, {"Europe/Paris", 45.76, 4.84}, {"Europe/Paris", 43.60, 1.44},
            {"Europe/Paris", 43.30, 5.37}, {"Europe/London", 51.51, -0.13}, {"Europe/Brussels", 50.85, 4.35},
            {"Europe/Madrid", 40.42, -3.70}, {"Europe/Lisbon", 38.72, -9.14}, {"Europe/Berlin", 52.52, 13.40},
            {"Europe/Rome", 41.90, 12.50}, {"Europe/Zurich", 47.37, 8.54}, {"Indian/Reunion", -21.12, 55.54},
            {"America/Martinique", 14.61, -61.06}, {"America/Guadeloupe", 16.24, -61.53}, {"America/Cayenne", 4.92, -52.31},
            {"America/New_York", 40.71, -74.01}, {"America/Montreal", 45.50, -73.57}};

    private final Db db;

    TraderApi(Db db) {
        this.db = db;
    }

    void register(BackendServer s) {
        s.route("POST", "/register/mobile", this::registerTrader);
        // TraderDealService (the current list also serves UserDealService.getDealsForStore)
        s.route("GET", "/api/stores/{idStore}/deals", q -> {
            Instant now = Instant.now();
            if ("planned".equals(q.query("filter"))) {
                db.ownStore(q.user, q.param("idStore"));
                return dealList(q, d -> Db.instant(Db.str(d, "startAt")).isAfter(now));
            }
            db.store(q.param("idStore"));
            return dealList(q, d -> Db.isCurrent(d, now));
        });
        s.route("GET", "/api/stores/{idStore}/deals/previous", q -> {
            db.ownStore(q.user, q.param("idStore"));
            Instant now = Instant.now();
            return dealList(q, d -> !Db.instant(Db.str(d, "expireAt")).isAfter(now));
        });
        s.route("GET", "/api/recurring", q -> {
            String storeId = trader(q).storeId;
            JsonArray out = new JsonArray();
            for (JsonObject rec : db.recurrences.values()) {
                if (!storeId.equals(Db.str(rec, "storeId"))) continue;
                JsonObject item = rec.deepCopy();
                item.add("store", rec.get("storeId"));
                item.add("deal", db.dealJson(db.deals.get(Db.str(rec, "dealId")), q.user));
                out.add(item);
            }
            return out;
        });
        s.route("DELETE", "/api/recurring/{id}", q -> {
            JsonObject rec = db.recurrences.get(q.param("id"));
            if (rec == null || !Db.str(rec, "storeId").equals(trader(q).storeId)) throw new ApiError(404, "DEAL001: no recurrence " + q.param("id"));
            db.recurrences.remove(q.param("id"));
            return null;
        });
        s.route("POST", "/api/v2/deals", this::createDeal);
        s.route("PUT", "/api/deals/{id}", q -> {
            JsonObject deal = ownDeal(q);
            JsonObject changed = deal.deepCopy();
            fillDeal(changed, q.json());
            db.deals.put(q.param("id"), changed);
            return db.dealJson(changed, q.user);
        });
        s.route("DELETE", "/api/deals/{id}", q -> {
            ownDeal(q).addProperty("deleted", true); // carts holding it keep their history
            return null;
        });
        s.route("POST", "/api/deals/{id}/cancel", q -> {
            JsonObject deal = ownDeal(q);
            if (Db.instant(Db.str(deal, "expireAt")).isBefore(Instant.now())) throw new ApiError(409, "DEAL002: this deal has already ended");
            deal.addProperty("expireAt", Db.now()); // stopped now: it moves to the previous deals, "dates" keeps the plan
            return null;
        });
        s.route("POST", "/api/uploads", q -> {
            JsonObject out = new JsonObject();
            out.addProperty("url", keepUpload(db, q, "picture"));
            return out;
        });
        s.route("GET", "/uploads/{id}", q -> {
            Upload upload = db.uploads.get(q.param("id"));
            if (upload == null) throw new ApiError(404, "no upload " + q.param("id"));
            return new Reply(200, upload.contentType, upload.bytes);
        });
        s.route("GET", "/pictures/{name}", TraderApi::placeholderPicture);
        // ProductService (templates)
        s.route("GET", "/api/stores/{idStore}/templates", q -> {
            db.ownStore(q.user, q.param("idStore"));
            JsonArray out = new JsonArray();
            for (JsonObject product : db.products.values()) if (q.param("idStore").equals(Db.str(product, "storeId"))) out.add(product);
            return out;
        });
        s.route("POST", "/api/stores/{idStore}/templates", q -> {
            db.ownStore(q.user, q.param("idStore"));
            JsonObject product = new JsonObject();
            product.addProperty("_id", db.newId("p"));
            product.add("id", product.get("_id"));
            product.addProperty("storeId", q.param("idStore"));
            fillProduct(product, q.json());
            db.products.put(Db.str(product, "_id"), product);
            return product;
        });
        s.route("PUT", "/api/stores/{idStore}/templates/{idProduct}", q -> {
            JsonObject product = ownProduct(q).deepCopy();
            fillProduct(product, q.json());
            db.products.put(q.param("idProduct"), product);
            return product;
        });
        s.route("DELETE", "/api/stores/{idStore}/templates/{idProduct}", q -> {
            db.products.remove(Db.str(ownProduct(q), "_id"));
            return null;
        });
        // SaleService
        s.route("GET", "/api/stores/{idStore}/orders", this::sales);
        // TraderStoreService
        s.route("GET", "/api/stores/{idStore}", q -> db.storeJson(db.store(q.param("idStore")), q.user));
        s.route("PUT", "/api/stores/{idStore}", this::updateStore);
        s.route("GET", "/api/statistics/stats/{id}", this::statistics);
        s.route("PUT", "/api/employees/me", this::updateEmployee);
        s.route("GET", "/maps/api/timezone/json", TraderApi::timeZone);
        // EanService
        s.route("GET", "/api/stores/{id}/eans", q -> {
            db.ownStore(q.user, q.param("id"));
            JsonObject group = db.eanGroups.get(q.param("id"));
            if (group != null) return group;
            group = new JsonObject();
            group.addProperty("auto_match", false);
            group.addProperty("mandatory", false);
            group.add("eans", new JsonArray());
            return group;
        });
        s.route("GET", "/api/stores/{id}/refean", q -> {
            db.ownStore(q.user, q.param("id"));
            JsonObject group = db.eanGroups.get(q.param("id"));
            for (JsonObject ref : db.refEans) {
                if (group != null && Db.str(ref, "key").equals(q.query("key")) && Db.str(group, "ref_ean").equals(q.query("key"))
                        && Db.str(ref, "ean").equals(q.query("ean"))) {
                    return ref;
                }
            }
            throw new ApiError(404, "DEAL005: no reference for EAN " + q.query("ean"));
        });
        // ReservationService
        s.route("GET", "/api/carts", q -> reservations(trader(q), Db.TO_PICK_UP));
        s.route("GET", "/api/carts/history", q -> reservations(trader(q), HISTORY));
        s.route("GET", "/api/carts/{id}", q -> db.reservationJson(storeCart(q)));
        s.route("PUT", "/api/carts/{id}", q -> {
            Cart cart = storeCart(q);
            if (!Db.TO_PICK_UP.contains(cart.status())) throw new ApiError(409, "ORDE004: a " + cart.status() + " cart cannot be picked up");
            for (Order order : cart.orders) order.validatedAt = Db.now();
            cart.validatedAt = Db.now();
            cart.setStatus(db, "VALIDATED");
            return null;
        });
        s.route("PATCH", "/api/carts/{id}", q -> {
            Cart cart = storeCart(q);
            String reason = Db.str(q.json(), "reason");
            if (!List.of("CLOSED", "UNAVAILABLE", "OTHER").contains(reason)) throw new ApiError(400, "CART003: reason must be CLOSED, UNAVAILABLE or OTHER");
            if (!Db.TO_PICK_UP.contains(cart.status())) throw new ApiError(409, "CART001: a " + cart.status() + " cart cannot be cancelled");
            boolean paid = cart.status().equals("PAID");
            db.giveStockBack(cart);
            cart.reason = reason;
            cart.setStatus(db, "CANCELED_MERCH");
            if (paid) cart.setStatus(db, "REFUNDED");
            return null;
        });
    }

    private static User trader(Req q) {
        if (q.user.storeId == null) throw new ApiError(403, "STOR001: this account has no store");
        return q.user;
    }

    /* Deals */

    private JsonArray dealList(Req q, Predicate<JsonObject> filter) {
        List<JsonObject> list = db.storeDeals(q.param("idStore"));
        list.removeIf(filter.negate());
        list.sort(Comparator.comparing((JsonObject d) -> Db.instant(Db.str(d, "startAt"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject deal : list) out.add(db.dealJson(deal, q.user));
        return out;
    }

    private JsonObject ownDeal(Req q) {
        JsonObject deal = db.deal(q.param("id"));
        if (!Db.str(deal, "storeId").equals(trader(q).storeId)) throw new ApiError(403, "STOR001: this deal belongs to another store");
        return deal;
    }

    /** Copies the DealModel fields given, then checks the whole deal. */
    private void fillDeal(JsonObject deal, JsonObject body) {
        for (String key : DEAL_FIELDS) {
            if (body.has(key) && !body.get(key).isJsonNull()) deal.add(key, body.get(key));
        }
        JsonArray dates = body.get("dates") instanceof JsonArray ? body.getAsJsonArray("dates") : null;
        if (!body.has("startAt") && dates != null && dates.size() > 0) {
            deal.add("startAt", dates.get(0).getAsJsonObject().get("startAt"));
            deal.add("expireAt", dates.get(0).getAsJsonObject().get("expireAt"));
        }
        if (body.has("quantity") && !body.get("quantity").isJsonNull()) {
            double sold = Db.num(deal, "quantity") - Db.num(deal, "remaining");
            deal.add("quantity", body.get("quantity"));
            deal.addProperty("remaining", Math.max(0, Db.num(deal, "quantity") - sold));
        }
        for (String key : new String[]{"startAt", "expireAt", "pickUpStart", "pickUpExpire"}) {
            Instant time = Db.instant(Db.str(deal, key));
            if (time != null) deal.addProperty(key, Db.iso(time));
        }
        Db.setOwnDates(deal);
        Instant start = Db.instant(Db.str(deal, "startAt")), end = Db.instant(Db.str(deal, "expireAt"));
        Instant pickStart = Db.instant(Db.str(deal, "pickUpStart")), pickEnd = Db.instant(Db.str(deal, "pickUpExpire"));
        String name = Db.str(deal, "name");
        if (name == null || name.trim().isEmpty() || Db.num(deal, "price") <= 0 || Db.num(deal, "discount") < 0
                || Db.num(deal, "discount") >= 1 || Db.num(deal, "quantity") <= 0 || start == null || end == null
                || !end.isAfter(start) || (pickStart != null && pickEnd != null && !pickEnd.isAfter(pickStart))) {
            throw new ApiError(400, "DEAL004: name, price, discount (0 to 1), quantity and dates are needed");
        }
    }

    private Object createDeal(Req q) {
        User user = trader(q);
        JsonObject deal = new JsonObject();
        deal.addProperty("_id", db.newId("d"));
        deal.addProperty("storeId", user.storeId);
        deal.addProperty("type", "STANDARD");
        deal.addProperty("views", 0);
        deal.addProperty("remaining", 0);
        fillDeal(deal, q.json());
        db.deals.put(Db.str(deal, "_id"), deal);
        String recurrence = Db.str(deal, "recurrence");
        if ("Daily".equalsIgnoreCase(recurrence) || "Weekly".equalsIgnoreCase(recurrence)) {
            JsonObject rec = new JsonObject();
            rec.addProperty("_id", db.newId("rec"));
            rec.addProperty("type", "Daily".equalsIgnoreCase(recurrence) ? "Daily" : "Weekly");
            rec.addProperty("storeId", user.storeId);
            rec.add("dealId", deal.get("_id"));
            db.recurrences.put(Db.str(rec, "_id"), rec);
        }
        return db.dealJson(deal, q.user);
    }

    /* Products */

    private JsonObject ownProduct(Req q) {
        db.ownStore(q.user, q.param("idStore"));
        JsonObject product = db.products.get(q.param("idProduct"));
        if (product == null || !q.param("idStore").equals(Db.str(product, "storeId"))) {
            throw new ApiError(404, "DEAL001: no product " + q.param("idProduct"));
        }
        return product;
    }

    private static void fillProduct(JsonObject product, JsonObject body) {
        for (String key : new String[]{"name", "description", "picture", "price", "discount"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) product.add(key, body.get(key));
        }
        String name = Db.str(product, "name");
        if (name == null || name.trim().isEmpty() || Db.num(product, "price") <= 0
                || Db.num(product, "discount") < 0 || Db.num(product, "discount") >= 1) {
            throw new ApiError(400, "DEAL004: a product needs a name, a price and a discount from 0 to 1");
        }
    }

    /* Uploads */

    /** Keeps the named multipart part and gives its URL on this server. */
    static String keepUpload(Db db, Req q, String part) {
        Upload upload = q.multipart().get(part);
        if (upload == null || upload.bytes.length == 0) throw new ApiError(400, "STOR002: no " + part + " part in the upload");
        byte[] b = upload.bytes;
        String type = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "image/png"
                : b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : upload.contentType;
        String id = db.newId("up");
        db.uploads.put(id, new Upload(type, b));
        return q.baseUrl() + "/uploads/" + id;
    }

    /** A one-colour PNG, the colour taken from the name, for the seed's pictures. */
    private static Object placeholderPicture(Req q) throws java.io.IOException {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((q.param("name").hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 160; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /* Store, employee, statistics, sales */

    private Object updateStore(Req q) {
        JsonObject store = db.ownStore(q.user, q.param("idStore"));
        JsonObject body = q.json();
        if (body.has("time_zone")) body.add("timeZone", body.get("time_zone"));
        if (!body.has("location") && body.get("loc") instanceof JsonArray && body.getAsJsonArray("loc").size() == 2) {
            JsonObject location = new JsonObject();
            location.add("lng", body.getAsJsonArray("loc").get(0));
            location.add("lat", body.getAsJsonArray("loc").get(1));
            body.add("location", location);
        }
        String method = Db.str(body, "paiement_method");
        if (method != null && !List.of("ONSITE", "ONLINE", "BOTH").contains(method)) {
            throw new ApiError(400, "STOR002: paiement_method must be ONSITE, ONLINE or BOTH");
        }
        for (String key : STORE_FIELDS) {
            if (body.has(key) && !body.get(key).isJsonNull()) store.add(key, body.get(key));
        }
        return db.storeJson(store, q.user);
    }

    /** The owner form: the signed-in employee, who is also the store's owner. */
    private Object updateEmployee(Req q) {
        User user = trader(q);
        JsonObject body = q.json();
        String email = Db.str(body, "email");
        if (email != null) {
            User other = db.userByEmail(email);
            if (other != null && other != user) throw new ApiError(409, "AUTH003: this email is already registered");
            user.email = email;
        }
        if (body.has("firstName")) user.firstName = Db.str(body, "firstName");
        if (body.has("lastName")) user.lastName = Db.str(body, "lastName");
        if (body.has("role")) user.role = Db.str(body, "role");
        if (body.has("picture")) user.picture = Db.str(body, "picture");
        JsonObject store = db.store(user.storeId);
        JsonObject owner = store.get("owner") instanceof JsonObject ? store.getAsJsonObject("owner") : new JsonObject();
        owner.addProperty("firstName", user.firstName);
        owner.addProperty("lastName", user.lastName);
        owner.addProperty("email", user.email);
        if (body.has("phone")) owner.add("phone", body.get("phone"));
        store.add("owner", owner);
        JsonObject out = owner.deepCopy();
        out.addProperty("role", user.role);
        out.add("activated", store.get("activated"));
        out.add("validated", store.get("validated"));
        out.addProperty("picture", user.picture);
        return out;
    }

    private Object statistics(Req q) {
        String storeId = Db.str(db.ownStore(q.user, q.param("id")), "_id");
        Instant now = Instant.now();
        int current = 0, planned = 0, previous = 0, templates = 0, recurrences = 0, carts = 0, history = 0, orders = 0;
        for (JsonObject deal : db.storeDeals(storeId)) {
            if (Db.isCurrent(deal, now)) current++;
            else if (Db.instant(Db.str(deal, "startAt")).isAfter(now)) planned++;
            else previous++;
        }
        for (JsonObject product : db.products.values()) if (storeId.equals(Db.str(product, "storeId"))) templates++;
        for (JsonObject rec : db.recurrences.values()) if (storeId.equals(Db.str(rec, "storeId"))) recurrences++;
        for (Cart cart : db.carts.values()) {
            if (!cart.storeId.equals(storeId)) continue;
            if (Db.TO_PICK_UP.contains(cart.status())) carts++;
            if (HISTORY.contains(cart.status())) history++;
            for (Order order : cart.orders) if (order.validatedAt != null) orders++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("templates", templates);
        out.addProperty("carts", carts);
        out.addProperty("currentDeal", current);
        out.addProperty("historycarts", history);
        out.addProperty("orders", orders);
        out.addProperty("recurrences", recurrences);
        out.addProperty("previousDeal", previous);
        out.addProperty("plannedDeal", planned);
        return out;
    }

    private Object sales(Req q) {
        String storeId = Db.str(db.ownStore(q.user, q.param("idStore")), "_id");
        List<JsonObject> sales = new ArrayList<>();
        for (Cart cart : db.carts.values()) {
            if (!cart.storeId.equals(storeId)) continue;
            for (Order order : cart.orders) {
                if (order.validatedAt == null) continue;
                JsonObject sale = new JsonObject();
                sale.addProperty("_id", order.id);
                sale.addProperty("createdAt", order.createdAt);
                sale.addProperty("validatedAt", order.validatedAt);
                sale.addProperty("quantity", order.quantity);
                sale.add("deal", db.dealJson(db.deals.get(order.dealId), q.user));
                sales.add(sale);
            }
        }
        sales.sort(Comparator.comparing((JsonObject o) -> Db.str(o, "validatedAt")).reversed());
        JsonArray out = new JsonArray();
        sales.forEach(out::add);
        return out;
    }

    private JsonArray reservations(User trader, List<String> statuses) {
        List<Cart> list = new ArrayList<>();
        for (Cart cart : db.carts.values()) {
            if (cart.storeId.equals(trader.storeId) && statuses.contains(cart.status())) list.add(cart);
        }
        list.sort(Comparator.comparing((Cart c) -> c.updatedAt).reversed());
        JsonArray out = new JsonArray();
        for (Cart cart : list) out.add(db.reservationJson(cart));
        return out;
    }

    private Cart storeCart(Req q) {
        Cart cart = db.cart(q.param("id"));
        if (!cart.storeId.equals(trader(q).storeId)) throw new ApiError(404, "CART000: no cart " + q.param("id") + " at your store");
        return cart;
    }

    /* Registration, time zone */

    /** A store waiting for review (neither activated nor validated) for a new or known account. */
    private Object registerTrader(Req q) {
        JsonObject body = q.json();
        String email = Db.str(body, "email"), storeName = Db.str(body, "storeName");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "AUTH004: invalid email address");
        if (storeName == null || storeName.trim().isEmpty()) throw new ApiError(400, "STOR002: the store needs a name");
        User user = db.userByEmail(email);
        if (user != null && user.storeId != null) throw new ApiError(409, "STOR002: this account already has a store");
        if (user == null) {
            user = new User();
            user.id = db.newId("u");
            user.email = email.toLowerCase();
            user.createdAt = Db.now();
            user.firstTime = true;
            user.sponsorCode = Db.randomToken(3).substring(0, 5).toUpperCase(); // the app takes 5-character codes
            db.users.put(user.id, user);
        }
        if (Db.str(body, "firstName") != null) user.firstName = Db.str(body, "firstName");
        if (Db.str(body, "lastName") != null) user.lastName = Db.str(body, "lastName");
        JsonObject store = new JsonObject();
        store.addProperty("_id", db.newId("s"));
        store.addProperty("name", storeName.trim());
        store.add("address", body.get("address"));
        JsonObject contact = new JsonObject();
        contact.addProperty("email", user.email);
        contact.add("phone", body.get("phoneNumber"));
        store.add("contact", contact);
        JsonObject owner = contact.deepCopy();
        owner.addProperty("firstName", user.firstName);
        owner.addProperty("lastName", user.lastName);
        store.add("owner", owner);
        store.addProperty("category", "INDEP");
        store.addProperty("paiement_method", "ONSITE");
        store.addProperty("fourcode", 1000 + (int) (Math.random() * 9000));
        store.addProperty("activated", false);
        store.addProperty("validated", false);
        store.add("reasonSignup", body.get("reasonSignup"));
        db.stores.put(Db.str(store, "_id"), store);
        user.storeId = Db.str(store, "_id");
        user.employeeId = db.newId("e");
        user.role = "owner";
        user.access = "limited";
        JsonObject employee = owner.deepCopy();
        employee.addProperty("role", "owner");
        employee.addProperty("activated", false);
        employee.addProperty("validated", false);
        JsonObject consumer = new JsonObject();
        consumer.addProperty("id", user.id);
        consumer.addProperty("email", user.email);
        consumer.addProperty("lastName", user.lastName);
        JsonObject out = new JsonObject();
        out.add("store", db.storeJson(store, user));
        out.add("employee", employee);
        out.add("consumer", consumer);
        return out;
    }

    /** Google Time Zone API shape: the nearest known zone within 800 km, else one from the longitude. */
    private static Object timeZone(Req q) {
        JsonObject out = new JsonObject();
        double[] point;
        long timestamp;
        try {
            point = Db.point(q.query("location"));
            // Unlike Google's Time Zone service, which requires a timestamp and an API key, this
            // stub never checks a key and falls back to the current time when no timestamp is
            // given. A timestamp that is not a whole number, or a location that cannot be parsed,
            // ends up as INVALID_REQUEST.
            timestamp = q.query("timestamp") == null ? Instant.now().getEpochSecond() : Long.parseLong(q.query("timestamp"));
        } catch (RuntimeException e) {
            point = null;
            timestamp = 0;
        }
        if (point == null) {
            out.addProperty("status", "INVALID_REQUEST");
            out.addProperty("errorMessage", "location=lat,lng and timestamp are needed");
            return out;
        }
        // Unlike Google, which works from real zone boundaries, the stub takes the nearest of the
        // fixed ZONES points that lies closer than 800 km. For example, 48.0,2.0 is near Paris, so
        // it gets Europe/Paris. A point near a border can therefore get the neighbouring country's
        // zone.
        String zone = null;
        double best = 800;
        for (Object[] z : ZONES) {
            double km = Db.distanceKm(point[0], point[1], (Double) z[1], (Double) z[2]);
            if (km < best) {
                best = km;
                zone = (String) z[0];
            }
        }
        // If no reference point is within 800 km, the zone is guessed from longitude alone, one
        // hour per 15 degrees. For example, longitude 100 gives 100/15 ≈ 6.67, which rounds to 7,
        // so the zone is Etc/GMT-7, which means UTC+7. Google would instead return the real zone
        // there. The stub only ever answers OK or INVALID_REQUEST.
        if (zone == null) {
            long hours = Math.round(point[1] / 15);
            zone = hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours); // Etc signs are inverted
        }
        Instant at = Instant.ofEpochSecond(timestamp);
        var rules = ZoneId.of(zone).getRules();
        boolean dst = rules.isDaylightSavings(at);
        out.addProperty("dstOffset", rules.getDaylightSavings(at).getSeconds());
        out.addProperty("rawOffset", rules.getStandardOffset(at).getTotalSeconds());
        out.addProperty("status", "OK");
        out.addProperty("timeZoneId", zone);
        // The name always comes from Java's English display name. Google's language parameter is
        // ignored here, whereas the real service localizes timeZoneName.
        out.addProperty("timeZoneName", TimeZone.getTimeZone(zone).getDisplayName(dst, TimeZone.LONG, Locale.ENGLISH));
        return out;
    }
}

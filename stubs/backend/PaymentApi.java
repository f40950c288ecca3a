/*
 * Part of the REST backend stand-in (see BackendServer): cards and online payment, i.e.
 * PaymentMethodService and the payment calls of CartService, plus the card registration form
 * that the payment SDK stand-in posts a card to (a classic tokenization form: the card details
 * go to this URL, never to the app's backend calls, and a token comes back).
 */
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Db.Cart;
import backend.Db.CardRegistration;
import backend.Db.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.YearMonth;
import java.util.Map;

final class PaymentApi {

    private final Db db;

    PaymentApi(Db db) {
        this.db = db;
    }

    void register(BackendServer s) {
        s.route("POST", "/api/mango/payment", this::preRegister);
        s.route("POST", "/payment/cardregistration/{id}", this::registrationForm);
        s.route("PUT", "/api/mango/card/{id}", this::confirmCard);
        s.route("PATCH", "/api/mango/card/{id}", q -> {
            JsonObject card = card(q.user, q.param("id"));
            q.user.cards.remove(card);
            return null;
        });
        s.route("GET", "/api/mango/cards", q -> {
            JsonObject out = new JsonObject();
            out.add("consumer", Db.userIdJson(q.user));
            out.add("paymentMethods", cards(q.user));
            return out;
        });
        s.route("GET", "/api/mango/payment/recap/{id}", q -> {
            Cart cart = payableCart(q.user, q.param("id"));
            validCard(q.user);
            JsonObject out = new JsonObject();
            out.add("cart", db.cartJson(cart, null));
            out.add("cards", cards(q.user));
            return out;
        });
        s.route("POST", "/api/mango/payin/{id}", this::payIn);
        s.route("GET", "/api/carts/{id}/promo", q -> {
            Cart cart = db.userCart(q.user, q.param("id"));
            JsonObject out = new JsonObject();
            JsonObject cartJson = db.cartJson(cart, promo(q.user, cart, q.query("code")));
            // With a delivery asked for, the new total is what payin will charge: the store's fee added
            JsonObject delivery = db.store(cart.storeId).getAsJsonObject("delivery");
            if ("true".equals(q.query("deliveryRequested")) && Db.flag(delivery, "support")) {
                cartJson.addProperty("newTotal", Db.round2(Db.num(cartJson, "newTotal") + Db.num(delivery, "amount")));
            }
            out.add("cart", cartJson);
            return out;
        });
    }

    /* Cards */

    private static JsonArray cards(User user) {
        JsonArray cards = new JsonArray();
        for (JsonObject card : user.cards) cards.add(card);
        return cards;
    }

    private static JsonObject card(User user, String id) {
        for (JsonObject card : user.cards) if (Db.str(card, "Id").equals(id)) return card;
        throw new ApiError(404, "CARD002: no card " + id);
    }

    /** ExpirationDate is MMYY; a card is good until the end of that month. */
    private static boolean expired(String mmyy) {
        if (mmyy == null || !mmyy.matches("\\d{4}")) return true;
        int month = Integer.parseInt(mmyy.substring(0, 2)), year = 2000 + Integer.parseInt(mmyy.substring(2));
        return month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now());
    }

    private static JsonObject validCard(User user) {
        if (user.cards.isEmpty()) throw new ApiError(409, "CARD004: no card registered");
        for (JsonObject card : user.cards) if (!expired(Db.str(card, "ExpirationDate"))) return card;
        throw new ApiError(409, "CARD005: every registered card has expired");
    }

    /** Step 1: a pre-registration whose form URL, data and access key go to the payment SDK. */
    private Object preRegister(Req q) {
        JsonObject body = q.json();
        User user = q.user;
        if (Db.str(body, "firstName") != null) user.firstName = Db.str(body, "firstName");
        if (Db.str(body, "lastName") != null) user.lastName = Db.str(body, "lastName");
        if (Db.str(body, "email") != null && user.email.endsWith("@facebook.app.example")) user.email = Db.str(body, "email");
        JsonObject phone = body.get("phone") instanceof JsonObject ? body.getAsJsonObject("phone") : null;
        if (user.phone == null && phone != null && Db.str(phone, "number") != null) user.phone = phone;
        CardRegistration reg = new CardRegistration();
        reg.id = db.newId("cr");
        reg.userId = user.id;
        reg.preregistrationData = Db.randomToken(16);
        reg.accessKey = Db.randomToken(8);
        db.registrations.put(reg.id, reg);
        JsonObject precard = new JsonObject();
        precard.addProperty("Id", reg.id);
        precard.addProperty("PreregistrationData", reg.preregistrationData);
        precard.addProperty("AccessKey", reg.accessKey);
        precard.addProperty("CardRegistrationURL", q.baseUrl() + "/payment/cardregistration/" + reg.id);
        JsonObject out = new JsonObject();
        out.add("precard", precard);
        return out;
    }

    /** Step 2 (payment SDK): the card form; answers "data=<token>" or "errorCode=<code>". */
    private Object registrationForm(Req q) {
        CardRegistration reg = db.registrations.get(q.param("id"));
        Map<String, String> form = q.form();
        if (reg == null || !reg.preregistrationData.equals(form.get("data")) || !reg.accessKey.equals(form.get("accessKeyRef"))) {
            return Reply.text("errorCode=001999");
        }
        String number = form.getOrDefault("cardNumber", "").replaceAll("[\\s-]", "");
        String date = form.getOrDefault("cardExpirationDate", "");
        String cvx = form.getOrDefault("cardCvx", "");
        if (!luhn(number)) return Reply.text("errorCode=105101");
        if (expired(date)) return Reply.text("errorCode=101105");
        if (!cvx.matches("\\d{3,4}")) return Reply.text("errorCode=101104");
        // The card is accepted on local format checks alone (Luhn sum, expiry month not yet ended,
        // three- or four-digit CVX), and the token is a random string; no card network or issuer
        // is asked, unlike a real card tokenization service.
        reg.token = Db.randomToken(20);
        reg.alias = number.substring(0, 6) + "XXXXXX" + number.substring(number.length() - 4);
        reg.expirationDate = date;
        return Reply.text("data=" + reg.token);
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** Step 3: the app hands back the SDK's registration data; the card is then listed. */
    private Object confirmCard(Req q) {
        CardRegistration reg = db.registrations.get(q.param("id"));
        if (reg == null || !reg.userId.equals(q.user.id)) throw new ApiError(404, "CARD000: no card registration " + q.param("id"));
        String data = Db.str(q.json(), "RegistrationData");
        if (data != null && data.startsWith("data=")) data = data.substring(5);
        if (reg.token == null || !reg.token.equals(data)) throw new ApiError(400, "CARD003: the registration data does not match");
        JsonObject card = new JsonObject();
        card.addProperty("Id", db.newId("card"));
        card.addProperty("Alias", reg.alias);
        card.addProperty("ExpirationDate", reg.expirationDate);
        q.user.cards.add(card);
        db.registrations.remove(reg.id);
        return null;
    }

    /* Payment */

    private Cart payableCart(User user, String id) {
        Cart cart = db.userCart(user, id);
        if (!cart.status().equals("PENDING")) throw new ApiError(409, "CART001: this cart is already " + cart.status());
        if ("ONSITE".equals(Db.str(db.store(cart.storeId), "paiement_method"))) {
            throw new ApiError(409, "CART002: this store only takes payment at the counter");
        }
        return cart;
    }

    /** CodePromoModel for this cart: amount is the discount in cents. */
    private JsonObject promo(User user, Cart cart, String code) {
        JsonObject promo = code == null ? null : db.promoCodes.get(code.trim().toUpperCase());
        if (promo == null) throw new ApiError(404, "CODE001: unknown promo code");
        Instant end = Db.instant(Db.str(promo, "expireAt"));
        if (end != null && end.isBefore(Instant.now())) throw new ApiError(409, "CODE002: this promo code has expired");
        if (user.usedCodes.contains(Db.str(promo, "code").toUpperCase())) throw new ApiError(409, "CODE003: this promo code was already used");
        int subtotalCents = (int) Math.round(db.subtotal(cart) * 100);
        if (subtotalCents < Db.num(promo, "minimum")) {
            throw new ApiError(409, "CODE004: the cart must reach " + Db.num(promo, "minimum") / 100 + "€");
        }
        int amount = "PERCENT".equals(Db.str(promo, "type"))
                ? (int) Math.round(subtotalCents * Db.num(promo, "value") / 100)
                : (int) Math.min(subtotalCents, Db.num(promo, "value"));
        JsonObject out = new JsonObject();
        out.add("type", promo.get("type"));
        out.add("name", promo.get("name"));
        out.add("code", promo.get("code"));
        out.addProperty("amount", amount);
        return out;
    }

    private Object payIn(Req q) {
        Cart cart = payableCart(q.user, q.param("id"));
        JsonObject card = validCard(q.user);
        JsonObject body = q.json();
        JsonObject code = Db.str(body, "code") == null ? null : promo(q.user, cart, Db.str(body, "code"));
        JsonObject delivery = body.get("delivery_infos") instanceof JsonObject ? body.getAsJsonObject("delivery_infos") : null;
        JsonObject store = db.store(cart.storeId);
        if (delivery != null) checkDelivery(store, delivery);
        db.takeStock(cart);
        if (code != null) {
            cart.codeUsed = code;
            q.user.usedCodes.add(Db.str(code, "code").toUpperCase());
        }
        double amount = Math.max(0, db.subtotal(cart) - (code == null ? 0 : Db.num(code, "amount") / 100));
        if (delivery != null) {
            q.user.deliveryInformation = delivery;
            amount += Db.num(store.getAsJsonObject("delivery"), "amount");
            JsonObject entry = new JsonObject();
            entry.addProperty("_id", db.newId("h"));
            entry.addProperty("status", "REQUESTED");
            entry.addProperty("changedAt", Db.now());
            JsonArray history = new JsonArray();
            history.add(entry);
            cart.deliveryStatus = new JsonObject();
            cart.deliveryStatus.addProperty("current", "REQUESTED");
            cart.deliveryStatus.add("history", history);
        }
        cart.paidAt = Db.now();
        cart.setStatus(db, "PAID");
        // The payment is only logged here: no card is debited and no money moves, whereas a real
        // payment backend charges the card through its provider. The total is the cart subtotal
        // minus the promo amount (cents divided by 100), clamped at 0, plus the store's delivery
        // fee when a delivery was given. For example, a 20.00 subtotal with a 500-cent code and a
        // 3.50 fee logs 18.50.
        System.out.printf("backend: cart %s paid %.2f EUR with card %s%n", cart.id, amount, Db.str(card, "Alias"));
        return null;
    }

    private void checkDelivery(JsonObject store, JsonObject delivery) {
        if (!Db.flag(store.getAsJsonObject("delivery"), "support")) throw new ApiError(409, "DELI001: this store does not deliver");
        JsonObject address = delivery.getAsJsonObject("address"), location = delivery.getAsJsonObject("location");
        if (Db.str(delivery, "firstName") == null || Db.str(delivery, "lastName") == null || address == null
                || Db.str(address, "street") == null || location == null || !location.has("lat")) {
            throw new ApiError(400, "DELI002: names, address and location are needed for a delivery");
        }
        double km = Db.distanceKm(new double[]{Db.num(location, "lat"), Db.num(location, "lng")}, store);
        if (km * 1000 > Db.num(db.config, "max_delivery_distance")) throw new ApiError(409, "DELI003: this address is too far for a delivery");
    }
}

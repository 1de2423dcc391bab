/*
 * Keeps carts, wishlists, shipping and billing address lists and orders in memory, loads them once
 * from the "orders" seed in the constructor, and binds each endpoint path to a handler there.
 * Handlers read fields through Request.s and Request.i and answer with Backend.ok or Backend.fail
 * JSON, or with an HTML page for the payment paths. The shared maps are guarded by the instance
 * lock. The address and order counters start one past the largest seeded id. Checkout turns the
 * cart into a "Payment Pending" order, priced per line at the selling price, addressed to the
 * first shipping address, and then empties the cart. The pay page links only to a return marked
 * Failed, so orders stay pending.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend replacement: cart, wishlist, shipping and billing addresses, coupons, checkout,
 * orders, and the payment gateway stand-in (pages of this server that never take a payment: every
 * attempt comes back unpaid). State from seed-orders.json. Other modules are called outside this
 * module's lock.
 */
public final class OrderApi {
    private static final String[] FIELDS = {"name", "phone_number", "pincode", "address", "landmark", "city", "state"};
    private final Backend b;
    /** customer id → product id → quantity, in the order added */
    public final Map<String, Map<String, Integer>> carts = new HashMap<>();
    public final Map<String, Set<String>> wishlists = new HashMap<>();
    /** "shipping" / "billing" → customer id → addresses, the primary one first */
    public final Map<String, Map<String, List<JSONObject>>> addresses = new HashMap<>();
    public final List<JSONObject> orders = new ArrayList<>();
    private final JSONArray coupons;
    private int nextAddress = 1, nextOrder = 1;

    OrderApi(Backend b) {
        this.b = b;
        try {
            JSONObject s = b.seed("orders");
            JSONObject c = s.getJSONObject("carts"), w = s.getJSONObject("wishlists");
            for (Iterator<String> it = c.keys(); it.hasNext(); ) {
                String id = it.next();
                for (int i = 0; i < c.getJSONArray(id).length(); i++) {
                    JSONObject line = c.getJSONArray(id).getJSONObject(i);
                    add(id, line.getString("product_id"), line.getInt("quantity"));
                }
            }
            for (Iterator<String> it = w.keys(); it.hasNext(); ) {
                String id = it.next();
                Set<String> set = new LinkedHashSet<>();
                for (int i = 0; i < w.getJSONArray(id).length(); i++) {
                    set.add(w.getJSONArray(id).getString(i));
                }
                wishlists.put(id, set);
            }
            for (String kind : new String[]{"shipping", "billing"}) {
                addresses.put(kind, new HashMap<>());
                JSONArray a = s.getJSONArray(kind);
                for (int i = 0; i < a.length(); i++) {
                    JSONObject ad = a.getJSONObject(i);
                    list(kind, (String) ad.remove("customer_id")).add(ad);
                    nextAddress = Math.max(nextAddress, ad.getInt(kind + "_address_id") + 1);
                }
            }
            JSONArray o = s.getJSONArray("orders");
            for (int i = 0; i < o.length(); i++) {
                orders.add(o.getJSONObject(i));
                nextOrder = Math.max(nextOrder, o.getJSONObject(i).getInt("id") + 1);
            }
            coupons = s.getJSONArray("coupons");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        b.route("apis/add_cart_api.php", this::addCart);
        b.route("apis/view_cart_api.php", this::viewCart);
        b.route("apis/update_cart_api.php", this::updateCart);
        b.route("apis/remove_cart.php", this::removeCart);
        b.route("apis/add_bookmark_api.php", this::addWish);
        b.route("apis/view_bookmark_api.php", this::viewWish);
        b.route("apis/remove_bookmark_api.php", this::removeWish);
        b.route("apis/remove_all_bookmark.php", this::removeAllWish);
        for (String kind : new String[]{"shipping", "billing"}) {
            b.route("apis/view_" + kind + "_address_api.php", r -> viewAddress(r, kind));
            b.route("apis/add_" + kind + "_address_api.php", r -> saveAddress(r, kind, true));
            b.route("apis/update_" + kind + "_address_api.php", r -> saveAddress(r, kind, false));
            b.route("apis/delete_" + kind + "_address.php", r -> deleteAddress(r, kind));
        }
        b.route("apis/set_primary_address_api.php", r -> primary(r, "shipping"));
        b.route("apis/set_primary_billing_address_api.php", r -> primary(r, "billing"));
        b.route("apis/apply_coupon_api.php", this::applyCoupon);
        b.route("apis/cart_checkout_apps_api.php", this::checkout);
        b.route("apis/view_myorder_list.php", this::myOrders);
        b.route("apis/view_myorder_details.php", this::orderDetails);
        b.route("gateway/pay.php", r -> pay(r.s("order_id")));
        b.route("ccavRequestHandlerAps.php", r -> pay(r.s("oid")));
        b.route("gateway/return.php", this::payReturn);
    }

    // ---- used by the other modules

    public synchronized int cartCount(String customer) {
        Map<String, Integer> m = carts.get(customer);
        return m == null ? 0 : m.size();
    }

    public void addToCart(String customer, String product, int qty) {
        add(customer, product, qty);
    }

    /** In an order of the customer that is no longer waiting for payment. */
    public synchronized boolean purchased(String customer, String product) {
        for (JSONObject o : orders) {
            JSONArray items = o.optJSONArray("items");
            for (int i = 0; o.optString("customer_id").equals(customer) && !pending(o) && i < items.length(); i++) {
                if (items.optJSONObject(i).optString("product_id").equals(product)) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized boolean inWishlist(String customer, String product) {
        Set<String> s = wishlists.get(customer);
        return s != null && s.contains(product);
    }

    // ---- helpers

    /** Adds qty (or a new line); true when the product was in the cart already. */
    private synchronized boolean add(String customer, String product, int qty) {
        Map<String, Integer> m = carts.computeIfAbsent(customer, k -> new LinkedHashMap<>());
        Integer had = m.get(product);
        m.put(product, (had == null ? 0 : had) + qty);
        return had != null;
    }

    private synchronized Map<String, Integer> cart(String customer) {
        return new LinkedHashMap<>(carts.getOrDefault(customer, new LinkedHashMap<>()));
    }

    private synchronized List<String> wishlist(String customer) {
        return new ArrayList<>(wishlists.getOrDefault(customer, new LinkedHashSet<>()));
    }

    private List<JSONObject> list(String kind, String customer) {
        return addresses.get(kind).computeIfAbsent(customer, k -> new ArrayList<>());
    }

    private static JSONObject find(List<JSONObject> l, String key, String id) {
        for (JSONObject a : l) {
            if (a.optString(key).equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static int rupees(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static boolean pending(JSONObject o) {
        return o.optString("status").equals("Payment Pending");
    }

    private boolean known(String customer) {
        return b.accounts.customer(customer) != null;
    }

    /** A product as the cart and wishlist show it: "price" the MRP, "discount_price" the selling price when lower. */
    private JSONObject row(String id) throws JSONException {
        JSONObject p = b.product(id);
        if (p == null) {
            return null;
        }
        int mrp = rupees(p.optString("mrp")), sell = rupees(p.optString("price"));
        boolean off = sell > 0 && sell < mrp;
        return new JSONObject().put("product_id", id).put("product_name", p.optString("name"))
                .put("price", "" + (mrp > 0 ? mrp : sell)).put("discount_price", off ? "" + sell : "")
                .put("discount_percentage", off ? "" + Math.round((mrp - sell) * 100.0 / mrp) : "")
                .put("product_image", p.optString("image")).put("gift", b.sales.gift(id) == null ? "" : "1")
                .put("rate", p.optString("rate", "0"));
    }

    private static int unit(JSONObject row) {
        String d = row.optString("discount_price");
        return rupees(d.isEmpty() ? row.optString("price") : d);
    }

    private int total(Map<String, Integer> cart) throws JSONException {
        int t = 0;
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            JSONObject row = row(e.getKey());
            t += row == null ? 0 : unit(row) * e.getValue();
        }
        return t;
    }

    private JSONObject coupon(String code) {
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.optJSONObject(i).optString("code").equalsIgnoreCase(code)) {
                return coupons.optJSONObject(i);
            }
        }
        return null;
    }

    private static int amount(JSONObject o) {
        int t = 0;
        JSONArray items = o.optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            t += rupees(items.optJSONObject(i).optString("price")) * items.optJSONObject(i).optInt("qty");
        }
        return t;
    }

    private static int paid(JSONObject o) {
        return amount(o) - o.optInt("discount");
    }

    private synchronized JSONObject order(String key, String value) throws JSONException {
        for (JSONObject o : orders) {
            if (o.optString(key).equals(value)) {
                return new JSONObject(o.toString());
            }
        }
        return null;
    }

    // ---- cart and wishlist

    /** {"customer_id","product_id","quantity"}: a new line, or more of one already in the cart. */
    private JSONObject addCart(Request r) throws JSONException {
        String c = r.s("customer_id"), id = r.s("product_id");
        if (!known(c)) {
            return Backend.fail("Please login to add products to cart");
        }
        if (b.product(id) == null) {
            return Backend.fail("Product not found");
        }
        return Backend.ok(add(c, id, Math.max(1, r.i("quantity"))) ? "Quantity Updated Successfully"
                : "Product Added To Cart Successfully", null);
    }

    private JSONObject viewCart(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : cart(r.s("customer_id")).entrySet()) {
            JSONObject row = row(e.getKey());
            if (row != null) {
                out.put(row.put("quantity", "" + e.getValue()));
            }
        }
        return Backend.ok(out.length() + " products in cart", null).put("cart_list", out);
    }

    /** {"customer_id","product_id","quantity"}: the new quantity of a line. */
    private synchronized JSONObject updateCart(Request r) throws JSONException {
        Map<String, Integer> m = carts.get(r.s("customer_id"));
        if (m == null || !m.containsKey(r.s("product_id"))) {
            return Backend.fail("Product is not in your cart");
        }
        if (r.i("quantity") < 1) {
            return Backend.fail("Quantity must be at least 1");
        }
        m.put(r.s("product_id"), r.i("quantity"));
        return Backend.ok("Cart Updated Successfully", null);
    }

    private synchronized JSONObject removeCart(Request r) throws JSONException {
        Map<String, Integer> m = carts.get(r.s("customer_id"));
        if (m == null || m.remove(r.s("product_id")) == null) {
            return Backend.fail("Product is not in your cart");
        }
        return Backend.ok("Product Removed From Cart", null);
    }

    /** Adds to the wishlist and takes the product out of the cart: the cart's "move to wishlist" sends only this. */
    private JSONObject addWish(Request r) throws JSONException {
        String c = r.s("customer_id"), id = r.s("product_id");
        if (!known(c)) {
            return Backend.fail("Please login to add products to wishlist");
        }
        if (b.product(id) == null) {
            return Backend.fail("Product not found");
        }
        synchronized (this) {
            wishlists.computeIfAbsent(c, k -> new LinkedHashSet<>()).add(id);
            if (carts.containsKey(c)) {
                carts.get(c).remove(id);
            }
        }
        return Backend.ok("Product Added To Wishlist", null);
    }

    private JSONObject viewWish(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        for (String id : wishlist(r.s("customer_id"))) {
            JSONObject row = row(id);
            if (row != null) {
                out.put(row);
            }
        }
        return Backend.ok(out.length() + " products in wishlist", null).put("bookmark_list", out);
    }

    private synchronized JSONObject removeWish(Request r) throws JSONException {
        Set<String> s = wishlists.get(r.s("customer_id"));
        if (s == null || !s.remove(r.s("product_id"))) {
            return Backend.fail("Product is not in your wishlist");
        }
        return Backend.ok("Product Removed From Wishlist", null);
    }

    private synchronized JSONObject removeAllWish(Request r) throws JSONException {
        wishlists.remove(r.s("customer_id"));
        return Backend.ok("Wishlist Cleared", null);
    }

    // ---- addresses: kind "shipping" or "billing", ids under "<kind>_address_id"

    private synchronized JSONObject viewAddress(Request r, String kind) throws JSONException {
        List<JSONObject> l = addresses.get(kind).getOrDefault(r.s("customer_id"), new ArrayList<>());
        JSONArray others = new JSONArray();
        for (int i = 1; i < l.size(); i++) {
            others.put(l.get(i));
        }
        return Backend.ok(l.size() + " addresses", null)
                .put("primary_addresss", l.isEmpty() ? new JSONObject().put(kind + "_address_id", "") : l.get(0))
                .put("other_address_list", others);
    }

    /** Add, or update the fields the request holds (the billing screen posts no GST, which then stays). */
    private JSONObject saveAddress(Request r, String kind, boolean add) throws JSONException {
        String c = r.s("customer_id"), key = kind + "_address_id";
        if (!known(c)) {
            return Backend.fail("Please login first");
        }
        synchronized (this) {
            JSONObject a = add ? new JSONObject().put(key, "" + nextAddress++) : find(list(kind, c), key, r.s(key));
            if (a == null) {
                return Backend.fail("Address not found");
            }
            if (kind.equals("billing") && (add || r.p.has("gstin"))) {
                a.put("gstin", r.s("gstin"));
            }
            for (String f : FIELDS) {
                if (add || r.p.has(f)) {
                    a.put(f, r.s(f));
                }
            }
            if (add) {
                list(kind, c).add(a);
            }
        }
        return Backend.ok(add ? "Address Added Successfully" : "Address Updated Successfully", null);
    }

    /** {"customer_id","address_id"} */
    private synchronized JSONObject deleteAddress(Request r, String kind) throws JSONException {
        List<JSONObject> l = list(kind, r.s("customer_id"));
        if (!l.remove(find(l, kind + "_address_id", r.s("address_id")))) {
            return Backend.fail("Address not found");
        }
        return Backend.ok("Address Removed Successfully", null);
    }

    /** {"customer_id","<kind>_address_id"}: that address becomes the primary one. */
    private synchronized JSONObject primary(Request r, String kind) throws JSONException {
        List<JSONObject> l = list(kind, r.s("customer_id"));
        JSONObject a = find(l, kind + "_address_id", r.s(kind + "_address_id"));
        if (a == null) {
            return Backend.fail("Address not found");
        }
        l.remove(a);
        l.add(0, a);
        return Backend.ok("Primary Address Updated", null);
    }

    // ---- coupon, checkout, gateway stand-in, orders

    /** {"customer_id","coupon_code"}: "dis_amount" is what the cart costs after the discount. */
    private JSONObject applyCoupon(Request r) throws JSONException {
        JSONObject cp = coupon(r.s("coupon_code"));
        if (cp == null) {
            return Backend.fail("Invalid Coupon Code");
        }
        int t = total(cart(r.s("customer_id")));
        if (t == 0) {
            return Backend.fail("Your cart is empty");
        }
        return Backend.ok("Coupon Applied Successfully", null).put("dis_amount", "" + (t - t * cp.getInt("percent") / 100));
    }

    /**
     * {"customer_id","coupon_code","car_model"}: the cart becomes a "Payment Pending" order to the
     * primary shipping address, and the reply names the gateway page that takes its payment.
     */
    private JSONObject checkout(Request r) throws JSONException {
        String c = r.s("customer_id"), code = r.s("coupon_code");
        JSONObject cp = coupon(code);
        if (!code.isEmpty() && cp == null) {
            return Backend.fail("Invalid Coupon Code");
        }
        JSONArray items = new JSONArray();
        for (Map.Entry<String, Integer> e : cart(c).entrySet()) {
            JSONObject row = row(e.getKey());
            if (row != null) {
                items.put(new JSONObject().put("product_id", e.getKey()).put("qty", e.getValue()).put("price", "" + unit(row)));
            }
        }
        if (items.length() == 0) {
            return Backend.fail("Your cart is empty");
        }
        String now = now();
        JSONObject o = new JSONObject().put("customer_id", c).put("status", "Payment Pending").put("date", now)
                .put("items", items).put("coupon", cp == null ? "" : cp.getString("code")).put("car_model", r.s("car_model"))
                .put("placed_on", now).put("updated_on", now);
        o.put("discount", cp == null ? 0 : amount(o) * cp.getInt("percent") / 100);
        synchronized (this) {
            List<JSONObject> ship = list("shipping", c);
            if (ship.isEmpty()) {
                return Backend.fail("Shipping Address Is Empty! Please add new Address");
            }
            JSONObject a = ship.get(0);
            o.put("id", "" + nextOrder).put("order_id", "ORD" + (1000 + nextOrder++)).put("name", a.optString("name"))
                    .put("address", a.optString("address") + ", " + a.optString("landmark") + ", " + a.optString("city")
                            + ", " + a.optString("state") + " - " + a.optString("pincode"));
            orders.add(o);
            carts.remove(c);
        }
        return Backend.ok("Order placed, continue to payment", new JSONObject().put("order_id", o.getString("order_id"))
                .put("imTxnLongUrl", b.baseUrl() + "gateway/pay.php?order_id=" + o.getString("order_id")));
    }

    private static String page(String title, String body) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** The gateway stand-in, also for a retry from My Orders: shows the amount; its button always comes back unpaid. */
    private String pay(String orderId) throws JSONException {
        JSONObject o = order("order_id", orderId);
        if (o == null) {
            return page("Unknown order", "<p>No such order.</p>");
        }
        String id = o.getString("order_id");
        return page("Payment", "<p>Order " + id + "</p><p>Amount: &#8377; " + paid(o) + "</p><p><a href=\"" + b.baseUrl()
                + "gateway/return.php?order_id=" + id + "&payment_status=Failed\">Pay now</a></p>"
                + "<p>Payment gateway stand-in: no payment is ever taken here.</p>");
    }

    private String payReturn(Request r) throws JSONException {
        JSONObject o = order("order_id", r.s("order_id"));
        return page("Payment not completed", o == null ? "<p>No such order.</p>" : "<p>Order " + o.getString("order_id")
                + " is still " + o.getString("status") + ". You can retry from My Orders.</p>");
    }

    /** {"user","mode"}: mode "1" orders not yet shipped (pending or purchased), "2" shipped, "3" delivered; newest first. */
    private synchronized JSONObject myOrders(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            String s = o.getString("status");
            String mode = s.equals("Shipped") ? "2" : s.equals("Delivered") ? "3" : "1";
            if (o.getString("customer_id").equals(r.s("user")) && mode.equals(r.s("mode"))) {
                out.put(new JSONObject().put("order_un_id", o.getString("id")).put("order_id", o.getString("order_id"))
                        .put("pcount", "" + o.getJSONArray("items").length()).put("date", o.getString("date"))
                        .put("status", s).put("amount", "" + paid(o)));
            }
        }
        return new JSONObject().put("status", "SUCCESS").put("msg", out.length() + " orders").put("data", out);
    }

    /** {"user","orderid"}: orderid is the list's order_un_id. */
    private JSONObject orderDetails(Request r) throws JSONException {
        JSONObject o = order("id", r.s("orderid"));
        if (o == null || !o.getString("customer_id").equals(r.s("user"))) {
            return new JSONObject().put("status", "FAILURE").put("msg", "Order not found");
        }
        JSONArray items = o.getJSONArray("items"), list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i), p = b.product(it.getString("product_id"));
            list.put(new JSONObject().put("product_id", it.getString("product_id")).put("qty", "" + it.getInt("qty"))
                    .put("price", it.getString("price")).put("product_name", p == null ? "" : p.optString("name"))
                    .put("product_image", p == null ? "" : p.optString("image")).put("rate", p == null ? "0" : p.optString("rate", "0")));
        }
        JSONObject handling = new JSONObject();
        for (String f : new String[]{"placed_on", "accepted_on", "shipped_on", "log_name", "log_link", "log_refernce",
                "exp_delivery", "delivered_on", "updated_on"}) {
            handling.put(f, o.optString(f));
        }
        JSONObject data = new JSONObject()
                .put("order_details", new JSONObject().put("order_ID", o.getString("order_id")).put("ordered_ON", o.getString("date"))
                        .put("current_Status", o.getString("status")).put("amount", "" + amount(o)))
                .put("purchse_details", new JSONObject().put("item_lists", list).put("items", "" + items.length())
                        .put("del_charger", "Free")
                        .put("coupon", o.optString("coupon").isEmpty() ? "None" : o.getString("coupon") + " (-₹ " + o.optInt("discount") + ")")
                        .put("paid_amount", "" + paid(o)))
                .put("buyer_details", new JSONObject().put("name", o.optString("name")).put("address", o.optString("address")))
                .put("handling_details", handling);
        return new JSONObject().put("status", "SUCCESS").put("msg", "Order details").put("data", data);
    }
}

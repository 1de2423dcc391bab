package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Wiper finder of the backend replacement: brands, models and sizes, the wipers that fit, pair add-to-cart. */
public final class WiperApi {
    private final Backend b;
    private final JSONObject seed;
    private final JSONArray wipers;

    WiperApi(Backend b) {
        this.b = b;
        seed = b.seed("wipers");
        wipers = seed.optJSONArray("wipers");
        b.route("apis/wipers_filter_api.php", r -> {
            JSONObject list = new JSONObject().put("brands", seed.getJSONArray("brands")).put("sizes", seed.getJSONArray("sizes"));
            return Backend.ok("Filter list", null).put("filter_list", list);
        });
        b.route("apis/wipers_list_api.php", this::list);
        b.route("apis/both_add_cart_api.php", this::addBoth);
    }

    /** A wiper as a catalogue product, or null. */
    public JSONObject product(String id) {
        JSONObject w = wiper(id);
        try {
            return w == null ? null : new JSONObject().put("id", id).put("name", w.getString("name"))
                    .put("price", w.getString("price")).put("mrp", w.getString("mrp")).put("image", w.getString("image"))
                    .put("category_id", "3").put("subcategory_id", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject wiper(String id) {
        for (int i = 0; i < wipers.length(); i++) {
            if (wipers.optJSONObject(i).optString("id").equals(id)) {
                return wipers.optJSONObject(i);
            }
        }
        return null;
    }

    /** Wipers for {"model_id"} or {"size_id"}: the first front wiper of each type and side, and every rear one. */
    private JSONObject list(Request r) throws JSONException {
        String model = r.s("model_id"), size = r.s("size_id");
        JSONObject list = new JSONObject().put("Rear", new JSONArray());
        for (int i = 0; i < wipers.length(); i++) {
            JSONObject w = wipers.getJSONObject(i);
            boolean fits = !size.isEmpty() && model.isEmpty() && w.getString("size_id").equals(size);
            for (int m = 0; m < w.getJSONArray("models").length(); m++) {
                fits |= w.getJSONArray("models").getString(m).equals(model);
            }
            if (!fits) {
                continue;
            }
            JSONObject item = new JSONObject().put("product_id", w.getString("id")).put("product_name", w.getString("name"))
                    .put("price", w.getString("price")).put("main_image", w.getString("image")).put("rate", w.getString("rate"))
                    .put("gift", b.sales.gift(w.getString("id")) == null ? "0" : "1");
            String type = w.getString("type");
            if (type.equals("Rear")) {
                list.getJSONArray("Rear").put(item);
            } else {
                JSONObject group = list.has(type) ? list.getJSONObject(type) : new JSONObject();
                if (!group.has(w.getString("side"))) {
                    list.put(type, group.put(w.getString("side"), item));
                }
            }
        }
        return Backend.ok("Wiper list", null).put("wiper_list", list);
    }

    /** {"customer_id","product_id":"101,102","quantity"}: adds each wiper of the pair to the cart. */
    private JSONObject addBoth(Request r) throws JSONException {
        String customer = r.s("customer_id");
        if (b.accounts.customer(customer) == null) {
            return Backend.fail("Please login to add products to cart");
        }
        String[] ids = r.s("product_id").split(",");
        for (String id : ids) {
            if (wiper(id.trim()) == null) {
                return Backend.fail("Product not found");
            }
        }
        int before = b.orders.cartCount(customer);
        for (String id : ids) {
            b.orders.addToCart(customer, id.trim(), Math.max(1, r.i("quantity")));
        }
        return Backend.ok(b.orders.cartCount(customer) == before ? "Quantity Updated Successfully"
                : "Products added to cart successfully", null);
    }
}

/*
 * Handlers turn the seed's raw products into the fields the app reads; a product's sell field is
 * empty when it has no discount. item builds list rows, and product builds the shape other APIs
 * use, taking sell as the price when it is set. Ratings are recomputed from the reviews array on
 * every call, so a review accepted by review changes rate and the review count at once. detail
 * also answers for wiper ids by building a bare product record. It records each view by a known
 * customer in recent, newest first and without duplicates.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend replacement: categories and products (home, category lists, search, product
 * detail, add-on filter), ratings and reviews, and each customer's recently viewed products. State
 * from seed-catalogue.json; gifts come from SalesApi, cart and purchases from OrderApi.
 */
public final class CatalogueApi {
    private final Backend b;
    public final Map<String, JSONObject> products = new LinkedHashMap<>();
    public final JSONArray categories, reviews;
    /** customer id → product ids opened in product detail, newest first */
    public final Map<String, List<String>> recent = new HashMap<>();

    CatalogueApi(Backend b) {
        this.b = b;
        try {
            JSONObject s = b.seed("catalogue");
            categories = s.getJSONArray("categories");
            reviews = s.getJSONArray("reviews");
            JSONArray p = s.getJSONArray("products");
            for (int i = 0; i < p.length(); i++) {
                products.put(p.getJSONObject(i).getString("id"), p.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        b.route("apis/home_screen_api.php", this::home);
        b.route("apis/product_list_v2_api.php", this::category);
        b.route("apis/search_api.php", this::search);
        b.route("apis/product_details_api.php", this::detail);
        b.route("apis/addon_filter_api.php", this::addon);
        b.route("apis/rate_review_api.php", this::review);
    }

    /** {id, name, price (selling), mrp, discount_price, image, category_id, subcategory_id, rate}, or null. */
    public synchronized JSONObject product(String id) {
        JSONObject p = products.get(id);
        try {
            return p == null ? null : new JSONObject().put("id", id).put("name", p.getString("name"))
                    .put("price", p.getString("sell").isEmpty() ? p.getString("mrp") : p.getString("sell")).put("mrp", p.getString("mrp")).put("discount_price", p.getString("sell"))
                    .put("image", p.getJSONArray("images").getString(0))
                    .put("category_id", p.getString("category_id")).put("subcategory_id", p.getString("subcategory_id"))
                    .put("rate", rate(id));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rounded mean of a product's stars, "0" without reviews. */
    private String rate(String productId) throws JSONException {
        int[] s = stars(productId);
        // For example, reviews of 4 and 5 stars give 9 / 2 = 4.5, which Math.round turns into 5.
        return String.valueOf(s[1] == 0 ? 0 : Math.round((float) s[0] / s[1]));
    }

    /** [star sum, count] of a product's reviews. */
    private int[] stars(String productId) throws JSONException {
        int[] s = new int[2];
        for (int i = 0; i < reviews.length(); i++) {
            if (reviews.getJSONObject(i).getString("product_id").equals(productId)) {
                s[0] += reviews.getJSONObject(i).getInt("star_rating");
                s[1]++;
            }
        }
        return s;
    }

    private boolean reviewed(String customerId, String productId) throws JSONException {
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject r = reviews.getJSONObject(i);
            if (r.getString("customer_id").equals(customerId) && r.getString("product_id").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** A product as the list screens read it. */
    private JSONObject item(JSONObject p) throws JSONException {
        String id = p.getString("id"), mrp = p.getString("mrp"), sell = p.getString("sell");
        // With mrp 1000 and sell 850 the percentage is round(150 * 100 / 1000) = 15. An empty sell
        // gives an empty percentage. gift is "1" only when SalesApi has a gift for the id.
        return new JSONObject().put("product_id", id).put("product_name", p.getString("name"))
                .put("product_image", p.getJSONArray("images").getString(0)).put("price", mrp).put("discount_price", sell)
                .put("discount_percentage", sell.isEmpty() ? "" : String.valueOf(Math.round(
                        (Double.parseDouble(mrp) - Double.parseDouble(sell)) * 100 / Double.parseDouble(mrp))))
                .put("gift", b.sales.gift(id) == null ? "" : "1")
                .put("rate", rate(id))
                .put("subcat_id", p.getInt("subcategory_id"));
    }

    private JSONArray items(List<String> ids, String except) throws JSONException {
        JSONArray out = new JSONArray();
        for (String id : ids) {
            if (products.containsKey(id) && !id.equals(except)) {
                out.put(item(products.get(id)));
            }
        }
        return out;
    }

    private List<String> recent(String customerId) {
        List<String> l = recent.get(customerId);
        return l == null ? new ArrayList<>() : l;
    }

    private synchronized Object home(Request r) throws JSONException {
        List<String> featured = new ArrayList<>();
        for (JSONObject p : products.values()) {
            if (p.optBoolean("featured")) {
                featured.add(p.getString("id"));
            }
        }
        String c = r.s("customer_id");
        return Backend.ok("Home", null).put("featured_product", items(featured, null))
                .put("recently_viewed_list", items(recent(c), null)).put("cart_count", b.orders.cartCount(c));
    }

    private synchronized Object category(Request r) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject cat = categories.getJSONObject(i);
            if (cat.getString("id").equals(r.s("category_id"))) {
                List<String> ids = new ArrayList<>();
                for (JSONObject p : products.values()) {
                    if (p.getString("category_id").equals(cat.getString("id"))) {
                        ids.add(p.getString("id"));
                    }
                }
                return Backend.ok("Product list", null).put("product_list", items(ids, null))
                        .put("subcat_list", cat.getJSONArray("subcats"));
            }
        }
        return Backend.fail("Category not found");
    }

    private synchronized Object search(Request r) throws JSONException {
        String q = r.s("product_name").toLowerCase();
        if (q.isEmpty()) {
            return Backend.fail("Please enter a product name");
        }
        List<String> ids = new ArrayList<>();
        for (JSONObject p : products.values()) {
            if (p.getString("name").toLowerCase().contains(q)) {
                ids.add(p.getString("id"));
            }
        }
        return ids.isEmpty() ? Backend.fail("No product found") : Backend.ok("Product list", null).put("product_list", items(ids, null));
    }

    /** The product with its rows; a signed-in customer's view moves it to the front of their recently viewed. */
    private synchronized Object detail(Request r) throws JSONException {
        String c = r.s("customer_id"), id = r.s("product_id");
        JSONObject p = products.get(id), w = b.wipers.product(id);
        if (p == null && w != null) {
            // A wiper opened from the wiper finder: its own fields and no rows.
            String price = w.getString("price"), mrp = w.getString("mrp");
            p = new JSONObject().put("id", id).put("name", w.getString("name")).put("tagline", "").put("mrp", mrp)
                    .put("sell", price.equals(mrp) ? "" : price).put("images", new JSONArray().put(w.getString("image")))
                    .put("category_id", w.getString("category_id")).put("subcategory_id", w.getString("subcategory_id"))
                    .put("pdf", "").put("related", new JSONArray()).put("descriptions", new JSONArray())
                    .put("specs", new JSONArray()).put("icons", new JSONArray());
        }
        if (p == null) {
            return Backend.fail("Product not found");
        }
        List<String> same = new ArrayList<>(), related = new ArrayList<>();
        for (JSONObject o : products.values()) {
            if (o.getString("category_id").equals(p.getString("category_id"))) {
                same.add(o.getString("id"));
            }
        }
        for (int i = 0; i < p.getJSONArray("related").length(); i++) {
            related.add(p.getJSONArray("related").getString(i));
        }
        JSONObject item = item(p), gift = b.sales.gift(id);
        JSONObject d = new JSONObject().put("product_id", id).put("product_name", p.getString("name"))
                .put("tagline", p.getString("tagline")).put("price", item.getString("price"))
                .put("discount_price", item.getString("discount_price")).put("discount_percentage", item.getString("discount_percentage"))
                .put("rate", item.getString("rate")).put("review", String.valueOf(stars(id)[1]))
                .put("gift", item.getString("gift")).put("pdf", p.getString("pdf"))
                .put("addon", p.has("addon") ? "1" : "0").put("addon_section_decs", p.optString("addon_desc"))
                .put("producturl", b.baseUrl() + "product_details.php?product_id=" + id)
                .put("image_list", p.getJSONArray("images")).put("description_list", p.getJSONArray("descriptions"))
                .put("general_specification_list", p.getJSONArray("specs")).put("icons_list", p.getJSONArray("icons"))
                .put("recently_viewed_list", items(recent(c), id)).put("related_product_list", items(related, id))
                .put("category_product_list", items(same, id));
        if (gift != null) {
            d.put("giftdata", new JSONObject().put("name", gift.getString("gift_name")).put("image", gift.getString("gift_image")));
        }
        if (b.accounts.customer(c) != null) {
            List<String> l = recent(c);
            l.remove(id);
            l.add(0, id);
            recent.put(c, l);
        }
        boolean bought = b.accounts.customer(c) != null && b.orders.purchased(c, id);
        return Backend.ok("Product details", null).put("product_list", d)
                .put("purchase_status", bought ? "1" : "0").put("review_status", reviewed(c, id) ? "1" : "0");
    }

    /** Car brands and models, each model naming the product that fits it. */
    private synchronized Object addon(Request r) throws JSONException {
        JSONObject p = products.get(r.s("product_id"));
        if (p == null) {
            return Backend.fail("Product not found");
        }
        JSONArray brands = p.optJSONArray("addon"), out = new JSONArray();
        for (int i = 0; brands != null && i < brands.length(); i++) {
            JSONArray models = brands.getJSONObject(i).getJSONArray("models"), m = new JSONArray();
            for (int j = 0; j < models.length(); j++) {
                JSONObject f = products.get(models.getJSONObject(j).getString("product"));
                m.put(new JSONObject().put("name", models.getJSONObject(j).getString("name")).put("product", new JSONObject()
                        .put("product_id", f.getString("id")).put("product_name", f.getString("name"))
                        .put("description", f.getJSONArray("descriptions").getJSONObject(0).getString("description"))
                        .put("price", f.getString("mrp")).put("discount_price", f.getString("sell"))
                        .put("main_image", f.getJSONArray("images").getString(0))));
            }
            out.put(new JSONObject().put("name", brands.getJSONObject(i).getString("name")).put("models", m));
        }
        return Backend.ok(out.length() == 0 ? "No Filter Available" : "Filter Available", null).put("filter_list", out);
    }

    /** One review per customer and product, only for a product the customer bought. */
    private synchronized Object review(Request r) throws JSONException {
        String c = r.s("customer_id"), id = r.s("product_id");
        int star = r.i("star_rating");
        if (b.accounts.customer(c) == null || !products.containsKey(id)) {
            return Backend.fail("Customer or product not found");
        }
        if (star < 1 || star > 5 || r.s("review_tittle").isEmpty() || r.s("review_description").isEmpty()) {
            return Backend.fail("Please give a star rating, a title and a review");
        }
        if (!b.orders.purchased(c, id)) {
            return Backend.fail("You can only rate / review a product you have purchased.");
        }
        if (reviewed(c, id)) {
            return Backend.fail("You have already reviewed this product");
        }
        reviews.put(new JSONObject().put("customer_id", c).put("product_id", id).put("star_rating", star)
                .put("review_tittle", r.s("review_tittle")).put("review_description", r.s("review_description")));
        return Backend.ok("Review sent successfully", null);
    }
}

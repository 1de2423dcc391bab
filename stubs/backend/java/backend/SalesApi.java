/*
 * Serves the seeded sales team, gift lookup and offers, pricing each offer as the catalogue price
 * less its percentage, rounded, so 999 at 10 gives 899.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Sales side of the backend replacement: the sales team by state, deals and offers, a product's gift. */
public final class SalesApi {
    private final Backend b;
    private final JSONObject seed;

    SalesApi(Backend b) {
        this.b = b;
        seed = b.seed("sales");
        b.route("apis/list_salesteam_api.php", r -> Backend.ok("Sales team", null).put("salesteam_list", seed.getJSONArray("salesteam")));
        b.route("apis/list_offersordeal_api.php", this::offers);
        b.route("apis/gift_api.php", r -> {
            JSONObject g = gift(r.s("product_id"));
            return g == null ? Backend.fail("No gift for this product")
                    : Backend.ok("Gift", null).put("gift_name", g.getString("gift_name")).put("gift_image", g.getString("gift_image"));
        });
    }

    /** The gift that comes with a product, {"gift_name","gift_image"}, or null. */
    public JSONObject gift(String productId) {
        return seed.optJSONObject("gifts").optJSONObject(productId);
    }

    /** Each offer's catalogue product at its offer price (price less discount_percentage). */
    private JSONObject offers(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray offers = seed.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            JSONObject p = b.product(o.getString("product_id"));
            if (p == null) {
                continue;
            }
            double price = Double.parseDouble(p.getString("price"));
            int off = Integer.parseInt(o.getString("discount_percentage"));
            out.put(new JSONObject().put("product_id", p.getString("id")).put("product_name", p.getString("name"))
                    .put("category_name", seed.getJSONObject("categories").optString(p.optString("category_id")))
                    .put("price", p.getString("price")).put("offer_price", String.valueOf(Math.round(price * (100 - off) / 100)))
                    .put("discount_percentage", o.getString("discount_percentage")).put("image_list", p.getString("image")));
        }
        return Backend.ok(out.length() == 0 ? "No offers" : "Offers", null).put("offers_product_list", out);
    }
}

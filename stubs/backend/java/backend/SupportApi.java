package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Part of the backend replacement: notifications, the gift zone (lists and claims) and support
 * tickets with their messages. State from seed-support.json.
 */
public final class SupportApi {
    private final Backend b;
    public final JSONArray notifications, gifts, claims = new JSONArray(), tickets;
    /** customer id → array of gift ids */
    public final JSONObject eligible, confirmed;

    SupportApi(Backend b) {
        this.b = b;
        JSONObject s = b.seed("support");
        notifications = s.optJSONArray("notifications");
        gifts = s.optJSONArray("gifts");
        eligible = s.optJSONObject("eligible");
        confirmed = s.optJSONObject("confirmed");
        tickets = s.optJSONArray("tickets");
        b.route("apis/view_notification_ios_api.php", this::notifications);
        b.route("apis/list_gift_api.php", r -> gifts(r, null));
        b.route("apis/eligible_gift_api.php", r -> gifts(r, eligible));
        b.route("apis/confirmed_gift_api.php", r -> gifts(r, confirmed));
        b.route("apis/claim_api.php", this::claim);
        b.route("apis/list_ticket_api.php", this::tickets);
        b.route("apis/generate_ticket_api.php", this::generate);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean has(JSONObject map, String customer, String giftId) throws JSONException {
        JSONArray ids = map.optJSONArray(customer);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.getString(i).equals(giftId)) {
                return true;
            }
        }
        return false;
    }

    /** Broadcasts (customer_id "0") and the customer's own, newest first. */
    private synchronized Object notifications(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = notifications.length() - 1; i >= 0; i--) {
            JSONObject n = notifications.getJSONObject(i);
            String to = n.getString("customer_id");
            if (to.equals("0") || to.equals(r.s("customer_id"))) {
                out.put(n);
            }
        }
        return Backend.ok("Notifications", null).put("Notifications", out);
    }

    /** All gifts (list == null) or those the customer's list names; gift_status is the customer's standing. */
    private synchronized Object gifts(Request r, JSONObject list) throws JSONException {
        String c = r.s("customer_id");
        JSONArray out = new JSONArray();
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject g = new JSONObject(gifts.getJSONObject(i).toString());
            String id = g.getString("id");
            if (list != null && !has(list, c, id)) {
                continue;
            }
            g.put("gift_status", has(confirmed, c, id) ? "Confirmed" : has(eligible, c, id) ? "Eligible" : "Not eligible");
            out.put(g);
        }
        return Backend.ok("Gift list", null).put("gift_list", out);
    }

    private synchronized Object claim(Request r) throws JSONException {
        if (b.accounts.customer(r.s("customer_id")) == null) {
            return Backend.fail("Please sign in to claim a gift");
        }
        for (String k : new String[]{"invoice_number", "dealer_details", "product_details", "price", "date", "product_image"}) {
            if (r.s(k).isEmpty()) {
                return Backend.fail("Missing " + k);
            }
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(r.s("product_image"));
        } catch (IllegalArgumentException e) {
            return Backend.fail("Invalid product image");
        }
        JSONObject c = new JSONObject().put("claim_id", String.valueOf(claims.length() + 1))
                .put("customer_id", r.s("customer_id")).put("invoice_number", r.s("invoice_number"))
                .put("dealer_details", r.s("dealer_details")).put("product_details", r.s("product_details"))
                .put("price", r.s("price")).put("date", r.s("date")).put("image_bytes", image.length)
                .put("status", "Pending").put("datetime", now());
        claims.put(c);
        return Backend.ok("Claim gift request sent", c);
    }

    private JSONObject ticket(String key, String value) throws JSONException {
        for (int i = 0; i < tickets.length(); i++) {
            if (tickets.getJSONObject(i).getString(key).equals(value)) {
                return tickets.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Three forms: {token_id} asks whether a ticket takes replies; {customer_id, token[, reply]}
     * lists a ticket's messages after adding the reply; {customer_id} lists the customer's tickets.
     */
    private synchronized Object tickets(Request r) throws JSONException {
        String c = r.s("customer_id");
        if (r.p.has("token_id")) {
            JSONObject t = ticket("ticket_id", r.s("token_id"));
            if (t == null) {
                return Backend.fail("No such ticket");
            }
            return t.getString("status").equals("2") ? Backend.ok("Ticket open", null) : Backend.fail("Ticket is closed");
        }
        if (r.p.has("token")) {
            JSONObject t = ticket("token", r.s("token"));
            if (t == null || !t.getString("customer_id").equals(c)) {
                return Backend.fail("No such ticket");
            }
            JSONArray m = t.getJSONArray("messages");
            if (!r.s("reply").isEmpty()) {
                m.put(new JSONObject().put("customer_id", c).put("qnanswr", r.s("reply")).put("datetime", now()));
            }
            return Backend.ok("Messages", null).put("ticket_list", m);
        }
        JSONArray out = new JSONArray();
        for (int i = tickets.length() - 1; i >= 0; i--) {
            JSONObject t = new JSONObject(tickets.getJSONObject(i).toString());
            if (t.getString("customer_id").equals(c)) {
                t.remove("messages");
                out.put(t);
            }
        }
        return Backend.ok("Tickets", null).put("ticket_list", out);
    }

    private synchronized Object generate(Request r) throws JSONException {
        String c = r.s("customer_id");
        if (b.accounts.customer(c) == null) {
            return Backend.fail("Please sign in to raise a ticket");
        }
        if (r.s("ticket_title").isEmpty() || r.s("description").isEmpty()) {
            return Backend.fail("Title and description are required");
        }
        int token = 0;
        for (int i = 0; i < tickets.length(); i++) {
            token = Math.max(token, tickets.getJSONObject(i).getInt("token"));
        }
        JSONObject t = new JSONObject().put("ticket_id", String.valueOf(tickets.length() + 1))
                .put("token", String.valueOf(token + 1)).put("customer_id", c)
                .put("ticket_title", r.s("ticket_title")).put("datetime", now()).put("status", "2")
                .put("messages", new JSONArray().put(new JSONObject().put("customer_id", c)
                        .put("qnanswr", r.s("description")).put("datetime", now())));
        tickets.put(t);
        return Backend.ok("Ticket generated", new JSONObject().put("ticket_id", t.get("ticket_id")).put("token", t.get("token")));
    }
}

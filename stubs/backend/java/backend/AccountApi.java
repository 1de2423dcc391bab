/*
 * Each handler reads string fields through Request.s, checks them against the seeded customer map,
 * changes that map in place and answers with Backend.ok or Backend.fail. The constructor registers
 * every handler with Backend.route, so a Backend.reset discards all sign-ups, OTPs and changed
 * passwords. The handlers and customer all lock this object, so requests from the server's thread
 * pool don't interleave their reads and writes. An OTP stays in the customer's otp field until
 * verify clears it, and resend uses that field to tell whether one is pending.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Part of the backend replacement: customers (sign in, sign up, OTPs, forgotten passwords, profile,
 * mobile change) and the push tokens of devices. State from seed-accounts.json; OTPs and new
 * passwords go to the outbox.
 */
public final class AccountApi {
    private final Backend b;
    private final Random random = new Random();
    /** customer id → {id, name, email, mobile, password, city, verified, otp, new_mobile} */
    public final Map<String, JSONObject> customers = new LinkedHashMap<>();
    /** device id (device_unid) → push token (gcm_id), as DEVICE_REGISTER last received them */
    public final Map<String, String> devices = new LinkedHashMap<>();

    AccountApi(Backend b) {
        this.b = b;
        try {
            JSONArray seed = b.seed("accounts").getJSONArray("customers");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject c = seed.getJSONObject(i);
                customers.put(c.getString("id"), c);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        b.route("apis/customer_login_api.php", this::login);
        b.route("apis/customer_signup_api.php", this::signUp);
        b.route("apis/otp_verification_api.php", this::verify);
        b.route("apis/resend_otp.php", this::resend);
        b.route("apis/forgot_password_api.php", this::forgot);
        b.route("apis/view_customer_details_api.php", this::view);
        b.route("apis/edit_customer_details_api.php", this::edit);
        b.route("apis/update_mobile.php", this::updateMobile);
        b.route("apis/device_register_ios.php", this::device);
    }

    /** The customer with this id, or null. */
    public synchronized JSONObject customer(String id) {
        return customers.get(id);
    }

    private JSONObject by(String key, String value, String except) {
        for (JSONObject c : customers.values()) {
            if (c.optString(key).equalsIgnoreCase(value) && !c.optString("id").equals(except)) {
                return c;
            }
        }
        return null;
    }

    /** A new 6-digit OTP for c, sent to its pending mobile or else its mobile. */
    private void sendOtp(JSONObject c) throws JSONException {
        String otp = String.format("%06d", random.nextInt(1000000));
        c.put("otp", otp);
        String to = c.optString("new_mobile");
        b.mail(to.isEmpty() ? c.getString("mobile") : to, "Your OTP is " + otp);
    }

    private synchronized Object login(Request r) throws JSONException {
        JSONObject c = by("email", r.s("email_id"), null);
        if (r.s("email_id").isEmpty() || c == null || !c.getString("password").equals(r.s("password"))) {
            return Backend.fail("Invalid email or password");
        }
        if (!c.optBoolean("verified")) {
            return Backend.fail("Please verify your mobile number");
        }
        return Backend.ok("Login successfully", new JSONObject().put("customer_id", c.getInt("id")));
    }

    private synchronized Object signUp(Request r) throws JSONException {
        for (String k : new String[]{"name", "email_id", "mobile_no", "password", "city"}) {
            if (r.s(k).isEmpty()) {
                return Backend.fail("Missing " + k);
            }
        }
        if (by("email", r.s("email_id"), null) != null) {
            return Backend.fail("Email id already registered");
        }
        if (by("mobile", r.s("mobile_no"), null) != null) {
            return Backend.fail("Mobile number already registered");
        }
        int id = 0;
        for (String k : customers.keySet()) {
            id = Math.max(id, Integer.parseInt(k));
        }
        JSONObject c = new JSONObject().put("id", String.valueOf(id + 1)).put("name", r.s("name"))
                .put("email", r.s("email_id")).put("mobile", r.s("mobile_no")).put("password", r.s("password"))
                .put("city", r.s("city")).put("device_unid", r.s("device_unid")).put("verified", false);
        customers.put(c.getString("id"), c);
        sendOtp(c);
        return Backend.ok("Registered successfully. OTP sent to your mobile",
                new JSONObject().put("customer_id", id + 1).put("mobile_no", c.getString("mobile")));
    }

    /** Verifies the OTP: marks the customer verified, or moves a pending mobile into place. */
    private synchronized Object verify(Request r) throws JSONException {
        JSONObject c = customer(r.s("customer_id"));
        if (c == null || c.optString("otp").isEmpty() || !c.getString("otp").equals(r.s("customer_otp"))) {
            return Backend.fail("Invalid OTP");
        }
        c.put("verified", true).put("otp", "");
        if (!c.optString("new_mobile").isEmpty()) {
            c.put("mobile", c.getString("new_mobile")).put("new_mobile", "");
        }
        return Backend.ok("OTP verified successfully", null);
    }

    private synchronized Object resend(Request r) throws JSONException {
        JSONObject c = customer(r.s("customer_id"));
        if (c == null || c.optString("otp").isEmpty()) {
            return Backend.fail("No OTP is pending");
        }
        sendOtp(c);
        return Backend.ok("OTP sent successfully", null);
    }

    /** Sets a new password and mails it to the customer. */
    private synchronized Object forgot(Request r) throws JSONException {
        JSONObject c = by("email", r.s("email_id"), null);
        if (r.s("email_id").isEmpty() || c == null) {
            return Backend.fail("Email id is not registered");
        }
        String password = String.format("%08d", random.nextInt(100000000));
        c.put("password", password);
        b.mail(c.getString("email"), "Your new password is " + password);
        return Backend.ok("Your new password has been sent to your email", null);
    }

    private synchronized Object view(Request r) throws JSONException {
        JSONObject c = customer(r.s("customer_id"));
        if (c == null) {
            return Backend.fail("Customer not found");
        }
        return Backend.ok("Customer details", null).put("customer_details", new JSONObject()
                .put("customer_name", c.getString("name")).put("email_id", c.getString("email"))
                .put("mobile_no", c.getString("mobile")).put("city", c.optString("city")));
    }

    private synchronized Object edit(Request r) throws JSONException {
        JSONObject c = customer(r.s("customer_id"));
        if (c == null) {
            return Backend.fail("Customer not found");
        }
        if (r.s("name").isEmpty() || r.s("email_id").isEmpty()) {
            return Backend.fail("Name and email id are required");
        }
        if (by("email", r.s("email_id"), c.getString("id")) != null) {
            return Backend.fail("Email id already registered");
        }
        c.put("name", r.s("name")).put("email", r.s("email_id"));
        return Backend.ok("Profile updated successfully", null);
    }

    /** Holds the new mobile until its OTP is verified. */
    private synchronized Object updateMobile(Request r) throws JSONException {
        JSONObject c = customer(r.s("customer_id"));
        if (c == null) {
            return Backend.fail("Customer not found");
        }
        if (r.s("mobile_no").length() != 10) {
            return Backend.fail("Invalid mobile number");
        }
        if (by("mobile", r.s("mobile_no"), null) != null) {
            return Backend.fail("Mobile number already registered");
        }
        c.put("new_mobile", r.s("mobile_no"));
        sendOtp(c);
        return Backend.ok("OTP sent to your new mobile", null);
    }

    private synchronized Object device(Request r) throws JSONException {
        if (r.s("gcm_id").isEmpty() || r.s("device_unid").isEmpty()) {
            return Backend.fail("Missing gcm_id or device_unid");
        }
        devices.put(r.s("device_unid"), r.s("gcm_id"));
        return Backend.ok("Device registered", null);
    }
}

package backend;

import org.json.JSONObject;

/** A request to the backend replacement: the posted JSON merged with query and form pairs. */
public final class Request {
    public final String path;
    public final JSONObject p;

    Request(String path, JSONObject p) {
        this.path = path;
        this.p = p;
    }

    public String s(String key) {
        return p.optString(key, "").trim();
    }

    public int i(String key) {
        try {
            return Integer.parseInt(s(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

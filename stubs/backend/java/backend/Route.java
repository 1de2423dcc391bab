package backend;

/** One path of the backend replacement: answers a JSONObject, a String (HTML) or a byte[] (PNG). */
public interface Route {
    Object handle(Request r) throws Exception;
}

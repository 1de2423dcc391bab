package in.talbelor.catalogue.constant;

/**
 * These are static final String constants, so the compiler inlines them into classes that use
 * them.
 */
public class Config {

    public static final String MY_PREFS_NAME = "USER";
    public static final String USERNAME = "user";
    public static final String PASSWORD = "YOUR_PASSWORD";

}

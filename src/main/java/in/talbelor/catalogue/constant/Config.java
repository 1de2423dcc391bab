package in.talbelor.catalogue.constant;

/**
 * Constants shared by the app. MY_PREFS_NAME is the preferences file that holds the signed-in
 * user's "USERID".
 */
public class Config {

    public static final String MY_PREFS_NAME = "USER";
    public static final String USERNAME = "user";
    public static final String PASSWORD = "YOUR_PASSWORD";

}

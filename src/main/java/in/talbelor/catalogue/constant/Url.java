/*
 * Holds the backend endpoint addresses as static strings, most built by joining BASE_URL to a
 * script path while the class initialises. Callers read these fields instead of assembling
 * addresses themselves. Constants ending in "?" let a caller append name=value pairs directly; the
 * rest end at the script path. The three policy pages use a fixed host and do not depend on
 * BASE_URL.
 */
package in.talbelor.catalogue.constant;

/**
 * BASE_URL comes from the system property "catalogue.base_url" when set. It is not final, but the
 * URLs built from it are joined once, when the class is initialised. Reassigning BASE_URL later
 * changes only places that read it directly, such as image loading.
 */
public class Url {
    public static String BASE_URL = System.getProperty("catalogue.base_url", "https://admin.shop-backend.example/");
    /** The payment retry host, from the system property "catalogue.payment_url" when set. */
    public static String PAYMENT_HOST = System.getProperty("catalogue.payment_url", "https://shop.example/");
    public static String SIGNUUP_URL = BASE_URL + "apis/customer_signup_api.php";
    public static String SOCIALLOGIN = BASE_URL + "apis/social_signorlogin.php";
    public static String LOGIN_URL = BASE_URL + "apis/customer_login_api.php";
    public static String HOME_PAGE = BASE_URL + "apis/home_screen_api.php?";
    public static String FORGOT_URL = BASE_URL + "apis/forgot_password_api.php";
    public static String CATEGORYLIST_URL = BASE_URL + "apis/product_list_v2_api.php?";
    public static String PRODUCT_DETAILES_URL = BASE_URL + "apis/product_details_api.php?";
    public static String ADD_WISHLIST_URL = BASE_URL + "apis/add_bookmark_api.php?";
    public static String REMOVE_WISHLIST_URL = BASE_URL + "apis/remove_bookmark_api.php?";
    public static String VIEW_WISHLIST = BASE_URL + "apis/view_bookmark_api.php?";
    public static String REMOVE_ALL_WISHLIST = BASE_URL + "apis/remove_all_bookmark.php?";
    public static String SEARCH_LINK = BASE_URL + "apis/search_api.php?";

    /**
     * These three are complete literals on their own host, so setting catalogue.base_url leaves
     * them unchanged.
     */
    public static String TERMSCONDITIONS = "https://brand-site.example/terms-and-conditions_m.php";
    public static String PRIVACY_POLICY = "https://brand-site.example/privacy_policy_m.php";
    public static String REFOUND_PRIVACY = "https://brand-site.example/return_policy_m.php";

    public static String ADD_ON_PRODUCT = BASE_URL + "apis/addon_filter_api.php";
    public static String ADD_TO_CART = BASE_URL + "apis/add_cart_api.php?";
    public static String VIEW_CART_ITEM = BASE_URL + "apis/view_cart_api.php?";
    public static String UPDATE_CART = BASE_URL + "apis/update_cart_api.php?";
    public static String UPDATE_MOBILE = BASE_URL + "apis/update_mobile.php?";
    public static String OTP_VERIFICATION = BASE_URL + "apis/otp_verification_api.php?";
    public static String RECENT_OTP = BASE_URL + "apis/resend_otp.php";


    public static String OFFER_REALS = BASE_URL + "apis/list_offersordeal_api.php";

    public static String NOITIFICATION_VIEW = BASE_URL + "apis/view_notification_ios_api.php";
    public static String SALES_TEAM = BASE_URL + "apis/list_salesteam_api.php";
    public static String DEVICE_REGISTER = BASE_URL + "apis/device_register_ios.php";

    public static String WIPER_FILTER = BASE_URL + "apis/wipers_filter_api.php";
    public static String WIPER_LIST = BASE_URL + "apis/wipers_list_api.php";
    public static String WIPER_ADDTOCART_BOTH = BASE_URL + "apis/both_add_cart_api.php";

    /**
     * Sits under "apps_new/" instead of the "apis/" segment most other endpoints use.
     */
    public static String PAYMENT_TOKEN = BASE_URL + "apps_new/get_instamojo_access_token.php";

    public static String PAYMENT = BASE_URL + "apis/cart_checkout_apps_api.php";

    public static String ADD_SHIPPING_ADDRESS = BASE_URL + "apis/add_shipping_address_api.php";
    public static String ADD_BILLING_ADDRESS = BASE_URL + "apis/add_billing_address_api.php";
    public static String UPDATE_SHIPPING_ADDRESS = BASE_URL + "apis/update_shipping_address_api.php";
    public static String UPDATE_BILLING_ADDRESS = BASE_URL + "apis/update_billing_address_api.php";

    public static String VIEW_SHIPPING_ADDRESS = BASE_URL + "apis/view_shipping_address_api.php?";
    public static String VIEW_BILLING_ADDRESS = BASE_URL + "apis/view_billing_address_api.php?";
    public static String REMOVE_SHIPPING_ADDRESS = BASE_URL + "apis/delete_shipping_address.php?";
    public static String REMOVE_BILLING_ADDRESS = BASE_URL + "apis/delete_billing_address.php?";
    public static String SET_PRIMARY_SHIPPING = BASE_URL + "apis/set_primary_address_api.php?";

    public static String SET_PRIMARY_BILLING = BASE_URL + "apis/set_primary_billing_address_api.php?";

    /**
     * Both sit at the root of BASE_URL with no "apis/" segment, unlike SET_PRIMARY_SHIPPING above,
     * which reaches a script of the same name under "apis/".
     */
    public static String CHECK_OUT_URL = BASE_URL + "checkout_api.php?";
    public static String SET_PRIMARY_ADDRESS = BASE_URL + "set_primary_address_api.php?";
    public static String RATEREVIEW_URL = BASE_URL + "apis/rate_review_api.php";
    /**
     * Also joined at the root of BASE_URL, with no "apis/" segment.
     */
    public static String SHOW_GIFT = BASE_URL + "get_product_gift_api.php?";
    public static String TICKET_REPLY_URL = BASE_URL + "apis/list_reply_api.php?";

    public static String TICKET_LIST = BASE_URL + "apis/list_ticket_api.php?";

    public static String GENERATE_TICKET = BASE_URL + "apis/generate_ticket_api.php";

    /**
     * Resolves at the root of BASE_URL, while TICKET_REPLY_URL above points to a different script
     * under "apis/".
     */
    public static String REPLY_TICKET = BASE_URL + "reply_api.php?";
    public static String APPLY_COUPON = BASE_URL + "apis/apply_coupon_api.php?";
    public static String VIEW_USER_DTAILS = BASE_URL + "apis/view_customer_details_api.php?";

    /**
     * Root-level path with no trailing "?", so any parameters must be added by the caller.
     */
    public static String BUNDLE_OFFRE = BASE_URL + "list_bundle_offer_api.php";
    public static String Eligible_gift = BASE_URL + "apis/eligible_gift_api.php?";
    public static String All_gift = BASE_URL + "apis/list_gift_api.php";
    public static String confirmed_gift_ = BASE_URL + "apis/confirmed_gift_api.php?";
    public static String CLAIM_GIFT = BASE_URL + "apis/claim_api.php?";

    public static String GIFT = BASE_URL + "apis/gift_api.php";
    public static String REMOVEFROM_CART = BASE_URL + "apis/remove_cart.php?";

    public static String UPDATE_USERDETAILES = BASE_URL + "apis/edit_customer_details_api.php?";
    public static String GCMREGISTRATION = BASE_URL + "apis/deive_register.php?";
    public static String MY_ORDER_URL = BASE_URL + "apis/view_myorder_list.php?";
    public static String MY_ORDER_DETAILS = BASE_URL + "apis/view_myorder_details.php?";
    /**
     * Root-level script, separate from REMOVE_SHIPPING_ADDRESS, which uses the same script name
     * under "apis/".
     */
    public static String Delete_ADDRESS = BASE_URL + "delete_shipping_address.php?";

    /**
     * Root-level path with no trailing "?"; like the other fields, it is fixed once the class has
     * initialised.
     */
    public static String UPDATE_PROFILE = BASE_URL + "update_profile_pic.php";


}

/*
 * Holds shared keys and flags: preference names, server addresses, and the operation names that
 * callers pass as the type value of APIService requests. Most operation names are public static
 * but not final, so any code can reassign them. showNewJobs and isAppOnAndLoggedIn are mutable
 * flags that the whole process shares.
 */
package com.talvelia.tbms_driver.utils;

public class Constants {


    public final static String DRIVER_ID = "DRIVER_ID";
    /**
     * LOGGED and isLoggedIn hold the same string, so they name one preference key; IS_LOGIN is a
     * different key and will not see values stored under it.
     */
    public final static String LOGGED = "isLoggedIn";
    public final static String USERNAME = "USERNAME";
    /**
     * Ends with a slash, which Retrofit requires of a base URL; the relative path WSv7.php then
     * resolves inside WebServices/.
     */
    public final static String SERVER_URL = "https://dispatch.example/taxi_app/WebServices/";
    public static final String BASE_URL = "https://dispatch.example/taxi_app/WebServices/WSv6.php";


    public static boolean showNewJobs = true;
    public static String AcceptDriverBidEntry = "AcceptDriverBidEntry";
    public static String vehicle_mileage_price = "vehicle_mileage_price";
    public static String update_driver_loc = "update_driver_loc";
    public static String stripe_payment = "stripe_payment";
    public static String payments_buttons = "payments_buttons";
    public static String driver_job_complete = "driver_job_complete";
    public static String vehicle_type = "vehicle_type";
    public static String return_link = "return_link";
    public static String create_driver_expense = "create_driver_expense";
    public static String expire_driver = "expire_driver";
    public static String messages = "messages";
    public static String biddinglist = "biddinglist";
    public static String voice_msgs_list = "voice_msgs_list";
    public static String payment_method_nonce = "payment_method_nonce";
    public static String payment_type = "payment_type_check";
    public static String deviceType = "android";
    public static String updatemeterfare = "updatemeterfare";
    public static boolean isAppOnAndLoggedIn = false;
    public static String msg_transaction_list_operator = "msg_transaction_list_operator";
    public static String msg_transaction_list_driver = "msg_transaction_list_driver";
    public static String msg_transaction_list_all = "msg_transaction_list_all";
    public static String generate_token = "generate_token";
    /**
     * Final, and equal to the type set in the path of world_pay_nonce's POST form.
     */
    public static final String worldpay_payment_nonce = "worldpay_payment_nonce_andorid";
    /**
     * The value differs from the field name: the server receives driver_expense_list_android.
     */
    public static String driver_expense_list = "driver_expense_list_android";


    public static class SharedPreferencesNames {
        public static final String IS_LOGIN = "is_login";
        public static final String DEVICE_TOKEN = "device_token";
    }

    public static final String isLoggedIn = "isLoggedIn";
    public static final String URL_NEW = "new_url_after_login";
}

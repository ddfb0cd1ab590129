/*
 * Sends driver requests to a server whose base address is read from the "new_url_after_login"
 * preference. Each request appends a type=... query string and posts it with an Apache HTTP
 * client, then parses the JSON reply. Each request method first calls InitilizeJson to build a new
 * client and then getJsonResponse to post the URL and parse the reply. It then picks the part it
 * needs: the first object of the "DATA" array, the whole array, or a field of a "DATA" object.
 * Every request method catches all exceptions and returns null, an empty string or false instead,
 * so callers must check the result. mUrl and jArray are instance fields shared by all methods and
 * hold the values of the latest request.
 */
package com.talvelia.tbms_driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

    /**
     * mjson holds the latest reply parsed by getJsonResponse. mloginmsg, mPanicAlert,
     * mforgetpassMsg and mchangepassMsg hold the results of their request methods. Each is set to
     * null before its request, so a failed call returns null rather than an older result.
     */
    JSONObject mjson, mloginmsg, mpaypalregistrationMsg, mupdateBillinginfomsg;
    JSONObject mupdateShippinginfomsg, mshippingcharge;
    JSONObject mforgetpassMsg, mregistrationMsg;
    JSONObject mPanicAlert;
    ArrayList<HashMap<String, String>> mylist;
    ArrayList<HashMap<String, String>> storelocationlist;
    ArrayList<HashMap<String, String>> countrylist, storeinfolist;
    ArrayList<HashMap<String, String>> provincelist, customerorders;
    ArrayList<HashMap<String, String>> shippingaddresslist;
    ArrayList<HashMap<String, String>> customerorderdetails;
    ArrayList<HashMap<String, String>> taxbyprovince;
    JSONObject mcustomerDetails, mcurrentstorelocationDetails;
    JSONObject mccregistrationMsg, mpaypalsuccessMsg, mstorelocationDetails;
    JSONObject mproductreviewMsg, mchangepassMsg;
    String urlheader = "http://www.tbmslive.com/taxi_app/WebServices/WSv7.php?";
    String mUrl;
    JSONArray jArray, orderdetails;
    /**
     * Source of the base URL that every request starts from. With no stored value, the URL is only
     * the query string.
     */
    SharedPreferences prefs;
    HttpPost mhttppost;
    // SetWorking Timeout Limit

    private static final int TIMEOUT_MILLISEC = 100000;

    HttpParams mhttpParams;
    HttpClient mhttpclient;

    /**
     * Only the preferences are set up here; the HTTP client is created per request by
     * InitilizeJson.
     */
    public WebService(Context mcontext) {
        prefs = PreferenceManager.getDefaultSharedPreferences(mcontext);
    }

    /**
     * Must run before getJsonResponse, which uses mhttpclient. Each call replaces the client and
     * its parameters with new ones.
     */
    void InitilizeJson() {
        //to check the timeout also
        mhttpParams = new BasicHttpParams();
        // Connect and socket-read timeouts are both 100000 ms, i.e. 100 seconds.
        HttpConnectionParams.setConnectionTimeout(mhttpParams, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(mhttpParams, TIMEOUT_MILLISEC);
        mhttpclient = new DefaultHttpClient(mhttpParams);
    }

    /**
     * BasicResponseHandler returns the body only for statuses below 300 and otherwise throws
     * HttpResponseException, a ClientProtocolException. An error status therefore ends as a null
     * return, just like a network or JSON parse failure.
     */
    JSONObject getJsonResponse(String Url) {
        // A failed request gives null, never the reply of an earlier call.
        mjson = null;
        mhttppost = new HttpPost(Url);
        // Response handler
        ResponseHandler<String> mrh = new BasicResponseHandler();

        try {
            final String mResStr = mhttpclient.execute(mhttppost, mrh);
            mjson = new JSONObject(mResStr);
        } catch (ClientProtocolException e) {

            e.printStackTrace();
        } catch (IOException ioe) {

            ioe.printStackTrace();
        } catch (JSONException je) {

            je.printStackTrace();
        }
        return mjson;
    }

	/*--------------------------------------------------------------------
     * 
	 * Driver Apps WebServices
	 *  
	 ----------------------------------------------------------------------*/


    //--------------------------Sign In --------------------------------

    JSONObject checkDriverLogin(String username, String password, String officeName, String deviceToken) {
        // A null reply makes getJSONArray throw a NullPointerException, which the catch below
        // absorbs, so the method returns null.
        try {
            InitilizeJson();
            StringBuilder urlbuilder = new StringBuilder(prefs.getString("new_url_after_login", ""));
            mloginmsg = null;
            // Username, password and office name are URL-encoded, so a space becomes "+". The
            // device token is appended as given.
            urlbuilder.append("type=driver_login&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&office_name=" + URLEncoder.encode(officeName, "UTF-8") + "&device_type=android&device_token=" + deviceToken);
            mUrl = urlbuilder.toString();
            // the password is masked before logging
            Log.d("Login - URL :", mUrl.replace("&password=" + URLEncoder.encode(password, "UTF-8"), "&password=***"));

            // The space replacement only affects parts not passed through URLEncoder, since
            // encoded values already have "+" for spaces. For example, office "North Side" is sent
            // as "North+Side", while an unencoded email "a b" in forgetPassword becomes "a%20b".
            jArray = getJsonResponse(mUrl.replace(" ", "%20")).getJSONArray("DATA");
            Log.d("Login - jArray :", jArray + "");
            // Only the first object of DATA is kept. An empty array makes getJSONObject(0) throw,
            // so the method returns null.
            mloginmsg = jArray.getJSONObject(0);
            Log.d("Login mLoginObj :", mloginmsg + "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mloginmsg;
    }

    //--------------------------Panic Sms --------------------------------

    JSONObject panic_alert(String driver_id, String url, String officeName) {
        try {
            InitilizeJson();
            StringBuilder urlbuilder = new StringBuilder(prefs.getString("new_url_after_login", ""));
            mPanicAlert = null;
            urlbuilder.append("type=panic_alert&driver_id=" + driver_id + "&office_name=" + URLEncoder.encode(officeName, "UTF-8"));
            mUrl = urlbuilder.toString();
            Log.d("Panic alert - URL :", mUrl);

            jArray = getJsonResponse(mUrl.replace(" ", "%20")).getJSONArray("DATA");
            Log.d("Panic alert - jArray :", jArray + "");
            mPanicAlert = jArray.getJSONObject(0);
            Log.d("Panic alert :", mPanicAlert + "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPanicAlert;
    }

    //--------------------------Forget password----------------------------
    JSONObject forgetPassword(String email) {

        try {
            InitilizeJson();

            StringBuilder urlbuilder = new StringBuilder(prefs.getString("new_url_after_login", ""));
            mforgetpassMsg = null;
            // The email is appended without URL-encoding; only its spaces are escaped by the
            // replace below.
            urlbuilder.append("type=driver_forgotpass&email=" + email + "&device_type=android");
            mUrl = urlbuilder.toString();
            jArray = getJsonResponse(mUrl.replace(" ", "%20")).getJSONArray("DATA");
            mforgetpassMsg = jArray.getJSONObject(0);

        } catch (Exception je) {
            je.printStackTrace();
        }
        return mforgetpassMsg;
    }

    //--------------------------Change password -----------------------------

    JSONObject changePassword(String username, String officeName, String oldpassword, String newpassword) {

        try {
            InitilizeJson();
            StringBuilder urlbuilder = new StringBuilder(prefs.getString("new_url_after_login", ""));
            mchangepassMsg = null;
            urlbuilder.append("type=driver_changepass&username=" + URLEncoder.encode(username, "UTF-8") + "&oldpassword=" + URLEncoder.encode(oldpassword, "UTF-8") + "&newpassword=" + URLEncoder.encode(newpassword, "UTF-8") + "&office_name=" + URLEncoder.encode(officeName, "UTF-8") + "&device_type=android");
            mUrl = urlbuilder.toString();

            jArray = getJsonResponse(mUrl.replace(" ", "%20")).getJSONArray("DATA");
            mchangepassMsg = jArray.getJSONObject(0);
        } catch (Exception je) {
            je.printStackTrace();
        }
        return mchangepassMsg;
    }


    //--------------------------Queue status----------------------------

    JSONArray queuestatus(String officeName) {
        try {
            InitilizeJson();

            StringBuilder urlbuilder = new StringBuilder(prefs.getString("new_url_after_login", ""));
            // Cleared first so a failed request returns null instead of the array from the
            // previous call.
            jArray = null;
            urlbuilder.append("type=driver_queue_status&office_name=" + URLEncoder.encode(officeName, "UTF-8"));
            mUrl = urlbuilder.toString();
            // Unlike the other methods, this returns the whole DATA array, one entry per element
            // the server sends.
            jArray = getJsonResponse(mUrl.replace(" ", "%20")).getJSONArray("DATA");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jArray;
    }

    //--------------------------generate token ----------------------------
    public String GetClientToken(String officeName) {
        // Stays empty unless the reply has a DATA object with a string "token". Here DATA is read
        // as an object, not an array.
        String ClientToken = "";
        try {
            InitilizeJson();

            StringBuilder urlbuilder = new StringBuilder(prefs.getString("new_url_after_login", ""));
            urlbuilder.append("type=generate_token&office_name=" + officeName);
            mUrl = urlbuilder.toString();
            ClientToken = getJsonResponse(mUrl.replace(" ", "%20")).getJSONObject("DATA").getString("token");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ClientToken;
    }
    /**
     * Same request as the overload above, but with a fixed office name in the query.
     */
    public String GetClientToken() {
        String ClientToken = "";
        try {
            InitilizeJson();

            StringBuilder urlbuilder = new StringBuilder(prefs.getString("new_url_after_login", ""));
            urlbuilder.append("type=generate_token&office_name=a2l");
            mUrl = urlbuilder.toString();
            ClientToken = getJsonResponse(mUrl.replace(" ", "%20")).getJSONObject("DATA").getString("token");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ClientToken;
    }
    //--------------------------Payment----------------------------
    public boolean doPayment(String payment_method_nonce, String amount) {
        // Stays false on any failure, including a missing or non-boolean "success" field in the
        // DATA object.
        boolean success = false;
        try {
            InitilizeJson();

            StringBuilder urlbuilder = new StringBuilder(prefs.getString("new_url_after_login", ""));
            urlbuilder.append("type=payment_method_nonce&office_name=a2l&payment_method_nonce=" +
                    payment_method_nonce + "&amount=" + amount);
            mUrl = urlbuilder.toString();
            success = getJsonResponse(mUrl.replace(" ", "%20")).getJSONObject("DATA").getBoolean("success");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
    public boolean doPayment(String payment_method_nonce, String amount , String officeName) {
        // Like the two-argument doPayment, but with the caller's office name, which is appended
        // without URL-encoding.
        boolean success = false;
        try {
            InitilizeJson();

            StringBuilder urlbuilder = new StringBuilder(prefs.getString("new_url_after_login", ""));
            urlbuilder.append("type=payment_method_nonce&office_name=" + officeName + "&payment_method_nonce=" +
                    payment_method_nonce + "&amount=" + amount);
            mUrl = urlbuilder.toString();
            success = getJsonResponse(mUrl.replace(" ", "%20")).getJSONObject("DATA").getBoolean("success");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}

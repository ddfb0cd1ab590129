/*
 * Static UI helpers. openURL sends a link to WebViewActivity and wraps PDF links in a viewer URL.
 * hideSoftKeyboard drops the keyboard for a focused text field. startCall places a call only once
 * CALL_PHONE is granted. isEmptyOrNullStr tests strings for null or zero length.
 */
package com.talvelia.tbms_driver.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import com.talvelia.tbms_driver.activities.WebViewActivity;

public class LocalHelpers {
    // PDF links are opened through the Google Docs viewer
    private static String pdf = "https://docs.google.com/gview?embedded=true&url=";

    public static void openURL(Context context, String srvUrl, String title) {
        if (!srvUrl.startsWith("http")) {
            String url = "http://" + srvUrl;
            // ".pdf" matches anywhere in the string. Uri.encode turns ':' and '/' into %3A and
            // %2F, so the whole link fits as the viewer's single url value.
            if (url.contains(".pdf")) {
                WebViewActivity.createNewInstance(context, pdf + Uri.encode(url), title);
            } else {
                WebViewActivity.createNewInstance(context, url, title);
            }
        } else {
            if (URLUtil.isValidUrl(srvUrl)) {
                if (srvUrl.contains(".pdf")) {
                    WebViewActivity.createNewInstance(context, pdf + Uri.encode(srvUrl), title);
                } else {
                    WebViewActivity.createNewInstance(context, srvUrl, title);
                }
            } else {
                Toast.makeText(context, "Invalid Url", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                // Only a focused EditText is handled; with any other focused view the keyboard
                // stays open.
                if (view instanceof EditText) {
                    ((EditText) view).clearFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    ((EditText) view).setCursorVisible(false);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ACTION_CALL throws without CALL_PHONE, so until it is granted a tap asks for it and places
     * no call. OnRouteActivity answers the request code 2000 by dialling the job's mobile.
     */
    public static void startCall(Activity activity, Intent call) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 2000);
        else
            activity.startActivity(call);
    }

    /**
     * A string of spaces has a length above 0, so it counts as non-empty.
     */
    public static boolean isEmptyOrNullStr(String text) {
        return (text == null || text.length() < 1);
    }
}

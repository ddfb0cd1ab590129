package com.talvelia.tbms_driver;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;

/**
 * The application class (named in the manifest), plus the static helpers the screens share.
 */
public class Helper extends Application {

    private static Helper mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        InternetAvailabilityChecker.init(this);
    }

    public static synchronized Helper getInstance() {
        return mInstance;
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, so a list inside a scrolling
     * layout shows every row.
     */
    public static void getListViewSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * The app ships no font file, so the job details use the platform's sans-serif face.
     */
    public static void setCustomFont(Context context, TextView textView) {
        textView.setTypeface(Typeface.SANS_SERIF);
    }
}

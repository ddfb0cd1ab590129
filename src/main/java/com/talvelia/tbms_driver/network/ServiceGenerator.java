package com.talvelia.tbms_driver.network;

import android.os.Handler;
import android.os.Looper;

import com.talvelia.tbms_driver.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client for the office's web service. APIService paths are relative to
 * Constants.SERVER_URL, except the directions call, which has its own absolute URL.
 * Replies are handed to the callbacks on the main thread, as Retrofit does on a device.
 */
public class ServiceGenerator {

    private static APIService service;

    public static synchronized APIService getService() {
        if (service == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            service = retrofit.create(APIService.class);
        }
        return service;
    }
}

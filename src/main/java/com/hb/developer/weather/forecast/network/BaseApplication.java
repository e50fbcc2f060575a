/*
 * Application subclass that keeps a static reference to itself and owns one lazily created Volley
 * request queue. LocationFinder and WeatherRequester cancel their tagged requests through that
 * queue. It also exposes a static active flag that callers switch on and off.
 */
package com.hb.developer.weather.forecast.network;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BaseApplication extends MultiDexApplication {

    private static BaseApplication instance;
    public static final String TAG = BaseApplication.class.getSimpleName();
    private RequestQueue requestQueue;
    /**
     * Static, so it is shared across the whole process; it starts false and changes only through
     * activate and deactivate.
     */
    private static boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void activate() {
        active = true;
    }

    public static void deactivate() {
        active = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null)
            instance = new BaseApplication();
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created once on the first call and reused afterwards, so every request added here
            // sits in one queue that cancelAll by tag can reach.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to the class name, so untagged requests can still be
        // cancelled as a group.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the system-created instance so getInstance returns it instead of building a new
        // one.
        instance = this;
        MultiDex.install(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the runtime for a garbage collection when the system reports low memory; the
        // runtime may ignore this request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}

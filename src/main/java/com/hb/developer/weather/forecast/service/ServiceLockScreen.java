/*
 * Draws a full-screen weather lock screen as a system window over other apps. onCreate registers
 * the screen-on receiver once per application context and inflates the layout. onStart, when it
 * gets an action and nothing is showing yet, checks the overlay permission, adds the windows,
 * shows the cached weather snapshot and then loads weather for the first saved place. Replies
 * reach onWeatherReceived, which saves them and rebinds through bindWeather; that method builds
 * the pager adapter and the listeners only once. Opening the swipe layout or pressing the unlock
 * buttons calls unlock, which stops the service and removes both windows in onDestroy, and the
 * current page decides which edge can be swiped.
 */
package com.hb.developer.weather.forecast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.adapter.LockScreenAdapter;
import com.hb.developer.weather.forecast.utils.AppActions;
import com.hb.developer.weather.forecast.utils.ApplicationHelper;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.network.BaseApplication;
import com.hb.developer.weather.forecast.network.WeatherListener;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.network.WeatherRequester;
import com.hb.developer.weather.forecast.weather.CirclePageIndicator;
import com.hb.developer.weather.forecast.weather.ButtonClickListener;
import com.hb.developer.weather.forecast.weather.TouchInterceptListener;
import com.hb.developer.weather.forecast.weather.kenburnsview.KenBurnsView;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.List;

public class ServiceLockScreen extends Service implements Response.ErrorListener, LockScreenAdapter.Callback, WeatherListener, ButtonClickListener, TouchInterceptListener {
    private Context context;
    /**
     * overlayView is an empty view added as a zero-size window, and rootView is the inflated lock
     * layout; both are added in addOverlayViews and removed in onDestroy.
     */
    private View overlayView, rootView;
    private WindowManager windowManager;

    private KenBurnsView backgroundImage;
    /**
     * Null until initViews runs, so onStart uses it to tell whether the lock screen is already up.
     */
    private SwipeLayout swipeLayout;
    private SwipeRefreshLayout refreshLayout;

    private ApplicationHelper appHelper;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private LockScreenAdapter pagerAdapter;
    /**
     * Starts as an empty Address with no geometry, which makes loadWeather request nothing until a
     * saved place exists.
     */
    private Address address = new Address();
    private WeatherEntity weatherEntity;
    /**
     * SCREEN_ON reaches only receivers registered at run time: ReceiverLockScreen is registered
     * once on the application context, so it outlives each unlock.
     */
    private static Context receiverContext;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Only the screen turning on or the boot (ReceiverLockScreen passes its action) shows the
        // lock screen; a start from the app only registers the receiver (onCreate) and ends, and a
        // start while it shows leaves it as it is.
        if (swipeLayout != null) return;
        if (intent == null || intent.getAction() == null) {
            stopSelf();
            return;
        }
        if (showOverlay()) {
            initViews();
            Type classType = new TypeToken<WeatherEntity>() {
            }.getType();
            // The stored snapshot may be null; bindWeather then builds an adapter with no weather.
            weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", classType, context);
            bindWeather(weatherEntity);
            loadWeather();
            // On API 11–13 only the status bar is hidden; from API 14 the layout goes full screen
            // and the navigation bar is hidden; below 11 nothing changes.
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.HONEYCOMB && sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            } else if (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    // Asks for the overlay permission when it is missing, otherwise adds the lock screen views
    public boolean showOverlay() {
        // Returns false only when the permission screen was opened, and onStart then stops the
        // service without setting up the views.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before API 23 there is no runtime check and the views are added directly.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // NEW_TASK is needed because the activity is started from a service rather than
                // from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                result = false;
            } else {
                addOverlayViews();
            }
        } else {
            addOverlayViews();
        }
        return result;
    }


    public void addOverlayViews() {
        // A zero-size TYPE_SYSTEM_OVERLAY window that takes no focus and does not block touches
        // elsewhere.
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                0,
                0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.addView(overlayView, localLayoutParams);

        // The lock layout fills the screen as a TYPE_SYSTEM_ALERT window and also receives
        // outside-touch events.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(rootView, params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The static field lives as long as the process, so later service instances in the same
        // process skip the registration, while a new process registers again.
        if (receiverContext != getApplicationContext()) {
            receiverContext = getApplicationContext();
            receiverContext.registerReceiver(new ReceiverLockScreen(), new IntentFilter(Intent.ACTION_SCREEN_ON));
        }
        appHelper = new ApplicationHelper(context);
        overlayView = new View(this);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is attached straight to the window manager.
        rootView = inflater.inflate(R.layout.activity_lock_screen, null);
    }

    private void initViews() {
        swipeLayout = (SwipeLayout) rootView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundImage = (KenBurnsView) rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator_lock);
        final float density = getResources().getDisplayMetrics().density;
        // The radius is given in dp and converted to pixels, for example density 2.0 gives 10 px.
        pageIndicator.setRadius(5 * density);

        // With the layout disabled, a pull gesture starts no refresh; the spinner changes only
        // through setRefreshing in loadWeather and the reply callbacks.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWeather();
            }
        });
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event before the indicator's own touch handling, so
                // tapping it does not switch pages.
                return true;
            }
        });
        // The pager starts on page 0, which uses the left-edge swipe.
        setupLeftSwipe();
    }

    private void setupLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Only one edge is enabled at a time; updateSwipeForPage switches to the right edge on
        // page 1.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void setupRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    private void updateSwipeForPage() {
        // Only pages 0 and 1 change the setup; any other page keeps the last one.
        if (viewPager.getCurrentItem() == 0) {
            setupLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            setupRightSwipe();
        }
    }

    // Uses cached weather if it is younger than 15 minutes, otherwise requests it again
    private void loadWeather() {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        // The first saved place is used; an empty list keeps the previous address.
        if (addressList != null && !addressList.isEmpty()) {
            address = addressList.get(0);
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();
            // When offline a toast is shown, no request is made and the spinner is not started.
            if (WeatherUtils.isNetworkAvailable(this)) {
                // For example, data updated 10 minutes ago gives 600000 ms, which is under 900000,
                // so the cache is used and no request is sent.
                weatherEntity = ApplicationModules.getInstants().getWeatherData(this, lat, lon);
                // 900000 ms is 15 minutes. The first place's cached weather replaces the snapshot
                // onStart bound.
                if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L)) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    bindWeather(weatherEntity);
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(true);
                    WeatherRequester requester = new WeatherRequester(RequestType.LOCK_WEATHER, this);
                    // The reply comes back as LOCK_WEATHER to onWeatherReceived or to one of the
                    // error callbacks.
                    requester.getWeatherDataHourly(lat, lon, 0L);
                }
            } else {
                Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onButtonClick(View view, boolean fromSwipe) {
        switch (view.getId()) {
            case R.id.iv_unlock:
                unlock();
                break;
            case R.id.iv_camera_lock:
                // If the check on this package reports it not installed, its launch intent is
                // started when one exists. Otherwise, when BaseApplication.isActive() is false,
                // the current MainActivity is finished and a new one is started in a cleared task.
                if(!WeatherUtils.isAppInstalled(context,"com.hb.developer.weather.forecast")){
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.hb.developer.weather.forecast");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }
                }else{ if(!BaseApplication.isActive()) {
                    MainActivity.getInstance().finish();
                    Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                     startActivity(i);
                    }
                }
                // Both camera branches end by unlocking.
                unlock();
                break;
            case R.id.iv_share_details_lock:
                // Unlocking first removes the overlay windows, so the screen that share or rate
                // opens is not hidden behind them.
                unlock();
                AppActions.shareDetails(context);
                break;
            case R.id.iv_rate_details_lock:
                unlock();
                AppActions.rateApp(context);
                break;
            case R.id.tvDoneLock:
                boolean isEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
                // The done button ends the lock screen only when the lock-screen preference is
                // off; it also sends the unlock broadcast.
                if (!isEnabled) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.hb.developer.weather.forecast.unlock"));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run twice, once directly from unlock or the done button and again from the
        // system after stopSelf. On the second run removeView throws for views that are already
        // detached, and the catch absorbs that.
        try {
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
                windowManager.removeView(overlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // pagerAdapter is still null if onStart never bound weather; the exception that causes
            // is caught and logged.
            pagerAdapter.release();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }


    @Override
    public void onWeatherReceived(RequestType requestType, String response, String tag) {
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            // The spinner is switched off for every reply, including one that does not parse.
            refreshLayout.setRefreshing(false);
            weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                // The timestamp is set to now so that loadWeather's 15-minute check counts from
                // this reply.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    // loadWeather sends a request only for a place with geometry, so these are the
                    // coordinates the weather was asked for, and getWeatherData reads the saved
                    // data back by them.
                    ApplicationModules.getInstants().saveWeatherData(ServiceLockScreen.this, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), weatherEntity);
                }
                bindWeather(weatherEntity);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The adapter is created only once; later calls hand it the new weather. The page-change
     * listener and the swipe listener are added with the adapter, once.
     */
    private void bindWeather(WeatherEntity weather) {
        // Records whether this call created the adapter, so the page and swipe listeners below are
        // added only that one time.
        boolean created = pagerAdapter == null;
        if (weather != null) {
            // The background image follows the current conditions icon.
            backgroundImage.setImageResource(WeatherUtils.getWeatherIcon(weather.getCurrently().getIcon()));
            String addressFormatted = weather.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenAdapter(this, weather, addressFormatted, this, this, this, appHelper, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            } else {
                pagerAdapter.setWeather(weather, addressFormatted);
            }
        } else {
            // Null weather creates an empty adapter only on the first call; later it leaves the
            // adapter's earlier weather in place.
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenAdapter(this, null, null, this, this, this, appHelper, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        pagerAdapter.notifyDataSetChanged();
        if (!created) return;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                updateSwipeForPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                // A swipe that opens the layout all the way unlocks.
                unlock();
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                // If the swipe closes back, full opacity is restored.
                viewPager.setAlpha(1f);
            }

            // Fades the pages out while the layout is dragged
            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                // Alpha falls linearly with the drag, for example 0 px gives 1, 150 px gives 0.5
                // and 300 px gives 0.
                viewPager.setAlpha((300 - Math.abs(leftOffset)) / 300f);
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xVelocity, float yVelocity) {

            }
        });
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Errors only stop the spinner; the weather already shown stays.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onWeatherError(RequestType requestType, int status, String errorMsg) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void disallowTouchIntercept() {
        // This keeps the pager from taking the current gesture as a page swipe.
        viewPager.requestDisallowInterceptTouchEvent(true);
        // The refresh layout between them does not pass the request on (the pager does no nested
        // scrolling), so the swipe layout is asked itself.
        swipeLayout.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void unlock() {
        // onDestroy is called directly so the windows go away at once instead of waiting for the
        // system to destroy the service.
        stopSelf();
        onDestroy();
    }

}

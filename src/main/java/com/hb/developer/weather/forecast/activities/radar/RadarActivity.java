/*
 * Shows a weather radar map for one saved address in a WebView, with a banner ad, a layer drop
 * menu, a navigation drawer and arrows that step between saved addresses. onCreate reads the
 * address id, creates and attaches a RadarPresenter, binds the views, requests the banner and then
 * asks the presenter to restore the address. The presenter answers through showSettings,
 * showAddress and showRadarUrl. The map size used for the page lives in static WindyHelper fields,
 * which adjustAdOffset sets from the screen size minus the ad and bar heights. Back, the drawer
 * and the switch buttons leave through finishWithResult, which hands the current address name and
 * a list-changed flag back to the caller.
 */
package com.hb.developer.weather.forecast.activities.radar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.activities.MyLocationActivity;
import com.hb.developer.weather.forecast.activities.radar.views.RadarTypeView;
import com.hb.developer.weather.forecast.activities.radar.views.TemperatureChartView;
import com.hb.developer.weather.forecast.base.BaseActivity;
import com.hb.developer.weather.forecast.utils.navigation.NavigationTarget;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.fragments.NavigationDrawerFragment2;
import com.hb.developer.weather.forecast.models.AppSettings;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.radar.RadarType;
import com.hb.developer.weather.forecast.radar.RadarSelector;
import com.hb.developer.weather.forecast.radar.WindyHelper;
import com.hb.developer.weather.forecast.utils.BannerUtils;
import com.hb.developer.weather.forecast.utils.DisplayUtils;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Implements RadarView so the presenter can drive it, and OnClickListener so one onClick serves
 * every button bound in bindViews.
 */
public class RadarActivity extends BaseActivity implements View.OnClickListener, RadarView {
    private LinearLayout adsContainer;
    private RelativeLayout progressLayout;
    private TextView progressText;
    private ImageView switchWeatherButton, forecastFab;
    private TextView addressText;
    private TextView radarTypeText;
    private ImageView reloadButton;
    private FrameLayout dropMenuContainer;
    private FrameLayout temperatureContainer;
    private ImageView closeRadarButton;
    private ImageView dropMenuIcon;
    private ImageView nextRadarButton;
    private ImageView previousRadarButton;
    private RelativeLayout changePageLayout;
    private ViewGroup dropMenuButton;
    private ViewGroup menuButton;
    private RadarTypeView dropMenuView;
    /**
     * True while the layer menu is shown; toggleDropMenu flips it, and a layer pick or reload
     * resets it to false.
     */
    private boolean dropMenuOpen = false;
    private boolean isRefreshing = false;
    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment2 navigationMenuFragment;
    private FrameLayout navigationMenuContainer;
    private WebView radarWebView;
    private TemperatureChartView temperatureView;

    /**
     * Formatted name of the shown address, returned as ADDRESS_NAME and used to reselect the same
     * address after the address list is edited.
     */
    private String currentAddressName = "";
    /**
     * Set once MyLocationActivity reports an edited list; finishWithResult then adds the
     * list-changed extra.
     */
    private boolean addressListChanged = false;
    /**
     * Stays empty when the intent has no ADDRESS_ID; the presenter's restore step then selects no
     * address.
     */
    private String addressId = "";
    private Context context;
    private RadarPresenter presenter;
    /**
     * Ad height in dp that the map size was last computed for, 0 or 50; adjustAdOffset compares
     * against it to decide whether to reload.
     */
    private int lastAdOffset = 0;

    /**
     * Created lazily by startLoadTimeout or onPageFinished, whichever runs first.
     */
    private Handler timeoutHandler;

    /**
     * Fires 90 s after the last page start if onPageFinished never ran, then stops the load,
     * hides the progress overlay and shows the map as far as it loaded.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (radarWebView != null) {
                radarWebView.stopLoading();
                progressLayout.setVisibility(View.GONE);
                radarWebView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_map);
        context = this;
        readIntentExtras();
        // The presenter is created and attached before bindViews and loadBanner, because both can
        // reach adjustAdOffset, which calls presenter.loadRadarUrl.
        presenter = new RadarPresenter(context, addressId);
        presenter.attachView(this);
        bindViews();
        loadBanner();
        // Runs last so the presenter's callbacks find every view already bound.
        presenter.restoreSelectedAddress();

    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // The key is checked first; without it addressId keeps its empty default.
        if (extras != null && extras.containsKey("ADDRESS_ID")) {
            addressId = getIntent().getStringExtra("ADDRESS_ID");
        }
    }

    //==============================View methods=================================
    private void bindViews() {
        navigationMenuContainer = (FrameLayout) findViewById(R.id.fr_navigation_menu_radar);
        adsContainer = (LinearLayout) findViewById(R.id.ll_ads_radar);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        progressText = (TextView) findViewById(R.id.tv_progress);
        switchWeatherButton = (ImageView) findViewById(R.id.iv_switch_weather);
        forecastFab = (ImageView) findViewById(R.id.fab_weather_forecast);

        reloadButton = (ImageView) findViewById(R.id.btn_radar_reload);
        closeRadarButton = (ImageView) findViewById(R.id.iv_close_radar);
        dropMenuIcon = (ImageView) findViewById(R.id.iv_drop_menu);


        nextRadarButton = (ImageView) findViewById(R.id.iv_next_radar);
        previousRadarButton = (ImageView) findViewById(R.id.iv_previous_radar);
        radarWebView = (WebView) findViewById(R.id.web_view_radar);
        addressText = (TextView) findViewById(R.id.tv_address_radar);
        radarTypeText = (TextView) findViewById(R.id.tv_type_radar);
        dropMenuButton = (ViewGroup) findViewById(R.id.btn_drop_menu_radar);
        menuButton = (ViewGroup) findViewById(R.id.btn_menu_radar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_radar);
        changePageLayout = (RelativeLayout) findViewById(R.id.fr_change_page);
        // The forecast button is hidden by default and shown only by switchToFabLayout in Windy
        // mode.
        forecastFab.setVisibility(View.GONE);
        //click listener
        menuButton.setOnClickListener(this);
        dropMenuButton.setOnClickListener(this);
        nextRadarButton.setOnClickListener(this);
        previousRadarButton.setOnClickListener(this);
        switchWeatherButton.setOnClickListener(this);
        forecastFab.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        addressText.setOnClickListener(this);

        dropMenuContainer = (FrameLayout) findViewById(R.id.fr_drop_menu_radar);
        temperatureContainer = (FrameLayout) findViewById(R.id.fr_temperature_radar);
        // Windy mode sizes the map for no ad and swaps the chart for the floating button; the
        // other mode shows the temperature chart.
        if (RadarSelector.useWindy) {
            // Sets WindyHelper width and height before any page is built; lastAdOffset is still 0
            // here, so this call triggers no reload.
            adjustAdOffset(0);
            switchToFabLayout();
        } else
            temperatureContainer.setVisibility(View.VISIBLE);
        // The label comes from the stored radar type, not from any selection made on this screen.
        // Nothing stored yet: store the menu's first layer, as RadarTypeView does, so the label,
        // the page and the menu's highlight agree.
        if (PreferenceHelper.getRadarType(context).isEmpty())
            PreferenceHelper.setRadarType(context, RadarSelector.getRadarTypes(context).get(0).type);
        radarTypeText.setText(WindyHelper.getLabel(context, PreferenceHelper.getRadarType(context)));
        // load navigation menu
        navigationMenuFragment = NavigationDrawerFragment2.newInstance();
        // The listener lets drawer picks reach onAction on this screen.
        WeatherUtils.addFragment(getSupportFragmentManager(), "TAG_NAVIGATION_MENU", navigationMenuFragment, R.id.fr_navigation_menu_radar);
        navigationMenuFragment.setActionListener(this);
    }

    /**
     * The banner is requested only while online and is kept in the static
     * WeatherConfig.bannerAdView until onDestroy. When offline, the map keeps the no-ad size.
     */
    public void loadBanner() {
        if (UtilsLib.isNetworkConnect(context)) {
            WeatherConfig.bannerAdView = BannerUtils.createBanner(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // The size is recomputed before lastAdOffset is updated, so the comparison
                    // inside sees the old value: a drop from 50 to 0 reloads the map, while a
                    // first failure (0 to 0) does not.
                    adjustAdOffset(0);
                    lastAdOffset = 0;
                    if (WeatherConfig.bannerAdView != null)
                        WeatherConfig.bannerAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // On the first successful load lastAdOffset goes from 0 to 50, so the map
                    // reloads at the shorter height.
                    adjustAdOffset(50);
                    lastAdOffset = 50;
                    if (WeatherConfig.bannerAdView != null)
                        WeatherConfig.bannerAdView.setVisibility(View.VISIBLE);
                }
            });
            // Only reached while online, so offline screens never add an ad view.
            BannerUtils.addAdView(adsContainer, WeatherConfig.bannerAdView);
        }
    }

    /**
     * The map height is the screen height minus the pixels for offset plus 56 dp and minus the
     * status bar; with offset 50 that is the conversion of 106 dp. Both sizes are stored in dp for
     * the page builder.
     */
    private void adjustAdOffset(int offset) {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int contentHeight = DisplayUtils.getScreenHeight(context) - (UtilsLib.convertDPtoPixel(context,
                offset + 56) + DisplayUtils.getStatusBarHeight(context));
        WindyHelper.width = (int) UtilsLib.convertPixelsToDp(context, screenWidth);
        WindyHelper.height = (int) UtilsLib.convertPixelsToDp(context, contentHeight);
        // Reloads only when the ad height changed; the caller stores the new offset afterwards.
        if (lastAdOffset != offset) {
            presenter.loadRadarUrl();
        }
    }

    /**
     * Windy layout: hides the chart and the switch icon, shows the forecast button and centres the
     * page arrows vertically.
     */
    private void switchToFabLayout() {
        temperatureContainer.setVisibility(View.GONE);
        switchWeatherButton.setVisibility(View.GONE);
        forecastFab.setVisibility(View.VISIBLE);
        // The cast relies on changePageLayout sitting inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changePageLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        changePageLayout.setLayoutParams(params);
    }

    //==============================load wind weather map=================================

    @Override
    public void onTemperatureSettingsChanged() {
        super.onTemperatureSettingsChanged();
        // Only the temperature layer shows temperature units, so other layers keep the loaded
        // page.
        if (PreferenceHelper.getRadarType(context).equals(WindyHelper.WindyLayer.TEMPERATURE.toString())) {
            presenter.loadRadarUrl();
        }
    }

    @Override
    public void onDistanceSettingsChanged() {
        super.onDistanceSettingsChanged();
        // These four layers reload when the distance unit changes. Other layers keep the current
        // page.
        if (PreferenceHelper.getRadarType(context).equals(WindyHelper.WindyLayer.WIND.toString())
                || PreferenceHelper.getRadarType(context).equals(WindyHelper.WindyLayer.PRESSURE.toString())
                || PreferenceHelper.getRadarType(context).equals(WindyHelper.WindyLayer.CLOUDS.toString())
                || PreferenceHelper.getRadarType(context).equals(WindyHelper.WindyLayer.WAVES.toString())) {
            presenter.loadRadarUrl();
        }
    }

    @Override
    public void showAddress(Address address) {
        // Stored so finishWithResult and the reselect after list edits use this address.
        currentAddressName = address.getFormatted_address();
        addressText.setText(currentAddressName);
        // The label is re-read from the stored radar type on each address change.
        radarTypeText.setText(WindyHelper.getLabel(context, PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void showRadarUrl(String url) {
        // JavaScript is enabled before either load path. The background is transparent
        // while the page draws.
        radarWebView.getSettings().setJavaScriptEnabled(true);
        radarWebView.setBackgroundColor(Color.TRANSPARENT);
        if (RadarSelector.useWindy) {
            // In Windy mode the string holds page markup and is loaded as data with an empty base
            // URL.
            radarWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
            radarWebView.getSettings().setAppCacheEnabled(true);
        } else {
            // In the other mode the same string is loaded as an address, with pinch zoom turned
            // on.
            radarWebView.loadUrl(url);
            radarWebView.getSettings().setBuiltInZoomControls(true);
            radarWebView.getSettings().setSupportZoom(true);
            radarWebView.getSettings().setAllowContentAccess(true);
        }
        //set-up web view client
        radarWebView.setWebChromeClient(new WebChromeClient() {

            // Progress (0 to 100) goes into the overlay text; any error while setting it is
            // ignored.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    progressText.setText(newProgress + "%");
                } catch (Exception e) {
                }
            }
        });

        // A new client is set on every call, so each load gets the same start, finish and timeout
        // handling.
        radarWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);
                DebugLog.loge("url: " + url);
                // The map stays hidden under the progress overlay until the page finishes or the
                // timeout fires.
                radarWebView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                startLoadTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    progressLayout.setVisibility(View.GONE);
                    radarWebView.setVisibility(View.VISIBLE);
                    // The handler may not exist yet if the page finishes before any start callback
                    // created it.
                    if (timeoutHandler == null) timeoutHandler = new Handler();
                    // A finished page cancels the pending 90 s timeout.
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                } catch (Exception e) {
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Removing before posting leaves at most one timeout pending; each page start restarts the
     * window, so a redirect at 30 s moves the timeout to 120 s after the first start.
     */
    private void startLoadTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, 90000);
    }

    /**
     * Called by RadarTypeView when a layer is picked; the label comes from the picked type, while
     * the reload reads the layer from preferences.
     */
    @Override
    public void onRadarTypeChanged(RadarType type) {
        // Cleared before closing so the next tap on the menu button opens it again.
        dropMenuOpen = false;
        radarTypeText.setText(type.title);
        presenter.loadRadarUrl();
        closeDropMenu();

    }

    @Override
    public void showSettings(AppSettings settings) {
        // Replaces any previous chart, so each settings load leaves one chart in the container.
        if (temperatureContainer != null) {
            temperatureContainer.removeAllViews();
            temperatureView = new TemperatureChartView(getActivityContext(), this, settings);
            temperatureContainer.addView(temperatureView);
        }
    }

    @Override
    public void setNavigationVisible(boolean visible) {
        // The presenter shows the arrows only when more than one address is saved.
        if (visible) {
            nextRadarButton.setVisibility(View.VISIBLE);
            previousRadarButton.setVisibility(View.VISIBLE);
        } else {
            nextRadarButton.setVisibility(View.GONE);
            previousRadarButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_radar:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.tv_address_radar:
                // Request code 110 is the one onActivityResult handles.
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.btn_drop_menu_radar:
                toggleDropMenu();
                break;
            case R.id.iv_previous_radar:
                // Stepping between addresses, switching back and opening the menu need a network
                // connection; offline they show a toast and do nothing.
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                    return;
                }
                presenter.showPreviousAddress();
                break;
            case R.id.iv_next_radar:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                    return;
                }
                presenter.showNextAddress();
                break;
            case R.id.iv_switch_weather:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                    return;
                }
                finishWithResult();
                break;
            case R.id.fab_weather_forecast:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                    return;
                }
                finishWithResult();
                break;
            // Reload also resets and closes the layer menu if it is open.
            case R.id.btn_radar_reload:
                dropMenuOpen = false;
                presenter.loadRadarUrl();
                closeDropMenu();
                break;
        }
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", currentAddressName);
        // The list-changed extra is present only after an edit, and the result is always
        // RESULT_OK.
        if (addressListChanged)
            intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAction(NavigationTarget target) {
        // The drawer is closed first so it is not left open on return.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        if (target != null) {
            if (target == NavigationTarget.HOME) {
                // Home returns the first saved address name instead of the shown one.
                currentAddressName = presenter.getFirstAddressName();
                finishWithResult();
            } else if (target == NavigationTarget.MANAGER_LOCATION) {
                // Uses code 110 like the address label, so the same result handling applies.
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            } else if (target == NavigationTarget.WEATHER_FORECAST) {
                finishWithResult();
            }
        }
    }

    //==============================Events=================================
    private void toggleDropMenu() {
        // Opening the menu needs a network connection; closing it works offline.
        if (!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            dropMenuOpen = !dropMenuOpen;
            if (dropMenuOpen)
                openDropMenu();
            else
                closeDropMenu();
        }
    }

    /**
     * The chart is hidden while the menu is shown; a new RadarTypeView is added on each open, and
     * closeDropMenu removes all views, so one menu view exists at a time.
     */
    private void openDropMenu() {
        dropMenuContainer.setVisibility(View.VISIBLE);
        closeRadarButton.setVisibility(View.VISIBLE);
        dropMenuIcon.setVisibility(View.GONE);
        temperatureContainer.setVisibility(View.GONE);
        if (dropMenuContainer != null) {
            dropMenuView = new RadarTypeView(getActivityContext(), this);
            dropMenuContainer.addView(dropMenuView);
        }
    }

    /**
     * The chart returns only in the non-Windy mode, matching bindViews.
     */
    private void closeDropMenu() {
        dropMenuContainer.removeAllViews();
        dropMenuContainer.setVisibility(View.GONE);
        closeRadarButton.setVisibility(View.GONE);
        if (!RadarSelector.useWindy) temperatureContainer.setVisibility(View.VISIBLE);
        dropMenuIcon.setVisibility(View.VISIBLE);
    }

    //==============================override methods=================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (resultCode == RESULT_OK && requestCode == 110) {
            // After a list edit the same address is reselected by name and home-screen widgets are
            // refreshed.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                addressListChanged = true;
                presenter.selectAddressByName(currentAddressName);
                WeatherUtils.refreshWidgets(this);
            }
            // Applied after the list-change step, so a chosen address replaces the one reselected
            // above.
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String name = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                presenter.selectAddressByName(name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Back closes the drawer first; only with the drawer shut does it return a result and finish.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            finishWithResult();
    }

    @Override
    protected void onDestroy() {
        // Errors are ignored so super.onDestroy always runs. The pending timeout and the banner
        // held in the static field are released with the screen.
        try {
            if (timeoutHandler != null) timeoutHandler.removeCallbacks(timeoutRunnable);
            if (WeatherConfig.bannerAdView != null) WeatherConfig.bannerAdView.destroy();
            WeatherConfig.bannerAdView = null;
            radarWebView.stopLoading();
            presenter.detachView();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}

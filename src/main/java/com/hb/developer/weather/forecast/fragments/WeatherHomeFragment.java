/*
 * Shows the weather page for one saved location inside a pager: either an ad page or the current
 * conditions, hourly and daily lists, two temperature charts, a sunrise-to-sunset arc and an
 * embedded radar web page. newInstance stores the address, onCreateView builds the views through
 * initViews, and updateAddress then either shows the ad page or renders cached data and calls
 * loadWeatherData. Fresh responses arrive in onWeatherReceived, which stamps, renders and stores
 * them. updateUi fills every widget from one WeatherEntity, and the unit and time-format callbacks
 * later re-render from the fields it saved. The flags radarLoading and radarLoaded are shared by
 * showRadarMap, the timeout task, setUserVisibleHint and onDestroy to decide when the radar
 * WebView is built or released.
 */
package com.hb.developer.weather.forecast.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.adapter.ChartAdapter;
import com.hb.developer.weather.forecast.adapter.DailyAdapter;
import com.hb.developer.weather.forecast.adapter.HourlyAdapter;
import com.hb.developer.weather.forecast.utils.AppActions;
import com.hb.developer.weather.forecast.utils.BannerUtils;
import com.hb.developer.weather.forecast.utils.DateFormatUtils;
import com.hb.developer.weather.forecast.utils.ViewUtils;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.custom.ChartValueFormatter;
import com.hb.developer.weather.forecast.custom.view.CircularSeekBar;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.BarChartItem;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.weather.Currently;
import com.hb.developer.weather.forecast.models.weather.DataDay;
import com.hb.developer.weather.forecast.models.weather.DataHour;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.network.WeatherRequester;
import com.hb.developer.weather.forecast.radar.RadarSelector;
import com.hb.developer.weather.forecast.radar.WindyHelper;
import com.hb.developer.weather.forecast.weather.ButtonClickListener;
import com.hb.developer.weather.forecast.weather.ItemClickListener;
import com.hb.developer.weather.forecast.weather.ItemTouchListener;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class WeatherHomeFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemClickListener, ButtonClickListener, ItemTouchListener {
    /**
     * Static, so every instance of this fragment shares the value. onCreateView overwrites it with
     * the localized string minus its "{rain}" placeholder, and updateUi uses it as the
     * precipitation-probability label when the precipitation type is not snow.
     */
    public static String rainChanceText = "Chance of Rain";
    public static String snowChanceText = "Chance of Snow";

    private TextView temperatureText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView windSpeedText;
    private TextView speedText;
    private TextView windText;
    private TextView temperatureUnitText;
    private TextView summaryText;
    private TextView humidityText;
    private TextView humidityBottomText;
    private TextView precipitationText;
    private TextView uvIndexText;
    private TextView precipProbabilityText;
    private TextView apparentTempText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView pressureText;
    private TextView sunsetText;
    private ImageView weatherIcon;
    private ImageView precipTypeIcon;
    private ImageView shareButton;
    private ImageView rateButton;
    private RecyclerView hourlyList;
    private RecyclerView dailyList;
    private RecyclerView dailyChart;
    private RelativeLayout adsLayout;

    private LinearLayout weatherLayout;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Replaced by the "Address" argument in onCreateView and again by each updateAddress call; its
     * geometry supplies the latitude and longitude used as the cache key and for requests.
     */
    private Address address = new Address();

    /**
     * Starts as an empty Currently and is swapped for the snapshot's conditions in updateUi; the
     * unit-change callbacks render from it without fetching again.
     */
    private Currently currentConditions = new Currently();
    /**
     * Stays null until updateUi runs. loadWeatherData renders fresh cached data only while it is
     * null, and showRadarMap and loadDailyTempBars return early while it is null.
     */
    private WeatherEntity weatherData;

    private HourlyAdapter hourlyAdapter;
    private DailyAdapter dailyAdapter;

    private boolean destroyed = false;
    private View rootView;
    /**
     * timeZoneId is null until the first snapshot is rendered, and onTimeFormatChanged uses that
     * null as a sign that nothing is shown yet. timeZoneOffset is in milliseconds and is passed to
     * every DateFormatUtils call and to the list adapters.
     */
    private String timeZoneId;
    private int timeZoneOffset = 0;

    private WeatherRequester weatherFetcher;
    private TextView radarOverlayText;
    private Handler radarHandler;
    /**
     * Set by updateAddress. When true, updateUi stores the snapshot in preferences and uses the
     * device's own offset, and setUserVisibleHint keeps the radar page when this page is hidden.
     */
    private boolean saveToDatabase;
    /**
     * Set in initViews on SDK level 19 only; when true, updateUi and setUserVisibleHint never load
     * or release the radar.
     */
    boolean radarDisabled = false;
    TextView precipProbabilityLabel;

    /**
     * Maps the flag to VISIBLE or GONE, so a hidden layout takes no space in the page.
     */
    private void setLayoutVisible(LinearLayout layout, boolean flag)
    {
        if(flag)
            layout.setVisibility(View.VISIBLE);
        else
            layout.setVisibility(View.GONE);
    }


    /**
     * The address is put into the fragment's arguments, which Android keeps when it re-creates the
     * fragment, so onCreateView can read it back under the "Address" key.
     */
    public static WeatherHomeFragment newInstance(Address address, boolean isSavedData) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", isSavedData);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();
        if(Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3){
            mainActivity.getAddLocationView().setVisibility(View.GONE);
        }else{
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }

        // getArguments() is only non-null when the fragment was built through newInstance; a
        // fragment created any other way fails here.
        address = (Address) getArguments().getSerializable("Address");
        weatherFetcher = new WeatherRequester(this);

        TextView tvRainChanceExplain = (TextView) rootView.findViewById(R.id.tvRainChanceExplain);
        TextView tvSnowChanceExplain = (TextView) rootView.findViewById(R.id.tvSnowChanceExplain);

        // The localized strings replace the English defaults of the static fields. Removing the
        // placeholder leaves only the label text, which is shown in the explanation views and
        // reused later by updateUi.
        rainChanceText = getString(R.string.ChanceRain);
        snowChanceText = getString(R.string.ChanceSnow);

        if(rainChanceText != null && tvRainChanceExplain != null){
            rainChanceText = rainChanceText.replace("{rain}","");
            tvRainChanceExplain.setText(rainChanceText);
        }

        if(snowChanceText != null &&tvSnowChanceExplain != null){
            snowChanceText = snowChanceText.replace("{snow}","");
            tvSnowChanceExplain.setText(snowChanceText);
        }
        return rootView;
    }

    /**
     * Needs onCreateView to have run, since it writes to weatherLayout, adsLayout and the scroll
     * views. An ad address only switches the page to the ad layout. A weather address with cached
     * data is rendered from the cache at once, and a fetch is also started when that data is older
     * than 30 minutes. An address with no cached data only starts a fetch.
     */
    public void updateAddress(Address address, boolean save) {
        this.address = address;
        this.saveToDatabase = save;
        boolean isAdView = this.address.isAdView();
        // assert has no effect unless assertions are enabled, so a null mainActivity shows up as a
        // NullPointerException on the next statement.
        assert mainActivity != null;
        if(Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3){
            mainActivity.getAddLocationView().setVisibility(View.GONE);
        }else{
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }

        // A current-location entry with no formatted name gets the localized "current location"
        // text, which also becomes the title and later the name saved with the weather data.
        if((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) && this.address.isCurrentAddress ){
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainActivity.setTitleText(this.address.getFormatted_address());

        if(isAdView){
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);

            // Each ad block is shown only when its config switch is on; otherwise it is GONE.
            setLayoutVisible(adsTwoLayout, WeatherConfig.adsTwoEnabled);
            setLayoutVisible(nativeHomeAdLayout, WeatherConfig.nativeHomeEnabled);

            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        }else{
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            if(address != null && address.getGeometry() != null)
            {
                String latitude = String.valueOf(this.address.getGeometry().getLocation().getLat());
                String longitude = String.valueOf(this.address.getGeometry().getLocation().getLng());
                // The cache is keyed by the coordinates as strings here, while loadWeatherData
                // looks it up with doubles.
                WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(), latitude, longitude);
                // With cached data the background matches the cached icon immediately. At 20
                // minutes old the cache is shown and nothing is fetched; at 40 minutes
                // loadWeatherData is called, finds the data older than its own 15-minute limit,
                // and starts a network request whose result comes back through onWeatherReceived,
                // while updateUi shows the cached copy in the meantime.
                if(weatherEntity != null)
                {
                    mainActivity.setBackgroundImage(WeatherUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));
                    // cached data older than 30 minutes is refreshed in the background
                    if((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) > 30 * 60 * 1000)
                    {
                        loadWeatherData();
                    }
                    updateUi(weatherEntity);

                }else{
                    loadWeatherData();
                }
            }
        }
    }

    /**
     * On the ad page, the native and banner blocks are shown according to whether each has loaded,
     * and the top banner is attached to the second block. On a weather page the same banner goes
     * into the bottom layout instead.
     */
    public void updateAdLayout(){
        if(address.isAdView()){
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);

            ViewUtils.showView(nativeHomeAdLayout, WeatherConfig.nativeHomeLoaded);
            ViewUtils.showView(adsTwoLayout, WeatherConfig.bannerLoaded);
            BannerUtils.addAdView(adsTwoLayout, WeatherConfig.topBanner);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        }else{
            ViewUtils.showView(bottomAdLayout, WeatherConfig.bannerLoaded);
            BannerUtils.addAdView(bottomAdLayout, WeatherConfig.topBanner);
        }
    }

    /**
     * Has three outcomes. Data stored less than 15 minutes ago skips the network and is only
     * rendered if nothing is on screen yet. Otherwise, with a connection, a loading dialog is
     * shown and a request is sent. Without a connection the default background and a toast are
     * shown. Nothing happens when the address has no location, and any exception thrown inside is
     * caught and dropped.
     */
    private void loadWeatherData() {
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lng = address.getGeometry().getLocation().getLng();
            double lat = address.getGeometry().getLocation().getLat();

            DebugLog.loge("\nlatitude, longitude: " + lat + "," + lng);

            try
            {
                WeatherEntity weatherEntity =  ApplicationModules.getInstants().getWeatherData(getContext(), lat, lng);
                // data stored less than 15 minutes ago is used without a request
                if(weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 15 * 60 * 1000)
                {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(),"dd-MM-yyyy HH:mm:ss"));
                    // If data is already on screen (for example, rendered by updateAddress), it is
                    // not redrawn; only the refresh spinner is stopped.
                    if(weatherData == null)
                        updateUi(weatherEntity);
                    refreshLayout.setRefreshing(false);
                    mainActivity.setLoadFinished(true);
                }else if(WeatherUtils.isNetworkAvailable(getContext()))
                {
                    String loading = getContext().getString(R.string.alert_loading_data);
                    // The dialog is hidden again in onWeatherReceived or onWeatherError.
                    WeatherUtils.showLoading(getContext(),loading);
                    weatherFetcher.getWeatherData(lat, lng, 0L);
                }else{
                    mainActivity.setBackgroundImage(R.drawable.bg1);
                    refreshLayout.setRefreshing(false);
                    UtilsLib.showToast(getContext(),getContext().getString(R.string.network_not_found));
                }
            }catch (Exception ex)
            {
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadWeatherData();
        mainActivity.setLoadFinished(true);
    }

    private WebView radarWebView;
    private LinearLayout radarAddressLayout, nativeAdView, bottomAdLayout, nativeHomeAdLayout, adsTwoLayout;
    private LinearLayout clickLocationLayout, nativeAdBottomLayout;
    private LinearLayout radarMapLayout;
    private ProgressBar radarProgress;
    private ImageView fakeRadarImage;
    private ImageView radarAddressButton;
    private LineChart hourlyChart;
    private TextView sunriseTopText, sunsetTopText, minTempTopText, maxTempTopText,tempUnitText, currentTimeText;
    private ImageView mapTypeSwitch;
    private TextView windSpeedTopText;
    private CircularSeekBar sunProgress;
    private ScrollView weatherScroll, adsScroll ;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
  /**
   * Looks up every view from rootView and wires the listeners; it is called once from
   * onCreateView. A WebView is created here so radarWebView is never null, and showRadarMap later
   * replaces it with a fresh one for each load.
   */
  public void initViews() {
      clickLocationLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
      clickLocationLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              mainActivity.openLocationList();
          }
      });
      nativeHomeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
      adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
      nativeAdView = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
      bottomAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
      nativeAdBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
      weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
      adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);

      weatherLayout.setVisibility(View.VISIBLE);

      radarWebView = new WebView(getContext());

      radarAddressLayout = (LinearLayout) rootView.findViewById(R.id.web_radar_address);
      radarMapLayout = (LinearLayout) rootView.findViewById(R.id.ll_bg_map);
      // On SDK level 19 the radar block is hidden, and radarDisabled keeps updateUi and
      // setUserVisibleHint from ever loading it.
      if(Build.VERSION.SDK_INT == 19){
          radarMapLayout.setVisibility(View.GONE);
          radarDisabled = true;
      }
      fakeRadarImage = (ImageView) rootView.findViewById(R.id.iv_fake_radar_map);
      radarProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar_radar);
      radarAddressButton = (ImageView) rootView.findViewById(R.id.btn_radar_address);
      hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
      dailyChart = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
      radarOverlayText = (TextView) rootView.findViewById(R.id.tv_overlay_web_radar);

      refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
      refreshLayout.setOnRefreshListener(this);
      refreshLayout.setColorSchemeResources(R.color.red_strip);


    weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
      adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
    assert mainActivity != null;
      timeTypeText = (TextView) rootView.findViewById(R.id.tv_type_time);
    dateText = (TextView) rootView.findViewById(R.id.tvDate);
    hourText = (TextView)  rootView.findViewById(R.id.tvHour);
    temperatureText = (TextView)  rootView.findViewById(R.id.tvTemperature);
    temperatureUnitText = (TextView)  rootView.findViewById(R.id.tvTypeTemperature);
    maxTempText = (TextView)  rootView.findViewById(R.id.tvMaxTemperature);
    minTempText = (TextView)  rootView.findViewById(R.id.tvMinTemperature);
    windSpeedText = (TextView)  rootView.findViewById(R.id.tvWindSpeed);
    windText = (TextView)  rootView.findViewById(R.id.tvWind);
    speedText = (TextView)  rootView.findViewById(R.id.tvSpeed);
    summaryText = (TextView)  rootView.findViewById(R.id.tvSummary);
    precipTypeIcon = (ImageView)  rootView.findViewById(R.id.ivPrecipType);
    this.rateButton = (ImageView) rootView.findViewById(R.id.iv_rate_home);
    this.shareButton = (ImageView) rootView.findViewById(R.id.iv_share_home);


    humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
    humidityBottomText = (TextView) rootView.findViewById(R.id.tvHumidity_bot);

    precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
    uvIndexText = (TextView)  rootView.findViewById(R.id.tvUvIndex);
    precipProbabilityText = (TextView) rootView.findViewById(R.id.tvPreciProbability);

    apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
    sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);

    dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
      mapTypeSwitch = (ImageView) rootView.findViewById(R.id.switch_map_type);

    // localize the DewPoint string
    TextView lbDewPoint = (TextView) rootView.findViewById(R.id.lbDewPoint);
    // The label is set in code so that the localized text is followed by a colon.
    lbDewPoint.setText(getContext().getString(R.string.DewPoint) + ":");

    cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
    pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
    sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
    weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
    dailyList = (RecyclerView) rootView.findViewById(R.id.rvDay);
    hourlyList = (RecyclerView) rootView.findViewById(R.id.rvHour);

    TextView moreHourLink = (TextView) rootView.findViewById(R.id.llMoreHour);
    TextView moreDayLink = (TextView) rootView.findViewById(R.id.llMoreDay);
      sunriseTopText = (TextView) rootView.findViewById(R.id.tv_sunrise_top);
      sunsetTopText = (TextView) rootView.findViewById(R.id.tv_sunset_top);
      minTempTopText = (TextView) rootView.findViewById(R.id.min_temp_top);
      maxTempTopText = (TextView) rootView.findViewById(R.id.max_temp_top);
      tempUnitText = (TextView) rootView.findViewById(R.id.current_temp_unit_symbol);
      currentTimeText = (TextView) rootView.findViewById(R.id.current_time_top);
      sunProgress = (CircularSeekBar) rootView.findViewById(R.id.sun_progress);
      windSpeedTopText = (TextView) rootView.findViewById(R.id.wind_speed);

      final FrameLayout layoutParent = (FrameLayout) rootView.findViewById(R.id.layout_parent);
      ViewTreeObserver vto = layoutParent.getViewTreeObserver();
      // makes the layout square once its width is known
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          public void onGlobalLayout() {
              // The listener removes itself on its first call, so the height is set only once. For
              // example, a measured width of 1080 px gives a height of 1080 px.
              layoutParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              int width  = layoutParent.getMeasuredWidth();
              int height = layoutParent.getMeasuredHeight();
              LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layoutParent.getLayoutParams();
              params.height = width;
              layoutParent.setLayoutParams(params);
          }
      });

      // All ad containers start hidden; updateAdLayout shows them once their ads have loaded.
      nativeAdView.setVisibility(View.GONE);
      nativeAdBottomLayout.setVisibility(View.GONE);
      bottomAdLayout.setVisibility(View.GONE);

      radarProgress.setVisibility(View.GONE);

      radarAddressLayout.setBackgroundColor(Color.TRANSPARENT);

    moreHourLink.setOnClickListener(this);
    moreDayLink.setOnClickListener(this);

    hourlyList.setOnClickListener(this);
    dailyList.setOnClickListener(this);


        this.radarAddressButton.setOnClickListener(this);
        this.radarOverlayText.setOnClickListener(this);

      weatherScroll.fullScroll(ScrollView.FOCUS_UP);
    adsScroll.fullScroll(ScrollView.FOCUS_UP);


    // This touch listener lets the refresh layout intercept touches again. updateUi later sets a
    // different touch listener on the same scroll view, which replaces this one.
    weatherScroll.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            refreshLayout.requestDisallowInterceptTouchEvent(false);
            return false;
        }
    });

      // The swipe-to-refresh gesture is allowed only when the page is scrolled to the very top.
      // This listener is never stored in scrollChangedListener, so the removal in updateUi does
      // not affect it and it stays registered alongside the later ones.
      weatherScroll.getViewTreeObserver()
              .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

          @Override
          public void onScrollChanged()
          {
              if(weatherScroll.getScrollY()==0){
                  refreshLayout.setEnabled(true);
              }else{
                  refreshLayout.setEnabled(false);
              }

          }
      });

      shareButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              AppActions.shareApp(getActivity());
          }
      });

      rateButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

              AppActions.rateApp(getContext());
          }
      });
  }

    /**
     * The hourly chart margins follow the hourly cell widths chosen in setupHourlyList, which are
     * 60 dp per hour in 12-hour mode and 50 dp otherwise: 16 dp margins for the wider cells and 7
     * dp for the narrower ones.
     */
    public void adjustChartMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTimeFormat12H()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(params);
    }


    private TextView dateText;
    private TextView hourText;
    private TextView timeTypeText;
    private DataDay today = new DataDay();

  /**
   * The loading dialog and spinner are cleared for every request type. Only a WEATHER_REQUEST is
   * parsed. A response that does not parse leaves the screen unchanged. A parsed one gets the
   * address name and the current time as its update stamp, which the 15- and 30-minute checks
   * measure from. It is then rendered, stored under this address's coordinates, and pushed to the
   * widgets. The call is then forwarded to the base class.
   */
  @Override
  public void onWeatherReceived(RequestType requestType, String response, String tag) {
      Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
      WeatherUtils.hideLoading();
      refreshLayout.setRefreshing(false);
      if(requestType.equals(RequestType.WEATHER_REQUEST))
      {
          weatherFetcher.setLoading(false);
          WeatherEntity weather = WeatherUtils.parseWeatherEntity(response);
          if(weather != null)
          {
              weather.setAddressFormatted(address.getFormatted_address());
              weather.setUpdatedTime(System.currentTimeMillis());
              updateUi(weather);
              if(address != null)
              {
                  // Reads the geometry without a null check, so it relies on the address having
                  // the location that loadWeatherData required before sending the request.
                  String latitude = String.valueOf(this.address.getGeometry().getLocation().getLat());
                  String longitude = String.valueOf(this.address.getGeometry().getLocation().getLng());
                  ApplicationModules.getInstants().saveWeatherData(getContext(), latitude, longitude, weather);
              }
              WeatherUtils.refreshWidgets(getContext());
          }
          refreshLayout.setRefreshing(false);
          mainActivity.setLoadFinished(true);
      }

      super.onWeatherReceived(requestType, response, tag);
  }

    /**
     * Replaced by the snapshot's lists in updateUi. The click handlers pass these whole lists to
     * the detail fragments, and setupHourlyList copies only the first 25 hours.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();

    /**
     * Renders one snapshot into every widget and stores it in weatherData, currentConditions,
     * today, hourlyData and dailyData for the other callbacks to use. The daily list must not be
     * empty, because today is read from index 0, and the hourly list must hold at least 25 entries
     * for the hourly list and chart to be built. The radar is started at the end only if it has
     * not finished loading before.
     */
    private void updateUi(WeatherEntity snapshot) {
        if(saveToDatabase)
        {
            PreferenceHelper.saveObjectSPR(snapshot, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (snapshot != null) {
            DebugLog.loge("updateUI");
            this.weatherData = snapshot;

            try {
                // The snapshot offset is in hours and is converted to milliseconds: "5.5" gives
                // 3600000 × 5.5 = 19,800,000 ms. A value that does not parse leaves the previous
                // offset in place.
                timeZoneOffset =(int)(60f*60f*1000f*Float.parseFloat(snapshot.getOffset()));
            } catch (NumberFormatException ex) {

            }
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
            currentConditions = snapshot.getCurrently();
            timeZoneId = snapshot.getTimezone();

            // For the saved home entry, the snapshot offset is replaced by the device's current
            // offset, which is the raw offset plus the DST saving when daylight time is in effect.
            // For example, 3,600,000 + 3,600,000 = 7,200,000 ms. The result is also stored under
            // KEY_HOME_ADDRESS_OFFSET.
            if(saveToDatabase){
                int timeZoneOffsetNormal = TimeZone.getDefault().getRawOffset();

                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    timeZoneOffsetNormal += TimeZone.getDefault().getDSTSavings();
                }
                timeZoneOffset = timeZoneOffsetNormal;
                PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeZoneOffset, getContext());


            }

            // Snapshot times are in seconds; multiplying by 1000L turns them into long
            // milliseconds before the offset is applied.
            dateText.setText(DateFormatUtils.formatTime(currentConditions.getTime() * 1000L, timeZoneOffset, "EEE") + " " + DateFormatUtils.formatDate(currentConditions.getTime() * 1000L, timeZoneOffset, getContext()));
            hourText.setText(DateFormatUtils.formatTime(currentConditions.getTime() * 1000L, timeZoneOffset, "HH:mm"));

            // This observation time is overwritten a few steps later by updateCurrentTime, which
            // shows the current clock in the same offset.
            currentTimeText.setText(DateFormatUtils.formatTime(currentConditions.getTime() * 1000L, timeZoneOffset, "HH:mm"));

            summaryText.setText(WeatherUtils.getSummaryText(currentConditions.getSummary(), getContext()));
            summaryText.setSelected(true);

            this.hourlyData = snapshot.getHourly().getData();
            this.dailyData = snapshot.getDaily().getData();
            // The first daily entry is treated as today; its sunrise, sunset, minimum, maximum and
            // pressure feed the header.
            today = dailyData.get(0);

            // In 12-hour mode the dots are removed from the am/pm marker, so "p.m." becomes "pm",
            // and the top labels are also upper-cased to "PM". The 24-hour texts are used
            // unchanged.
            if (!isTimeFormat12H()) {
                sunriseText.setText(DateFormatUtils.formatTime(snapshot.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
                sunsetText.setText(DateFormatUtils.formatTime(snapshot.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
                sunriseTopText.setText(DateFormatUtils.formatTime(snapshot.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
                sunsetTopText.setText(DateFormatUtils.formatTime(snapshot.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatUtils.formatTime(snapshot.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
                sunsetText.setText(DateFormatUtils.formatTime(snapshot.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
                sunriseTopText.setText(DateFormatUtils.formatTime(snapshot.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", "").toUpperCase());
                sunsetTopText.setText(DateFormatUtils.formatTime(snapshot.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", "").toUpperCase());

            }
            updateCurrentTime();
            // Temperatures are displayed as received when Fahrenheit is chosen and are passed
            // through toCelsius otherwise, so the snapshot values are in Fahrenheit. A current
            // 71.6 is shown as "72" with the unit "°F".
            if (isFahrenheit()) {

                String unit =  "°" +getContext().getString(R.string.F);
                temperatureText.setText(""+Math.round(currentConditions.getTemperature()));
                tempUnitText.setText(unit);
                minTempTopText.setText(Math.round(today.getTemperatureMin()) + "°");
                maxTempTopText.setText(Math.round(today.getTemperatureMax()) + "°");
                minTempText.setText(Math.round(today.getTemperatureMin())+"");
                maxTempText.setText(Math.round(today.getTemperatureMax())+"");
                temperatureUnitText.setText("F");
            } else {
                String unit = "°" + getContext().getString(R.string.C);
                temperatureText.setText(""+Math.round(WeatherUtils.toCelsius(currentConditions.getTemperature())));
                tempUnitText.setText(unit);
                minTempTopText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "°");
                maxTempTopText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "°");
                minTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin()))+"");
                maxTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax()))+"");
                temperatureUnitText.setText("C");
            }

            // Unit 0 (the default) converts to km/h, 1 shows the raw value labelled MPH, and any
            // other value converts to metres per second. The same text goes to both wind views.
            int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);

            if (windSpeedUnit == 0) {
                this.windSpeedText.setText(Math.round(WeatherUtils.toKmh(currentConditions.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
                this.windSpeedTopText.setText(Math.round(WeatherUtils.toKmh(currentConditions.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            } else if (windSpeedUnit == 1){
                this.windSpeedText.setText(Math.round(currentConditions.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
                this.windSpeedTopText.setText(Math.round(currentConditions.getWindSpeed()) + " " + getContext().getString(R.string.MPH));

            }
            else {
                long windMPS = Math.round(WeatherUtils.toMetersPerSecond(currentConditions.getWindSpeed()));
                this.windSpeedText.setText(String.valueOf(windMPS) + " " + getContext().getString(R.string.distance_mpers));
                this.windSpeedTopText.setText(String.valueOf(windMPS) + " " + getContext().getString(R.string.distance_mpers));

            }
            // Cloud cover and humidity are fractions, so 0.42 is shown as "42%".
            cloudCoverText.setText((Math.round(currentConditions.getCloudCover() * 100) + "%"));

            weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(currentConditions.getIcon()));

            humidityText.setText((Math.round(currentConditions.getHumidity() * 100) + "%"));
            humidityBottomText.setText((Math.round(currentConditions.getHumidity() * 100) + "%"));
            // The pressure unit defaults to 1 (hPa). Codes 0 to 3 choose mmHg, hPa, atm or mbar;
            // any other code leaves the previous text.
            int customPressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);

            if (customPressureUnit == 0) {
                pressureText.setText(WeatherUtils.toMmHg(today.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
            } else if (customPressureUnit == 1){
                pressureText.setText(WeatherUtils.toHpa(today.getPressure()) + " " + getContext().getString(R.string.hpa_str));
            } else if (customPressureUnit == 2){
                pressureText.setText(WeatherUtils.toAtm(today.getPressure()) + " " +getContext().getString(R.string.atm_str));
            } else if (customPressureUnit == 3){
                pressureText.setText(WeatherUtils.toMbar(today.getPressure()) + " " +getContext().getString(R.string.mbar_str));
            }
            if (isFahrenheit()) {
                apparentTempText.setText("" + Math.round(currentConditions.getApparentTemperature()));
                dewPointText.setText("" + Math.round(currentConditions.getDewPoint()));
            } else {
                apparentTempText.setText("" + Math.round(WeatherUtils.toCelsius(currentConditions.getApparentTemperature())));
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(currentConditions.getDewPoint()))));
            }

            int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);


            // The millimetre text drops trailing zeros and keeps up to six decimals, so 0.25 is
            // shown as "0.25". The inch branch formats the raw intensity with four decimals in the
            // default locale, so 0.01 is shown as "0.0100" followed by the inch label.
            if (precipitationUnit == 0) {
                DecimalFormat df = new DecimalFormat("#.######");
                precipitationText.setText(df.format(WeatherUtils.toMillimeters(currentConditions.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));

            } else {
                precipitationText.setText(String.format("%.4f", currentConditions.getPrecipIntensity()) + getContext().getString(R.string.inch_str));
            }
            precipProbabilityText.setText((Math.round(currentConditions.getPrecipProbability() * 100) + "%"));
            uvIndexText.setText("" + currentConditions.getUvIndex());
            // The label is looked up on every render. Only a precipitation type equal to "snow",
            // ignoring case, shows the snow text; a null or any other type shows the rain text. If
            // anything throws, the generic probability label is used instead.
            precipProbabilityLabel = (TextView) rootView.findViewById(R.id.lbPreciProbability);
            try {
                if (currentConditions.getPrecipType() != null && currentConditions.getPrecipType().toLowerCase().equals("snow")) {
                    precipProbabilityLabel.setText(WeatherHomeFragment.snowChanceText);
                } else {
                    precipProbabilityLabel.setText(WeatherHomeFragment.rainChanceText);
                }
            } catch (Exception e) {
                if (precipProbabilityLabel!=null) {
                    precipProbabilityLabel.setText(R.string.precip_probability_str);
                }
            }
            // Both calls also rebuild the charts: setupHourlyList feeds prepareHourlyTemps, and
            // setupDailyList calls loadDailyTempBars.
            setupHourlyList();
            setupDailyList();
            windText.setText(WeatherUtils.getWindDirection(currentConditions.getWindBearing(), getContext()));

            String windDirectionTooltip = WeatherUtils.getWindDirection(currentConditions.getWindBearing(), getContext());

            precipTypeIcon.setImageResource(WeatherUtils.getWeatherIcon(currentConditions.getIcon()));

                mainActivity.setBackgroundImage(WeatherUtils.getBackgroundResource(currentConditions.getIcon()));


                    // A view keeps only one touch listener, so the second call replaces the first.
                    // What remains asks the refresh layout not to intercept touches, replacing the
                    // listener set in initViews.
                    weatherScroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            refreshLayout.requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    });
                    weatherScroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            refreshLayout.requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                    // The scroll listener of the previous updateUi call is replaced, so refresh
                    // stays enabled only at scroll position 0.
                    weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                    scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            if (weatherScroll.getScrollY() == 0) {
                                refreshLayout.setEnabled(true);
                            } else {
                                refreshLayout.setEnabled(false);
                            }
                        }
                    };
                    weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);

                // position of the sun between today's sunrise and sunset, in percent
                DataDay todayForecast = dailyData.get(0);
                // Sun progress is the share of daylight that has passed. For example, sunrise 1000
                // and sunset 44200 give allDay 43200; a current time of 22600 gives recentDay
                // 21600, which is 50%. Values before sunrise or after sunset are clamped to 0 and
                // 100.
                int allDay = (int) (todayForecast.getSunsetTime() - todayForecast.getSunriseTime());
                long recentDay = this.weatherData.getCurrently().getTime() - todayForecast.getSunriseTime();
                int progress = (int) ((recentDay * 100) / allDay);
                sunProgress.setMax(100);
                if (progress >=0 && progress <=100)
                    sunProgress.setProgress(progress);
                else
                {
                    if(progress > 100)
                        sunProgress.setProgress(100);
                    if(progress < 0)
                        sunProgress.setProgress(0);
                }
                // The radar is loaded the first time only; radarLoaded stays true until the
                // timeout, setUserVisibleHint or onDestroy clears it, after which the next
                // updateUi tries again.
                if(!radarLoaded){
                try {
                    if(!radarDisabled){
                        showRadarMap();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * Set true in onPageFinished and cleared by the timeout task, by setUserVisibleHint when the
     * page is hidden, and by onDestroy.
     */
    private boolean radarLoaded;

    /**
     * Does nothing without a network connection or rendered weather data. The coordinates are
     * parsed from the snapshot's strings, and a parse failure propagates to the callers, which
     * both catch it. A timeout is scheduled before loading, and the placeholder image covers the
     * area until the page finishes.
     */
    public void showRadarMap() {
        if (!UtilsLib.isNetworkConnect(getContext()) || weatherData==null) {
            Log.d("showRadarMapCheck", UtilsLib.isNetworkConnect(getContext()) + " " + weatherData);
            return;
        }
        Log.d("showRadarMap", "showRadarMap");



        double latitude = Double.parseDouble(weatherData.getLatitude());
        double langitude = Double.parseDouble(weatherData.getLongitude());

        // A radar page still loading from an earlier call is stopped and released first.
        if (radarLoading && radarWebView != null) {
            radarWebView.stopLoading();
            radarAddressLayout.removeView(radarWebView);
            radarWebView.destroy();
        }
        // From here on radarLoading stays true until onPageFinished or the timeout task clears it.
        radarLoading = true;
        scheduleRadarTimeout();

        // In the useWindy mode the built string is loaded as inline HTML. Otherwise the same
        // string is handed to loadUrl, with zoom and content access switched on.
        String radarType = PreferenceHelper.getRadarType(getContext());
        String windyHtml = WindyHelper.buildCompactWindyHtml(radarType, latitude, langitude, "");

        // removeAllViews also detaches any WebView left in the container, so only the new one is
        // shown.
        radarWebView = null;
        radarWebView = new WebView(getContext());
        radarAddressLayout.removeAllViews();
        radarAddressLayout.addView(radarWebView);

        radarWebView.getSettings().setJavaScriptEnabled(true);
        radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        fakeRadarImage.setVisibility(View.VISIBLE);

        if (RadarSelector.useWindy) {
            radarWebView.loadDataWithBaseURL("", windyHtml, "text/html", "UTF-8", null);
            radarWebView.getSettings().setAppCacheEnabled(true);
        } else {
            radarWebView.loadUrl(windyHtml);
            radarWebView.getSettings().setBuiltInZoomControls(true);
            radarWebView.getSettings().setSupportZoom(true);
            radarWebView.getSettings().setAllowContentAccess(true);
        }

        radarWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                DebugLog.loge(progress + "%");
            }
        });
        radarWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                radarProgress.setVisibility(View.VISIBLE);
            }

            // Marks the radar as loaded, hides the placeholder and spinner, and cancels the
            // pending timeout so it cannot tear down a finished page. The handler is created here
            // if needed so removeCallbacks always has a target.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                radarLoaded = true;
                radarLoading = false;
                fakeRadarImage.setVisibility(View.GONE);
                if (radarProgress != null)
                    radarProgress.setVisibility(View.GONE);
                if (radarHandler == null) {
                    radarHandler = new Handler();
                }
                radarHandler.removeCallbacks(radarTimeoutTask);
            }
        });
    }

    /**
     * Removing before posting keeps at most one timeout pending, so repeated showRadarMap calls
     * restart the 10000 ms (10 s) countdown instead of stacking.
     */
    private void scheduleRadarTimeout() {
        if (radarHandler == null) {
            radarHandler = new Handler();
        }
        radarHandler.removeCallbacks(radarTimeoutTask);
        radarHandler.postDelayed(radarTimeoutTask, 10000L);
    }


    // gives up on a radar page that has not finished loading in time
    private Runnable radarTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (radarLoaded) return;

            if (radarLoading && radarWebView != null) {
                radarLoading = false;
                radarLoaded = false;
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarAddressLayout.removeView(radarWebView);
                radarWebView.destroy();

                fakeRadarImage.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * True from the start of showRadarMap until the page finishes or is released; showRadarMap,
     * setUserVisibleHint and onDestroy use it to decide whether the WebView needs stopping.
     */
    private boolean radarLoading = false;

    /**
     * Builds one bar per day whose length is that day's temperature range in the display unit.
     * Celsius values are truncated to int before subtracting: 25.7 and 14.2 become 25 and 14,
     * giving 11. In Fahrenheit, 77.4 − 58.9 = 18.5 is truncated to 18. The largest range is then
     * copied into every item's progressMax, so all bars share one maximum.
     */
    public void loadDailyTempBars() {
        if (weatherData == null || weatherData.getDaily() == null || weatherData.getDaily().getData().isEmpty())
            return;
        ArrayList<BarChartItem> chartItems = new ArrayList<>();
        int maxBarHeight = 0;
        for (DataDay dayForecast : weatherData.getDaily().getData()) {
            double maxTemp;
            double minTemp;
            if (isFahrenheit()) {
                maxTemp = dayForecast.getTemperatureMax();
                minTemp = dayForecast.getTemperatureMin();
            } else {
                maxTemp = (int) WeatherUtils.toCelsius(dayForecast.getTemperatureMax());
                minTemp = (int) WeatherUtils.toCelsius(dayForecast.getTemperatureMin());
            }
            int progress = (int) Math.abs(maxTemp - minTemp);
            maxBarHeight = (maxBarHeight < progress) ? progress : maxBarHeight;
            BarChartItem chartItem = new BarChartItem(progress, (int) minTemp, (int) maxTemp);
            chartItems.add(chartItem);
        }
        for (int i = 0; i < chartItems.size(); i++) {
            chartItems.get(i).progressMax = maxBarHeight;
        }
        setupDailyChart(chartItems);
    }


    /**
     * On API 24 and above the list is given a minimum width of 56 dp per day, so seven days need
     * at least 392 dp.
     */
    public void setupDailyChart(ArrayList<BarChartItem> chartItems) {
        ChartAdapter chartAdapter = new ChartAdapter(getContext(), chartItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChart.setLayoutManager(linearLayoutManager);
        dailyChart.setItemAnimator(new DefaultItemAnimator());
        dailyChart.setAdapter(chartAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int minWidth = dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56);
            dailyChart.setMinimumWidth(minWidth);
        }
    }

    /**
     * Rounds each hour's temperature in the display unit; in Celsius the conversion is done before
     * rounding.
     */
    public void prepareHourlyTemps(ArrayList<DataHour> hourlyForecasts) {
        ArrayList<Integer> temperatures = new ArrayList<>();

        for (DataHour hourForecast : hourlyForecasts) {
            int temp = (int) Math.round(hourForecast.getTemperature());
            if (!isFahrenheit()) {
                temp = (int) Math.round(WeatherUtils.toCelsius(hourForecast.getTemperature()));
            }

            temperatures.add(temp);
        }

        setupHourlyChart(temperatures);
    }

    /**
     * Sorts a copy so the caller's hour order is kept. The axis runs from 5 below the lowest value
     * to 2 above the highest, so [18, 22, 15] gives 10 to 24. An empty list leaves the axis
     * unchanged.
     */
    private void setChartAxisRange(ArrayList<Integer> temperatures, YAxis leftAxis) {
        ArrayList<Integer> result = new ArrayList<>(temperatures);
        Collections.sort(result);
        if (!result.isEmpty()) {
            int maxTemp = 2 + result.get(result.size() - 1);
            int minTemp = -5 + result.get(0);
            leftAxis.setAxisMaximum(maxTemp);
            leftAxis.setAxisMinimum(minTemp);
        }
    }

    /**
     * Does nothing without the chart or with no values. All touch, drag and zoom are off, so the
     * chart is display only. In right-to-left layouts the values are reversed so the first hour
     * sits at the right, and the X axis is hidden.
     */
    public void setupHourlyChart(ArrayList<Integer> temperatures) {
        Log.d("initChartHourly", temperatures.size() + "");
        if (hourlyChart == null || temperatures.isEmpty())
            return;

        adjustChartMargins();
        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);
        if (isRtl()) {
            ArrayList<Integer> reversed = new ArrayList<>();
            for (int i = temperatures.size() - 1; i >= 0; i--) {
                reversed.add(temperatures.get(i));
            }
            updateChartData(reversed);
        } else {
            updateChartData(temperatures);
        }

        hourlyChart.getLegend().setEnabled(false);
        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(0);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * On the first call a styled data set is created with a filled area and white value labels.
     * Later calls only replace the values of data set 0, so the styling from the first call
     * carries over. Each entry uses its index as x, so hour 0 is x = 0. On API 18 and above the
     * area is filled with a drawable; on older versions it is plain white.
     */
    public void updateChartData(ArrayList<Integer> temperatures) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        setChartAxisRange(temperatures, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        YAxis rightAxis = hourlyChart.getAxisRight();
        rightAxis.setEnabled(false);

        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < temperatures.size(); i++) {
            Entry v = new Entry(i, temperatures.get(i), null);
            values.add(v);
        }
        if (hourlyChart.getData() != null &&
                hourlyChart.getData().getDataSetCount() > 0) {
            LineDataSet set1;
            set1 = (LineDataSet) hourlyChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setDrawCircles(false);
            set1.setDrawFilled(true);
            set1.setColor(Color.parseColor("#ead709"));
            set1.setLineWidth(2f);
            set1.setValueTextSize(14f);
            set1.setValueTextColor(Color.WHITE);
            set1.setValueFormatter(new ChartValueFormatter(getContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_white);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.WHITE);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            hourlyChart.setData(data);
        }
        hourlyChart.invalidate();
    }

    /**
     * Takes the first 25 hourly entries. If fewer exist, get throws, the error is logged, and the
     * adapter and chart keep their previous content. The adapter receives the offset and the unit
     * and time flags, so it is rebuilt whenever they change. On API 24 and above, 25 cells need at
     * least 1500 dp in 12-hour mode or 1250 dp otherwise.
     */
    public void setupHourlyList() {
        try {
            ArrayList<DataHour> hourlyList = new ArrayList<>();
            for (int i = 0; i < 25; i++) {
                hourlyList.add(hourlyData.get(i));
            }
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyList,
                    timeZoneOffset, isFahrenheit(), isTimeFormat12H(), this,this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            this.hourlyList.setLayoutManager(linearLayoutManager);
            this.hourlyList.setItemAnimator(new DefaultItemAnimator());
            this.hourlyList.setAdapter(hourlyAdapter);

            prepareHourlyTemps(hourlyList);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int minWidth;
                if (isTimeFormat12H()) {
                    minWidth = hourlyList.size() * UtilsLib.convertDPtoPixel(getContext(), 60);
                } else {
                    minWidth = hourlyList.size() * UtilsLib.convertDPtoPixel(getContext(), 50);
                }

                this.hourlyList.setMinimumWidth(minWidth);
            }

        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        try {
            // In right-to-left layouts the 24-hour scroll view is moved to its right end 100 ms
            // later; errors there are ignored.
            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view24_hour);
            if (isRtl()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception ex) {
                        }
                    }
                }, 100L);
            }
        } catch (Exception ex) {

        }
    }

    public boolean isRtl() {
        return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The daily adapter receives the time-zone id rather than the millisecond offset.
     * loadDailyTempBars then rebuilds the daily bar chart from weatherData.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timeZoneId, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            this.dailyList.setLayoutManager(linearLayoutManager);
            this.dailyList.setItemAnimator(new DefaultItemAnimator());

            this.dailyList.setAdapter(dailyAdapter);
            loadDailyTempBars();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int minWidth = dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56);
                this.dailyList.setMinimumWidth(minWidth);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        try {
            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view7_day);
            if (isRtl()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception ex) {
                        }
                    }
                }, 100L);
            }
        } catch (Exception ex) {

        }
    }

  @Override
  public void onTemperatureUnitChanged() {
      super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            apparentTempText.setText("" + Math.round(currentConditions.getApparentTemperature()));
            dewPointText.setText("" + Math.round(currentConditions.getDewPoint()));
            temperatureText.setText(Math.round(currentConditions.getTemperature())+"");
            minTempText.setText(Math.round(today.getTemperatureMin())+"");
            maxTempText.setText(Math.round(today.getTemperatureMax())+"");
            temperatureUnitText.setText("F");
            tempUnitText.setText("°" + getContext().getString(R.string.F));
            minTempTopText.setText(Math.round(today.getTemperatureMin()) + "°");
            maxTempTopText.setText(Math.round(today.getTemperatureMax()) + "°");
        } else {
            apparentTempText.setText("" + Math.round(WeatherUtils.toCelsius(currentConditions.getApparentTemperature())));
            dewPointText.setText("" + Math.round(WeatherUtils.toCelsius(currentConditions.getDewPoint())));
            minTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin()))+"");
            maxTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax()))+"");
            temperatureUnitText.setText("C");
            tempUnitText.setText("°" + getContext().getString(R.string.C));
            minTempTopText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "°");
            maxTempTopText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "°");
            // single-digit positive temperatures get a leading zero
            if(Math.round(WeatherUtils.toCelsius(currentConditions.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currentConditions.getTemperature())) > 0)
            {
                temperatureText.setText("0"+ Math.round(WeatherUtils.toCelsius(currentConditions.getTemperature())));
            }else {
                temperatureText.setText("" + Math.round(WeatherUtils.toCelsius(currentConditions.getTemperature())));
            }
        }
      setupHourlyList();
      setupDailyList();

  }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();

        int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);
        if (precipitationUnit == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            precipitationText.setText(df.format(WeatherUtils.toMillimeters(currentConditions.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));

        } else {
            precipitationText.setText(currentConditions.getPrecipIntensity() + getContext().getString(R.string.inch_str));
        }

        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        if (windSpeedUnit == 0) {
            this.windSpeedText.setText(Math.round(WeatherUtils.toKmh(currentConditions.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            this.windSpeedTopText.setText(Math.round(WeatherUtils.toKmh(currentConditions.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
        } else if (windSpeedUnit == 1){
            this.windSpeedText.setText(Math.round(currentConditions.getWindSpeed()) + " " + getContext().getString(R.string.MPH));

            this.windSpeedTopText.setText(Math.round(currentConditions.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
        }
        else {
            long windMPS = Math.round(WeatherUtils.toMetersPerSecond(currentConditions.getWindSpeed()));
            this.windSpeedText.setText(String.valueOf(windMPS) + " " + getContext().getString(R.string.distance_mpers));

            this.windSpeedTopText.setText(String.valueOf(windMPS) + " " + getContext().getString(R.string.distance_mpers));

        }

    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timeZoneId != null) {


            if (!isTimeFormat12H()) {
                sunriseText.setText(DateFormatUtils.formatTime(weatherData.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
                sunsetText.setText(DateFormatUtils.formatTime(weatherData.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
                sunriseTopText.setText(sunriseText.getText());
                sunsetTopText.setText(sunsetText.getText());
            } else {
                sunriseText.setText(DateFormatUtils.formatTime(weatherData.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a"));
                sunsetText.setText(DateFormatUtils.formatTime(weatherData.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a"));
                sunriseTopText.setText(sunriseText.getText().toString().replaceAll("\\.", "").toUpperCase());
                sunsetTopText.setText(sunsetText.getText().toString().replaceAll("\\.", "").toUpperCase());
            }
            updateCurrentTime();
            setupHourlyList();
        }
    }

  @Override
  public void onWeatherError(RequestType requestType, int errorCode, String errorMessage) {
      WeatherUtils.hideLoading();
      refreshLayout.setRefreshing(false);
      Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
      if(requestType.equals(RequestType.WEATHER_REQUEST))
      {
          weatherFetcher.setLoading(false);
          mainActivity.setLoadFinished(true);
          if(errorCode != -101)
          {
              mainActivity.setBackgroundImage(R.drawable.bg1);
          }
          refreshLayout.setRefreshing(false);
          if(!errorMessage.isEmpty()) showToast(errorMessage);
      }
      super.onWeatherError(requestType, errorCode, errorMessage);
  }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        mainActivity.setBackgroundImage(R.drawable.bg1);
        refreshLayout.setRefreshing(false);
    }

    @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.llMoreHour:

        if (this.hourlyData.size() != 0) {
            mainActivity.hourlyFragment = new HourlyListFragment();
          Bundle bundle = new Bundle();
          bundle.putSerializable("KEY_HOURLY", this.hourlyData);
          bundle.putString("KEY_TIMEZONE", timeZoneId);
          bundle.putInt("KEY_OFFSET", timeZoneOffset);
          bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
          mainActivity.hourlyFragment.setArguments(bundle);
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainActivity.showFragment(mainActivity.hourlyFragment, true);
        }
        break;
      case R.id.llMoreDay:

        if (this.hourlyData.size() != 0) {
          mainActivity.dailyFragment = new DailyListFragment();
          Bundle bundle1 = new Bundle();
          bundle1.putSerializable("KEY_DAY", this.dailyData);
          bundle1.putString("KEY_TIMEZONE", timeZoneId);
          bundle1.putInt("KEY_OFFSET", timeZoneOffset);
          bundle1.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
          mainActivity.dailyFragment.setArguments(bundle1);
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            mainActivity.showFragment(mainActivity.dailyFragment,true);
        }
        break;
        case R.id.tv_overlay_web_radar:
            if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).openRadar();
            }
            break;
        case R.id.btn_radar_address:
            if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).openRadar();
            }
            break;
        default:
            break;
    }
  }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onButtonClick(View view, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.dailyFragment = new DailyListFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("KEY_DAY", this.dailyData);
                bundle1.putString("KEY_TIMEZONE", timeZoneId);
                bundle1.putInt("KEY_OFFSET", timeZoneOffset);
                bundle1.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyFragment.setArguments(bundle1);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyFragment, true);
                break;
            case R.id.ll_hour:

                mainActivity.hourlyFragment = new HourlyListFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_HOURLY", this.hourlyData);
                bundle.putString("KEY_TIMEZONE", timeZoneId);
                bundle.putInt("KEY_OFFSET", timeZoneOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyFragment, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherData != null) {
                        String addressName = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double langitude = address.getGeometry().getLocation().getLng();
                        long dayTime = weatherData.getDaily().getData().get(position).getTime();
                        mainActivity.hourlyWeatherFragment = HourlyWeatherFragment.newInstance(addressName, timeZoneId, latitude, langitude, dayTime);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyWeatherFragment, true);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemTouch(View view, int position) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.getViewPager().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getViewPager().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }
    }

    @Override
  public void onDestroy() {
        try {
            if (radarWebView != null && (radarLoading || radarLoaded)) {
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarWebView.destroy();
            }
            destroyed = true;
            radarLoading = false;
            radarLoaded = false;
        }catch (Exception ex){
            ex.printStackTrace();
        }

    super.onDestroy();

  }

  @Override
  public void updateCurrentTime() {
      try {
          if (!isTimeFormat12H()) {
              currentTimeText.setText(DateFormatUtils.formatCurrentTime(timeZoneOffset, "HH:mm") );
          } else {
              String amPm = DateFormatUtils.formatCurrentTime(timeZoneOffset, "a").replaceAll("\\.", "");
              currentTimeText.setText(DateFormatUtils.formatCurrentTime(timeZoneOffset, "hh:mm") + " " + amPm.toUpperCase());
          }
      }catch (Exception ex){

      }
  }

    /**
     * Uses the last rendered conditions; nothing changes before data arrives or when the icon is
     * null.
     */
    public void updateBackgroundIcon() {

        if(mainActivity != null && currentConditions != null && currentConditions.getIcon() != null) {
            mainActivity.setBackgroundImage(WeatherUtils.getBackgroundResource(currentConditions.getIcon()));
        }
    }

    /**
     * Set when the radar is released on hide and cleared when it is shown again, so only a page
     * that was released gets reloaded.
     */
    boolean radarPendingReload = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!radarDisabled){
        if(isVisibleToUser){
            try {
                if (radarPendingReload) {
                    radarPendingReload = false;
                    if (!radarLoaded)
                        try {
                            showRadarMap();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }else if(!saveToDatabase){

            try {
                // releases the radar page while the page is hidden; it is reloaded when shown again
                if (radarWebView != null && (radarLoading || radarLoaded)) {
                    if (radarLoading) radarWebView.stopLoading();

                    radarWebView.clearFormData();
                    radarWebView.clearHistory();
                    radarWebView.clearCache(true);
                    radarWebView.removeAllViews();
                    radarWebView.destroyDrawingCache();

                    radarWebView.destroy();
                    radarPendingReload = true;
                    radarLoading = false;
                    radarLoaded = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }
    }


}

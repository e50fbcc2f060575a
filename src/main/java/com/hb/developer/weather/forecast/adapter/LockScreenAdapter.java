/*
 * Supplies the two pages of a lock screen pager that is driven from a Service. Page 0 is a banner
 * with a clock, current conditions, an hourly strip and an unlock bar. Page 1 shows extended
 * current readings plus hourly and daily lists. Each page is inflated in instantiateItem and
 * filled by a bind method that reads unit and time-format preferences at that moment, which lets
 * setWeather refill the kept pages in place. The constructor registers with the unit and
 * time-format settings and with the system minute tick that refreshes the clock; release undoes
 * both. A settings dialog turns the lock screen service on or off and schedules or cancels three
 * daily alarms, saving each choice in preferences.
 */
package com.hb.developer.weather.forecast.adapter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.weather.Currently;
import com.hb.developer.weather.forecast.models.weather.DataDay;
import com.hb.developer.weather.forecast.models.weather.DataHour;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.service.AlarmService;
import com.hb.developer.weather.forecast.service.ServiceLockScreen;
import com.hb.developer.weather.forecast.utils.ApplicationHelper;
import com.hb.developer.weather.forecast.utils.DateFormatUtils;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.ButtonClickListener;
import com.hb.developer.weather.forecast.weather.ItemTouchListener;
import com.hb.developer.weather.forecast.weather.TouchInterceptListener;
import com.hb.developer.weather.forecast.weather.UnlockBar;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.hb.developer.weather.forecast.weather.listener.weather.WeatherListener;
import com.hb.developer.weather.forecast.weather.listener.error.WeatherErrorListener;
import com.hb.developer.weather.forecast.weather.listener.timeformat.TimeFormatListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Registers itself with the WeatherConfig unit and time-format settings and passes itself to each
 * HourlyViewAdapter, so touches on rows come back through onItemTouch. updateTime overrides an
 * interface method and is also run by the minute tick receiver.
 */
public class LockScreenAdapter extends PagerAdapter implements WeatherListener, WeatherErrorListener, TimeFormatListener, ItemTouchListener {
    /**
     * Written into the unlock bar's content description whenever the banner is bound with weather.
     */
    private static final String WEATHER_ICON_TAG = "Gif";
    private Callback callback;

    /**
     * Clock views of the most recently bound banner page. bindBannerViews sets them and updateTime
     * writes to them; updateTime does nothing while they are still null.
     */
    private TextView hourLabel;
    private TextView ampmLabel;

    private Context context;
    private WeatherEntity weather;
    private ButtonClickListener actionHandler;

    private TouchInterceptListener unlockListener;

    private String locationName;

    /**
     * Offset in milliseconds applied to forecast times. It is passed to both hourly adapters and
     * used for sunrise and sunset on the details page. It is computed once in the constructor and
     * setWeather does not change it.
     */
    private int timeOffset = 0;

    private ApplicationHelper notificationHelper;

    /**
     * The pager holding these pages; onItemTouch asks it to stop intercepting touches.
     */
    private ViewPager pager;

    /**
     * The inflated pages are kept so setWeather can refill them in place. Each stays null until
     * its position is instantiated.
     */
    private View bannerPage, detailsPage;

    public LockScreenAdapter(Service context, WeatherEntity weather,
                             String locationName, ButtonClickListener actionHandler,
                             Callback callback, TouchInterceptListener unlockListener,
                             ApplicationHelper notificationHelper, ViewPager pager) {
        this.context = context;
        this.weather = weather;
        this.actionHandler = actionHandler;
        this.callback = callback;
        this.unlockListener = unlockListener;
        this.locationName = locationName;

        WeatherConfig.TemperatureUnit.addListener(this);
        WeatherConfig.DistanceUnit.addListener(this);
        WeatherConfig.TimeFormat.addListener(this);
        this.notificationHelper = notificationHelper;
        this.pager = pager;

        // The system sends ACTION_TIME_TICK once a minute, and only to receivers registered at run
        // time; release unregisters this one.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // The forecast offset is in hours and may be fractional: "5.5" gives 5.5 × 3,600,000 =
        // 19,800,000 ms. A non-numeric value leaves the default of 0.
        if (weather != null) {
            try {
                this.timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                //ignore, just use default timeOffset of 0
            }
        }

        // This is the device offset now in effect: the raw zone offset plus DST savings when the
        // current moment falls in daylight time. For a zone one hour ahead of UTC in summer time
        // that is 3,600,000 + 3,600,000 = 7,200,000 ms.
        int timeZoneOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            timeZoneOffset = timeZoneOffset + TimeZone.getDefault().getDSTSavings();
        }
        // When the two values differ the device offset is taken, so timeOffset always ends up
        // equal to the device's current offset.
        if (timeOffset != timeZoneOffset) {
            timeOffset = timeZoneOffset;
        }
    }

    public void release() {
        // The unit listeners go too, or every lock screen shown stays held by WeatherConfig.
        WeatherConfig.TemperatureUnit.removeListener(this);
        WeatherConfig.DistanceUnit.removeListener(this);
        WeatherConfig.TimeFormat.removeListener(this);
        // Unregistering a receiver that is not registered throws IllegalArgumentException, for
        // example on a second release; the exception is logged instead of propagating.
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public int getCount() {
        // Position 0 is the banner page and position 1 the details page, matching the cases in
        // instantiateItem.
        return 2;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onItemTouch(View view, int pageId) {
        // Stops the pager from taking over a gesture that began on an hourly row, so a sideways
        // swipe scrolls the list instead of flipping pages.
        pager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Fresh weather for the pages already shown: both are bound again in place.
     */
    public void setWeather(WeatherEntity weather, String locationName) {
        this.weather = weather;
        this.locationName = locationName;
        // Each refill uses a new PageViews, so a settings dialog cached on the previous holder is
        // not reused. Preferences are also read again at this point.
        if (bannerPage != null) bindBannerViews(bannerPage, new PageViews());
        if (detailsPage != null) bindDetailsViews(detailsPage, new PageViews());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Placeholder returned for any position other than 0 or 1; it is never added to the
        // container.
        View v = new View(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                v = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert v != null;
                // The page is added at its own position index and stored in its field before
                // binding, so setWeather can later refill it.
                container.addView(v, 0);
                bannerPage = v;
                bindBannerViews(v, new PageViews());
                break;
            case 1:
                v = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert v != null;
                container.addView(v, 1);
                detailsPage = v;
                bindDetailsViews(v, new PageViews());
                break;
        }
        return v;
    }

    private void bindDetailsViews(View v, PageViews contentView) {
        // Without weather the details page stays as inflated: no views are looked up and no
        // listeners are set.
        if (weather != null) {
            // Both preferences are stored as strings. Boolean.parseBoolean returns true only for
            // "true" in any letter case, so a missing or other value means Celsius and 24-hour
            // time.
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            contentView.topAdContainer = (LinearLayout) v.findViewById(R.id.ll_native_adview_lock_top);
            contentView.bottomAdContainer = (LinearLayout) v.findViewById(R.id.ll_native_adview_lock_botton);

            contentView.detailTemperature = (TextView) v.findViewById(R.id.tv_temperature_lock_details);
            contentView.detailTemperatureUnit = (TextView) v.findViewById(R.id.tv_type_temperature_details);
            contentView.detailMaxTemperature = (TextView) v.findViewById(R.id.tv_temperature_max_lock_details);
            contentView.detailMinTemperature = (TextView) v.findViewById(R.id.tv_temperature_min_lock_details);

            contentView.detailWind = (TextView) v.findViewById(R.id.tv_wind_details);
            contentView.detailWindSpeed = (TextView) v.findViewById(R.id.tv_wind_speed_details);
            contentView.detailSummary = (TextView) v.findViewById(R.id.tv_summary_details);
            contentView.detailPrecipIcon = (ImageView) v.findViewById(R.id.iv_precip_type_lock_details);

            contentView.detailDayList = (RecyclerView) v.findViewById(R.id.rv_day_lock_details);
            contentView.detailHourList = (RecyclerView) v.findViewById(R.id.rv_hour_lock_details);

            contentView.nameText = (TextView) v.findViewById(R.id.tv_name_lock);
            contentView.humidityText = (TextView) v.findViewById(R.id.tvHumidityLock);
            contentView.precipitationText = (TextView) v.findViewById(R.id.tvPrecipitationLock);
            contentView.windChillText = (TextView) v.findViewById(R.id.tvWindChillLock);
            contentView.sunriseText = (TextView) v.findViewById(R.id.tvSunriseLock);
            contentView.dewPointText = (TextView) v.findViewById(R.id.tvDewPointLock);
            contentView.cloudCoverText = (TextView) v.findViewById(R.id.tvCloudCoverLock);
            contentView.pressureText = (TextView) v.findViewById(R.id.tvPressureLock);
            contentView.sunsetText = (TextView) v.findViewById(R.id.tvSunsetLock);

            contentView.detailWeatherIcon = (ImageView) v.findViewById(R.id.iv_weather_details_lock);

            contentView.shareButton = (ImageView) v.findViewById(R.id.iv_share_details_lock);
            contentView.rateButton = (ImageView) v.findViewById(R.id.iv_rate_details_lock);

            Currently currently = weather.getCurrently();
            ArrayList<DataDay> dayDataList = weather.getDaily().getData();
            ArrayList<DataHour> hourDataList = weather.getHourly().getData();
            // Index 0 of the daily list is today; it supplies the min and max temperature. An
            // empty daily list throws IndexOutOfBoundsException out of this method.
            DataDay dataCurrent = weather.getDaily().getData().get(0);

            String timeZone = weather.getTimezone();
            contentView.nameText.setText(locationName);
            contentView.nameText.setSelected(true);
            // Share and rate both pass the tapped view with true to the ButtonClickListener. The
            // view is the only thing the handler gets to tell them apart.
            contentView.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionHandler.onButtonClick(v, true);
                }
            });
            contentView.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionHandler.onButtonClick(v, true);
                }
            });

            // Cloud cover and humidity arrive as fractions: 0.437 × 100 rounds to 44 and shows as
            // "44 %".
            contentView.cloudCoverText.setText(Math.round(currently.getCloudCover() * 100.0) + " %");

            contentView.detailPrecipIcon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
            contentView.detailWeatherIcon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));

            contentView.humidityText.setText(Math.round(currently.getHumidity() * 100.0) + " %");
            // Pressure unit preference, default 1. A value of 0 shows mmHg, 1 shows the raw value
            // rounded as hPa, 2 shows atm, and any other value shows mbar.
            int pressure = PreferenceHelper.getIntSPR("key_pressure_unit", context, 1);
            if (pressure == 0) {
                contentView.pressureText.setText(WeatherUtils.toMmHg(currently.getPressure())
                        + " " + context.getString(R.string.mmhg_str));
            } else if (pressure == 1) {
                contentView.pressureText.setText(Math.round(currently.getPressure()) + " " + context.getString(R.string.hpa_str));
            } else if (pressure == 2) {
                contentView.pressureText.setText(WeatherUtils.toAtm(currently.getPressure())
                        + " " + context.getString(R.string.atm_str));
            } else {
                contentView.pressureText.setText(WeatherUtils.toMbar(currently.getPressure()) + " " + context.getString(R.string.mbar_str));
            }

            // In Fahrenheit mode the raw dew point is shown unchanged; otherwise it goes through
            // WeatherUtils.toCelsius. The temperatures below follow the same rule.
            contentView.dewPointText.setText(Math.round(fahrenheit ? currently.getDewPoint() : WeatherUtils.toCelsius(currently.getDewPoint())) + "");
            contentView.detailSummary.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));

            contentView.detailWind.setText(WeatherUtils.getWindDirection(currently.getWindBearing() ,context));
            // Sunrise and sunset come from today's daily entry. Multiplying by 1000L turns seconds
            // into milliseconds in long arithmetic, and the time pattern follows the 12-hour
            // preference.
            if (!is12h) {
                contentView.sunriseText.setText(DateFormatUtils.formatTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                contentView.sunsetText.setText(DateFormatUtils.formatTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                contentView.sunriseText.setText(DateFormatUtils.formatTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                contentView.sunsetText.setText(DateFormatUtils.formatTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }

            // Wind speed unit preference, default 0. A value of 0 converts with toKmh, 1 shows the
            // raw speed with the distance_mi label, and any other value converts to metres per
            // second.
            int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
            if (windUnit == 0) {
                contentView.detailWindSpeed.setText(Math.round(WeatherUtils.toKmh(currently.getWindSpeed())) + " " + context.getString(R.string.distance_km));

            } else {
                if(windUnit == 1){
                    contentView.detailWindSpeed.setText(Math.round(currently.getWindSpeed()) + " " + context.getString(R.string.distance_mi));

                } else {
                    contentView.detailWindSpeed.setText(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));

                }
            }

            // Precipitation unit 0 converts to millimetres and prints up to six decimals with
            // trailing zeros dropped, so 0.25 gives "0.25". Any other unit prints the raw
            // intensity with exactly four decimals, as in "0.0123".
            int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0);
            if (precipitationUnit == 0) {
                DecimalFormat decimalFormat = new DecimalFormat("#.######");
                contentView.precipitationText.setText(decimalFormat.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity())) + " " +
                        context.getString(R.string.mm_str));
            } else {
                contentView.precipitationText.setText((String.format("%.4f",currently.getPrecipIntensity())) + context.getString(R.string.inch_str));
            }

            // The unit letter and every temperature follow the same Fahrenheit flag. The apparent
            // temperature fills the wind chill field.
            if (fahrenheit) {
                contentView.windChillText.setText(Math.round(currently.getApparentTemperature()) + "");
                contentView.detailTemperatureUnit.setText("f");
                contentView.detailTemperature.setText(Math.round(currently.getTemperature()) + "");
                contentView.detailMinTemperature.setText(Math.round(dataCurrent.getTemperatureMin()) + "");
                contentView.detailMaxTemperature.setText(Math.round(dataCurrent.getTemperatureMax()) + "");
            } else {
                contentView.windChillText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
                contentView.detailTemperatureUnit.setText("c");
                // Celsius readings from 1 to 9 get a leading zero: 6.6 rounds to 7 and shows as
                // "07". Values of 0, below 0, or 10 and above are shown as rounded.
                if(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0) {
                    contentView.detailTemperature.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                } else {
                    contentView.detailTemperature.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                }
                contentView.detailMinTemperature.setText(Math.round(WeatherUtils.toCelsius(dataCurrent.getTemperatureMin())) + "");
                contentView.detailMaxTemperature.setText(Math.round(WeatherUtils.toCelsius(dataCurrent.getTemperatureMax())) + "");
            }

            // Passing this as the touch listener lets rows call onItemTouch.
            HourlyViewAdapter hourlyAdapter = new HourlyViewAdapter(context, hourDataList, timeOffset, fahrenheit, is12h, null
                    ,this);
            // The hours scroll sideways inside a pager that also swipes sideways, which is why
            // touches on rows are routed to onItemTouch.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            contentView.detailHourList.setLayoutManager(layoutManager);
            contentView.detailHourList.setItemAnimator(new DefaultItemAnimator());
            contentView.detailHourList.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();

            // The daily list gets the timezone name string rather than timeOffset, and no
            // listeners.
            DayAdapter dayAdapter = new DayAdapter(context, dayDataList, timeZone, fahrenheit, null, null);
            RecyclerView.LayoutManager layoutManagerDay = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            contentView.detailDayList.setLayoutManager(layoutManagerDay);
            contentView.detailDayList.setItemAnimator(new DefaultItemAnimator());
            contentView.detailDayList.setNestedScrollingEnabled(true);
            // The minimum height of 600 pixels is applied only on API 23 and above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) contentView.detailDayList.setMinimumHeight(600);
            contentView.detailDayList.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the banner page. Any exception leaves the page partly bound and is logged.
     */
    private void bindBannerViews(View v, final PageViews contentView) {
        try {
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            contentView.leftAdContainer = (LinearLayout) v.findViewById(R.id.ll_native_lock_left);
            contentView.summaryText = (TextView) v.findViewById(R.id.tv_summary_lock);
            contentView.temperatureUnitText = (TextView) v.findViewById(R.id.tv_type_temperate_lock);
            contentView.hourText = (TextView) v.findViewById(R.id.tv_time_hour_lock);
            contentView.ampmText = (TextView) v.findViewById(R.id.tv_type_time_lock_home);
            contentView.dateText = (TextView) v.findViewById(R.id.tv_time_day_lock);
            contentView.temperatureText = (TextView) v.findViewById(R.id.tv_temperature_lock);
            contentView.maxTemperatureText = (TextView) v.findViewById(R.id.tv_temperature_max_lock);
            contentView.minTemperatureText = (TextView) v.findViewById(R.id.tv_temperature_min_lock);
            contentView.windSpeedText = (TextView) v.findViewById(R.id.tv_wind_speed);
            contentView.weatherIcon = (ImageView) v.findViewById(R.id.iv_thumbnail_weather);
            contentView.hourList = (RecyclerView) v.findViewById(R.id.rv_hour_weather);
            contentView.settingsButton = (ImageView) v.findViewById(R.id.iv_setting_lock);
            contentView.cameraButton = (ImageView) v.findViewById(R.id.iv_camera_lock);
            contentView.addressText = (TextView) v.findViewById(R.id.tv_address_lock);
            contentView.unlockBar = (UnlockBar) v.findViewById(R.id.iv_unlock);

            // The latest banner's clock views replace any earlier ones, so the tick receiver
            // always updates the page that was bound last.
            hourLabel = contentView.hourText;
            ampmLabel = contentView.ampmText;


            // The unlock bar is reset on every bind, including refreshes from setWeather.
            contentView.unlockBar.reset();
            // A completed unlock gesture is forwarded to the TouchInterceptListener when one was
            // given.
            contentView.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (unlockListener != null) {
                        unlockListener.unlock();
                    }
                }
            });
            // Each touch on the bar asks the listener to disallow touch interception. Returning
            // false leaves the event to the bar's own handling.
            contentView.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    unlockListener.disallowTouchIntercept();
                    return false;
                }
            });
            // Settings reports the tap with true, then opens the settings dialog cached on this
            // page's holder.
            contentView.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionHandler.onButtonClick(v, true);
                    showSettingsDialog(contentView, v);
                }
            });
            contentView.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionHandler.onButtonClick(v, true);
                }
            });

            // Without weather the buttons and unlock bar are still wired, but no data is filled in
            // and the clock first appears at the next minute tick.
            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay dataCurrent = weather.getDaily().getData().get(0);
                contentView.unlockBar.setContentDescription(WEATHER_ICON_TAG);
                contentView.addressText.setText(locationName);
                contentView.dateText.setText(DateFormatUtils.getCurrentDate(context));
                contentView.summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
                contentView.weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));

                // Fills the clock at once instead of waiting up to a minute for the next tick.
                updateTime();
                // Uses the same unit choices as the details page, but the km label is appended
                // without a space and the miles label is the fixed text " mi/h".
                int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                if (windUnit == 0) {
                    contentView.windSpeedText.setText(Math.round(WeatherUtils.toKmh(currently.getWindSpeed())) + context.getString(R.string.distance_km));
                } else {
                    if(windUnit == 1){
                        contentView.windSpeedText.setText(Math.round(currently.getWindSpeed()) + " mi/h");
                    } else {
                        contentView.windSpeedText.setText(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                    }
                }

                if (fahrenheit) {
                    contentView.temperatureText.setText(Math.round(currently.getTemperature()) + "");
                    contentView.maxTemperatureText.setText(context.getString(R.string.max_temperature) + Math.round(dataCurrent.getTemperatureMax()) + "");
                    contentView.minTemperatureText.setText(context.getString(R.string.min_temperature) + Math.round(dataCurrent.getTemperatureMin()) + "");
                    contentView.temperatureUnitText.setText("f");
                } else {
                    contentView.temperatureUnitText.setText("c");
                    // Same leading-zero rule as the details page: 1 to 9 °C shows as "01" to "09".
                    if(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0){
                        contentView.temperatureText.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                    } else {
                        contentView.temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                    }
                    contentView.maxTemperatureText.setText(context.getString(R.string.max_temperature) + Math.round(WeatherUtils.toCelsius(dataCurrent.getTemperatureMax())) + "");
                    contentView.minTemperatureText.setText(context.getString(R.string.min_temperature) + Math.round(WeatherUtils.toCelsius(dataCurrent.getTemperatureMin())) + "");

                }
                ArrayList<DataHour> hourData = weather.getHourly().getData();
                // Same hourly setup as the details page, with this adapter as the touch listener
                // for rows.
                HourlyViewAdapter hourlyAdapter = new HourlyViewAdapter(context, hourData, timeOffset, fahrenheit, is12h, null,this);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                contentView.hourList.setLayoutManager(layoutManager);
                contentView.hourList.setItemAnimator(new DefaultItemAnimator());
                contentView.hourList.setAdapter(hourlyAdapter);
                hourlyAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void showSettingsDialog(final PageViews contentView, View v) {
        // The dialog is built once per PageViews holder and reused on later taps. The toggles
        // below are reloaded every time it is shown.
        if (contentView.settingsDialog == null) {
            contentView.settingsDialog = new Dialog(context);
            contentView.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_rename, null);
            // A window feature must be requested before content is set, which is why this call
            // comes before setContentView.
            contentView.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A Dialog built on a Service context has no activity window token, so it needs a
            // system window type before it can be shown.
            contentView.settingsDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            contentView.settingsDialog.setContentView(view);
            contentView.settingsDialog.setCancelable(true);
            WeatherUtils.setDialogSize(context, view, 90, Color.WHITE);
        }


        final ToggleButton btnLockScreen = (ToggleButton) contentView.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton btnNotification = (ToggleButton) contentView.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView btnDone = (TextView) contentView.settingsDialog.findViewById(R.id.tvDoneLock);

        // The daily notification setting is saved as the strings "true" or "false" and parsed back
        // here, while the lock screen flag uses the boolean preference calls.
        btnNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        btnLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // When app notifications are disabled, the toggle still shows the stored state but cannot
        // be clicked.
        if (notificationHelper.isNotificationEnabled()) {
            btnNotification.setClickable(true);
        } else {
            btnNotification.setClickable(false);
        }
        // On every change, starts or stops ServiceLockScreen and saves the new choice.
        btnLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });

        btnNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes take effect only while notifications are enabled. Otherwise a toast asks
                // the user to enable them, and nothing is scheduled or saved.
                if (notificationHelper.isNotificationEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Done reports false to the handler, closes the dialog and then sends the app's unlock
        // action broadcast.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onButtonClick(v, false);
                contentView.settingsDialog.dismiss();
                sendUnlockBroadcast();
            }
        });

        contentView.settingsDialog.show();
    }

    private void startLockService() {
        Intent intentSV = new Intent(context, ServiceLockScreen.class);
        context.startService(intentSV);
    }

    private void stopLockService() {
        Intent intentSV = new Intent(context, ServiceLockScreen.class);
        context.stopService(intentSV);
    }

    private void sendUnlockBroadcast() {
        Intent i = new Intent("com.hb.developer.weather.forecast.unlock");
        context.sendBroadcast(i);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // Destroying any page removes the unit and time-format listeners for the whole adapter;
        // these are the same listeners release removes.
        WeatherConfig.TemperatureUnit.removeListener(this);
        WeatherConfig.DistanceUnit.removeListener(this);
        WeatherConfig.TimeFormat.removeListener(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view itself as the key object.
        return view == ((View) object);
    }

    /**
     * Empty interface; the constructor only stores the instance it receives.
     */
    public interface Callback {

    }

    /**
     * Holds the views looked up during one bind. bindBannerViews fills the banner fields,
     * bindDetailsViews fills the detail fields, and every bind makes a new instance.
     */
    private class PageViews {
        LinearLayout leftAdContainer;
        TextView summaryText;
        TextView temperatureUnitText;
        TextView hourText;
        TextView ampmText;
        TextView dateText;
        TextView temperatureText;
        TextView maxTemperatureText;
        TextView minTemperatureText;
        TextView windSpeedText;
        ImageView weatherIcon;
        ImageView settingsButton;
        ImageView cameraButton;
        TextView addressText;
        RecyclerView hourList;
        UnlockBar unlockBar;
        /**
         * Created lazily by showSettingsDialog and reused for as long as this holder lives.
         */
        private Dialog settingsDialog;

        TextView nameText;
        TextView humidityText, precipitationText, windChillText, sunriseText;
        TextView dewPointText, cloudCoverText, pressureText, sunsetText;

        ImageView detailPrecipIcon, detailWeatherIcon;
        ImageView shareButton, rateButton;

        TextView detailTemperature, detailTemperatureUnit, detailMaxTemperature,
                detailMinTemperature, detailWindSpeed, detailWind, detailSummary;

        RecyclerView detailHourList, detailDayList;

        LinearLayout topAdContainer, bottomAdContainer;
    }

    /**
     * Three alarms, at 6:00, 12:00 and 18:00, each under its own request code; cancelDailyAlarms
     * must use the same codes.
     */
    private void scheduleDailyAlarms() {
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * Schedules a daily alarm for AlarmService at the given time today, or tomorrow if that time
     * has already passed today, and every 24 hours after.
     */
    private void scheduleAlarm(int id, int hour, int minute, int sec) {
        Intent intentAlarm = new Intent(context, AlarmService.class);
        intentAlarm.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and target with FLAG_CANCEL_CURRENT replace any earlier
        // PendingIntent for that slot, so calling this again updates the alarm rather than adding
        // a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, sec);
        // At 14:30, hour 12 has already passed, so the first alarm is tomorrow at 12:00, while
        // hour 18 fires today at 18:00. Milliseconds are not reset, so the trigger time keeps the
        // current millisecond.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
        // RTC_WAKEUP wakes the device, and the alarm then repeats every INTERVAL_DAY, which is 24
        // hours.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelDailyAlarms() {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // An alarm is matched by request code and target intent, and extras play no part in that
        // match. So this intent, which has no HOUR_OF_DAY extra, still matches each scheduled
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        pendingIntent = PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        pendingIntent = PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Refreshes the banner clock once a minute while the receiver is registered.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };
    @Override
    public void updateTime() {
        // The labels stay null until a banner page is bound, so ticks before that do nothing.
        if (hourLabel != null && ampmLabel != null) {
            try {
                // The 12-hour preference is read on each call, so a change shows at the next tick.
                // The time comes from the device clock, not from timeOffset.
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    hourLabel.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    ampmLabel.setText("");
                } else {
                    // In 12-hour mode the hour text and the AM/PM marker go to separate labels;
                    // 24-hour mode clears the marker label.
                    String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String amPm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");

                    hourLabel.setText(time);
                    ampmLabel.setText(amPm);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
}

/*
 * Fills a list view with one row per DataHour, turning each hour's weather into labelled text and
 * an icon. Fahrenheit and the 12-hour clock are fixed at construction. Wind-speed, precipitation
 * and pressure units are read from PreferenceHelper on every getView call, so a changed setting
 * appears as soon as rows are redrawn. Each row's child views are looked up once and cached in a
 * ViewHolder stored as the row's tag, so getView sets every shown field on each call to overwrite
 * what a recycled row held before. Times are formatted by DateFormatUtils from the hour's epoch
 * seconds and timeOffset.
 */
package com.hb.developer.weather.forecast.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.fragments.WeatherHomeFragment;
import com.hb.developer.weather.forecast.models.weather.DataHour;
import com.hb.developer.weather.forecast.utils.DateFormatUtils;
import com.hb.developer.weather.forecast.utils.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HourlyForecastAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<DataHour> hours;
    private int timeOffset = 0;
    private String timezone = "";
    /**
     * When fahrenheit is false, the DataHour temperatures are passed through
     * WeatherUtils.toCelsius; when true, they are shown as stored.
     */
    private boolean fahrenheit, kmDistance, use12HourFormat;

    public HourlyForecastAdapter(Activity activity, ArrayList<DataHour> hours, String timezone, int timeOffset, boolean fahrenheit, boolean kmDistance, boolean use12HourFormat) {
        this.activity = activity;
        this.hours = hours;
        this.timezone = timezone;
        this.timeOffset = timeOffset;
        this.fahrenheit = fahrenheit;
        this.kmDistance = kmDistance;
        this.use12HourFormat = use12HourFormat;
    }

    @Override
    public int getCount() {
        // hours must not be null, since the count and every item come straight from it.
        return hours.size();
    }

    @Override
    public Object getItem(int i) {
        return hours.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, which is within the range 0 to getViewTypeCount() minus one
        // that BaseAdapter requires.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row layout is inflated only when no recycled view is offered; inflating with a null
        // parent means the root's layout params from XML are not applied.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list_details_wethear, null);
            holder.timeHourView = view.findViewById(R.id.tvTimeHour);
            holder.dateView = view.findViewById(R.id.tvDateHourly);
            holder.humidityView = view.findViewById(R.id.tvHumidity);
            holder.precipitationView = view.findViewById(R.id.tvPrecipitation);
            holder.windSpeedView = view.findViewById(R.id.tvWidSpeed);
            holder.probabilityView = view.findViewById(R.id.tvPrecipProbability);
            holder.uvIndexView = view.findViewById(R.id.tvUvIndex);
            holder.windChillView = view.findViewById(R.id.tvWillChill);
            holder.dewPointView = view.findViewById(R.id.tvDewPoint);
            holder.cloudCoverView = view.findViewById(R.id.tvCloudCover);
            holder.pressureView = view.findViewById(R.id.tvPressure);
            holder.weatherIconView = view.findViewById(R.id.ivWeather);
            holder.temperatureView = view.findViewById(R.id.tvTemperature);
            holder.minTemperatureView = view.findViewById(R.id.tvMinTemperature);
            holder.maxTemperatureView = view.findViewById(R.id.tvMaxTemperature);
            holder.windDirectionView = view.findViewById(R.id.tvWindDrect);
            holder.dayView = view.findViewById(R.id.tvDay);
            holder.typeTemperatureView = view.findViewById(R.id.tvTypeTemperature);
            holder.temperatureLayout = view.findViewById(R.id.llTemperature);
            holder.minMaxTemperatureLayout = view.findViewById(R.id.llMinMaxTemperature);
            holder.blurImageView = view.findViewById(R.id.img_blur);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The layout is shared with other displays, so the blur, day and min/max parts are hidden
        // and the date and single temperature are shown every time, including on recycled rows.
        holder.blurImageView.setVisibility(View.GONE);
        holder.dateView.setVisibility(View.VISIBLE);

        DataHour dataHour = (DataHour) getItem(i);
        holder.dayView.setVisibility(View.GONE);
        holder.temperatureLayout.setVisibility(View.VISIBLE);
        holder.minMaxTemperatureLayout.setVisibility(View.GONE);
        // Example: a temperature of 50 shows as "50" with "F"; with fahrenheit off, toCelsius
        // gives 10, shown as "10" with "C".
        if (fahrenheit) {
            holder.dewPointView.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(dataHour.getDewPoint())));
            holder.windChillView.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(dataHour.getApparentTemperature())));
            holder.temperatureView.setText(String.valueOf(Math.round(dataHour.getTemperature())));
            holder.typeTemperatureView.setText("F");
        } else {
            holder.dewPointView.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.toCelsius(dataHour.getDewPoint()))));
            holder.windChillView.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.toCelsius(dataHour.getApparentTemperature()))));
            holder.temperatureView.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(dataHour.getTemperature()))));
            holder.typeTemperatureView.setText("C");
        }
        // 0 = km/h, 1 = mi/h, otherwise m/s
        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);
        // The mi/h branch shows the raw wind speed, so the stored value is in mi/h and the other
        // two branches convert from it. Example: 10 shows as "10 mi/h".
        if (windSpeedUnit == 0) {
            holder.windSpeedView.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.toKmh(dataHour.getWindSpeed())) + " " + activity.getString(R.string.distance_km));
        } else if (windSpeedUnit == 1) {
            holder.windSpeedView.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(dataHour.getWindSpeed())+ " mi/h");
        } else {
            holder.windSpeedView.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.toMetersPerSecond(dataHour.getWindSpeed())) + " " + activity.getString(R.string.distance_mpers));
        }


        // 0 = millimeters, otherwise inches
        if (PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0) == 0) {
            // "#.######" prints at most six decimals and drops trailing zeros, e.g. 0.5 becomes
            // "0.5". The inch branch always prints four decimals using the default locale, e.g.
            // 0.02 becomes "0.0200", or "0,0200" where a comma is the decimal separator.
            DecimalFormat df = new DecimalFormat("#.######");
            holder.precipitationView.setText(activity.getString(R.string.details_weather_precipitation) + " " + df.format(WeatherUtils.toMillimeters(dataHour.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str));

        } else {
            holder.precipitationView.setText(activity.getString(R.string.details_weather_precipitation) + " " + String.format("%.4f", dataHour.getPrecipIntensity()) + " " + activity.getString(R.string.inch_str));
        }
        // getTime is in seconds, hence the multiplication by 1000. In 12-hour mode every dot is
        // stripped, so a marker such as "p.m." prints as "pm".
        if (!use12HourFormat)
            holder.timeHourView.setText(DateFormatUtils.formatTime(dataHour.getTime() * 1000L, this.timeOffset, "HH:mm"));
        else
            holder.timeHourView.setText(DateFormatUtils.formatTime(dataHour.getTime() * 1000L, this.timeOffset, "hh:mm a").replaceAll("\\.", ""));

        holder.dateView.setText(DateFormatUtils.formatDate(dataHour.getTime() * 1000L, this.timeOffset, this.activity));
        // Cloud cover and humidity are fractions scaled to whole percentages, e.g. 0.734 becomes
        // 73%.
        holder.cloudCoverView.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(dataHour.getCloudCover() * 100) + "%");
        holder.humidityView.setText(activity.getString(R.string.details_weather_humidity) + " " + Math.round(dataHour.getHumidity() * 100) + "%");
        try {
            // The snow label is used only when the type is "snow" in any letter case; a null or
            // other type gets the rain label. Any exception in this block falls back to the
            // generic probability label.
            if (dataHour.getPrecipType() != null && dataHour.getPrecipType().toLowerCase().equals("snow")) {
                holder.probabilityView.setText(WeatherHomeFragment.snowChanceText + ": " +
                        Math.round(dataHour.getPrecipProbability() * 100) + "%");

            } else {
                holder.probabilityView.setText(WeatherHomeFragment.rainChanceText + ": " +
                        Math.round(dataHour.getPrecipProbability() * 100) + "%");
            }
        } catch (Exception e) {
            holder.probabilityView.setText(activity.getText(R.string.precip_probability_str) + " " + Math.round(dataHour.getPrecipProbability() * 100) + "%");
        }

        holder.uvIndexView.setText(activity.getString(R.string.uv_index_str) + " " + dataHour.getUvIndex());

        // 0 = mmHg, 1 = hPa, 2 = atm, otherwise mbar
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);
        if (pressureUnit == 0) {
            holder.pressureView.setText(activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.toMmHg(dataHour.getPressure()) + " " + activity.getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            holder.pressureView.setText(activity.getString(R.string.details_weather_pressure) + " " + Math.round(dataHour.getPressure()) + " " + activity.getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            holder.pressureView.setText(activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.toAtm(dataHour.getPressure()) + " " + activity.getString(R.string.atm_str));
        } else {
            holder.pressureView.setText(activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.toMbar(dataHour.getPressure()) + " " + activity.getString(R.string.mbar_str));
        }

        // The icon resource comes from the hour's icon string, and the compass text comes from its
        // wind bearing.
        holder.weatherIconView.setImageResource(WeatherUtils.getWeatherIcon(dataHour.getIcon()));
        holder.windDirectionView.setText(activity.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils.getWindDirection(dataHour.getWindBearing(), activity));
        return view;
    }

    /**
     * Holds the row's child views so they are looked up once per inflated row; the min and max
     * temperature views are cached, but only their enclosing layout is touched here, to hide it.
     */
    public class ViewHolder {
        TextView maxTemperatureView, minTemperatureView, temperatureView, dayView, windDirectionView, dateView, timeHourView,
                humidityView, precipitationView, windSpeedView, probabilityView, uvIndexView, windChillView, dewPointView,
                cloudCoverView, pressureView, typeTemperatureView;
        ImageView weatherIconView;
        LinearLayout temperatureLayout, minMaxTemperatureLayout;
        View blurImageView;

    }

}

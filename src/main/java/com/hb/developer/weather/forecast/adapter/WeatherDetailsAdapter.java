/*
 * Shows a list of daily detail cards, one per DataDay, recycling row views through a holder kept
 * in each view's tag. getView does the work: it reuses or inflates the row, resets visibility,
 * then writes each field as a labeled string built from localized resources. Temperature, wind,
 * precipitation and pressure are converted to the chosen units on the way. Daily cards show a min
 * and max temperature pair instead of a single value. Rain and snow chance labels come from static
 * text on WeatherHomeFragment.
 */
package com.hb.developer.weather.forecast.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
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
import com.hb.developer.weather.forecast.models.weather.DataDay;
import com.hb.developer.weather.forecast.utils.DateFormatUtils;
import com.hb.developer.weather.forecast.utils.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Binds one DataDay per row into a detail card. Temperature units, time zone and time offset are
 * fixed at construction. Wind, precipitation and pressure units are read from preferences on every
 * getView, so a changed setting shows up on the next bind.
 */
public class WeatherDetailsAdapter extends BaseAdapter {
    private String timeZone = "";
    /**
     * Passed to DateFormatUtils for both the date and the time label of each card.
     */
    private int timeOffset = 0;
    private ArrayList<DataDay> items;
    private Activity activity;
    private boolean isFahrenheit;
    private boolean showSecondaryUnits;
    private boolean isCompact;

    public WeatherDetailsAdapter(Activity activity, ArrayList<DataDay> items, String timeZone, int timeOffset, boolean isFahrenheit, boolean showSecondaryUnits, boolean isCompact) {
        this.activity = activity;
        this.items = items;
        this.timeZone = timeZone;
        this.timeOffset = timeOffset;
        this.isFahrenheit = isFahrenheit;
        this.showSecondaryUnits = showSecondaryUnits;
        this.isCompact = isCompact;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they are not stable when the list changes.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, so any recycled view can be bound to any row.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailsViewHolder holder;

        // A null convertView means there is no recycled row. The code inflates one and looks up
        // every view once, then keeps the holder in the tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new DetailsViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // No root is passed, so the inflated row is not attached here; the list adds it
                // after getView returns.
                convertView = inflater.inflate(R.layout.item_list_details_wethear, null);


            holder.hourText = convertView.findViewById(R.id.tvTimeHour);
            holder.dateText = convertView.findViewById(R.id.tvDateHourly);
            holder.humidityText = convertView.findViewById(R.id.tvHumidity);
            holder.precipitationText = convertView.findViewById(R.id.tvPrecipitation);
            holder.windSpeedText = convertView.findViewById(R.id.tvWidSpeed);
            holder.precipProbabilityText = convertView.findViewById(R.id.tvPrecipProbability);
            holder.uvIndexText = convertView.findViewById(R.id.tvUvIndex);
            holder.windChillText = convertView.findViewById(R.id.tvWillChill);
            holder.dewPointText = convertView.findViewById(R.id.tvDewPoint);
            holder.cloudCoverText = convertView.findViewById(R.id.tvCloudCover);
            holder.pressureText = convertView.findViewById(R.id.tvPressure);
            holder.weatherIcon = convertView.findViewById(R.id.ivWeather);
            holder.temperatureText = convertView.findViewById(R.id.tvTemperature);
            holder.minTemperatureText = convertView.findViewById(R.id.tvMinTemperature);
            holder.maxTemperatureText = convertView.findViewById(R.id.tvMaxTemperature);
            holder.windDirectionText = convertView.findViewById(R.id.tvWindDrect);
            holder.dayText = convertView.findViewById(R.id.tvDay);
            holder.temperatureTypeText = convertView.findViewById(R.id.tvTypeTemperature);
            holder.temperatureLayout = convertView.findViewById(R.id.llTemperature);
            holder.minMaxTemperatureLayout = convertView.findViewById(R.id.llMinMaxTemperature);
            holder.blurImage = convertView.findViewById(R.id.img_blur);

            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder stored in its tag at first inflation.
            holder = (DetailsViewHolder) convertView.getTag();
            Log.d("holder", "" + convertView.getTag());
        }

        // Reset on every bind, because a recycled row may still carry visibility from earlier use.
        holder.blurImage.setVisibility(View.GONE);
        holder.dateText.setVisibility(View.VISIBLE);

        final DataDay item = (DataDay) getItem(position);


            // Daily cards show the day line and the min and max pair, and hide the
            // single-temperature block.
            holder.dayText.setVisibility(View.VISIBLE);
            holder.temperatureLayout.setVisibility(View.GONE);
            holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);
            // isFahrenheit shows the stored °F values as they are; otherwise they go through
            // toCelsius. Math.round rounds half up: 21.5 gives 22
            // and -0.5 gives 0.
            if (isFahrenheit) {
                // The wind chill line shows the day's maximum apparent temperature.
                holder.windChillText.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(item.getApparentTemperatureMax())));

                holder.dewPointText.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(item.getDewPoint())));
                holder.maxTemperatureText.setText(String.valueOf(Math.round(item.getTemperatureMax())));
                holder.minTemperatureText.setText(String.valueOf(Math.round(item.getTemperatureMin())));

            } else {
                holder.windChillText.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.toCelsius(item.getApparentTemperatureMax()))));
                holder.dewPointText.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.toCelsius(item.getDewPoint()))));
                holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(item.getTemperatureMax()))));
                holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(item.getTemperatureMin()))));
            }



        // Unit 0, also the default when unset, converts through toKmh. Unit 1 prints the stored
        // speed rounded with a mi/h label, so the stored speed is shown as miles per hour. Any
        // other value converts to m/s.
        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);

        if (windSpeedUnit == 0) {
            holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.toKmh(item.getWindSpeed())) + " " + activity.getString(R.string.distance_km));
        } else if (windSpeedUnit == 1) {
            holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(item.getWindSpeed()) + " mi/h");
        } else {
            holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.toMetersPerSecond(item.getWindSpeed())) + " " + activity.getString(R.string.distance_mpers));
        }

        int precipUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0);
        // Unit 0, the default, converts to millimeters and prints up to six decimals with trailing
        // zeros dropped: 2.54 prints "2.54" and 0 prints "0". Other values print the stored
        // intensity in inches with exactly four decimals, so 0.1 prints "0.1000". Both formats
        // follow the default locale, so the separator may be a comma.
        if (precipUnit == 0) {
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            holder.precipitationText.setText(activity.getString(R.string.details_weather_precipitation) + " " + decimalFormat.format(WeatherUtils.toMillimeters(item.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str));
        } else {
            holder.precipitationText.setText(activity.getString(R.string.details_weather_precipitation) + " " + String.format("%.4f", item.getPrecipIntensity()) + " " + activity.getString(R.string.inch_str));
        }

        // Cloud cover is a fraction: 0.75 prints "75%".
        holder.cloudCoverText.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(item.getCloudCover() * 100) + "%");

        // Seconds are scaled by 1000L to long milliseconds for the date and time labels.
        String date = DateFormatUtils.formatDate(item.getTime() * 1000L, timeOffset, activity);
        // The day line was made visible above but is emptied here, so it shows no text.
        holder.dayText.setText("");
        holder.dateText.setText(date);
        holder.hourText.setText(DateFormatUtils.formatTime(item.getTime() * 1000L, timeOffset, activity));

        // Humidity is a fraction, so 0.62 prints "62%".
        holder.humidityText.setText(activity.getString(R.string.details_weather_humidity) + " " + Math
                .round(item.getHumidity() * 100) + "%");

        // Snow matches case-insensitively; null or any other type uses the rain label. If building
        // either string throws, the generic probability label is used with the same percentage.
        try {
            if (item.getPrecipType() != null && item.getPrecipType().toLowerCase().equals("snow")) {
                holder.precipProbabilityText.setText(WeatherHomeFragment.snowChanceText + ": " + Math.round(item.getPrecipProbability()*100) + "%");
            } else {
                holder.precipProbabilityText.setText(WeatherHomeFragment.rainChanceText + ": " + Math.round(item.getPrecipProbability()*100) + "%");
            }
        } catch (Exception e) {
            holder.precipProbabilityText.setText(activity.getText(R.string.precip_probability_str) + " " + Math.round(item.getPrecipProbability() * 100) + "%");
        }

        // The UV index is printed as returned, without rounding.
        holder.uvIndexText.setText(activity.getString(R.string.uv_index_str) + " " + item.getUvIndex());

        // Pressure defaults to 1 (hPa) when unset, while wind and precipitation default to 0.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);

        // 0 is mmHg, 1 is hPa rounded to a whole number, 2 is atm, and any other value is mbar.
        // Only the hPa value is rounded here; the others print as the converters return them.
        if (pressureUnit == 0) {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.toMmHg(item.getPressure()) + " " + activity.getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + Math.round(item.getPressure()) + " " + activity.getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.toAtm(item.getPressure()) + " " + activity.getString(R.string.atm_str));
        } else {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.toMbar(item.getPressure()) + " " + activity.getString(R.string.mbar_str));
        }

        // The single-temperature text stays hidden on daily cards.
        holder.temperatureText.setVisibility(View.GONE);
        holder.weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(item.getIcon()));
        // WeatherUtils turns the wind bearing into direction text, with the activity passed along.
        holder.windDirectionText.setText(activity.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils.getWindDirection(item.getWindBearing(), activity));


        return convertView;
    }

    /**
     * Caches one row's views so recycled rows skip repeated lookups. The fields are filled only
     * when the row is first inflated.
     */
    public class DetailsViewHolder {
        TextView hourText;
        TextView dateText;
        TextView humidityText;
        TextView pressureText;
        TextView precipitationText;
        TextView precipProbabilityText;
        TextView windSpeedText;
        TextView uvIndexText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView temperatureText;
        TextView minTemperatureText;
        TextView maxTemperatureText;
        TextView windDirectionText;
        TextView dayText;
        TextView temperatureTypeText;

        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;

        ImageView weatherIcon;
        View blurImage;
    }
}

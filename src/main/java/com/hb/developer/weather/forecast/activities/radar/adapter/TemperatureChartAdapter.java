/*
 * Fills a vertical chart with one row per RadarModel, with its min temperature on the left and its
 * max on the right. Each bar is tinted by the row's position. When the unit setting is "C", the
 * stored values are printed as they are. Any other unit converts both values through
 * WeatherUtils.toFahrenheit, rounds them and formats them. The settings object is read on every
 * bind, so a changed unit shows once rows are rebound.
 */
package com.hb.developer.weather.forecast.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.models.AppSettings;
import com.hb.developer.weather.forecast.models.radar.RadarModel;
import com.hb.developer.weather.forecast.utils.WeatherUtils;

import java.util.List;

public class TemperatureChartAdapter extends RecyclerView.Adapter<TemperatureChartAdapter.TemperatureChartHolder> {
    private Context context;
    private List<RadarModel> radarModels;
    private AppSettings settings;

    public TemperatureChartAdapter(Context context, List<RadarModel> radarModels, AppSettings settings) {
        this.context = context;
        this.radarModels = radarModels;
        this.settings = settings;
    }

    @Override
    public TemperatureChartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart, parent, false);
        return new TemperatureChartHolder(view);
    }

    @Override
    public void onBindViewHolder(TemperatureChartHolder holder, int position) {
        // Stored temperatures are treated as Celsius, since only the other branch converts; "c"
        // also counts as Celsius because case is ignored.
        if (settings.temperature.equalsIgnoreCase("C")) {
            holder.leftLabel.setText("" + radarModels.get(position).minTemperature);
            holder.rightLabel.setText("" + radarModels.get(position).maxTemperature);
        } else {
            // Math.round on a double gives the nearest whole long before formatting, so a
            // converted 69.8 becomes 70 and 69.4 becomes 69.
            long minTemp = Math.round(WeatherUtils.toFahrenheit(radarModels.get(position).minTemperature));
            long maxTemp = Math.round(WeatherUtils.toFahrenheit(radarModels.get(position).maxTemperature));

            holder.leftLabel.setText(WeatherUtils.formatTemperature(minTemp));
            holder.rightLabel.setText(WeatherUtils.formatTemperature(maxTemp));
        }

        // Bar colour depends on the row position in the chart
        if (position >= 0 && position < 3) {
            // Rows fall into bands: 0–2, 3–5, 6–8, 9–11, 12–14 and 15–17 have three rows each,
            // 18–19 has only two, then 20–22, 23–25 and 26–30. For example, position 19 gets
            // color15 and position 20 gets color16.
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color3));
        } else if (position < 6) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color5));
        } else if (position < 9) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color7));
        } else if (position < 12) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color9));
        } else if (position < 15) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color11));
        } else if (position < 18) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color13));
        } else if (position < 20) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color15));
        } else if (position < 23) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color16));
        } else if (position < 26) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color17));
        } else if (position <= 30) {
            // Positions above 30 match no branch, so their bar colour is left as it was when the
            // holder was last bound.
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color18));
        }
    }

    @Override
    public int getItemCount() {
        return radarModels.size();
    }

    /**
     * Caches both labels and the bar view once per inflated row.
     */
    public class TemperatureChartHolder extends RecyclerView.ViewHolder {
        TextView leftLabel;
        TextView rightLabel;
        LinearLayout chartBar;

        public TemperatureChartHolder(View itemView) {
            super(itemView);

            leftLabel = (TextView) itemView.findViewById(R.id.tv_temperature_chart_left);
            rightLabel = (TextView) itemView.findViewById(R.id.tv_temperature_chart_right);
            chartBar = (LinearLayout) itemView.findViewById(R.id.ll_temperature_chart);
        }
    }
}

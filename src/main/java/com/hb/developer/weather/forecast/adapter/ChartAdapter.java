/*
 * Binds a list of BarChartItem values to rows of the item_chart_daily layout, one row per item.
 * Each row shows the item's min and max as text and an image bar whose height is the item's
 * progress as a share of progressMax, measured against 165dp. RecyclerView calls
 * onCreateViewHolder to inflate rows and onBindViewHolder to fill a recycled row, and setBarHeight
 * resizes the bar on every bind.
 */
package com.hb.developer.weather.forecast.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter<ChartAdapter.ChartViewHolder> {
    private Context context;
    private List<BarChartItem> items;

    public ChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, final int position) {
        StringBuilder minStringBuilder = new StringBuilder();
        StringBuilder maxStringBuilder = new StringBuilder();

        // Each value is appended after a space, and that space is removed again by trim, so the
        // text is the value alone, plus the suffix character on API 21 and up.
        minStringBuilder.append(" ").append(items.get(position).min);
        maxStringBuilder.append(" ").append(items.get(position).max);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            minStringBuilder.append("\u1D52");
            maxStringBuilder.append("\u1D52");
        }

        holder.tempMin.setText(minStringBuilder.toString().trim());
        holder.tempMax.setText(maxStringBuilder.toString().trim());

        // The bar is resized on every bind, because a recycled row still has the height set for
        // the item it showed before.
        setBarHeight(holder.chart, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The cast needs the bar's parent in item_chart_daily to be a LinearLayout. Any exception
     * here, whether from that cast or from the division, is only logged, and the bar keeps its
     * previous size. Integer division truncates, so a progress of 1 against a progressMax of 1000
     * with 330px gives a height of 0.
     */
    private void setBarHeight(View chart, BarChartItem item) {
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chart.getLayoutParams();
            // Multiplying before dividing keeps the bars proportional: if 165dp is 330px and
            // progressMax is 40, a progress of 25 gives 330*25/40 = 206. A progressMax of 0
            // throws, and the bar keeps its recycled height.
            layoutParams.height = UtilsLib.convertDPtoPixel(context, 165) * item.progress / item.progressMax;
            chart.setLayoutParams(layoutParams);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Looks up the three views once per inflated row, so that binding does not repeat
     * findViewById.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public TextView tempMax;
        public TextView tempMin;
        public ImageView chart;

        public ChartViewHolder(View itemView) {
            super(itemView);

            tempMax = (TextView) itemView.findViewById(R.id.tv_temp_max);
            tempMin = (TextView) itemView.findViewById(R.id.tv_temp_min);
            chart = (ImageView) itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }
}

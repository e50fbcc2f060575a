/*
 * Shows a two-column grid menu of radar types. Construction inflates the layout, loads the types
 * from RadarSelector and reads the stored selection, saving the first type when none is stored. It
 * then builds the adapter. That order matters because loadContent passes the filled list and the
 * resolved selectedType to the adapter. The view is also the adapter's listener: a tap saves the
 * new type, moves the highlight and informs the RadarController, unless the network is
 * unavailable.
 */
package com.hb.developer.weather.forecast.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.activities.radar.RadarController;
import com.hb.developer.weather.forecast.activities.radar.adapter.RadarTypeAdapter;
import com.hb.developer.weather.forecast.base.BaseFrameView;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.radar.RadarType;
import com.hb.developer.weather.forecast.radar.RadarSelector;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeView extends BaseFrameView implements RadarTypeListener {
    private Context context;
    private View contentView;
    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;

    private RadarController controller;

    private List<RadarType> radarTypes = new ArrayList<>();
    /**
     * Empty only until loadRadarTypes replaces it with the stored or default type.
     */
    private String selectedType = "";

    public RadarTypeView(Context context, RadarController controller) {
        super(context);

        this.controller = controller;
        this.context = context;

        init();
    }

    public void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(contentView);

        loadRadarTypes();
        loadContent();
    }

    private void loadRadarTypes() {
        // The list is emptied and refilled in place rather than replaced.
        radarTypes.clear();
        radarTypes.addAll(RadarSelector.getRadarTypes(context));

        // Falls back to the first radar type when none has been stored yet
        selectedType = PreferenceHelper.getRadarType(context);
        if (selectedType.isEmpty()) {
            // Depends on RadarSelector returning at least one type; with an empty list, get(0)
            // throws.
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void loadContent() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_drop_menu);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Without a network, a tap only shows a toast; the stored preference, the highlight and
        // the controller are left unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));

            return;
        }

        this.selectedType = radarType.type;
        // The preference is saved first, then the adapter redraws with the new highlight, and only
        // then is the controller told.
        PreferenceHelper.setRadarType(context, this.selectedType);
        this.adapter.setSelectedType(this.selectedType);

        this.controller.onRadarTypeChanged(radarType);
    }
}

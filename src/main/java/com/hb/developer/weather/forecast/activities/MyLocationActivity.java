/*
 * Shows the saved locations, read from Preference, in a RecyclerView through LocationAdapter. It
 * also lets the user turn current-location detection on or off, add locations through
 * SearchLocationActivity, and delete them in an edit mode. After an add (onActivityResult), and
 * after an adapter-reported change while in edit mode (onDataChanged), the list is reread from
 * Preference and a new adapter is built. The toggle, add and change paths all set
 * addressListChanged, refresh the widgets and start NotificationService when the ongoing
 * notification is on. Back and close go through finishWithResult, while tapping a row returns that
 * row's formatted address instead.
 */
package com.hb.developer.weather.forecast.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.library.app.ActivityInitializer;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.adapter.LocationAdapter;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.service.NotificationService;
import com.hb.developer.weather.forecast.utils.BannerUtils;
import com.hb.developer.weather.forecast.utils.DisplayUtils;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.ItemClickListener;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity serves as both the data-changed listener and the click listener, so it is passed
 * twice to every LocationAdapter it builds.
 */
public class MyLocationActivity extends BaseActivity implements LocationAdapter.DataChangedListener, ItemClickListener {
    /**
     * Set to the first stored address when the list is non-empty and left null otherwise.
     */
    private Address selectedAddress;
    private ArrayList<Address> addressList = new ArrayList<>();
    private LocationAdapter adapter;
    private RecyclerView locationRecycler;
    private ToggleButton currentLocationToggle;
    private ImageView editLocationIcon;
    private ImageView deleteLocationIcon;
    /**
     * True while addresses are being selected for deletion; every adapter built later receives it,
     * so a rebuilt list stays in the same mode.
     */
    private boolean editMode = false;
    private boolean currentLocationEnabled = false;
    private LinearLayout addLocationLayout;
    private LinearLayout bannerLayout;
    /**
     * Never reset once set, so any change during this visit adds the KEY_ADDRESS_LIST_BE_CHANGED
     * extra to whichever result the activity finishes with.
     */
    private boolean addressListChanged = false;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInitializer.init(this);
        setContentView(R.layout.activity_history_location);
        // The overlay's height is set to the status bar height, so it fills exactly the strip the
        // status bar covers.
        LinearLayout statusBarOverlay = (LinearLayout) findViewById(R.id.status_bar_overlay);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarOverlay.getLayoutParams();
        layoutParams.height = DisplayUtils.getStatusBarHeight(this);
        statusBarOverlay.setLayoutParams(layoutParams);
        // initViews must run before loadBanner, because loadBanner reads bannerLayout and that
        // field is assigned inside initViews.
        initViews();
        loadBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadBanner() {
        BannerUtils.showBanner(bannerLayout, WeatherConfig.BANNER_AD_ID);

    }

    private void initViews() {
        // A null or empty stored list both become a fresh ArrayList, so later size() calls and the
        // adapter never see null.
        if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
            addressList = new ArrayList<>();
        } else {
            addressList = Preference.getAddressList(this);
        }
        if (addressList.size() > 0) {
            selectedAddress = addressList.get(0);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar_edit);

        bannerLayout = (LinearLayout) findViewById(R.id.ll_banner_edit);
        addLocationLayout = (LinearLayout) findViewById(R.id.ll_add_location);
        currentLocationToggle = (ToggleButton) findViewById(R.id.tg_current_location);
        editLocationIcon = (ImageView) findViewById(R.id.iv_edit_location);
        deleteLocationIcon = (ImageView) findViewById(R.id.iv_delete_location);
        locationRecycler = (RecyclerView) findViewById(R.id.rv_my_location);
        // The adapter gets the same list instance the activity holds, plus the initial editMode
        // (false).
        adapter = new LocationAdapter(this, addressList, editMode, this, this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        locationRecycler.setLayoutManager(llm);
        locationRecycler.setItemAnimator(new DefaultItemAnimator());
        locationRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The delete icon stays hidden until edit mode; the edit icon is shown at the end only
        // when at least one address exists.
        deleteLocationIcon.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // KEY_CURRENT_LOCATION drives both the toggle and the label colour (white when on, black
        // when off), and the listener below keeps all three in step.
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        currentLocationToggle.setChecked(currentLocationEnabled);
        final TextView autoDetectionText = (TextView) findViewById(R.id.auto_detection_text);
        if (currentLocationEnabled) {
            autoDetectionText.setTextColor(Color.WHITE);
        } else {
            autoDetectionText.setTextColor(Color.BLACK);
        }
        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Any toggle counts as a change, so the caller is told to refresh. The preference
                // is saved before refreshWidgets so that anything reacting to it reads the
                // new value.
                addressListChanged = true;
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
                    currentLocationEnabled = true;
                    autoDetectionText.setTextColor(Color.WHITE);
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getActivityContext());
                    currentLocationEnabled = false;
                    autoDetectionText.setTextColor(Color.BLACK);
                }
                WeatherUtils.refreshWidgets(getActivityContext());
                startNotificationIfEnabled();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        editLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });

        deleteLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    // With nothing selected, pressing delete acts as "done" and leaves edit mode.
                    // Otherwise deletion goes to the adapter, whose changes come back through
                    // onDataChanged.
                    if (adapter.isSelectionEmpty()) {
                        editMode = false;
                        deleteLocationIcon.setVisibility(View.GONE);
                        editLocationIcon.setVisibility(View.VISIBLE);
                        adapter.setSelectionMode(false);
                    } else {
                        adapter.confirmDelete(0);
                    }
                }
            }
        });
        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchLocationIntent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // 115 is the request code that onActivityResult checks to recognise a returning
                // search.
                startActivityForResult(searchLocationIntent, 115);
            }
        });
        editLocationIcon.setVisibility(addressList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public synchronized void onCloseRequested() {
        // Closing at the adapter's request takes the same exit path as back and the toolbar arrow.
        finishWithResult();
    }

    private void finishWithResult() {
        // Checks Preference rather than addressList, so deletions already persisted count.
        // Example: no stored address and toggle off shows the toast and the activity stays open;
        // no stored address but toggle on finishes with RESULT_OK.
        boolean currentLocationBeEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        if ((Preference.getAddressList(getActivityContext()) == null || Preference.getAddressList(getActivityContext()).size() == 0) && !currentLocationBeEnabled) {
            Toast.makeText(getActivityContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            if (addressListChanged) {
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            // The slide animation is applied right after finish() so it replaces the default
            // transition for this exit.
            finish();
            //Animation trangation
            overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 115 is handled; a cancelled search leaves the list
        // and flags untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 115) {
                addressListChanged = true;
                if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                    addressList = new ArrayList<>();
                } else {
                    addressList = Preference.getAddressList(this);
                }
                // Lưu trạng thái chọn hiện tại
                List<String> selected = adapter != null ? adapter.getSelectedAddresses() : new ArrayList<String>();
                // Tạo adapter mới
                adapter = new LocationAdapter(MyLocationActivity.this, addressList, editMode, MyLocationActivity.this, MyLocationActivity.this);
                // GÁN LẠI TRẠNG THÁI selectedAddresses
                adapter.setSelectedAddresses(selected);
                // The new adapter replaces the old one because addressList now refers to a
                // different list object reread from Preference.
                locationRecycler.setAdapter(adapter);

                adapter.notifyDataSetChanged();
                // Empty list hides both icons; in edit mode the delete icon is shown (the edit
                // icon was already hidden on entry); otherwise the edit icon is shown.
                if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) { //undesired result list
                    editLocationIcon.setVisibility(View.GONE);
                    deleteLocationIcon.setVisibility(View.GONE);
                } else if (editMode) { //desired result list
                    deleteLocationIcon.setVisibility(View.VISIBLE);
                } else {
                    editLocationIcon.setVisibility(View.VISIBLE);
                }
                WeatherUtils.refreshWidgets(getActivityContext());
                startNotificationIfEnabled();
            }
        }
    }

    /**
     * this function starts the notification if it's enabled.
     */
    private void startNotificationIfEnabled() {
        // The service is started only when KEY_NOTIFICATION_ONGOING is true; otherwise nothing
        // happens.
        boolean ongoingNotification = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (!ongoingNotification) {
            return;
        }

        startService(new Intent(this, NotificationService.class));
    }

    private void enterEditMode() {
        // Repeated taps while already editing do nothing, so the toast and the adapter update
        // happen once per entry.
        if (!editMode) {
            editMode = true;
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.VISIBLE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            // Covers the case of no adapter existing by building one in selection mode; normally
            // the existing adapter is just switched over.
            if (adapter == null) {
                adapter = new LocationAdapter(MyLocationActivity.this, addressList, editMode, MyLocationActivity.this, MyLocationActivity.this);
                locationRecycler.setAdapter(adapter);
            } else {
                adapter.setSelectionMode(editMode);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View v, int position, boolean isLongClick) {
        // Only clicks from a row's ll_my_location view are handled, and other view ids are
        // ignored. This exit skips finishWithResult's empty-list check and the slide animation.
        switch (v.getId()) {
            case R.id.ll_my_location:
                Intent intent = new Intent();
                if (addressListChanged) {
                    intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
                }
                intent.putExtra("KEY_FORMATTED_ADDRESS", addressList.get(position).getFormatted_address());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onDataChanged() {
        // Outside edit mode the list is neither reread nor is the adapter rebuilt, so the size
        // check below uses the current addressList as it stands.
        if (editMode) {
            if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                addressList = new ArrayList<>();
            } else {
                addressList = Preference.getAddressList(this);
            }
            // Tạo adapter mới
            adapter = new LocationAdapter(MyLocationActivity.this, addressList, editMode, MyLocationActivity.this, MyLocationActivity.this);
            locationRecycler.setAdapter(adapter);

        }
        addressListChanged = true;
        // When the last address is gone both icons are hidden, but editMode itself stays true.
        if (addressList.size() == 0) {
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.GONE);
        } else if (editMode) {
            deleteLocationIcon.setVisibility(View.VISIBLE);
        }
        WeatherUtils.refreshWidgets(getActivityContext());
        startNotificationIfEnabled();
    }
}

/*
 * Runs the home screen: it loads saved addresses, keeps one advertisement entry at the end of that
 * list and shows the list in a view pager, where address index i sits at pager position i + 1.
 * Locating goes either through LocationService, whose broadcast addressReceiver handles, or
 * through an IP lookup answered in onRequestSucceeded or onRequestFailed. pendingLocate, set by a
 * tap on the location icon, makes either answer jump to page 1. Settings screens, the location
 * list and the radar report back to onActivityResult by request code. The class also loads ads,
 * switches the lock screen and the auto background, and runs back navigation and exit.
 */
package com.hb.developer.weather.forecast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.chanel.lib.ExitAd;
import com.chanel.lib.LibInitializer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.activities.BaseActivity;
import com.hb.developer.weather.forecast.adapter.WeatherPagerAdapter;
import com.hb.developer.weather.forecast.activities.MyLocationActivity;
import com.hb.developer.weather.forecast.activities.radar.RadarActivity;
import com.hb.developer.weather.forecast.utils.DisplayUtils;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.utils.BannerUtils;
import com.hb.developer.weather.forecast.utils.LockScreenManager;
import com.hb.developer.weather.forecast.utils.AppActions;
import com.hb.developer.weather.forecast.utils.GeoPlaceStore;
import com.hb.developer.weather.forecast.radar.WindyHelper;
import com.hb.developer.weather.forecast.custom.CustomViewPager;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.fragments.NavigationDrawerFragment;
import com.hb.developer.weather.forecast.fragments.DailyListFragment;
import com.hb.developer.weather.forecast.fragments.HourlyListFragment;
import com.hb.developer.weather.forecast.fragments.HourlyWeatherFragment;
import com.hb.developer.weather.forecast.fragments.WeatherHomeFragment;
import com.hb.developer.weather.forecast.models.FamousCity;
import com.hb.developer.weather.forecast.models.LocationNetwork;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.location.Geometry;
import com.hb.developer.weather.forecast.network.BaseApplication;
import com.hb.developer.weather.forecast.network.LocationFinder;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.service.LocationService;
import com.hb.developer.weather.forecast.service.NotificationService;
import com.hb.developer.weather.forecast.service.ServiceLockScreen;
import com.hb.developer.weather.forecast.weather.CirclePageIndicator;
import com.hb.developer.weather.forecast.weather.OnSingleClickListener;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.hb.developer.weather.forecast.weather.LockStateListener;
import com.hb.developer.weather.forecast.weather.pager.WeatherPageChangeListener;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives drawer selections through NavigationCallbacks and lock toggles from the drawer through
 * LockStateListener; the Volley and request callbacks further down override those of BaseActivity.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MainActivity extends BaseActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationCallbacks, LockStateListener {

	// Set to the running activity in onCreate, after the location setup; other classes reach the
	// activity through it or through getInstance.
	public static MainActivity instance;

	// Handed to the pager adapter and to WeatherPageChangeListener when setupPager builds them.
	// Most loaders clear and refill this same list, while reloadAddresses swaps in a new list and
	// rebuilds the pager right after.
	private ArrayList<Address> addresses = new ArrayList<>();
	private WeatherPagerAdapter pagerAdapter;
	private AlertDialog exitDialog;
	private CirclePageIndicator pageIndicator;
	private WeatherPageChangeListener pageChangeListener;
	private TextView titleView, lockTextView;
	private Toolbar toolbar;

	private LinearLayout locationLayout, titleLayout, lockLayout;
	// Holds at most the latest dialog: showProgress dismisses the previous one before making a new
	// one, and dismissProgress sets this to null.
	private ProgressDialog progressDialog;
	private CustomViewPager viewPager;
	public static NavigationDrawerFragment drawerFragment;
	// Kept so that connectivityReceiver and the Wi-Fi settings result can close the no-network
	// prompt once a connection is back.
	private AlertDialog networkDialog;
	// widgetLocation and hasWidget come from the launching intent; while hasWidget is set, pager
	// rebuilds select the page whose formatted address matches widgetLocation. A tap on the
	// location icon clears hasWidget so the located page wins.
	private String widgetLocation;
	private boolean hasWidget;
	private ImageView locationImage, homeImage,autoChangeBgView;
	private ImageView giftImage, lockImage;
	private RelativeLayout optionLayout;
	private ConnectivityManager connectivityManager;
	// Told about lock changes made from the home lock button and from the overlay permission
	// result; it must be set through setLockListener before either can happen.
	private LockStateListener lockListener;
	public void setLockListener(LockStateListener lockListener) {
		this.lockListener = lockListener;
	}

	private boolean currentLocationEnabled;
	// Last background chosen for the weather pages; it stays 0 until one is recorded, and
	// setSearchBackground then falls back to bg1.
	private int backgroundResId;
	// Saved by setTitleText and restored when the back stack empties, so returning from a fragment
	// shows the page title again.
	private String lastTitle;

	// Runs the IP based location lookup; its isLocating check stops requestCurrentLocationIp from
	// starting a second lookup while one is running.
	private LocationFinder ipLocationRequester;
	private boolean lockScreenEnabled = false;
	// Mirrors the KEY_FIRT_SETTINGS preference: while true, a start with location permission but
	// GPS off shows the GPS settings prompt once, and the preference is then saved as false.
	private boolean firstSettings = false;
	// Set by a tap on the location icon. The next address update with at least one real entry
	// besides the ad entry moves to page 1 and clears it; cancelling the low-accuracy prompt or a
	// denied permission clears it without moving.
	private boolean pendingLocate = false;
	private int pendingCount = 0;
	// Written from broadcast and network callbacks, and read elsewhere. localeChanged is static,
	// so the instance Android recreates for the new locale sees what the previous one received.
	public static volatile boolean localeChanged = false;
	// Cleared in onDestroy; the IP lookup callbacks ignore answers that arrive after that.
	public volatile boolean active = true;
	// Set from outside; loadBottomBannerAd pushes a loaded bottom banner only into the list
	// fragments stored here at that moment.
	public HourlyListFragment hourlyFragment;
	public DailyListFragment dailyFragment;
	public HourlyWeatherFragment hourlyWeatherFragment;

	public static MainActivity getInstance() {
		if (instance == null) {
			instance = new MainActivity();
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null rather than the saved state means the superclass restores no old fragments,
		// so fragments are created anew on every creation.
		super.onCreate(null);

		setContentView(R.layout.activity_home);
		try {
			// From API 21 the status bar is drawn transparent over the content, so main_view is
			// padded down by the status bar height to keep its top visible below the bar.
			if (android.os.Build.VERSION.SDK_INT >= 21) {

				Window window = this.getWindow();

				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

				window.setStatusBarColor(Color.TRANSPARENT);
				findViewById(R.id.main_view)
						.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
			}

		} catch (Exception er) {
			er.printStackTrace();
		}

		UtilsLib.preventCrashError(this);
		ipLocationRequester = new LocationFinder(this);
		configureAdSize();
		firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS",
				MainActivity.this);
		// Setup receiver
		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		// Every receiver registered here is unregistered in onDestroy; a new receiver has to be
		// added to both places, or teardown leaks it or fails on an unknown receiver.
		registerReceiver(localeReceiver, new IntentFilter(
				Intent.ACTION_LOCALE_CHANGED));
		registerReceiver(addressReceiver, new IntentFilter(
				"com.example.weather.location.service"));
		registerReceiver(lockReceiver, new IntentFilter(
				"com.hb.developer.weather.forecast.unlock"));
		
		registerReceiver(timeTickReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));

		loadFamousCities();
		// Location setup runs only with a network. With permission, GPS off during the first
		// settings pass shows the GPS prompt once and saves the flag as false; any other case
		// starts LocationService. Without permission the system prompt appears and
		// onRequestPermissionsResult carries the flow on.
		if (WeatherUtils.isNetworkAvailable(this)) {
			if (RuntimePermissions.checkAccessLocationPermission(getActivity())) {
				if (!isGpsEnabled() && firstSettings) {
					firstSettings = false;
					PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false,
							getActivity());
					showGpsSettingsDialog();
				} else {
					startLocationTracking();				
				}	
			} else {
				RuntimePermissions
						.requestLocationPermission(getActivity());
			}
		}

		// Starts or stops the lock-screen service on every creation so it matches the saved
		// preference.
		updateLockScreenService();
		instance = this;

		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		
		// Views are looked up here, after the receivers are registered; receivers registered
		// without a handler run on the main thread, so none of them can run before onCreate
		// returns and the views exist.
		initViews();
		// The ad library and the ads start 1.5 seconds after creation and only if a network is
		// present then; without one, connectivityReceiver loads the ads once a connection appears.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
					initLibrary();
					loadAds();
				}
			}
		}, 1500);
		
		// Default background until a page records its own through setBackgroundRes or
		// setBackgroundImage.
		WeatherUtils.setBackground(MainActivity.this, R.drawable.bg1, homeImage);
		checkProAppVersion();
	}
	
	private void checkProAppVersion(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs half a second after creation. Once the disable flag is set the counter is
				// no longer read or increased.
				if(!SharedPreference.getBoolean(getActivity(), "GET_PRO_APP_VERSION_DISABLE", false)){
					int birthdays_remind = SharedPreference.getInt(
							getActivity(), "GET_PRO_APP_VERSION", 0);
					birthdays_remind =  birthdays_remind+1;
					SharedPreference.setInt(getActivity(),
							"GET_PRO_APP_VERSION", birthdays_remind);
					// Counts launches. The dialog shows on the 3rd launch, then on launches 10, 15,
					// 20 and so on, until OK or "No thanks" sets the disable flag.
					if(birthdays_remind == 3 || (birthdays_remind >= 10 && birthdays_remind % 5 == 0)){
						showGetProDialog();
					}
				}
			}
		},500);		
	}
	// Only OK and "No thanks" set the disable flag; "Later" leaves it clear, so a user who picks
	// Later on launch 10 sees the dialog again on launch 15.
	public void showGetProDialog(){
		 new MaterialDialog.Builder(MainActivity.this)
         .title(R.string.lbl_get_pro_version_title)
         .neutralText(getString(R.string.lbl_later))
         .positiveText(getString(R.string.lbl_ok))
         .onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				SharedPreference.setBoolean(getActivity(), "GET_PRO_APP_VERSION_DISABLE", true);
				AppActions.openProVersion(getActivity());
			}
		})
         .negativeText(getString(R.string.lbl_no_thanks))
         .onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				SharedPreference.setBoolean(getActivity(), "GET_PRO_APP_VERSION_DISABLE", true);
			}
		})
         .build()
         .show();
	}

	// Returns true in every case. The low-accuracy prompt appears when the GPS provider is on but
	// the location mode is not high accuracy, and LocationService starts whether or not the prompt
	// is shown.
	public boolean startLocationTracking() {
		if (!isLocationEnabled() && isGpsEnabled()) {
			showGpsLowAccuracyDialog();
		}
		startService(new Intent(this, LocationService.class));
		return true;
	}

	// From KitKat only high-accuracy mode counts, so battery-saving and device-only modes return
	// false; a missing setting leaves the mode at 0, which equals LOCATION_MODE_OFF. Before KitKat
	// any non-empty list of allowed providers counts as enabled.
	public boolean isLocationEnabled() {
		int locationMode = 0;
		String locationProviders;
		boolean isAvailable = false;

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            try {
					locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}

	            isAvailable = locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
	        }else {

	            locationProviders = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	            isAvailable = !TextUtils.isEmpty(locationProviders);
	        }				
		return isAvailable;
	}

	// Not cancellable. Cancel drops a pending locate and closes the progress dialog; Settings
	// opens the location source screen with request code 116, whose result starts tracking or
	// falls back to the IP lookup.
	private void showGpsLowAccuracyDialog() {
		 new MaterialDialog.Builder(getActivity())
			.title(R.string.lbl_alert_gps_low_accuracy_mode)
			.cancelable(false)
			.negativeText(R.string.button_cancel)
	         .onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					pendingLocate = false;
					dismissProgress();
				}
			})
	        .positiveText(R.string.settings)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 116);
				}
			})
	        .build()
	        .show();
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app as in the foreground for BaseApplication; onPause reverses it.
		BaseApplication.activate();

		// The lock preference may have changed in the lock screen or the drawer while paused, so
		// the icon is read again before the current page is refreshed.
		updateLockIcon();
		if (pagerAdapter != null)
			pagerAdapter.updateFragment(viewPager.getCurrentItem());
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication.deactivate();
	}

	@Override
	protected void onStop() {
		WeatherUtils.setKeyboardVisible(MainActivity.this, false);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cleared first so network answers that arrive during teardown are ignored.
		active = false;
		unregisterReceiver(addressReceiver);
		unregisterReceiver(localeReceiver);
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(lockReceiver);
		unregisterReceiver(timeTickReceiver);
		super.onDestroy();
	}

	// Derives the compact radar view size from the screen: the width is the screen width passed
	// through UtilsLib.convertPixelsToDp plus 35, so a converted width of 360 gives 395, and the
	// height is fixed at 220.
	private void configureAdSize() {
		int screenWidth = DisplayUtils.getScreenWidth(getActivity());
		WindyHelper.compactWidth = (int) UtilsLib.convertPixelsToDp(getActivity(),
				screenWidth) + 35;
		WindyHelper.compactHeight = 220;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every start schedules the notification alarm again while the ongoing notification is
		// enabled.
		scheduleNotification();
	}

	// With KEY_NOTIFICATION_ONGOING on, sets a wake-up alarm that fires NotificationService from
	// now and every half hour, then starts the service at once. FLAG_CANCEL_CURRENT cancels the
	// earlier PendingIntent with request code 0 before a new one is made.
	public void scheduleNotification() {
		if (PreferenceHelper.getBooleanSPR(
				"KEY_NOTIFICATION_ONGOING", this)) {
			Intent serviceIntent = new Intent(this, NotificationService.class);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getService(this, 0,
					serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
					.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR,
					pendingIntent);
			startService(new Intent(this, NotificationService.class));
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restart from scratch when the locale changed in the meantime
		if (localeChanged) {
			// Cleared before the restart so the next restore does not restart the activity again.
			localeChanged = false;
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	// Handles the LocationService broadcast: reloads the saved list, re-appends the ad entry and
	// builds or updates the pager. With pendingLocate set and at least two entries, one address
	// plus the ad, it jumps to position 1, the first address, and that page is refreshed so it
	// shows the new location.
	private BroadcastReceiver addressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissProgress();
			List<Address> savedAddresses = ApplicationModules.getAddressList(context);
			addresses.clear();
			addresses.addAll(savedAddresses);
			addAdItem(addresses);

			if (pagerAdapter == null)
				setupPager();
			else
				pagerAdapter.notifyDataSetChanged();

			if (viewPager != null && addresses.size() >= 2 && pendingLocate) {
				pendingLocate = false;
				viewPager.setCurrentItem(1);
			}
			
			if (viewPager.getCurrentItem() == 1) {
				pagerAdapter.refreshFragment(1);
			}
		}
	};

	private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only records the change; onRestoreInstanceState acts on it when the activity is
			// restored.
			localeChanged = true;
		}
	};

	// The connectivity broadcast is sticky, so this runs once soon after registration as well as
	// on each change. With a connection it closes the no-network prompt and loads ads, then starts
	// the IP lookup if current location is on but no current address is stored, or else rebuilds
	// the pager from the saved list. Without one it closes progress and shows a toast; errors are
	// swallowed.
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean hasConnection = false;
			try {
				hasConnection = WeatherUtils.isNetworkAvailable(MainActivity.this);
			} catch (Exception ex) {

			}

			try {
				if (hasConnection) {
					if (networkDialog != null && networkDialog.isShowing())
						networkDialog.dismiss();

					loadAds();
					boolean currentLocationEnabled = PreferenceHelper
							.getBooleanSPR("KEY_CURRENT_LOCATION",
									MainActivity.this);
					Address currentAddress = ApplicationModules.getCurrentAddress(getActivity());
					if (currentAddress == null && currentLocationEnabled)
						requestCurrentLocationIp(true);
					else
						reloadAddresses();
				} else {
					dismissProgress();
					Toast.makeText(
							getActivity(),
							getActivity().getString(
									R.string.network_not_found),
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception ex) {

			}
		}
	};
	// Brings the home lock icon in line with the lock preference when the unlock broadcast
	// arrives, and calls the drawer's onResume so it reads its own lock state again.
	private BroadcastReceiver lockReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",
					context))
				lockImage.setImageResource(R.drawable.ic_lock_home);
			else
				lockImage.setImageResource(R.drawable.ic_unlock_home);
			if (drawerFragment != null)
				drawerFragment.onResume();
		}
	};
	
	// Registered in onCreate and unregistered in onDestroy, so the clock only ticks each minute
	// while this activity exists.
	public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Do something every time the minute changes
			WeatherConfig.clockUpdater.update();
		}
	};

	// Loads five kinds of ad in a fixed order, only with a connection. It runs after start and on
	// each reconnect, and each call replaces the ad objects stored in WeatherConfig and
	// interstitialAd.
	private void loadAds() {
		if (UtilsLib.isNetworkConnect(getActivity())) {
			loadTopBannerAd();
			loadGiftAd();
			loadExitAd();
			loadBottomBannerAd();
			loadInterstitialAd();
		}
	}

	// A failed load hides the top banner and clears bannerLoaded; a loaded one becomes visible and
	// sets it.
	private void loadTopBannerAd() {
		WeatherConfig.topBanner = BannerUtils.createBanner(getActivity(),
				new AdListener() {
					@Override
					public void onAdFailedToLoad(int i) {
						super.onAdFailedToLoad(i);
						WeatherConfig.topBanner.setVisibility(View.GONE);
						WeatherConfig.bannerLoaded = false;
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						WeatherConfig.topBanner.setVisibility(View.VISIBLE);
						WeatherConfig.bannerLoaded = true;
						// the page on screen takes the banner (a page shown later takes it in updateFragment)
						if (pagerAdapter != null) {
							Fragment page = pagerAdapter.getItem(viewPager.getCurrentItem());
							if (page instanceof WeatherHomeFragment && page.getView() != null)
								((WeatherHomeFragment) page).updateAdLayout();
						}
					}
				});

	}

	// A failed load hides the bottom banner; a loaded one is shown and pushed only into list
	// fragments that exist at that moment.
	private void loadBottomBannerAd() {
		WeatherConfig.bottomBanner = BannerUtils.createBanner(getActivity(),
				new AdListener() {
					@Override
					public void onAdFailedToLoad(int i) {
						super.onAdFailedToLoad(i);
						WeatherConfig.bottomBanner.setVisibility(View.GONE);
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						WeatherConfig.bottomBanner.setVisibility(View.VISIBLE);
						if (dailyFragment != null)
							dailyFragment.showBottomBanner();
						if (hourlyFragment != null)
							hourlyFragment.showBottomBanner();
					}
				});
	}

	// The gift icon is visible only while a gift interstitial is loaded. Closing the ad resets the
	// failure count and loads the next one. A failed load retries while adFailCount is under 3;
	// after three retries in a row the count returns to 0 and this listener stops retrying until a
	// close or the next loadGiftAd.
	private void loadGiftAd() {
		giftImage.setVisibility(View.GONE);
		WeatherConfig.giftInterstitial = BannerUtils.createInterstitial(getActivity());
		WeatherConfig.giftInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				giftImage.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			@Override
			public void onAdClosed() {
				giftImage.setVisibility(View.GONE);
				adFailCount = 0;
				WeatherConfig.giftInterstitial.loadAd(BannerUtils.adRequest);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				giftImage.setVisibility(View.GONE);
				if (adFailCount < 3) {
					WeatherConfig.giftInterstitial.loadAd(BannerUtils.adRequest);
					adFailCount++;
				} else {
					adFailCount = 0;
				}
			}
		});
	}

	// Each call builds a new interstitial with the full-screen unit id and starts loading it;
	// after the ad is closed the same object loads the next one for showInterstitial.
	private void loadInterstitialAd() {
		if (UtilsLib.isNetworkConnect(getActivity())) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd
					.setAdUnitId(getString(R.string.interstitial_full_screen));

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					interstitialFailCount = 0;
				}

				@Override
				public void onAdClosed() {
					try {
						interstitialAd.loadAd(BannerUtils.adRequest);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onAdFailedToLoad(int i) {

				}
			});

			interstitialAd.loadAd(BannerUtils.adRequest);
		}

	}

	private InterstitialAd interstitialAd;

	// Checks only the GPS provider, so a device that locates by network alone counts as off here.
	public boolean isGpsEnabled() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean enable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		DebugLog.loge("Location enable:  "+enable);
		return enable;
	}

	// Not cancellable. Settings opens the location source screen with request code 116. Cancel
	// after a location-icon tap falls back to the IP lookup; in any other case LocationService
	// starts anyway.
	@SuppressWarnings({ "deprecation"})
	private void showGpsSettingsDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.title_gps_settings);
		dialog.setMessage(R.string.msg_gps_settings);
		dialog.setPositiveButton(R.string.button_settings,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						dlg.dismiss();
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 116);
					}
				});
		dialog.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						if (pendingLocate)
							requestCurrentLocationIp(true);
						else
							startService(new Intent(MainActivity.this,
									LocationService.class));
						dlg.dismiss();
					}
				});
		dialog.setCancelable(false);
		dialog.show();
	}

	// Code 1004 is the location request: granted with GPS off shows the GPS prompt and saves the
	// first-settings flag as false, granted with GPS on starts tracking, and denied clears
	// pendingLocate and runs the IP lookup with a progress dialog. grantResults is empty when the
	// request is interrupted, which counts as denied. Code 1010 only reports a denial with a
	// toast.
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1004:
			boolean granted = grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (granted) {
				if (!isGpsEnabled()) {
					showGpsSettingsDialog();
					PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS",
							false, getActivity());
					
				} else {
					startLocationTracking();
				}
			} else {
				pendingLocate = false;
				requestCurrentLocationIp(true);
			}
			break;
		case 1010:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				UtilsLib.showToast(
						this,
						getString(R.string.lbl_alert_phone_state_permission_denied));
			}
			break;
		default:
			break;
		}
	}

	// Returns true after opening Wi-Fi settings with request code 115, whose result
	// onActivityResult handles; with a connected network it does nothing and returns false.
	public boolean openWifiSettingsIfDisconnected() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
					115);
			return true;
		}
		return false;
	}

	private void updateLockScreenService() {
		if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
			startLockScreen();
		} else {
			stopLockScreen();
		}
	}

	// Starts the lock service each time but enables LockScreenManager only when it is not already
	// enabled.
	private void startLockScreen() {
		startService(new Intent(this, ServiceLockScreen.class));
		if (!LockScreenManager.getInstance().isEnabled(getActivity())) {
			LockScreenManager.getInstance().enable(getActivity());
		}		
		
	}

	// Stops only the service; LockScreenManager is left as it is.
	private void stopLockScreen() {
		stopService(new Intent(this, ServiceLockScreen.class));
	}
	
	// Failures while starting the library are printed and otherwise ignored.
	private void initLibrary() {
		try {
			LibInitializer.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}

	// The add-location panel, which the pages hide once more than three places are saved.
	public View getAddLocationView() {
		return locationLayout;
	}

	// A page has finished loading its weather: the progress dialog closes.
	public void setLoadFinished(boolean finished) {
		if (finished)
			dismissProgress();
	}

	// Neither back nor an outside tap cancels it, so it stays until dismissProgress runs, for
	// example from addressReceiver, a failed request or setLoadFinished(true).
	private void showProgress(String message) {
		try {
			dismissProgress();
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// Fills the list before the pager exists; setupPager runs later from initViews. With a network
	// and current location on, a missing current address, or one without geometry, starts the IP
	// lookup; without a network the no-network prompt shows.
	private void loadAddresses() {
		addresses.clear();
		addresses.addAll(ApplicationModules.getAddressList(getActivity()));
		addAdItem(addresses);
		currentLocationEnabled = PreferenceHelper.getBooleanSPR(
				"KEY_CURRENT_LOCATION", MainActivity.this);
		if (WeatherUtils.isNetworkAvailable(this)) {
			if (currentLocationEnabled) {
				Address currentAddress = ApplicationModules.getCurrentAddress(getActivity());
				if (currentAddress == null || currentAddress.getGeometry() == null) {
					requestCurrentLocationIp(true);
				}

			}
		} else {
			showNoNetworkDialog();
		}
	}

	// Does nothing while a lookup is running or when there is no network, so repeated calls do not
	// stack lookups or progress dialogs. With show set, the progress dialog appears until a result
	// callback closes it.
	private void requestCurrentLocationIp(boolean show) {
		if (!ipLocationRequester.isLocating()) {
			if (WeatherUtils.isNetworkAvailable(this)) {
				DebugLog.loge("requestLocationIP");
				if (show)
					showProgress(getString(R.string.alert_detecting_data));
				ipLocationRequester.detectLocation(getActivity());
			}
		}	
	}

	// Each call builds a new dialog and keeps it in networkDialog, replacing the earlier
	// reference.
	private void showNoNetworkDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.network_not_found);
		dialog.setMessage(R.string.msg_network_setttings);
		dialog.setPositiveButton(R.string.button_settings,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						openWifiSettingsIfDisconnected();
						dlg.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						dlg.dismiss();
					}
				});
		dialog.setCancelable(false);
		networkDialog = dialog.create();
		networkDialog.show();
	}

	// Every call builds a new adapter over the current addresses list and a new page change
	// listener for the indicator. Up to five pages on each side of the current one stay alive. The
	// dot radius is 5 dp, e.g. 15 px at density 3. With at least one address plus the ad entry it
	// shows position 1; any exception is swallowed.
	private void setupPager() {
        	try {
			pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(),
					addresses);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(5);
			pageIndicator.setViewPager(viewPager);
			pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
			pageChangeListener = new WeatherPageChangeListener(
					viewPager, pagerAdapter, addresses);
			pageIndicator.setOnPageChangeListener(pageChangeListener);
			if (addresses.size() >= 2)
				viewPager.setCurrentItem(1);
		} catch (Exception ex) {
		}
	}

	// Matches names ignoring case and shows list index i at pager position i + 1; for [Paris,
	// London, ad] the name "london" selects position 2. No match, or a null name, leaves the page
	// as it is.
	private void selectPageByAddress(String address) {
		if (viewPager != null) {
			for (int i = 0; i < addresses.size(); i++) {
				if (addresses.get(i).getFormatted_address()
						.equalsIgnoreCase(address)) {
					viewPager.setCurrentItem(i + 1);
					break;
				}
			}
		}
	}

	// Builds a fresh list instead of clearing the shared one, so the adapter and listener built by
	// setupPager right after are the ones that see it; the widget's page is then selected again.
	public void reloadAddresses() {
		ArrayList<Address> savedAddresses = new ArrayList<>(
				ApplicationModules.getAddressList(getActivity()));
		addAdItem(savedAddresses);
		if (savedAddresses != null) {
			addresses = savedAddresses;
			setupPager();
			if (hasWidget)
				selectPageByAddress(widgetLocation);
		}		
	}

	// Order matters: addresses load first, the pager is set up one second later from the delayed
	// runnable, and updateLockIcon at the end needs lockImage found above.
	private void initViews() {
		boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR(
				"KEY_CURRENT_LOCATION", MainActivity.this);
		loadAddresses();
		widgetLocation = getIntent().getStringExtra(
				"KEY_LOCATION_WIDGET");
		hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET",
				false);
		viewPager = (CustomViewPager) findViewById(R.id.pager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setupPager();
				if (hasWidget)
					selectPageByAddress(widgetLocation);
			}
		},1000);
		// Setup layout panels
		locationLayout = (LinearLayout) findViewById(R.id.llLocation);
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		final View drawerView = findViewById(R.id.navigation_drawer);
		
		 optionLayout=(RelativeLayout)findViewById(R.id.rl_option_home);
		 
		titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
		homeImage = (ImageView) findViewById(R.id.ivHome);

		locationImage = (ImageView) findViewById(R.id.ivLocation);
		giftImage = (ImageView) findViewById(R.id.iv_gift_home);
		lockImage = (ImageView) findViewById(R.id.iv_lock_home);
		lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
		lockTextView = (TextView) findViewById(R.id.tv_lock_home);

		// Selection is what lets the lock text scroll as a marquee.
		lockTextView.setSelected(true);
		lockTextView.setHorizontalFadingEdgeEnabled(false);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		autoChangeBgView = (ImageView) findViewById(R.id.auto_change_bg);

		refreshBackground();
		// The toggle flips key_auto_change_bg, which counts as true when unset. Turning it on only
		// refreshes icons; turning it off also paints the plain blue background.
		autoChangeBgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check current value
				boolean currentEnable = PreferenceHelper.getBooleanSPR(
						"key_auto_change_bg", MainActivity.this,
						true);

				if (currentEnable) {
					disableAutoChangeBg();
				} else {
					PreferenceHelper.saveBooleanSPR(
							"key_auto_change_bg", true,
							MainActivity.this);
					refreshBackground();
				}
			}
		});

		assert toolbar != null;
		toolbar.setNavigationIcon(R.drawable.ic_menu);
		titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
		titleView.setText(getString(R.string.txt_advertisement));
		titleView.setSelected(true);
		giftImage.setVisibility(View.GONE);
		// Setup drawer view
		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// Setup lock button
		drawerFragment.setLockListener(this);
		// The drawer takes 80 percent of the screen width, e.g. 864 px on a 1080 px wide screen.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		assert drawerView != null;
		drawerView.getLayoutParams().width = width * 8 / 10;

		// Setup location title
		if (currentLocationEnabled) {
			locationImage.setVisibility(View.VISIBLE);
		} else {
			locationImage.setVisibility(View.GONE);
		}
		drawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
		setSupportActionBar(toolbar);
		assert getSupportActionBar() != null;
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// While the drawer is open the pager stops taking clicks, and takes them again once it
		// closes.
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				viewPager.setClickable(false);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				viewPager.setClickable(true);
			}
		});

		// Setup Listeners
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNavigationClick();
			}
		});
		// Ignored while the drawer is open. Opens the location list with request code 110 and
		// locks the drawer closed until onActivityResult unlocks it; without a network the
		// no-network prompt shows instead.
		titleLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (NavigationDrawerFragment.drawerLayout
						.isDrawerOpen(Gravity.START)) {
				} else {
					if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
						Intent i = new Intent(MainActivity.this,
								MyLocationActivity.class);
						startActivityForResult(i, 110);
						overridePendingTransition(R.anim.enter_anim,
								R.anim.exit_anim);

						NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
								DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					} else {
						showNoNetworkDialog();
					}
				}
			}
		});
		assert locationLayout != null;

		// pendingLocate is set before any check, so whichever path ends in an address update jumps
		// to page 1, and hasWidget is cleared so the widget's page does not override it. With
		// permission and GPS the service starts under a progress dialog; GPS off shows the
		// settings prompt; no permission asks for it.
		locationImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hasWidget = false;
				pendingLocate = true;
				if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
					if (RuntimePermissions
							.checkAccessLocationPermission(getActivity())) {
						if (isGpsEnabled()) {
							showProgress(getString(R.string.alert_detecting_data));
							startLocationTracking();
						} else {
							showGpsSettingsDialog();
						}
					} else {
						RuntimePermissions
								.requestLocationPermission(getActivity());
					}
				} else {
					showNoNetworkDialog();
				}
			}
		});

		// With a network shows the gift ad or starts loading one; without a network opens Wi-Fi
		// settings instead.
		giftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WeatherUtils.isNetworkAvailable(getActivity())) {
					showGiftAd();
				} else {
					openWifiSettingsIfDisconnected();
				}

			}
		});

		// Turning the lock on needs the overlay permission; without it the permission screen opens
		// and the REQUEST_OVERLAY_PERMISSION result finishes the switch. Turning it off goes
		// through a confirmation dialog. Both paths call lockListener, so it must already be set.
		lockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockScreenEnabled = PreferenceHelper.getBooleanSPR(
						"KEY_LOCK_SCREEN", getActivity());
				WeatherConfig.lockScreenRequested = false;
				if (!lockScreenEnabled) {

					if (WeatherUtils.canDrawOverlays(MainActivity.this)) {
						PreferenceHelper.saveBooleanSPR(
								"KEY_LOCK_SCREEN", true, getActivity());
						lockImage.setImageResource(R.drawable.ic_lock_home);
						lockListener.onLockStateChanged(true, "LOCK_HOME");
						Toast.makeText(getActivity(),

								R.string.msg_lock_screen_on,
								Toast.LENGTH_LONG).show();

						startLockScreen();
					} else {
						WeatherUtils
								.requestOverlayPermission(MainActivity.this);
					}

				} else {
					showLockOffDialog();
				}

			}
		});

		updateLockIcon();

	}

	public TextView getLockTextView() {
		return lockTextView;
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}

	// Not cancellable, so the user has to choose: Keep changes nothing, Turn off clears the
	// preference, updates the icon and listener and stops the service.
	private void showLockOffDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.txt_off_lock_screen);
		builder.setPositiveButton(getString(R.string.txt_turn_off),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						PreferenceHelper.saveBooleanSPR(
								"KEY_LOCK_SCREEN", false,
								getActivity());
						lockImage.setImageResource(R.drawable.ic_unlock_home);
						lockListener.onLockStateChanged(false, "LOCK_HOME");
						stopLockScreen();

					}

				});
		builder.setNegativeButton(getString(R.string.txt_keep),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	// Reads the preference again, storing it in lockScreenEnabled as well as showing the matching
	// icon.
	private void updateLockIcon() {
		lockScreenEnabled = PreferenceHelper.getBooleanSPR(
				"KEY_LOCK_SCREEN", getActivity());
		if (lockScreenEnabled) {
			lockImage.setImageResource(R.drawable.ic_lock_home);
		} else {
			lockImage.setImageResource(R.drawable.ic_unlock_home);
		}
	}

	// Same effect as setLocationLocked with the opposite flag: setPanelClickable(false) equals
	// setLocationLocked(true).
	public void setPanelClickable(boolean isClickable) {
		locationLayout.setClickable(isClickable);
		titleLayout.setClickable(isClickable);
	}

	public void setNavigationIcon(Drawable icon) {
		toolbar.setNavigationIcon(icon);
	}

	// lastTitle is what navigateBack and handleNavigationClick restore when the back stack
	// empties.
	public void setTitleText(String title) {
		titleView.setText(title);
		startMarquee();
		lastTitle = title;
	}

	// Shows the title ellipsized first and turns it into an endless marquee after 3 seconds.
	// Removing the pending runnable restarts that wait on each title change, so a title set twice
	// within 3 seconds starts scrolling 3 seconds after the second call.
	public void startMarquee() {
		// Run runnable
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		titleView.setSingleLine(true);
		titleView.setFocusable(true);
		if (handler == null)
			handler = new Handler();
		handler.removeCallbacks(marqueeRunnable);
		handler.postDelayed(marqueeRunnable, 3000);
	}

	// Created lazily by startMarquee, on the main thread.
	Handler handler;
	Runnable marqueeRunnable = new Runnable() {
		@Override
		public void run() {
			titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			titleView.setMarqueeRepeatLimit(-1);
			titleView.setSingleLine(true);
			titleView.setFocusable(true);
		}
	};

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackgroundRes(int res) {
		backgroundResId = res;
		// check current value
		boolean currentEnable = PreferenceHelper.getBooleanSPR(
				"key_auto_change_bg", this, true);

		// With auto background on, the weather stays on screen: the pager and the options bar are
		// shown, the location icon while auto-detect is on. backgroundResId is recorded in both
		// branches for setSearchBackground and handleNavigationClick.
		if (currentEnable) {
			homeImage.setBackgroundResource(res);

			locationImage.setVisibility(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this) ? View.VISIBLE : View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			optionLayout.setVisibility(View.VISIBLE);
		} else {
			WeatherUtils.setBackground(MainActivity.this, R.color.blue_background_2, homeImage);
		}
	}

	// While searching the search background shows; otherwise the last recorded background, or bg1
	// when none has been recorded yet.
	public void setSearchBackground(boolean isSearch) {
		if (!isSearch) {
			if (backgroundResId != 0) {
				homeImage.setBackgroundResource(backgroundResId);
			} else {
				homeImage.setBackgroundResource(R.drawable.bg1);
			}
		} else {
			homeImage.setBackgroundResource(R.drawable.bg_search_location);
		}
	}

	// Unlike setBackgroundRes this sets the view's image rather than its background, and records
	// res only while auto background is on.
	public void setBackgroundImage(int res) {

		// check current value
		boolean currentEnable = PreferenceHelper.getBooleanSPR(
				"key_auto_change_bg", this, true);

		if (currentEnable) {
			backgroundResId = res;
			homeImage.setImageResource(res);

		} else {
			WeatherUtils.setBackground(MainActivity.this, R.color.blue_background_2, homeImage);
		}
	}

	// Request codes: 115 Wi-Fi settings, 110 location list, 116 location source settings, the
	// overlay code from WeatherUtils and 888 the radar. The branches are separate ifs, so each one
	// matching the code runs, and super is called last.
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		boolean currentEnable = PreferenceHelper.getBooleanSPR(
				"KEY_CURRENT_LOCATION", MainActivity.this);
		// Back from Wi-Fi settings with a connection: closes the network prompt, may show the GPS
		// prompt during the first settings pass, then refreshes the current page when a current
		// address with geometry exists or current location is off. The test groups as (address
		// with geometry) || !currentEnable. Otherwise tracking starts if location service and
		// permission allow, or else the IP lookup.
		if (requestCode == 115) {
			Address currentAddress = ApplicationModules
					.getCurrentAddress(MainActivity.this);

			if (WeatherUtils
					.isNetworkAvailable(MainActivity.this)) {
				if (networkDialog != null && networkDialog.isShowing())
					networkDialog.dismiss();
				if (RuntimePermissions.checkAccessLocationPermission(getActivity())) {
					if (currentEnable && !isGpsEnabled() && firstSettings) {
						showGpsSettingsDialog();
					}
				}
				if (currentAddress != null && currentAddress.getGeometry() != null
						|| !currentEnable) {
					if (pagerAdapter != null) {
						pagerAdapter.refreshFragment(viewPager.getCurrentItem());
					}
				} else if (WeatherUtils.isLocationServiceEnabled(getActivity())
						&& RuntimePermissions.checkAccessLocationPermission(getActivity())) {
					startLocationTracking();
				} else {
					requestCurrentLocationIp(true);
				}
			} else {
				showNoNetworkDialog();
			}
		}

		// Result from MyLocationActivity. A changed list rebuilds the addresses before the pager,
		// so the adapter gets the new entries. The drawer, locked closed while the list was on top,
		// opens again.
		if (requestCode == 110)
			NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 110) {
			if (intent.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
				refreshAddressesAfterChange();
				setupPager();
				WeatherUtils
						.refreshWidgets(this);
			}

			if (intent.hasExtra("KEY_FORMATTED_ADDRESS"))
				selectPageByAddress(intent
						.getStringExtra("KEY_FORMATTED_ADDRESS"));
		}

		// Back from the location source screen, whatever the result code: GPS on starts tracking
		// under a progress dialog, GPS still off falls back to the IP lookup.
		if (requestCode == 116) {
			if (isGpsEnabled()) {
				showProgress(getString(R.string.alert_detecting_data));
				startLocationTracking();
			} else {
				requestCurrentLocationIp(true);
			}

		}

		// Checks the overlay permission again on return: granted completes the lock switch as the
		// lock button does, refused reports the lock as off. updateLockIcon then reads the
		// preference again.
		if (requestCode == WeatherUtils.REQUEST_OVERLAY_PERMISSION) {
			if (!WeatherUtils.canDrawOverlays(this)) {
				lockListener.onLockStateChanged(false, "LOCK_HOME");
			} else {
				PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN",
						true, getActivity());
				lockImage.setImageResource(R.drawable.ic_lock_home);
				lockListener.onLockStateChanged(true, "LOCK_HOME");
				Toast.makeText(getActivity(), R.string.msg_lock_screen_on,
						Toast.LENGTH_LONG).show();
				startLockScreen();
			}
			updateLockIcon();
		}

		// Radar result: a changed list is reloaded and the pager rebuilt as for the location list,
		// then the page named by ADDRESS_NAME is selected.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 888) {
			if (intent.getExtras() != null
					&& intent.getExtras().containsKey("ADDRESS_NAME")) {
				if (intent.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
					refreshAddressesAfterChange();
					setupPager();
					WeatherUtils
							.refreshWidgets(this);
				}
				selectPageByAddress(intent.getExtras().getString(
						"ADDRESS_NAME"));
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	// Refills the shared list in place. A first entry marked as the current address but lacking
	// geometry starts the IP lookup, and the location icon follows KEY_CURRENT_LOCATION.
	private void refreshAddressesAfterChange() {
		addresses.clear();
		addresses.addAll(ApplicationModules.getAddressList(getActivity()));
		addAdItem(addresses);
		if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress
				&& addresses.get(0).getGeometry() == null)
			requestCurrentLocationIp(true);

		if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
				getActivity())) {
			locationImage.setVisibility(View.VISIBLE);
		} else {
			locationImage.setVisibility(View.GONE);
		}
	}

	// Can be called any number of times: with no dialog it does nothing, and the reference is
	// cleared so the next showProgress makes a new one.
	private void dismissProgress() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Fallback after a failed IP lookup: reads the list from Preference rather than
	// ApplicationModules, adds the ad entry and rebuilds the pager. Preference.getAddressList is
	// called twice, once for the null check and once to copy.
	private void reloadSavedAddresses() {
		try {
			dismissProgress();
			addresses.clear();
			if (Preference.getAddressList(this)!=null)
				addresses.addAll(Preference.getAddressList(this));

			addAdItem(addresses);

			setupPager();
		} catch (Exception ex) {

		}
	}

	// Any Volley error closes the progress dialog, whichever request failed.
	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		dismissProgress();
	}

	// Only a failed IP lookup on a live activity is handled. If a current address with geometry is
	// stored under KEY_OBJECT_ADDRESS the pager is left as it is; otherwise the saved list is
	// reloaded and the failure message is shown.
	@Override
	public void onRequestFailed(RequestType type, int statusCode, String message) {
		super.onRequestFailed(type, statusCode, message);

		if (type.equals(RequestType.CURRENT_LOCATION_IP) && active) {
			dismissProgress();
			Address address = (Address) PreferenceHelper.getObjectSPR(
					"KEY_OBJECT_ADDRESS",
					new TypeToken<Address>() {
					}.getType(), getActivity());

			if (address == null || address.getGeometry() == null) {

				reloadSavedAddresses();
				UtilsLib.showToast(this, message);
			}
		}
	}

	// Answers without "country_code" are ignored. A parsed answer becomes the current address,
	// named as city and country joined by a comma without a space, e.g. "Hanoi,Vietnam", with the
	// reported latitude and longitude, and is saved under KEY_OBJECT_ADDRESS. The list and pager
	// are then refreshed as in addressReceiver, the widget's page is selected and the country is
	// stored.
	@Override
	public void onRequestSucceeded(RequestType type, String response,
			String callbackToken) {
		super.onRequestSucceeded(type, response, callbackToken);
		try {
			if (type.equals(RequestType.CURRENT_LOCATION_IP) && active) {
				if (response.contains("country_code")) {
					locationImage.setVisibility(View.VISIBLE);
					LocationNetwork ipLocation = parseLocationNetwork(response);
					Address address = ApplicationModules.getCurrentAddress(getActivity());
					if (address == null)
						address = new Address();
					try {
						address.setFormatted_address(ipLocation.getCity()
								+ "," + ipLocation.getCountry());
						address.setGeometry(new Geometry(
								new com.hb.developer.weather.forecast.models.location.Location(
										ipLocation.getLatitude(), ipLocation.getLongitude())));

						PreferenceHelper.saveObjectSPR(address,
								"KEY_OBJECT_ADDRESS", getActivity());
					} catch (Exception e) {
						// When building the address fails, it keeps its old values and only gets
						// the generic current-location name if it had none; it is saved either way
						// just below.
						if (address.getFormatted_address() == null
								|| address.getFormatted_address().isEmpty())
							address.setFormatted_address(getString(R.string.txt_current_location));
					}
					PreferenceHelper.saveObjectSPR(address,
							"KEY_OBJECT_ADDRESS", getActivity());

					addresses.clear();
				
					addresses.addAll(ApplicationModules.getAddressList(getActivity()));
					addAdItem(addresses);
					dismissProgress();
					if (pagerAdapter == null)
						setupPager();
					else
						pagerAdapter.notifyDataSetChanged();

					if (viewPager != null && addresses.size() >= 2
							&& pendingLocate) {
						pendingLocate = false;
						viewPager.setCurrentItem(1);
					}

					if (viewPager.getCurrentItem() == 1) {
						pagerAdapter.refreshFragment(1);
					}
					if (hasWidget)
						selectPageByAddress(widgetLocation);
					GeoPlaceStore.saveCountry(MainActivity.this, ipLocation.getCountry());
				}
			}
		} catch (Exception ex) {

		}
	}

	// Parses the text into a JsonObject first and then maps that to LocationNetwork; malformed
	// JSON gives null.
	private LocationNetwork parseLocationNetwork(String json) {
		try {
			Gson gson = new Gson();
			JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
			return gson.fromJson(jsonObject,
					new TypeToken<LocationNetwork>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Replaces whatever is in fragment_container; with isAddToBackStack set, the back and
	// navigation handlers can pop it and show the pager again. Commit errors are swallowed.
	public void showFragment(Fragment fragment, boolean isAddToBackStack) {
		try {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.fragment_container, fragment);
			if (isAddToBackStack)
				transaction.addToBackStack(null);
			transaction.commit();
		} catch (Exception ex) {

		}
	}

	// Counts back navigations that found a loaded interstitial.
	private int interstitialShowCount;

	// Shows the ad only at counts 0, 3, 6 and so on, i.e. on the first, fourth and seventh back
	// press that finds one loaded; the others replace it with a new interstitial and start
	// loading. Nothing is counted while no ad is loaded.
	private void showInterstitial() {

		if (interstitialAd != null && interstitialAd.isLoaded()) {
			if (interstitialShowCount == 0 || interstitialShowCount % 3 == 0) {
				interstitialAd.show();
			} else {
				loadInterstitialAd();
			}
			interstitialShowCount++;
		}
	}

	// Consecutive gift ad load failures; reset when the ad is closed and after three retries.
	private int adFailCount = 0;
	private int interstitialFailCount = 0;

	// Synchronized on the activity; all back handling lives in navigateBack.
	@Override
	public synchronized void handleBackPress() {
		navigateBack();
	}

	// popBackStack is asynchronous, so the count read after it still includes the entry being
	// popped; "<= 1" therefore means the stack is about to empty, and title, menu icon, background
	// and drawer are restored. With no back stack an open drawer closes first; then a shown exit
	// ad is awaited by polling, or else the exit dialog appears unless never-show-again was saved,
	// which finishes at once.
	public void navigateBack() {
		try {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				viewPager.setVisibility(View.VISIBLE);
				 optionLayout.setVisibility(View.VISIBLE);
				showInterstitial();
				 WeatherUtils
				 .setKeyboardVisible(MainActivity.this,
				 false);

				if (getSupportFragmentManager().getBackStackEntryCount() <=1) {
					NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
							DrawerLayout.LOCK_MODE_UNLOCKED);
					setSearchBackground(false);
					setTitleText(lastTitle);
					setNavigationIcon(getResources().getDrawable(
							R.drawable.ic_menu));
					updateLocationButtons();
					optionLayout.setVisibility(View.VISIBLE);
					setLocationLocked(false);
				}
			} else {
				if (NavigationDrawerFragment.drawerLayout
						.isDrawerOpen(Gravity.START)) {
					NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
				} else {
					if (ExitAd.show(this, 1,
							WeatherConfig.exitAdConfig,
							getString(R.string.app_name) + " bggraph"
									+ getString(R.string.version_code))) {
						postExitCheck();
					} else {
						SharedPreferences prefs = getSharedPreferences("com.hb.developer.weather.forecast.EXIT_APP_PREF",MODE_PRIVATE);
					    boolean neverShowAgain = prefs.getBoolean("EXIT_APP_SEL", false);
						if (!neverShowAgain) {
							showExitDialog();
						}else{
							finish();
						}
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Handler exitHandler = new Handler();

	// Polls until the exit ad is done, then finishes the activity
	private Runnable exitRunnable = new Runnable() {
		@Override
		public void run() {

			// Checks every 100 ms; once the exit ad is finished it resets that flag, drops the
			// handler and runnable, and finishes the activity.
			if (ExitAd.isFinished()) {
				ExitAd.setFinished(false);
				exitHandler.removeCallbacks(MainActivity.this.exitRunnable);
				MainActivity.this.exitRunnable = null;
				MainActivity.this.exitHandler = null;
				finish();
			} else {
				exitHandler.postDelayed(this, 100);
			}

		}
	};

	// Starts the poll 100 ms later.
	private void postExitCheck() {
		exitHandler.postDelayed(exitRunnable, 100);
	}

	// Re-enables the title panel and shows the location icon only while current location is on.
	private void updateLocationButtons() {
		titleLayout.setEnabled(true);

		if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
				this)) {
			locationImage.setEnabled(true);
			locationImage.setVisibility(View.VISIBLE);
		} else {

			locationImage.setVisibility(View.GONE);
		}
	}

	// Only loads the exit banner; showExitDialog places it in the dialog. The null checks cover a
	// callback arriving when no exit banner is stored.
	private void loadExitAd() {
		if (UtilsLib.isNetworkConnect(getActivity())) {
			WeatherConfig.exitBanner = BannerUtils.createExitBanner(getActivity(),
					new AdListener() {
						@Override
						public void onAdFailedToLoad(int i) {
							super.onAdFailedToLoad(i);
							if (WeatherConfig.exitBanner != null) {
								WeatherConfig.exitBanner.setVisibility(View.GONE);
							}
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							if (WeatherConfig.exitBanner != null) {
								WeatherConfig.exitBanner.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	// The never-show-again box saves its state on every toggle, even if the user then taps No. Yes
	// closes the dialog and finishes 150 ms later through finishDelayed; No only cancels.
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_exit_app);
		View view = getLayoutInflater().inflate(R.layout.dialog_exit_app_2,
				null);
		BannerUtils.addAdView(
				(LinearLayout) view
						.findViewById(R.id.ll_ads_container_exit),
				WeatherConfig.exitBanner);
		CheckBox neverShowAgainBox = (CheckBox) view.findViewById(R.id.cb_never_show_again);
		neverShowAgainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = getSharedPreferences("com.hb.developer.weather.forecast.EXIT_APP_PREF",MODE_PRIVATE).edit();
				editor.putBoolean("EXIT_APP_SEL", isChecked);
				editor.apply();
			}
		});
		builder.setView(view);
		builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDialog.dismiss();
				finishDelayed();
			}
		});
		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		exitDialog = builder.create();
		exitDialog.show();

	}

	// Without a loaded ad this calls loadGiftAd, which hides the icon and builds a new gift
	// interstitial; the icon shows again once that one loads.
	public void showGiftAd() {
		if (WeatherConfig.giftInterstitial != null
				&& WeatherConfig.giftInterstitial.isLoaded()) {
			WeatherConfig.giftInterstitial.show();
		} else {
			loadGiftAd();
		}
	}

	private void finishDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 150);

	}

	// Same pop logic as navigateBack but without the interstitial; the count after the
	// asynchronous pop still includes the popped entry, so "> 1" means a fragment remains and the
	// back arrow stays. backgroundResId is restored first, and a value of 0 clears the background.
	// With no back stack the menu button toggles the drawer.
	public void handleNavigationClick() {
		try {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				viewPager.setVisibility(View.VISIBLE);
				optionLayout.setVisibility(View.VISIBLE);
				homeImage.setBackgroundResource(backgroundResId);
				WeatherUtils
						.setKeyboardVisible(MainActivity.this, false);
				if (getSupportFragmentManager().getBackStackEntryCount() >1) {
					setNavigationIcon(getResources().getDrawable(
							R.drawable.ic_back));
				} else {
					NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
							DrawerLayout.LOCK_MODE_UNLOCKED);
					setSearchBackground(false);
					setNavigationIcon(getResources().getDrawable(
							R.drawable.ic_menu));
					updateLocationButtons();
					setTitleText(lastTitle);
					setLocationLocked(false);
					optionLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (NavigationDrawerFragment.drawerLayout
						.isDrawerOpen(Gravity.START)) {
					NavigationDrawerFragment.drawerLayout
							.closeDrawer(NavigationDrawerFragment.drawerView);
				} else {
					NavigationDrawerFragment.drawerLayout
							.openDrawer(NavigationDrawerFragment.drawerView);

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// Drawer entry 0 opens the location list like the title tap, entry 1 shows pager position 1,
	// the first address, and any other value does nothing.
	@Override
	public void onPositionSelected(int drawerID) {
		switch (drawerID) {
		case 0:
			if (WeatherUtils.isNetworkAvailable(this)) {
				Intent i = new Intent(this, MyLocationActivity.class);
				startActivityForResult(i,
						110);
				overridePendingTransition(R.anim.enter_anim,
						R.anim.exit_anim);

				NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			} else {
				showNoNetworkDialog();
			}
			break;
		case 1:
			viewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	// Opens the list with request code 110 without the network check that the drawer and title
	// paths make.
	public void openLocationList() {
		Intent i = new Intent(this, MyLocationActivity.class);
		startActivityForResult(i, 110);
		overridePendingTransition(R.anim.enter_anim,
				R.anim.exit_anim);

		NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
				DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void setLocationLocked(boolean locked) {
		if (locked) {
			locationLayout.setClickable(false);
			titleLayout.setClickable(false);
		} else {
			locationLayout.setClickable(true);
			titleLayout.setClickable(true);
		}
	}

	// Keeps one ad entry at the end: the first ad entry found is moved to the end, or a new one
	// titled txt_advertisement is appended. [A, ad, B] becomes [A, B, ad], [A, B] becomes [A, B,
	// ad], and an empty list becomes [ad].
	private void addAdItem(ArrayList<Address> items) {
		try{
			if (items == null)
				items = new ArrayList<>();
	
			Address adAddress = null;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).isAdView()) {
					adAddress = items.get(i);
					items.remove(i);
					break;
				}
			}
			if (adAddress != null) {
				items.add(adAddress);
	
			} else {
				items.add(new Address(getString(R.string.txt_advertisement),
						true));
			}
		}catch(Exception e){
			DebugLog.loge(e);
		}		
	}

	// Called by the drawer fragment, which initViews registers with setLockListener; only the home
	// icon changes here.
	@Override
	public void onLockStateChanged(boolean isEnabled, String tag) {
		if (isEnabled)
			lockImage.setImageResource(R.drawable.ic_lock_home);
		else
			lockImage.setImageResource(R.drawable.ic_unlock_home);
	}

	// Seeds the famous-city store from the Famous_Cities asset only when the stored list is
	// missing or empty, so later starts reuse it.
	public void loadFamousCities() {
		List<FamousCity> famousCities = ApplicationModules
				.getInstants().getFamousCities(MainActivity.this);
		if (famousCities == null || famousCities.isEmpty()) {
			String citiesText = WeatherUtils.readAssetText(MainActivity.this,
			  "Famous_Cities");
			GeoPlaceStore.saveFamousCities(this, citiesText);
		}		
	}

	// getRealPosition maps the pager position to a list index; on the ad entry the one before it
	// is used. An address without a location gets coordinates 0, 0 so the radar still opens. The
	// key built from the coordinates goes to RadarActivity as ADDRESS_ID with request code 888;
	// errors are logged.
	public void openRadar() {
		if (pagerAdapter != null) {
			try{
				
			
			int pos = pagerAdapter.getRealPosition(viewPager.getCurrentItem());
			Address address = addresses.get(pos);
			if (address.isAdView() && addresses.size() >= 2)
				address = addresses.get(pos - 1);
			
			if (address == null || address.getGeometry() == null
					|| address.getGeometry().getLocation() == null) {
				if (address == null)
					address = new Address();

				com.hb.developer.weather.forecast.models.location.Location location = new com.hb.developer.weather.forecast.models.location.Location(
						0, 0);
				address.setGeometry(new Geometry(location));
			}

			String locationKey = WeatherUtils.getLocationKey(address
					.getGeometry().getLocation().getLat(), address
					.getGeometry().getLocation().getLng());
			Intent radarIntent = new Intent(getActivity(), RadarActivity.class);
			radarIntent.putExtra("ADDRESS_ID", locationKey);
			radarIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(radarIntent,
							888);			
			}catch (Exception e) {
				DebugLog.loge(e);
			}
		}
	}
	
	// With auto background on, sets its icon and asks the current home page to update its
	// background icon; with it off, sets the other icon and paints the plain blue background. The
	// drawer's copy of the setting is refreshed in both cases, even before the toggle view exists.
	public void refreshBackground(){
		 if(autoChangeBgView != null){
			 
				// check current value
				boolean currentEnable = PreferenceHelper.getBooleanSPR(
						"key_auto_change_bg", this, true);

			if (currentEnable) {
				autoChangeBgView
						.setImageResource(R.drawable.ic_auto_change_bg);

				if (pagerAdapter != null
						&& pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof WeatherHomeFragment) {
					try {
						((WeatherHomeFragment) (pagerAdapter
								.getItem(viewPager.getCurrentItem()))).updateBackgroundIcon();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {
				autoChangeBgView
						.setImageResource(R.drawable.ic_auto_change_bg_on);
				WeatherUtils.setBackground(MainActivity.this, R.color.blue_background_2, homeImage);
			}
			 
		 }
		 
		 if(drawerFragment != null)
			 drawerFragment.refreshAutoChangeBg();
	 }
	
	// Saves the setting as off before refreshing, so refreshBackground reads the new value.
	private void disableAutoChangeBg(){
		PreferenceHelper.saveBooleanSPR(
				"key_auto_change_bg", false,
				MainActivity.this);
		refreshBackground();
		WeatherUtils.setBackground(MainActivity.this, R.color.blue_background_2, homeImage);
	}

	// 0 while no background has been recorded.
	public int getBackgroundRes() {
		return backgroundResId;
	}
}

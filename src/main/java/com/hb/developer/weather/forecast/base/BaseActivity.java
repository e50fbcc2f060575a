/*
 * Provides a base for the app's activities. onCreate builds a loading dialog and registers the
 * activity with WeatherConfig's temperature and distance unit listeners; onDestroy dismisses the
 * dialogs and unregisters it. Touches that end outside a focused EditText hide the soft keyboard.
 * Activity results are forwarded to every non-null support fragment before the normal handling.
 * The unit callbacks and onViewAttached are empty for subclasses to override, and BaseFrameView
 * calls onViewAttached when it is built with this activity as context.
 */
package com.hb.developer.weather.forecast.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.hb.developer.weather.forecast.weather.listeners.update.TemperatureUnitListener;
import com.hb.developer.weather.forecast.weather.listeners.error.DistanceUnitListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements ActivityView, TemperatureUnitListener,
        DistanceUnitListener {
    private ProgressDialog progressDialog;
    private MaterialDialog loadingDialog;

    // Hides the soft keyboard when a touch ends outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch, so the keyboard check runs only when an EditText had
        // focus as the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            // Focus is read again after dispatch, because the touch may have moved it.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into w's parent coordinates. For example, a field with
            // left 20 shown at screen x 120, touched at raw x 300, gives x = 300 + 20 − 120 = 200,
            // which is then compared with its left and right.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                    .getBottom())) {
                try {
                    // Any exception while hiding the keyboard is swallowed, so the dispatch result
                    // is still returned.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                }

            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLoadingDialog();

        WeatherConfig.TemperatureUnit.addListener(this);
        WeatherConfig.DistanceUnit.addListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments receive the result first and the activity's own handling runs afterwards; null
        // entries in the fragment list are skipped.
        for (Fragment fragment : fragments) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initLoadingDialog() {
        loadingDialog = WeatherUtils.createLoadingDialog(this);
    }

    public void onViewAttached() {
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                // A failure while dismissing is ignored so callers such as onDestroy carry on.
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onTemperatureSettingsChanged() {

    }

    @Override
    public void onDistanceSettingsChanged() {

    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their references are cleared, and both unit listeners are
        // removed so this activity is no longer registered with WeatherConfig.
        dismissProgressDialog();
        dismissLoadingDialog();

        loadingDialog = null;
        progressDialog = null;

        WeatherConfig.TemperatureUnit.removeListener(this);
        WeatherConfig.DistanceUnit.removeListener(this);

        super.onDestroy();
    }
}

/*
 * Drives the main activity under Robolectric against a stub weather server and checks that the
 * lock screen is switched on and off consistently from the home lock button, the navigation
 * drawer's toggle and the radar screen's toggle. Each test sets the draw-over-apps permission
 * through ShadowSettings, then clicks views and reads three effects together: the stored
 * KEY_LOCK_SCREEN flag, the number of ServiceLockScreen starts or stops recorded by the activity's
 * shadow, and the resource the home lock icon was drawn from. launch empties the shadow's service
 * queues, so later counts only reflect the test's own clicks.
 */
package com.hb.developer.weather.forecast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.hb.developer.weather.forecast.activities.radar.RadarActivity;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.fragments.NavigationDrawerFragment;
import com.hb.developer.weather.forecast.service.ServiceLockScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Turning the weather lock screen on and off from the main screen's lock button and from the
 * drawers' toggles (also the radar screen's), with and without the permission to draw over other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLockTest {
    /**
     * The Robolectric application, used for every preference read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private MainActivity main;

    /**
     * The server exists only once launch has run. The weather.server property is cleared so that a
     * value set during this test does not carry over into the next one.
     */
    @After
    public void tearDown() {
        if (server != null)
            server.stop();
        System.clearProperty("weather.server");
    }

    /**
     * Starts a stub server that answers for Paris, marks the unit setup as remembered, turns
     * location auto-detection off, launches the app and refuses the location permission request it
     * makes. The two lockServices calls throw away their counts: they only drain the services
     * started or stopped during launch.
     */
    private void launch() throws Exception {
        server = AppDriver.startServer("Paris");
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        main = (MainActivity) AppDriver.launch();
        main.onRequestPermissionsResult(1004, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        lockServices(true);
        lockServices(false);
    }

    /** How many times the lock screen service was started (or stopped) since the last call. */
    private int lockServices(boolean started) {
        int count = 0;
        // Each getNext call removes an intent from the shadow's queue, so the loop consumes the
        // queue until it returns null. Only ServiceLockScreen intents are counted: a queue of
        // [lock, other, lock] gives 2.
        for (Intent next; (next = started ? Shadows.shadowOf(main).getNextStartedService()
                : Shadows.shadowOf(main).getNextStoppedService()) != null; ) {
            if (next.getComponent().getClassName().equals(ServiceLockScreen.class.getName()))
                count++;
        }
        return count;
    }

    private boolean stored() {
        return PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    private int lockIcon() {
        // Compares by the resource id the drawable was created from, so the tests can assert
        // against R.drawable ids.
        return Shadows.shadowOf(((ImageView) main.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId();
    }

    private static ToggleButton drawerToggle() {
        // The drawer view is held in a static field of NavigationDrawerFragment, so it can be read
        // without a fragment instance.
        return (ToggleButton) NavigationDrawerFragment.drawerView.findViewById(R.id.tg_lock_screen);
    }

    private static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if the preceding click did not open a confirmation dialog.
        assertTrue(dialog.isShowing());
        // The confirmation may come as either the support or the platform AlertDialog, and each
        // exposes getButton separately.
        if (dialog instanceof android.support.v7.app.AlertDialog)
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        else
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        // the dialog's buttons answer through its handler
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theLockButtonTurnsTheLockScreenOnAndAfterConfirmingOff() throws Exception {
        // With the permission already granted, the first tap turns the lock on directly, without a
        // trip to the settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        assertEquals(R.drawable.ic_unlock_home, lockIcon());

        main.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(stored());
        assertEquals(1, lockServices(true));
        assertEquals(R.drawable.ic_lock_home, lockIcon());
        assertTrue(drawerToggle().isChecked());

        // The second tap only asks for confirmation: the flag stays on until the positive answer.
        main.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(stored());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(stored());
        assertEquals(1, lockServices(false));
        assertEquals(R.drawable.ic_unlock_home, lockIcon());
        assertFalse(drawerToggle().isChecked());
    }

    @Test
    public void theDrawerToggleAsksForThePermission_theAnswerFinishesOrRevertsIt_offAsksFirst() throws Exception {
        // Without the permission, a tap on the toggle must send the user to the overlay settings
        // screen first.
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        ToggleButton toggle = drawerToggle();

        // refused: the toggle goes back off and nothing starts
        toggle.performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // The activity is expected to start that settings screen with request code 1102.
        assertEquals(1102, asked.requestCode);
        assertFalse(stored());
        // Both answers come back as RESULT_CANCELED. What decides the outcome is whether overlays
        // can be drawn when the result arrives, which is why the grant below is set just before
        // receiveResult.
        Shadows.shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(toggle.isChecked());
        assertFalse(stored());
        assertEquals(0, lockServices(true));
        assertEquals(R.drawable.ic_unlock_home, lockIcon());

        // granted: stored, started, and the lock icon follows
        toggle.performClick();
        asked = Shadows.shadowOf(main).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        Shadows.shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(toggle.isChecked());
        assertTrue(stored());
        assertEquals(1, lockServices(true));
        assertEquals(R.drawable.ic_lock_home, lockIcon());

        // turning it off asks first: Keep leaves it on, Turn off stops it
        toggle.performClick();
        // The negative button keeps the lock on, so no stop is recorded.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(toggle.isChecked());
        assertTrue(stored());
        assertEquals(0, lockServices(false));
        toggle.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(toggle.isChecked());
        assertFalse(stored());
        assertEquals(1, lockServices(false));
        assertEquals(R.drawable.ic_unlock_home, lockIcon());

        // with the permission held, the toggle turns it on at once
        toggle.performClick();
        assertTrue(stored());
        assertEquals(1, lockServices(true));
        assertEquals(R.drawable.ic_lock_home, lockIcon());
    }

    @Test
    public void anUnlockThatChangesNoToggleLeavesTheNextTapOnTheRadarDrawersToggleWorking() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        // The radar screen is opened on top of the main screen. The unlock broadcast is sent and
        // the main looper is idled so its receivers run, and the radar toggle's next tap must
        // still switch the lock on.
        Activity radar = AppDriver.start(new Intent(context, RadarActivity.class));
        context.sendBroadcast(new Intent("com.hb.developer.weather.forecast.unlock"));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        radar.findViewById(R.id.tg_lock_screen).performClick();
        assertTrue(stored());
    }
}

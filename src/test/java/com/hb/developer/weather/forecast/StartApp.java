package com.hb.developer.weather.forecast;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.hb.developer.weather.forecast.database.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

/**
 * The README's start: the stub weather server, then the app from its launcher as a person starts it
 * the first time (auto-detect on, the unit setup confirmed, the location permission refused, so
 * the place comes from the IP lookup), until the first weather page has loaded; then a screenshot
 * of the window in target/screen.png and the texts on screen. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WeatherServer server = AppDriver.startServer(System.getProperty("home.city", "Paris"));
        try {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, RuntimeEnvironment.getApplication());
            Activity activity = AppDriver.launch();
            View done = activity.findViewById(R.id.btn_done_setting);
            if (done != null) {
                done.performClick();
                activity = AppDriver.launch();
            }
            final MainActivity main = (MainActivity) activity;
            main.onRequestPermissionsResult(1004, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
            boolean loaded = AppDriver.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    View page = AppDriver.currentPage(main);
                    return page != null && ((TextView) page.findViewById(R.id.tvTemperature)).getText().length() > 0;
                }
            }, 30000);
            AppDriver.screenshot(main, "target/screen.png");
            System.out.println("first weather page loaded: " + loaded + "; screenshot: target/screen.png");
            System.out.println("title: " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
            for (String text : AppDriver.texts(AppDriver.currentPage(main)))
                System.out.println("  " + text);
        } finally {
            server.stop();
        }
    }
}

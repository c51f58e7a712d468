package de.torrorel.analytics;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import at.cyrovan.sonnenmonitor.AppHost;
import at.cyrovan.sonnenmonitor.MainActivity;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginTest {

    private MainActivity activity;
    private CordovaPlugin analytics;

    @Before
    public void startApp() {
        activity = AppHost.start();
        analytics = AppHost.plugin(activity, "AnalyticsPlugin");
    }

    private String track(String events) throws Exception {
        return AppHost.exec(analytics, "trackAppEvents", events).get(0).getMessage();
    }

    @Test
    public void reportsEachEventOnlyTheFirstTime() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c");

        JSONObject first = new JSONObject(track("[\"Download\", \"Device\", \"Login\"]"));
        assertEquals("Download", first.getString("Download"));
        assertEquals("4f2a9c", first.getString("Device"));
        assertEquals("Login", first.getString("Login"));
        assertEquals(3, first.length());

        assertEquals("{}", track("[\"Download\", \"Device\", \"Login\"]"));
    }

    @Test
    public void reportsLoginAgainAfterSessionTokenRemoved() throws Exception {
        track("[\"Login\"]");
        AppHost.exec(AppHost.plugin(activity, "GPSessionStore"), "removeSessionToken", "[]");
        assertEquals("{\"Login\":\"Login\"}", track("[\"Login\"]"));
    }
}

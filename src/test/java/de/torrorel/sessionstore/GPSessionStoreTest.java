package de.torrorel.sessionstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cyrovan.sonnenmonitor.AppHost;
import at.cyrovan.sonnenmonitor.MainActivity;

import de.torrorel.analytics.AnalyticsPlugin;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPSessionStoreTest {

    private MainActivity activity;
    private CordovaPlugin store;

    @Before
    public void startApp() {
        activity = AppHost.start();
        store = AppHost.plugin(activity, "GPSessionStore");
    }

    private String storedToken() throws Exception {
        return AppHost.exec(store, "getSessionToken", "[]").get(0).getStrMessage();
    }

    @Test
    public void keepsTokenUntilRemoved() throws Exception {
        assertEquals("a.b.c", AppHost.exec(store, "setSessionToken", "[\"a.b.c\"]").get(0).getStrMessage());
        assertEquals("a.b.c", storedToken());

        AnalyticsPlugin.saveToSharedPreferences(activity, AnalyticsPlugin.LOGIN, true);
        assertTrue(AppHost.exec(store, "removeSessionToken", "[]").isEmpty());
        assertNull(storedToken());
        assertFalse(AppHost.loginFlag(activity));
    }

    @Test
    public void setSessionTokenWithNullOrNoArgument() throws Exception {
        assertEquals("null", AppHost.exec(store, "setSessionToken", "[null]").get(0).getStrMessage());
        assertNull(storedToken());
        assertTrue(AppHost.exec(store, "setSessionToken", "[]").isEmpty());
    }

    @Test
    public void unknownActionAnswersFalse() throws Exception {
        assertFalse(store.execute("clearSessionToken", new JSONArray(), null));
    }
}

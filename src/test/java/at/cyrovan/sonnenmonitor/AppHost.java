package at.cyrovan.sonnenmonitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import de.torrorel.analytics.AnalyticsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;

/** Starts the app under Robolectric and reaches its parts as the program joins them. */
public final class AppHost {

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static String loadedPage(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
    }

    /** The Login flag that GPSessionStore and AnalyticsPlugin share. */
    public static boolean loginFlag(Context context) {
        return context.getSharedPreferences("at.cyrovan.sonnenmonitor", Context.MODE_PRIVATE)
                .getBoolean(AnalyticsPlugin.LOGIN, false);
    }

    /** The plugin that Cordova's PluginManager created from res/xml/config.xml. */
    public static CordovaPlugin plugin(MainActivity activity, String service) {
        return ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView()
                .getPluginManager().getPlugin(service);
    }

    /** Runs an action as a page's cordova.exec does; the plugin's answers, in order. */
    public static List<PluginResult> exec(CordovaPlugin plugin, String action, String args) throws JSONException {
        final List<PluginResult> answers = new ArrayList<>();
        CallbackContext callback = new CallbackContext(action, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result);
            }
        };
        assertTrue(plugin.execute(action, new JSONArray(args), callback));
        return answers;
    }
}

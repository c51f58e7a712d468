/*
 * Cordova plugin that reports each named app event only the first time it is seen. It remembers
 * which events were reported as boolean flags in app-private shared preferences. The "Device"
 * event reports the device's Android ID instead of its own name. The static save method is shared
 * with GPSessionStore, which uses it to control whether a "Login" event will be reported again.
 */
package de.torrorel.analytics;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsPlugin extends CordovaPlugin {

    /**
     * GPSessionStore clears this flag and sets it again, which controls whether the next "Login"
     * event is reported.
     */
    public static final String LOGIN = "Login";

    /**
     * Same file name that GPSessionStore uses, so both classes read and write one preferences
     * store.
     */
    private static final String SHARED_PREFERENCES = "at.cyrovan.sonnenmonitor";
    /**
     * Event whose reported value is the Android ID rather than the event name.
     */
    private static final String DEVICE = "Device";
    private static final String DOWNLOAD = "Download";

    private Context mContext = null;

    /**
     * execute calls this on every request, so mContext is set before trackAppEvents reads
     * preferences.
     */
    public void init(){
	    mContext = cordova.getActivity();
    }

    @Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
        init();

        boolean success = false;

        // Any other action returns false, which the Cordova bridge reports as an invalid action.
        if (action.equals("trackAppEvents")) {
            trackAppEvents(args, callbackContext);
            success = true;
        }

		return success;
	}

	/**
	 * Example: with args ["Download","Device"] and Download already flagged, the result is
	 * {"Device": androidId}.
	 */
	private void trackAppEvents(JSONArray args, CallbackContext callbackContext) throws JSONException {
        final JSONObject trackEvents = new JSONObject();

        for (int i = 0 ; i < args.length(); i++) {
            final String event = args.getString(i);

            if (!getFromSharedPreferences(mContext, event)) {
                // apply updates the in-memory preferences at once, so a repeated name later in
                // args is skipped.
                saveToSharedPreferences(mContext, event, true);

                if (!event.equals(DEVICE)) {
                    trackEvents.put(event, event);
                } else {
                    final String androidId = android.provider.Settings.Secure.getString(
                            mContext.getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
                    trackEvents.put(event, androidId);
                }
            }
        }

        // OK is sent even when every event was already flagged, and the result is then an empty
        // object.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, trackEvents));
	}

    public static void saveToSharedPreferences(Context context, String key, Boolean value) {
        context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Keys never saved read as false, so an event counts as new until it is flagged.
     */
    private Boolean getFromSharedPreferences(Context context, String key) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}

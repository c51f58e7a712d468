/*
 * Keeps a session token in app-private shared preferences and decides whether the user is logged
 * in. init(Context) must run first: it binds the preferences, the cookie manager and the context,
 * and adds a remember-me cookie for the host if none is present. execute serves JavaScript
 * requests to get, set or remove the token. MainActivity calls isSessionTokenValid directly. That
 * method checks the token's exp claim locally, then asks the server through a background task and
 * waits for the answer. It also writes the analytics Login flag that it shares with
 * AnalyticsPlugin.
 */
package de.torrorel.sessionstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.CookieManager;

import de.torrorel.analytics.AnalyticsPlugin;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSessionStore extends CordovaPlugin {

    /**
     * Same file name as AnalyticsPlugin's, so the token and the analytics flags live in one store.
     */
    private static final String SHARED_PREFERENCES_KEY = "at.cyrovan.sonnenmonitor";
    private static final String SESSION_TOKEN = "SESSION_TOKEN";
    private static final String HOST = "https://solar-portal.example";

    private SharedPreferences mSessionStore = null;
    private CookieManager mCookieManager = null;
    private Context mContext = null;

    public void init(Context context){
        mContext = context;
        mSessionStore = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // getCookiesForDomain needs this manager, so it is set before the remember-me check. The
        // check only looks for the cookie name, and an existing cookie value is left unchanged.
        mCookieManager = CookieManager.getInstance();

        // enables the remember me option on the server
        if (!Arrays.toString(getCookiesForDomain(HOST)).contains("isRememberMe"))
            mCookieManager.setCookie(HOST, "isRememberMe=true");
    }

    @Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Cordova creates the plugin without calling init(Context), so it is initialised here on
		// each call.
		init(this.cordova.getActivity());

		boolean result = false;

		if (action.equals("getSessionToken")) {
            getSessionToken(args, callbackContext);
			result = true;
		}
		else if (action.equals("setSessionToken")) {
            setSessionToken(args, callbackContext);
			result = true;
		}
		else if (action.equals("removeSessionToken")) {
            // This branch sends no plugin result, unlike the other two.
            removeSessionToken();
			result = true;
		}

		return result;
	}

    /**
     * Returns true only if a token is stored, its payload parses, its exp is in the future, and
     * the server does not answer 401. Any exception gives false.
     */
    public Boolean isSessionTokenValid(){

        Boolean authenticated = false;
        String sessionToken = getFromSharedPreferences(SESSION_TOKEN);

        // The flag is cleared first, so every failing path leaves it false. It is set to true once
        // the exp check passes, before the server is asked.
        AnalyticsPlugin.saveToSharedPreferences(mContext, AnalyticsPlugin.LOGIN, false);

        if (sessionToken != null && !sessionToken.trim().isEmpty()) {
            try {
                JSONObject decodedSessionToken = parseJWT(sessionToken);
                long currentTimeStamp = System.currentTimeMillis() / 1000L;
                // exp is in epoch seconds. With exp 1000, a time of 999 goes on to the server
                // check, while 1000 returns false without any network call.
                long tokenExpireDate = decodedSessionToken.getLong("exp");

                if (currentTimeStamp < tokenExpireDate) {
                    AnalyticsPlugin.saveToSharedPreferences(mContext, AnalyticsPlugin.LOGIN, true);
                    // get() waits for the background request, so the calling thread is held for
                    // the whole round trip.
                    authenticated = new JWTokenValidator().execute(sessionToken).get();
                }
            } catch (Exception e){
                // something went wrong
            }
        }

        return authenticated;
    }

    /**
     * Method for checking if there is a session token saved locally
     */
    private void getSessionToken(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String sessionToken = getFromSharedPreferences(SESSION_TOKEN);
        // Sends a null message when no token has been saved.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, sessionToken));
    }

    /**
     * Method for setting the session token
     */
    private void setSessionToken(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String sessionToken = null;

        // With empty args, nothing is stored and no result is sent.
        if (args.length() != 0) {
            sessionToken = args.getString(0);

            // A JS null read through getString arrives as the text "null". It is not stored, so
            // any previous token stays, but it is still echoed back.
            if (sessionToken != null && !sessionToken.equals("null"))
                addToSharedPreferences(SESSION_TOKEN, sessionToken);
		    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, sessionToken));
        }
    }

    /**
	 * Method for removing the session token
     */
    private void removeSessionToken() {
        // Clearing the flag lets the next "Login" event be reported again.
        AnalyticsPlugin.saveToSharedPreferences(mContext, AnalyticsPlugin.LOGIN, false);
        removeFromSharedPreferences(SESSION_TOKEN);
    }

    private void addToSharedPreferences(String key, String value) {
        mSessionStore.edit().putString(key, value).apply();
    }

    private String getFromSharedPreferences(String key) {
        return mSessionStore.getString(key, null);
    }

    private void removeFromSharedPreferences(String key) {
        mSessionStore.edit().remove(key).apply();
    }

    private JSONObject parseJWT(String JWTEncoded) throws Exception {
        try {
            // Takes the middle, payload, segment. A token with no dot throws an index exception,
            // which isSessionTokenValid catches.
            String[] split = JWTEncoded.split("\\.");
            return getJson(split[1]);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static JSONObject getJson(String strEncoded) throws UnsupportedEncodingException, JSONException {
        // URL_SAFE matches the base64url alphabet used by JWT segments. Malformed input makes
        // decode throw an IllegalArgumentException.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new JSONObject(new String(decodedBytes, "UTF-8"));
    }

    private String[] getCookiesForDomain(String domain) {
        String cookie = mCookieManager.getCookie(domain);
        // Gives an empty array when no cookie exists, so the caller's search runs on "[]".
        return !empty(cookie) ? cookie.split(";") : new String[0];
    }

    private boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * AsyncTask class that connects to the server.
     *
     */
    private class JWTokenValidator extends AsyncTask<String, Void, Boolean> {

        /**
         * Only a 401 response counts as invalid: 200 or 500 both return true, and a network
         * exception returns false.
         */
        @Override
        protected Boolean doInBackground(String... sessionToken) {
            Boolean valid = false;

            try {
                URL url = new URL(HOST + "/rest/secure/authenticated");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Token " + sessionToken[0]);
                int responseCode = urlConnection.getResponseCode();
                urlConnection.disconnect();

                if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED)
                    valid = true;

            } catch (Exception e){
                // something went wrong
            }

            return valid;
        }
    }
}

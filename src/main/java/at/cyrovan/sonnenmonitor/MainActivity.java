package at.cyrovan.sonnenmonitor;

import android.os.Bundle;

import de.torrorel.sessionstore.GPSessionStore;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checks if the session token is valid and displays the correct page
        GPSessionStore sessionStore = new GPSessionStore();
        sessionStore.init(this);
        this.loadUrl("file:///android_asset/www/"
                + (sessionStore.isSessionTokenValid() ? "index.html" : "login.html"));
    }
}

package at.cyrovan.sonnenmonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app with Robolectric as its host and prints the URL of the page that it loaded. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        System.out.println(AppHost.loadedPage(AppHost.start()));
    }
}

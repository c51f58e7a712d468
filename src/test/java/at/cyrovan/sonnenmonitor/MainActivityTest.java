package at.cyrovan.sonnenmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String startedPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
    }

    @Test
    public void startsOnLoginPageWithoutSessionToken() {
        assertEquals("file:///android_asset/www/login.html", startedPage());
        assertTrue(CookieManager.getInstance().getCookie("https://solar-portal.example").contains("isRememberMe=true"));
    }
}

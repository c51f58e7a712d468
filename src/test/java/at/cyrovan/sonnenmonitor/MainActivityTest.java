package at.cyrovan.sonnenmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnLoginPageWithoutSessionToken() {
        assertEquals("file:///android_asset/www/login.html", AppHost.loadedPage(AppHost.start()));
        assertTrue(CookieManager.getInstance().getCookie("https://solar-portal.example").contains("isRememberMe=true"));
    }
}

package at.cyrovan.sonnenmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start as the host runs it; the portal is the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String LOGIN_PAGE = "file:///android_asset/www/login.html";
    private static final String SECRET = System.getProperty("portal.secret");

    /** A JWT whose exp lies the given seconds ahead, signed HS256 with the given secret. */
    private static String token(long secondsAhead, String secret) throws Exception {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String exp = "{\"exp\":" + (System.currentTimeMillis() / 1000L + secondsAhead) + "}";
        String content = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(exp.getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return content + "." + base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.US_ASCII)));
    }

    /** Stores the token as the page does, then starts the app again; the page it loaded. */
    private static String restartWith(String token) throws Exception {
        AppHost.exec(AppHost.plugin(AppHost.start(), "GPSessionStore"), "setSessionToken",
                new JSONArray().put(token).toString());
        return AppHost.loadedPage(AppHost.start());
    }

    @Test
    public void startsOnLoginPageWithoutSessionToken() {
        assertEquals(LOGIN_PAGE, AppHost.loadedPage(AppHost.start()));
        assertTrue(CookieManager.getInstance().getCookie("https://solar-portal.example").contains("isRememberMe=true"));
    }

    @Test
    public void startsOnIndexPageWithTokenThatPortalAccepts() throws Exception {
        assertEquals("file:///android_asset/www/index.html", restartWith(token(3600, SECRET)));
    }

    @Test
    public void startsOnLoginPageWithTokenThatFails() throws Exception {
        assertEquals(LOGIN_PAGE, restartWith(token(3600, "not-" + SECRET)));
        assertTrue(AppHost.loginFlag(RuntimeEnvironment.getApplication()));

        assertEquals(LOGIN_PAGE, restartWith(token(-60, SECRET)));
        assertFalse(AppHost.loginFlag(RuntimeEnvironment.getApplication()));

        assertEquals(LOGIN_PAGE, restartWith("no-dot"));
    }
}

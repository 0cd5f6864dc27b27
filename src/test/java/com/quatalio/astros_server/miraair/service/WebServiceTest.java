/*
 * Starts the host and talks to its web server over plain HTTP and HTTPS on localhost, checking the
 * time-settings JSON, the root redirect and the error answers. Setup waits until both ports answer
 * before any test runs. Connections never follow redirects and accept any certificate and host
 * name, so the tests see the server's own status codes over TLS.
 */
package com.quatalio.astros_server.miraair.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.util.SysPropUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** WebService answers on localhost, HTTP on 8888 and HTTPS on 8443. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebServiceTest {
    /**
     * Asks for two orders in one header; the answer's data array holds one object per order, and
     * the second is expected to be empty.
     */
    private static final String TIME_INFO = "/astro/usersetting?header="
            + URLEncoder.encode("{\"type\":\"GET\",\"order\":\"ORDER_GET_TIME_INFO,ORDER_OTHER\"}", StandardCharsets.UTF_8);

    @Before
    public void start() throws Exception {
        // Android's default key manager algorithm (the JVM's SunX509 refuses the keystore's second key).
        Host.reset();
        Host.launch();
        // Polls up to 100 rounds of 100 ms of host time; any status, even a 404 for /none, means
        // the port is listening, while a failed connection gives -1.
        for (int i = 0; i < 100 && (status(get("http://127.0.0.1:8888/none")) < 0 || status(get("https://127.0.0.1:8443/none")) < 0); i++) {
            Host.run(Duration.ofMillis(100));
        }
    }

    @After
    public void end() {
        Host.end();
    }

    @Test
    public void bothPortsAnswerTheBoxTimeSettingsAsJson() throws Exception {
        // Automatic time, 24-hour display and the time zone are set first so each can be checked
        // in the answer.
        Settings.System.putInt(Host.app().getContentResolver(), Settings.System.AUTO_TIME, 1);
        Settings.System.putString(Host.app().getContentResolver(), Settings.System.TIME_12_24, "24");
        SysPropUtil.set("persist.sys.timezone", "America/New_York");

        for (String base : new String[]{"https://127.0.0.1:8443", "http://127.0.0.1:8888"}) {
            HttpURLConnection c = get(base + TIME_INFO);
            assertEquals(200, c.getResponseCode());
            assertTrue(c.getContentType().startsWith("application/json"));
            JSONObject body = new JSONObject(read(c.getInputStream()));
            assertTrue(body.getBoolean("isSuccess"));
            JSONArray data = new JSONArray(body.getString("data"));
            JSONObject time = data.getJSONObject(0).getJSONObject("ORDER_GET_TIME_INFO");
            assertTrue(time.getBoolean("isAutoTime"));
            assertTrue(time.getBoolean("showTime24"));
            // The zone ID's underscore is expected as a space in the answer.
            assertEquals("America/New York", time.getString("timeZone"));
            assertEquals("ntp.nict.jp", time.getString("ntpServer"));
            // The reported time must lie within a minute of the host's shadow clock.
            assertTrue(Math.abs(ShadowSystem.currentTimeMillis() - time.getLong("curTimeMillis")) < 60_000);
            assertEquals(0, data.getJSONObject(1).length());
        }
    }

    @Test
    public void rootOnHttpRedirectsToHttpsAtTheBoxAddress() throws Exception {
        HttpURLConnection c = get("http://127.0.0.1:8888/");
        assertEquals(301, c.getResponseCode());
        // The message argument shows the actual Location on failure; the pattern allows any host
        // but requires port 8443 and no path.
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").matches("https://[^/]+:8443"));
    }

    @Test
    public void missingHeaderAnswersBadRequestWithTheFailedJson() throws Exception {
        HttpURLConnection c = get("https://127.0.0.1:8443/astro/usersetting");
        assertEquals(400, c.getResponseCode());
        // A 4xx body is read from the error stream, since getInputStream throws for such codes.
        assertFalse(new JSONObject(read(c.getErrorStream())).getBoolean("isSuccess"));
    }

    @Test
    public void unknownPathAnswersNotFoundWithTheFailedJson() throws Exception {
        HttpURLConnection c = get("http://127.0.0.1:8888/astro/unknown");
        assertEquals(404, c.getResponseCode());
        assertFalse(new JSONObject(read(c.getErrorStream())).getBoolean("isSuccess"));
    }

    private static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 301 itself can be checked.
        c.setInstanceFollowRedirects(false);
        // A hung server then fails the test after 15 s instead of blocking it.
        c.setReadTimeout(15_000);
        // For HTTPS every certificate chain and host name is accepted, so the JVM need not know
        // the server's certificate.
        if (c instanceof HttpsURLConnection) {
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String type) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String type) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            ((HttpsURLConnection) c).setSSLSocketFactory(tls.getSocketFactory());
            ((HttpsURLConnection) c).setHostnameVerifier((host, session) -> true);
        }
        return c;
    }

    private static int status(HttpURLConnection c) {
        try {
            return c.getResponseCode();
        } catch (Exception e) {
            // Any failure, such as a refused connection before the server listens, counts as no
            // answer.
            return -1;
        }
    }

    private static String read(InputStream in) throws Exception {
        // Closes the stream after reading all of it as UTF-8.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

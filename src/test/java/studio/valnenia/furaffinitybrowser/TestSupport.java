package studio.valnenia.furaffinitybrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubApiServer;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

/** Starts the stand-in server, signs in, waits for the main looper and launches started screens. */
public final class TestSupport {

    private TestSupport() { }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static String baseUrl() {
        return context().getString(R.string.baseurl);
    }

    /** The stand-in server on the port of baseurl, with its seed data loaded afresh. */
    public static void resetServer() throws Exception {
        StubApiServer.start(Uri.parse(baseUrl()).getPort()).reset();
    }

    /** Signs in on the server and stores the session as the log-in screen does; returns the token. */
    public static String signIn(String username, String password) throws Exception {
        JSONObject answer = post(R.string.urlSignIn, "USER", username, "PASSWORD", password);
        SessionManager sm = new SessionManager(context());
        sm.setToken(answer.getString("token"));
        sm.setUsername(answer.getJSONObject("response").getString("user"));
        return answer.getString("token");
    }

    public static String token() {
        return new SessionManager(context()).getToken();
    }

    /** A form POST to the server, as the app sends it. */
    public static JSONObject post(int endpoint, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2)
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + context().getString(endpoint)).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Lets pending requests finish: the main looper runs for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The screen that the app last asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and shows the screen that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen the app started last, as Android would. */
    public static <T extends Activity> T launchNext() throws Exception {
        Intent intent = nextStarted();
        if (intent == null) throw new AssertionError("no screen was started");
        return launch(intent);
    }
}

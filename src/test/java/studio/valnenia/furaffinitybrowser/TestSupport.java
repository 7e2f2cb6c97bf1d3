package studio.valnenia.furaffinitybrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.StubApiServer;
import studio.valnenia.furaffinitybrowser.util.SessionManager;
import studio.valnenia.furaffinitybrowser.v2.models.SubmissionModel;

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
    public static String signIn(String username, String password) throws JSONException {
        JSONObject answer = post(R.string.urlSignIn, "USER", username, "PASSWORD", password);
        SessionManager sm = new SessionManager(context());
        sm.setToken(answer.getString("token"));
        sm.setUsername(answer.getJSONObject("response").getString("user"));
        return answer.getString("token");
    }

    public static String token() {
        return new SessionManager(context()).getToken();
    }

    /** A form POST to the server, as the app sends it; the answer's JSON. */
    public static JSONObject post(int endpoint, String... form) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2)
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + context().getString(endpoint)).openConnection();
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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

    /**
     * Creates, starts and shows the screen that the intent names. Frames come only as the clock
     * moves on, as on a device, so a screen that lays itself out again on every pass cannot hold
     * the main looper forever.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        ShadowChoreographer.setPaused(true);
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen the app started last, as Android would. */
    public static <T extends Activity> T launchNext() throws Exception {
        Intent intent = nextStarted();
        if (intent == null) throw new AssertionError("no screen was started");
        return launch(intent);
    }

    /** Starts the screen the app started last and waits until it shows its title or closes. */
    public static <T extends Activity> T launchNextLoaded() throws Exception {
        T screen = launchNext();
        waitFor(() -> screen.isFinishing() || text(screen.findViewById(R.id.tvTitle)).length() > 0);
        return screen;
    }

    /** A plain running screen to start others from, as the app's own screens do. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The page of the pager's current item, once it is laid out. */
    public static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth() && pager.getWidth() > 0)
                return pager.getChildAt(i);
        return null;
    }

    /** Taps the screen's tab bar icon and returns the list on the page it shows. */
    public static ListView showTab(Activity screen, ViewPager pager, int tab) {
        ViewGroup tabBar = (ViewGroup) screen.findViewById(R.id.indicator).getParent().getParent();
        ((ViewGroup) tabBar.getChildAt(0)).getChildAt(tab).performClick();
        waitFor(() -> pager.getCurrentItem() == tab && currentPage(pager) != null);
        return first(currentPage(pager), ListView.class);
    }

    /** The first view of the type under the view, itself included, or null. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    public static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /** The ids of the items that a list holds, in order. */
    public static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            ids.add(((SubmissionModel) list.getAdapter().getItem(i)).id);
        return ids;
    }
}

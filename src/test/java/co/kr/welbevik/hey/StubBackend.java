package co.kr.welbevik.hey;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test and run support: the stub backend in-process, reached through the JVM's HTTP proxy. */
public final class StubBackend {

    /**
     * Static, so one server and its Store last across every test in the same class loader; only
     * start() sets it.
     */
    private static StubServer server;

    private StubBackend() {
    }

    /**
     * Starts the stub once per JVM sandbox and points http:// requests at it. Frames wait for the
     * virtual clock, so the app's endlessly restarted animations can't hold the main looper. The
     * app's Play billing binding reaches the billing stand-in, which answers unpaid.
     */
    public static synchronized StubServer start() {
        // These run on every call, not just the first, because Robolectric rebuilds its shadows
        // and application for each test.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new InAppBillingStandIn());
        // Only the first call builds the server; later calls reuse it along with its data.
        if (server == null) {
            try {
                server = new StubServer();
                // The FTP port comes from the stub.ftpPort system property, or 2121 if it is
                // unset.
                server.setFtpPort(Integer.getInteger("stub.ftpPort", 2121));
                // Port 0 lets the system pick a free HTTP port, which start returns.
                int port = server.start(0);
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(port));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the taps and the requests they start while nothing answers http:// requests. */
    public static void offline(Runnable taps) {
        // The live port is saved and restored in finally, even if a tap throws.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        try {
            taps.run();
            settle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /**
     * Runs the main looper until no HttpManager request is in flight, then lets two seconds of
     * virtual time pass (delayed tasks such as the splash delay) unless that starts new requests.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        // Settling ends after 20 quiet rounds in a row, each advancing 100 ms of virtual time, so
        // two seconds; a request in flight resets the count and waits 5 ms of real time, with 3000
        // rounds at most.
        for (int i = 0; i < 3000 && quiet < 20; i++) {
            main.idle();
            if (requestsInFlight()) {
                quiet = 0;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // On interrupt the flag is restored and settling stops early.
                    return;
                }
            } else {
                main.idleFor(Duration.ofMillis(100));
                quiet++;
            }
        }
    }

    private static boolean requestsInFlight() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Request threads are recognised only by a name starting with HttpManager; work on
            // other threads is not waited for.
            if (t.isAlive() && t.getName().startsWith("HttpManager")) {
                return true;
            }
        }
        return false;
    }

    /** Starts the app's activity the given one asked for, as the platform would, and settles. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Only the next started intent is considered; the result is null if there is none or it
        // names no component, as with an implicit intent.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup() creates, starts, resumes and shows the activity, and settle then lets its
            // start-up requests finish.
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a screen shows: every visible TextView (buttons included) of its window and of the latest dialog. */
    public static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is read, and only while it shows; its texts follow a "[dialog] "
        // marker after the window's texts.
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog] ");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString().trim();
    }

    /** Appends the texts of every visible TextView under view. */
    static void texts(View view, StringBuilder out) {
        // An invisible view hides its whole subtree, so its children are skipped even if they are
        // visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so no stray separators appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Another member's app calling the backend: POSTs json to an API page, which must answer S000. */
    public static String post(String page, String json) {
        try {
            // The host is reached only through the proxy that start() sets, so start() must have
            // run first.
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/api/" + page).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            String reply = body.toString("UTF-8");
            // The reply serves as the assertion message, so a failure shows what the backend
            // answered.
            assertTrue(reply, reply.contains("S000"));
            return reply;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

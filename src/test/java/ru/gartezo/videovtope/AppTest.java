package ru.gartezo.videovtope;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Base of the app's tests: a fresh server stand-in on a free port, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String SKEY = "q8Jd3kP0sW6nZr1y";
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        startServer(data());
        Application.sKey = "";
        Application.iscatalog = false;
        Application.flag_preview_settings = false;
        Application.admob = null;
        Application.antiSpam = null;
        Application.mFirebaseUser = null;
        MainActivity.gbalance = 0;
        MainActivity.grating = 0;
        MainActivity.IsVip = false;
        MainActivity.kCourse = 0d;
        MainActivity.mFirebaseAnalytics = null;
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(FirebaseAuth.getInstance(), null);
    }

    /** The server stand-in's seed data, for a test to edit and restart it on. */
    protected static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
    }

    /** Restarts the server stand-in on data edited by the test. */
    protected void startServer(JSONObject data) throws Exception {
        if (server != null) {
            server.stop();
        }
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = new ApiServer(0, file.getPath());
        Application.urlSite = "http://127.0.0.1:" + server.port() + "/api.php";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An address on this machine where nothing answers. */
    protected static String deadSite() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/api.php";
    }

    /** Signs the user in as the sign-in screen does and takes the request key from the settings. */
    protected void signIn(String userId, String email) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(userId + ":" + email, null));
        Application.mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        Application.sKey = SKEY;
    }

    /** Saves what earlier runs would have: the onboarding seen and, unless 0, the rating. */
    protected void savedSettings(boolean onboardingSeen, int rating) {
        context().getSharedPreferences(Application.APP_PREFERENCES, 0).edit()
                .putBoolean("flag_preview_settings", onboardingSeen).putInt("grating", rating).commit();
    }

    /** Starts the app as a signed-in user who has seen the onboarding, through Load to the main screen. */
    protected MainActivity startApp(String userId, String email) throws Exception {
        signIn(userId, email);
        savedSettings(true, 3);
        Intent main = nextScreen(Robolectric.buildActivity(Load.class).setup().get());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.kCourse > 0;
            }
        });
        return activity;
    }

    /** Presses a button of the latest dialog; its handler runs on the main looper. */
    protected void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another screen and returns its intent. */
    protected Intent nextScreen(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for a shown dialog whose message contains the text. */
    protected Dialog waitForDialog(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialogMessage().contains(text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}

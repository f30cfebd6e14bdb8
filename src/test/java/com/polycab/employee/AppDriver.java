package com.polycab.employee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.activities.SplashActivity;
import com.norbetix.xmw.constants.XmwcsConstant;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.util.ListScreenState;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Drives the app as a person would, from its launcher, against the stand-in server. */
public final class AppDriver {
    private AppDriver() { }

    /**
     * Starts the stand-in server on a free loopback port; it keeps what it is told in memory.
     * The app starts fresh too: nothing kept in its list state or recent requests from an earlier
     * test's run (their doc numbers would clash with this one's).
     */
    public static StubServer startServer() throws Exception {
        for (Class<?> c : new Class<?>[] {ListScreenState.class, app.storage.RecentRequestDb.class}) {
            java.lang.reflect.Field state = c.getDeclaredField("instance");
            state.setAccessible(true);
            state.set(null, null);
        }
        return StubServer.start(0, Paths.get("stubs/server/data"));
    }

    /** Points the app's server setting at a base URL, as the server-settings screen does. */
    public static void useServer(String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("PREF_LIST", baseUrl).commit();
        XmwcsConstant.setServerBase(baseUrl);
    }

    /** Launches SplashActivity, lets it hand over, and starts the activity it asked for. */
    public static Activity launch() {
        HostKeyStore.install();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash);
    }

    /** Starts the activity that the given one started last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in through the login screen and returns the screen that opens next. */
    public static Activity signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_registry_id)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        final Activity[] opened = new Activity[1];
        waitFor(() -> (opened[0] = next(login)) != null);
        return opened[0];
    }

    /** Signs in from the launcher and, as a person does first, closes the dashboard's announcement. */
    public static DashBoardActivity openDashboard(String user, String password) {
        Activity next = signIn((LoginActivity) launch(), user, password);
        closeNotice();
        return (DashBoardActivity) next;
    }

    /** Waits for the announcement that pops up a second after the dashboard loads, and closes it with OK. */
    public static void closeNotice() {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txt_Ok) != null
                    && d.findViewById(R.id.txt_Ok).getVisibility() == View.VISIBLE;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(R.id.txt_Ok) != null) d.findViewById(R.id.txt_Ok).performClick();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it) or 10 s pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        return false;
    }

    /** The texts of the visible views, in screen order. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}

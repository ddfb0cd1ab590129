package com.talvelia.tbms_driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start command share: the stand-in's reset, waiting for replies, reading a screen. */
public class Screens {

    /** Puts the dispatch stand-in back to its seed state. */
    public static void resetServer() throws Exception {
        new URL("http://dispatch.example/stub/reset").openStream().close();
    }

    /** Makes the stand-in answer the next request of this type with HTTP 500. */
    public static void fail(String type) throws Exception {
        new URL("http://dispatch.example/stub/fail?type=" + type).openStream().close();
    }

    /** The preferences driver1's demo login leaves (as MainActivity writes them), for screens opened past the login. */
    public static void signIn() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("new_url_after_login", com.talvelia.tbms_driver.utils.Constants.BASE_URL + "?")
                .putString("home_driver_id", "11").putString("office_name", "demo").commit();
    }

    /** One job as the stand-in holds it now (GET /stub/state). */
    public static org.json.JSONObject job(String id) throws Exception {
        String state = new String(new URL("http://dispatch.example/stub/state").openStream().readAllBytes(), "UTF-8");
        org.json.JSONArray jobs = new org.json.JSONObject(state).getJSONArray("jobs");
        for (int i = 0; i < jobs.length(); i++) {
            if (jobs.getJSONObject(i).getString("job_id").equals(id)) {
                return jobs.getJSONObject(i);
            }
        }
        throw new AssertionError("no job " + id);
    }

    /** One driver as the stand-in holds it now (GET /stub/state); usable inside waitUntil. */
    public static org.json.JSONObject driver(String id) {
        try {
            String state = new String(new URL("http://dispatch.example/stub/state").openStream().readAllBytes(), "UTF-8");
            org.json.JSONArray drivers = new org.json.JSONObject(state).getJSONArray("drivers");
            for (int i = 0; i < drivers.length(); i++) {
                if (drivers.getJSONObject(i).getString("driver_id").equals(id)) {
                    return drivers.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no driver " + id);
    }

    /** Opens the login screen, types office "demo" with the given user and password and taps Login; returns the login screen. */
    public static Activity login(String user, String password) {
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.office_name)).setText("demo");
        ((EditText) login.findViewById(R.id.user_name)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** One list of the stand-in's state now (GET /stub/state), e.g. "messages". */
    public static org.json.JSONArray state(String list) throws Exception {
        String state = new String(new URL("http://dispatch.example/stub/state").openStream().readAllBytes(), "UTF-8");
        return new org.json.JSONObject(state).getJSONArray(list);
    }

    /** Waits until the latest dialog is one that is no progress dialog (the app's answer), and gives it. */
    public static android.app.AlertDialog answer() throws InterruptedException {
        waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks and calls answer from other threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for the screen");
    }

    /** Waits for the activity to start another screen, and starts that one as the system would. */
    public static Activity next(Activity from) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** Opens a stage screen with its job_id extra, as Live_Jobs does, and waits until it shows the job's name. */
    public static Activity openJob(Class<? extends Activity> screen, String jobId, String name) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("job_id", jobId)).setup().get();
        waitUntil(() -> ((TextView) activity.findViewById(R.id.name)).getText().toString().equals(name));
        return activity;
    }

    /** Runs the screen that the activity started for a result, as the system would, and hands its result back. */
    public static void result(Activity from) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity started = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        shadowOf(from).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown texts of a screen, one view a line: buttons in [ ], fields as name: text. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append(field.getHint()).append(": ").append(field.getText()).append('\n');
        } else if (view instanceof Button) {
            out.append('[').append(((Button) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }
}

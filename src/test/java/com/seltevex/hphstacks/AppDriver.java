package com.seltevex.hphstacks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import webservice.StubServer;

/**
 * The host's part for tests and the start: runs the replacement web service on 127.0.0.1, points
 * the app's one base-URL setting at it, starts the launcher from the manifest's MAIN / LAUNCHER
 * intent and follows the activities the app starts, as Android would.
 */
public class AppDriver {

    public final StubServer server;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private final Map<Activity, Object[]> callers = new HashMap<>();
    private static Map<Field, Object> initialStatics;

    public AppDriver() throws Exception {
        resetStatics();
        AnalyticsApplication.baseContext = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        HPH_Appconfig.url_first_arr[0] = server.baseUrl();
    }

    public void close() {
        server.stop();
        try {
            // The test's activities are never destroyed: AppCompat must not keep their delegates into
            // the next test, where a change of the night mode would recreate them.
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Starts the activity that the manifest names as the launcher. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            T activity = controller.get();
            controllers.put(activity, controller);
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that {@code from} started (or null), started in turn. */
    public <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : this.<T>start(intent);
    }

    /**
     * Follows the activities the app starts, from {@code activity} on, until one waits for the
     * user (it has started nothing and is not finishing).
     */
    public Activity follow(Activity activity) {
        for (int i = 0; i < 20; i++) {
            settle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                return activity;
            }
            if (intent.getComponent() != null) {
                // (An intent without a component, such as a permission request, is the system's to show.)
                activity = start(intent);
            }
        }
        return activity;
    }

    /**
     * A first run as a user makes it: skips the tutorial, closes the walkthrough, picks the
     * business type (its index in registration_business_type), the terminal by name and the
     * offered language, accepts the terminal's GDPR text where it has one, and closes the
     * promotion. Returns the screen that then waits (HPH_Home).
     */
    public Activity register(String terminal, int businessType) {
        Activity screen = follow(launch());
        click(screen, R.id.ll_skip);
        screen = follow(screen);
        click(screen, R.id.cancel_btn);
        screen = follow(screen);
        click(screen, R.id.ll_business_type);
        click(((ViewGroup) screen.findViewById(R.id.ll_business_type_item)).getChildAt(businessType - 1));
        click(screen, R.id.ll_bu_selection);
        ViewGroup terminals = screen.findViewById(R.id.ll_bu_selection_item);
        for (int i = 0; i < terminals.getChildCount(); i++) {
            if (((TextView) terminals.getChildAt(i).findViewById(R.id.tv_item)).getText().toString().equals(terminal)) {
                click(terminals.getChildAt(i));
            }
        }
        click(screen, R.id.btn_registration_go);
        screen = follow(screen);
        if (screen instanceof HPH_Gdpr) {
            click(screen, R.id.cb_accept_gdpr);
            click(screen, R.id.blue_button);
            screen = follow(screen);
        }
        for (int i = 0; i < 3 && !(screen instanceof HPH_Home); i++) {
            if (screen instanceof HPH_Advert) {
                click(screen, R.id.btn_close);
            } else {
                clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            }
            screen = follow(screen);
        }
        return screen;
    }

    /**
     * Hands the result of {@code finished}, started by {@code caller} for a result with
     * {@code request}, back to the caller, which then comes to the front again, as the system does.
     */
    public void returnResult(Activity caller, Intent request, Activity finished) {
        ActivityController<?> controller = controllers.get(caller);
        controller.pause();
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller.resume();
        settle();
    }

    /** The screen that {@code from} started for a result, started in turn. */
    public <T extends Activity> T open(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        T screen = start(started.intent);
        callers.put(screen, new Object[]{from, started.requestCode});
        return screen;
    }

    /** Hands a finished screen's result to the screen that started it, which comes to the front again. */
    public Activity back(Activity screen) {
        assertTrue("still open: " + screen, screen.isFinishing());
        Activity caller = (Activity) callers.get(screen)[0];
        shadowOf(caller).callOnActivityResult((int) callers.get(screen)[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        settle();
        return caller;
    }

    /** Taps a day of the screen's calendar, turning to its month first. */
    public void pickDay(Activity screen, LocalDate day) {
        View calendar = screen.findViewById(R.id.calendar_view);
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        for (int turn = 0; turn < 60; turn++) {
            // The grid starts in the week before the 1st: its 15th cell is always in the month shown.
            LocalDate shown = day(grid, 14);
            int months = (day.getYear() - shown.getYear()) * 12 + day.getMonthValue() - shown.getMonthValue();
            if (months != 0) {
                click(calendar.findViewById(months > 0 ? R.id.calendar_next_button : R.id.calendar_prev_button));
                continue;
            }
            for (int i = 0; i < grid.getCount(); i++) {
                if (day(grid, i).equals(day)) {
                    // The cell the grid has laid out, as a finger finds it.
                    View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
                    if (cell == null || cell.getBottom() > grid.getHeight()) {
                        throw new AssertionError(day + " is not among the calendar's shown cells");
                    }
                    grid.performItemClick(cell, i, 0);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static LocalDate day(GridView grid, int position) {
        return ((Date) grid.getItemAtPosition(position)).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Taps an hour of the screen's time grid. */
    public void pickHour(Activity screen, int hour) {
        GridView grid = screen.findViewById(R.id.time_grid);
        grid.performItemClick(grid.getAdapter().getView(hour, null, grid), hour, 0);
        settle();
    }

    /** Logs in on HPH_Home from the drawer's Login entry with an e-mail address and password. */
    public void logIn(Activity home, String email, String password) {
        click(home, R.id.drawer_button_login);
        ((TextView) home.findViewById(R.id.email_edittext)).setText(email);
        ((TextView) home.findViewById(R.id.pw_edittext)).setText(password);
        click(home, R.id.login_btn);
    }

    /** Taps a view of the screen, then lets the app answer. */
    public void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    public void click(View view) {
        if (view == null) {
            throw new AssertionError("no such view");
        }
        view.performClick();
        settle();
    }

    /** Taps a button of the alert dialog on the screen. */
    public void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            click(((androidx.appcompat.app.AlertDialog) dialog).getButton(which));
        } else if (dialog instanceof android.app.AlertDialog) {
            click(((android.app.AlertDialog) dialog).getButton(which));
        }
    }

    /** Runs the main looper until the replies of the web service have arrived and nothing is left to do. */
    public void settle() {
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 8; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || server.busy() || requestRunning();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            pause(15);
        }
    }

    /** True while the web-service manager's worker thread is sending a request (it waits when idle). */
    private static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("HPH_WebserviceManager") && thread.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    /** Waits, running the main looper, until the condition holds (at most 10 s). */
    public void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            pause(20);
        }
        throw new AssertionError("condition not reached");
    }

    /** The lifecycle of an activity started here, to move it as the system would (pause, stop, resume, newIntent). */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> lifecycle(T activity) {
        return (ActivityController<T>) controllers.get(activity);
    }

    /** Waits until the screen shows a text (the end of a chain of replies, e.g. an access check then a page). */
    public void awaitText(Activity screen, String text) {
        try {
            await(() -> visibleTexts(screen).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown in " + visibleTexts(screen));
        }
    }

    /** The texts a user sees: those of the shown dialog, if any, then those of the activity. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The app keeps its state in static fields, which live as long as the test JVM's sandbox: put
     * them back as they were when the app's classes were first loaded, as a new process would.
     */
    private static void resetStatics() throws Exception {
        if (initialStatics == null) {
            initialStatics = new HashMap<>();
            File root = new File("target/classes/com/seltevex/hphstacks");
            for (Class<?> type : appClasses(root, "com.seltevex.hphstacks")) {
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !field.isSynthetic() && (!Modifier.isFinal(mod) || Collection.class.isAssignableFrom(field.getType()))) {
                        field.setAccessible(true);
                        Object value = field.get(null);
                        // The application object (AnalyticsApplication.baseContext) is set anew by each test's start.
                        if (!(value instanceof android.app.Application)) {
                            initialStatics.put(field, value instanceof String[] ? ((String[]) value).clone() : value);
                        }
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
            Field field = entry.getKey();
            Object value = field.get(null);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof String[] && entry.getValue() != null) {
                System.arraycopy(entry.getValue(), 0, value, 0, ((String[]) value).length);
            } else if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, entry.getValue() instanceof org.json.JSONObject ? new org.json.JSONObject() : entry.getValue());
            }
        }
    }

    private static List<Class<?>> appClasses(File dir, String pkg) throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                classes.addAll(appClasses(file, pkg + "." + name));
            } else if (name.endsWith(".class") && !name.equals("R.class") && !name.startsWith("R$") && !name.equals("BuildConfig.class")) {
                classes.add(Class.forName(pkg + "." + name.substring(0, name.length() - 6), true, AppDriver.class.getClassLoader()));
            }
        }
        return classes;
    }
}

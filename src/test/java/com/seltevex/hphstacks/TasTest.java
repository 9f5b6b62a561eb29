package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Truck appointments (TAS): the lists, search, detail, new, change and cancel, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TasTest {
    private AppDriver app;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void listsUpcomingAndPagedPastAppointments() {
        HPH_TAS tas = openTas();
        List<String> upcoming = rows(list(tas, R.id.tab_upcoming));
        assertEquals(upcoming.toString(), 2, upcoming.size());
        assertTrue(upcoming.get(0), upcoming.get(0).contains("10:00") && upcoming.get(0).contains("EGHU7890125"));

        app.server.store.table("appointments").remove(0);
        refresh(list(tas, R.id.tab_upcoming));
        assertEquals(1, rows(list(tas, R.id.tab_upcoming)).size());

        app.click(home, R.id.ll_tab_past);
        List<String> past = rows(list(tas, R.id.tab_past));
        assertEquals(past.toString(), 3, past.size());
        assertTrue(past.get(0), past.get(0).contains("HLXU4567892"));
    }

    @Test
    public void searchesByDatesTimesModeAndStatusThenClears() {
        HPH_TAS tas = openTas();
        app.click(tas.getView().findViewById(R.id.et_search_appt));
        Activity search = open(home);
        app.click(search, R.id.tv_to_date_value);
        Activity dates = open(search);
        pickDay(dates, LocalDate.now().plusDays(3));
        back(dates);
        app.click(search, R.id.tv_from_time_value);
        Activity times = open(search);
        pickHour(times, 8);
        back(times);
        app.click(search, R.id.tv_to_time_value);
        times = open(search);
        pickHour(times, 23);
        back(times);
        assertEquals("08:00", ((TextView) search.findViewById(R.id.tv_from_time_value)).getText().toString());
        assertEquals("23:00", ((TextView) search.findViewById(R.id.tv_to_time_value)).getText().toString());
        app.click(search, R.id.include_ground_dim);
        app.click(search, R.id.include_confirmed_dim);
        app.click(button(search, R.id.fl_next));
        back(search);
        List<String> found = rows(list(tas, R.id.tab_upcoming));
        assertEquals(found.toString(), 1, found.size());
        assertTrue(found.get(0), found.get(0).contains("BMOU8901236"));
        assertTrue(text(tas, R.id.et_search_appt).contains("08:00"));

        app.click(tas.getView().findViewById(R.id.iv_delete_search));
        assertEquals("", text(tas, R.id.et_search_appt));
        assertEquals(2, rows(list(tas, R.id.tab_upcoming)).size());
    }

    // ---------------------------------------------------------------------------------------------

    /** Registers, logs in with the seed driver account and opens TAS from the drawer. */
    private HPH_TAS openTas() {
        home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        app.click(home, R.id.drawer_button_tas);
        app.await(() -> ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HPH_Home.tab_id_tas) != null);
        return (HPH_TAS) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HPH_Home.tab_id_tas);
    }

    private static ListView list(HPH_TAS tas, int tab) {
        return tas.getView().findViewById(tab).findViewById(R.id.lv_list);
    }

    /** The texts of each row of a list, as the user sees them when scrolling through it. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private final Map<Activity, Object[]> callers = new HashMap<>();

    /** The screen that {@code from} started for a result, started in turn. */
    private <T extends Activity> T open(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        T screen = app.start(started.intent);
        callers.put(screen, new Object[]{from, started.requestCode});
        return screen;
    }

    /** Hands a finished screen's result to the screen that started it, which comes to the front again. */
    private Activity back(Activity screen) {
        assertTrue("still open: " + screen, screen.isFinishing());
        Activity caller = (Activity) callers.get(screen)[0];
        shadowOf(caller).callOnActivityResult((int) callers.get(screen)[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        app.settle();
        return caller;
    }

    /** Taps a day of the screen's calendar, turning to its month first. */
    private void pickDay(Activity screen, LocalDate day) {
        View calendar = screen.findViewById(R.id.calendar_view);
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        for (int month = 0; month < 3; month++) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Date date = (Date) grid.getAdapter().getItem(i);
                View cell = grid.getAdapter().getView(i, null, grid);
                if (date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(day)
                        && cell.findViewById(R.id.tv_day).getVisibility() == View.VISIBLE) {
                    grid.performItemClick(cell, i, 0);
                    app.settle();
                    return;
                }
            }
            app.click(calendar.findViewById(R.id.calendar_next_button));
        }
        throw new AssertionError("no day " + day);
    }

    /** Taps an hour of the screen's time grid. */
    private void pickHour(Activity screen, int hour) {
        GridView grid = screen.findViewById(R.id.time_grid);
        grid.performItemClick(grid.getAdapter().getView(hour, null, grid), hour, 0);
        app.settle();
    }

    /** The custom button (rl_custom_btn) inside a frame of the screen. */
    private static View button(Activity screen, int frame) {
        return screen.findViewById(frame).findViewById(R.id.rl_custom_btn);
    }

    private static String text(HPH_TAS tas, int id) {
        return ((TextView) tas.getView().findViewById(id)).getText().toString();
    }

    /** Pulls the list down to refresh it. */
    private void refresh(ListView list) {
        SwipeRefreshLayout srl = (SwipeRefreshLayout) list.getParent();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
        app.settle();
    }
}

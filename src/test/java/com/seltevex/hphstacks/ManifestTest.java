package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.seltevex.hphstacks.model.HPH_TMConfigImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Truck manifest: the manifest, creating and amending it step by step, deleting it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    private static final String EMAIL = "sam.carter@quayhaulage.example";
    private static final String SHOWN = "EEE dd MMM yyyy";

    private AppDriver app;
    private Activity home;
    private final Map<Activity, Object[]> callers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void showsTheManifestWithItsChassisAndOpensAContainersAppointment() {
        HPH_TruckManifest tm = openManifest();
        String day = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern(SHOWN, Locale.ENGLISH));
        assertShows(home, day, "14:00", "QH24 KLM", "B-Double", "Amend or Delete Truck Manifest");
        HPH_TMConfigImage in = tm.getView().findViewById(R.id.tm_img_gate_in);
        assertEquals("[1;placed;after, 3;placed;fore]", places(in));
        assertEquals("[1;placed;after]", places(tm.getView().findViewById(R.id.tm_img_gate_out)));

        app.click(container(in, R.id.second_chassis_front));
        View detail = tm.getView().findViewById(R.id.tm_gate_in_detail);
        assertTrue(detail.isShown());
        assertShows(home, "BMOU8901236");
        app.click(detail.findViewById(R.id.rl_damage_conditions));
        assertShows(home, "Left side:", "Dent");
        app.click(detail);
        Activity appointment = app.next(home);
        assertEquals(HPH_TAS_Detail.class, appointment.getClass());
        assertShows(appointment, "BMOU8901236", "14:00", "BK5004");

        app.server.store.find("truck_manifests", "manifest_id", "700").addProperty("truck_license_plate", "QH25 ABC");
        refresh((SwipeRefreshLayout) tm.getView().findViewById(R.id.swipe_refresh));
        assertShows(home, "QH25 ABC");
        assertFalse(detail.isShown());
    }

    // ---------------------------------------------------------------------------------------------

    /** Registers, logs in with the seed driver account and opens the truck manifest from the drawer. */
    private HPH_TruckManifest openManifest() {
        home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, EMAIL, "Harbour#2026");
        app.click(home, R.id.drawer_button_truck_manifest);
        app.await(() -> ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HPH_Home.tab_id_truck_manifest) != null);
        app.settle();
        return (HPH_TruckManifest) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HPH_Home.tab_id_truck_manifest);
    }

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

    /** The places of a chassis picture that show a container or an add slot: "place;placed|empty;door". */
    private static String places(HPH_TMConfigImage image) {
        List<String> shown = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.first_chassis_front, R.id.first_chassis_middle, R.id.first_chassis_back,
                R.id.second_chassis_front, R.id.second_chassis_middle, R.id.second_chassis_back}) {
            View button = image.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                shown.add(container(image, id).getContentDescription().toString().replace("container_position;", ""));
            }
        }
        return shown.toString();
    }

    private static View container(HPH_TMConfigImage image, int place) {
        return image.findViewById(place).findViewById(R.id.img_container);
    }

    private static void assertShows(Activity screen, String... texts) {
        List<String> shown = AppDriver.visibleTexts(screen);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
    }

    /** Pulls the screen down to refresh it. */
    private void refresh(SwipeRefreshLayout srl) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
        app.settle();
    }
}

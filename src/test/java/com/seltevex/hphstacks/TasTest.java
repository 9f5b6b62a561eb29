/*
 * Drives the truck appointment screens end to end under Robolectric, checking both what the
 * screens show and the JSON rows kept by the fake web service's store. Each test gets a fresh
 * AppDriver, registers, logs in and opens the TAS fragment from the home drawer (openTas), then
 * taps through the screens that app.open or app.next hand back. Several tests edit the store
 * directly (removing, copying or changing appointments) and then refresh or reopen a screen to
 * show that it reloads from the server. The private helpers at the end cover the repeated steps:
 * finding lists and custom buttons, flattening rows into text, picking days and hours, confirming
 * summaries and posting requests built by the app's own request builders.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Dialog_Country;
import com.seltevex.hphstacks.model.HPH_TextInputBox;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Truck appointments (TAS): the lists, search, detail, booking, changes and cancelling, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TasTest {
    /**
     * Login of the seeded account; tests also look it up in the users table to drop its driver_id
     * or change its email before booking.
     */
    private static final String EMAIL = "sam.carter@quayhaulage.example";
    /**
     * Booking day for most tests, because the web service rejects days already past and days 7 or
     * more ahead, as webServiceKeepsTheDayAndSlotRules checks.
     */
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

    /**
     * Built in setUp and closed in tearDown; its server field gives the store that the assertions
     * read and edit.
     */
    private AppDriver app;
    /**
     * Home activity set by openTas; screens started from it are read back with app.open(home) or
     * app.next(home), and post reads the user id from it.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // A new driver per test, so store edits made by one test are not seen by the next.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // Runs after every test, a failing one included, so what the driver opened is always
        // closed.
        app.close();
    }

    /**
     * The seed holds two upcoming appointments, the first at 10:00 with EGHU7890125; the past tab
     * loads its rows page by page as the end is reached.
     */
    @Test
    public void listsUpcomingAndPagedPastAppointments() {
        HPH_TAS tas = openTas();
        List<String> upcoming = rows(list(tas, R.id.tab_upcoming));
        assertEquals(upcoming.toString(), 2, upcoming.size());
        assertTrue(upcoming.get(0), upcoming.get(0).contains("10:00") && upcoming.get(0).contains("EGHU7890125"));
        // Dropping the first stored row and refreshing shows the upcoming list is fetched again
        // from the server, not kept from before.
        app.server.store.table("appointments").remove(0);
        refresh(list(tas, R.id.tab_upcoming));
        assertEquals(1, rows(list(tas, R.id.tab_upcoming)).size());

        // With four copies of past appointment 904 added, the tab shows 5 rows at first and 7
        // after the first scroll to the end, so a second page of 2 rows was loaded.
        copyPast(4);
        app.click(home, R.id.ll_tab_past);
        ListView past = list(tas, R.id.tab_past);
        assertEquals(5, rows(past).size());
        assertTrue(rows(past).get(0), rows(past).get(0).contains("HLXU4567892"));
        scrollToEnd(past);
        assertEquals(7, rows(past).size());
        // This second scroll gets an empty page; the ten copies added afterwards must not show,
        // since the list stops asking for pages once one came back empty.
        scrollToEnd(past);
        copyPast(10);
        scrollToEnd(past);
        assertEquals("no more pages asked for once one came back empty", 7, rows(past).size());
        // Refreshing starts paging over from the first page, so the count is 5 again although the
        // store now holds more past rows.
        refresh(past);
        assertEquals(5, rows(past).size());
    }

    /**
     * Search takes a from and to date and time, a container number and mode and status options,
     * and must reject an end that is not after its start.
     */
    @Test
    public void searchesByDatesTimesModeAndStatusThenClears() {
        HPH_TAS tas = openTas();
        app.click(tas.getView().findViewById(R.id.et_search_appt));
        Activity search = app.open(home);
        // A from time of 08:00 with the end date set to today is expected to put the end before
        // the start, so Next stays on the screen with the ordering error.
        pickTime(search, R.id.tv_from_time_value, 8);
        pickDate(search, R.id.tv_to_date_value, LocalDate.now());
        app.click(button(search, R.id.fl_next));
        assertTrue(AppDriver.visibleTexts(search).contains("The end of the search must be after its start."));

        // An end three days ahead at 23:00 makes the range valid; the time field shows the hour as
        // two digits with minutes.
        pickDate(search, R.id.tv_to_date_value, LocalDate.now().plusDays(3));
        pickTime(search, R.id.tv_to_time_value, 23);
        assertEquals("23:00", ((TextView) search.findViewById(R.id.tv_to_time_value)).getText().toString());
        ((TextView) search.findViewById(R.id.et_cntr_num)).setText("bmou8901236");
        // The number was typed in lower case yet the found row shows BMOU8901236, so the match
        // ignores case; these taps add the ground and confirmed options to the search.
        app.click(search, R.id.include_ground_dim);
        app.click(search, R.id.include_confirmed_dim);
        app.click(button(search, R.id.fl_next));
        app.back(search);
        List<String> found = rows(list(tas, R.id.tab_upcoming));
        assertEquals(found.toString(), 1, found.size());
        assertTrue(found.get(0), found.get(0).contains("BMOU8901236"));
        // After a search the box on the TAS screen shows the chosen range, starting with the 08:00
        // from time.
        assertTrue(text(tas, R.id.et_search_appt), text(tas, R.id.et_search_appt).contains("08:00 - "));

        // A second search with an end before its start is left with the back button, and the
        // earlier results and search text must stay.
        app.click(tas.getView().findViewById(R.id.et_search_appt));
        search = app.open(home);
        pickDate(search, R.id.tv_to_date_value, LocalDate.now());
        pickTime(search, R.id.tv_to_time_value, 5);
        app.click(button(search, R.id.fl_next));
        assertTrue(AppDriver.visibleTexts(search).contains("The end of the search must be after its start."));
        app.click(search, R.id.btn_back);
        app.back(search);
        assertEquals("a failed search keeps the last one", 1, rows(list(tas, R.id.tab_upcoming)).size());
        assertTrue(text(tas, R.id.et_search_appt), text(tas, R.id.et_search_appt).contains("08:00 - "));

        // Clearing the search empties the box and brings back both upcoming rows.
        app.click(tas.getView().findViewById(R.id.iv_delete_search));
        assertEquals("", text(tas, R.id.et_search_appt));
        assertEquals(2, rows(list(tas, R.id.tab_upcoming)).size());
    }

    /**
     * Opening the first container line of the first upcoming row shows the detail screen; a
     * pull-down refresh must show a driver changed in the store.
     */
    @Test
    public void showsAndRefreshesAnAppointmentsDetail() {
        HPH_TAS tas = openTas();
        // The row view comes fresh from the adapter; its first ll_containers child is the first
        // container line, and the detail is started as the next activity of home.
        app.click(((ViewGroup) row(list(tas, R.id.tab_upcoming), 0).findViewById(R.id.ll_containers)).getChildAt(0));
        Activity detail = app.next(home);
        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("10:00", "EGHU7890125", "CR7003", "D1001", "RF")));

        // Changing driver_id of appointment 900 in the store; only a refresh can make the detail
        // show D1002.
        app.server.store.find("appointments", "appointment_id", "900").addProperty("driver_id", "D1002");
        refresh((SwipeRefreshLayout) detail.findViewById(R.id.srl));
        assertTrue(AppDriver.visibleTexts(detail).contains("D1002"));
    }

    /**
     * The first job type in the list is the one this test books: a container plus CR7001, with the
     * driver taken from the account.
     */
    @Test
    public void driverBooksAFullPickUpByJobType() {
        HPH_TAS tas = openTas();
        app.click(button(home, R.id.fl_next));
        Activity search = app.open(home);
        app.click(search, R.id.ll_job_type_selection);
        app.click(((ViewGroup) search.findViewById(R.id.ll_job_type_selection_item)).getChildAt(0));
        type(search, R.id.hph_tas_view_search_cntr, "mscu1234565");
        type(search, R.id.hph_tas_view_coreor_number, "CR7001");
        app.click(button(search, R.id.fl_check_cntr));
        Activity details = app.open(search);
        // Date and hour are picked on two screens, calendar then time; the two backs after them
        // return to the details screen before Next.
        app.click(details, R.id.cv_et_select_date_and_time);
        Activity calendar = app.open(details);
        app.pickDay(calendar, TOMORROW);
        app.click(button(calendar, R.id.fl_next));
        Activity time = app.open(calendar);
        app.pickHour(time, 9);
        app.click(button(time, R.id.fl_next));
        app.back(app.back(time));
        app.click(button(details, R.id.fl_check_cntr));
        Activity summary = app.open(details);
        // The summary writes the hour as 9:00, while the list row below shows 09:00; D1001 is the
        // account's driver_id, not typed here.
        assertTrue(AppDriver.visibleTexts(summary).containsAll(Arrays.asList("9:00", "MSCU1234565", "CR7001", "D1001")));
        confirm(summary);
        // Three backs leave summary, details and search to reach home, where the new row sorts
        // first as the earliest upcoming.
        app.back(app.back(app.back(summary)));

        List<String> upcoming = rows(list(tas, R.id.tab_upcoming));
        assertEquals(upcoming.toString(), 3, upcoming.size());
        assertTrue(upcoming.get(0), upcoming.get(0).contains("09:00") && upcoming.get(0).contains("MSCU1234565"));
        // newest is the row just added to the store; the day is kept as yyyyMMdd and the hour as a
        // plain number, so the expected text is day(TOMORROW), then 9, then D1001.
        JsonObject booked = newest();
        assertEquals(day(TOMORROW) + " 9 D1001", booked.get("appointment_date").getAsString() + " "
                + booked.get("appointment_time").getAsString() + " " + booked.get("driver_id").getAsString());
    }

    /**
     * An account without driver_id books as the test's agent; for a full grounding the chosen
     * shipping line, size and type must match the booking BK5001.
     */
    @Test
    public void agentPicksTheShippingLineForAFullGroundingWhichMustMatchTheBooking() {
        // Adds line CMA for terminal HCT so it is listed in the shipping-line picker.
        app.server.store.table("shipping_lines").add(JsonParser.parseString("{\"bu_code\":\"HCT\",\"line_code\":\"CMA\",\"line_name\":\"CMA CGM\"}"));
        app.server.store.find("users", "email", EMAIL).remove("driver_id");
        openTas();
        app.click(button(home, R.id.fl_next));
        Activity search = app.open(home);
        app.click(search, R.id.ll_job_type_selection);
        // The second job type is the full grounding, which takes a booking reference instead of a
        // CR number.
        app.click(((ViewGroup) search.findViewById(R.id.ll_job_type_selection_item)).getChildAt(1));
        type(search, R.id.hph_tas_view_search_cntr, "CMAU3456781");
        type(search, R.id.hph_tas_view_booking_reference, "BK5001");
        app.click(search, R.id.cv_et_owner_or_shipping_line);
        Activity lines = app.open(search);
        ListView list = lines.findViewById(R.id.vp_listview);
        // Each picker row flattens to line code and line name joined by a space, so CMA shows as
        // "CMA CMA CGM".
        int cma = rows(list).indexOf("CMA CMA CGM");
        assertTrue(cma >= 0);
        app.click(row(list, cma));
        app.back(lines);
        ((HPH_TextInputBox) search.findViewById(R.id.input_container_size)).setText("40");
        ((HPH_TextInputBox) search.findViewById(R.id.input_container_type)).setText("GP");
        // Size 40 with type GP does not match BK5001, so the check stays on the search screen with
        // the mismatch error; size 20 with GP passes and opens the details.
        app.click(button(search, R.id.fl_check_cntr));
        assertTrue(AppDriver.visibleTexts(search).contains("The owner, size or type does not match the booking."));
        ((HPH_TextInputBox) search.findViewById(R.id.input_container_size)).setText("20");
        app.click(button(search, R.id.fl_check_cntr));
        Activity details = app.open(search);
        assertTrue(AppDriver.visibleTexts(details).toString(), AppDriver.visibleTexts(details).containsAll(Arrays.asList("CMAU3456781", "BK5001", "CMA", "20", "GP")));
    }

    /**
     * Moves appointment 900, gives appointment 901 another driver and then cancels 901, checking
     * the store after each step.
     */
    @Test
    public void changesDateTimeAndDriverThenCancels() {
        HPH_TAS tas = openTas();
        // fl_btn1 of the row's edit dialog changes date and time and opens a calendar straight
        // away.
        action(tas, 0, R.id.fl_btn1);
        Activity edit = app.open(home);
        LocalDate later = LocalDate.now().plusDays(3);
        app.pickDay(edit, later);
        app.click(button(edit, R.id.fl_next));
        Activity time = app.open(edit);
        app.pickHour(time, 15);
        app.click(button(time, R.id.fl_next));
        Activity summary = app.open(time);
        confirm(summary);
        app.back(app.back(app.back(summary)));
        JsonObject moved = app.server.store.find("appointments", "appointment_id", "900");
        // Moved three days ahead to 15:00, appointment 900 now sorts second among the upcoming
        // rows, leaving 901 first.
        assertEquals(day(later) + " 15", moved.get("appointment_date").getAsString() + " " + moved.get("appointment_time").getAsString());
        assertTrue(rows(list(tas, R.id.tab_upcoming)).get(1).contains("15:00"));

        // fl_btn3 is the driver ID action; the new driver is typed into the same search section
        // used for container numbers.
        action(tas, 0, R.id.fl_btn3);
        Activity driver = app.open(home);
        type(driver, R.id.hph_tas_view_search_cntr, "D1002");
        app.click(button(driver, R.id.fl_check_cntr));
        summary = app.open(driver);
        confirm(summary);
        // Only two backs here, since the driver screen leads straight to the summary.
        app.back(app.back(summary));
        assertTrue(rows(list(tas, R.id.tab_upcoming)).get(0).contains("D1002"));
        assertEquals("D1002", app.server.store.find("appointments", "appointment_id", "901").get("driver_id").getAsString());

        // fl_btn2 cancels: the first OK confirms, the second closes the cancelled message, after
        // which 901 is gone from the store and one row is left.
        action(tas, 0, R.id.fl_btn2);
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.fl_btn1));
        assertTrue(AppDriver.visibleTexts(home).contains("The appointment has been cancelled."));
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.fl_btn1));
        assertEquals(1, rows(list(tas, R.id.tab_upcoming)).size());
        assertNull(app.server.store.find("appointments", "appointment_id", "901"));
    }

    /**
     * Terminal HPT has a stored alert, shown in a dialog when a new booking starts; once removed,
     * no dialog shows and the country list can be opened.
     */
    @Test
    public void showsTheTerminalsAlertAndTheCountryList() {
        openTas("Harbour Port Terminal");
        app.click(button(home, R.id.fl_next));
        Activity search = app.open(home);
        assertTrue(AppDriver.visibleTexts(search).contains(app.server.store.find("tas_alerts", "bu_code", "HPT").get("message").getAsString()));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.click(search, R.id.btn_back);
        app.back(search);

        // getLatestDialog may still return the dismissed alert, so the check is only that no
        // dialog is showing.
        app.server.store.remove("tas_alerts", app.server.store.find("tas_alerts", "bu_code", "HPT"));
        app.click(button(home, R.id.fl_next));
        search = app.open(home);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(search, R.id.hph_tas_view_search_cntr, "TCLU1122334");
        app.click(button(search, R.id.fl_check_cntr));
        // The calling code row is checked after searching TCLU1122334, and tapping it opens the
        // country picker.
        assertTrue(search.findViewById(R.id.ll_calling_code).isShown());
        app.click(search, R.id.ll_calling_code);
        // The picker is a dialog fragment found by its tag in the search screen's fragment
        // manager.
        HPH_Dialog_Country dialog = (HPH_Dialog_Country) ((FragmentActivity) search).getSupportFragmentManager().findFragmentByTag("HPH_Dialog_Country");
        ListView countries = dialog.getView().findViewById(R.id.listview);
        assertTrue(countries.getAdapter().getCount() > 0);
        List<String> country = new ArrayList<>();
        collect(row(countries, 0), country);
        countries.performItemClick(row(countries, 0), 0, 0);
        app.settle();
        // The second text of the first country row, without its first character, follows a plus
        // and two spaces; a text of "+61" would show as "+  61".
        assertEquals("+  " + country.get(1).substring(1), ((TextView) search.findViewById(R.id.calling_code)).getText().toString());
    }

    /**
     * The older new and edit screens, started by explicit intents, must book, reject an unknown
     * number, let it be corrected and move the hour.
     */
    @Test
    public void olderNewAndEditScreensBookAndMoveWhenStartedByIntent() {
        openTas();
        Activity create = app.start(new Intent(home, HPH_TAS_new_appointment.class));
        ((TextView) create.findViewById(R.id.v_pickup_1).findViewById(R.id.et_number_container_1)).setText("TGHU2345670");
        app.pickDay(create, TOMORROW);
        app.click(create, R.id.btn_new_appointmen);
        app.pickHour(create, 9);
        app.click(create, R.id.btn_request_appointment);
        // yes_btn confirms the request, and the screen finishes once the booking is stored.
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn));
        assertTrue(create.isFinishing());
        JsonObject booked = newest();
        assertEquals(day(TOMORROW) + " 9", booked.get("appointment_date").getAsString() + " " + booked.get("appointment_time").getAsString());
        assertEquals("TGHU2345670", booked.getAsJsonArray("containers").get(0).getAsJsonObject().get("container_id").getAsString());

        // The edit screen takes the stored appointment_id as an extra and must show the container,
        // the English day and the hour with how far ahead it is.
        Activity edit = app.start(new Intent(home, HPH_TAS_edit_appointment.class).putExtra("appointment_id", booked.get("appointment_id").getAsString()));
        assertTrue(AppDriver.visibleTexts(edit).contains("TGHU2345670"));
        // Tomorrow gives "1 day(s) ahead"; the day text uses the full English day and month names.
        assertTrue(AppDriver.visibleTexts(edit).toString(), AppDriver.visibleTexts(edit).containsAll(Arrays.asList(
                TOMORROW.format(DateTimeFormatter.ofPattern("EEEE dd MMMM yyyy", Locale.ENGLISH)), "9:00 - 1 day(s) ahead")));
        TextView number = edit.findViewById(R.id.v_pickup_1).findViewById(R.id.et_number_container_1);
        // An unknown number makes the request fail with the not-known error; after OK the field
        // stays enabled so it can be corrected.
        number.setText("XXXU1234567");
        app.click(edit, R.id.btn_new_appointmen);
        assertTrue(AppDriver.visibleTexts(edit).contains("Container XXXU1234567 is not known at this terminal."));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue("the number can be corrected", number.isEnabled());
        number.setText("TGHU2345670");
        app.pickHour(edit, 11);
        app.click(edit, R.id.btn_request_appointment);
        assertTrue(edit.isFinishing());
        // booked is the row object read from the store, so the edit's new hour 11 shows through it
        // without a fresh lookup.
        assertEquals("11", booked.get("appointment_time").getAsString());
    }

    /**
     * After login the account loses driver_id and its email changes, so it books as a normal user;
     * a full slot must leave the store unchanged.
     */
    @Test
    public void normalUserFindsTheContainerPicksTerminalAndHourAndMeetsAFullSlot() {
        // The account row is fetched before login so it can be changed once TAS is open.
        JsonObject account = app.server.store.find("users", "email", EMAIL);
        HPH_TAS tas = openTas();
        account.remove("driver_id");
        account.addProperty("email", "sam.carter@example.org");
        // Appointment 970 at 21:00 tomorrow belongs to user 999 and takes the 21:00 slot, whose
        // quota the web service test shows to be 1.
        appointment("970", TOMORROW.atTime(21, 0), "1", "1").addProperty("user_id", "999");

        app.click(button(home, R.id.fl_next));
        Activity search = app.open(home);
        // The job type choice is hidden for this user.
        assertFalse(search.findViewById(R.id.ll_hph_tas_job_type_view).isShown());
        type(search, R.id.hph_tas_view_search_cntr, "XXXU1234567");
        app.click(button(search, R.id.fl_check_cntr));
        assertTrue(AppDriver.visibleTexts(search).toString(), AppDriver.visibleTexts(search).contains("Container XXXU1234567 is not known at this terminal."));
        type(search, R.id.hph_tas_view_search_cntr, "CMAU3456781");
        app.click(button(search, R.id.fl_check_cntr));
        // The second terminal item is South Quay, which the stored row records as terminal_id
        // HCT-S.
        app.click(search, R.id.ll_terminal);
        app.click(((ViewGroup) search.findViewById(R.id.ll_terminal_item)).getChildAt(1));
        ((TextView) search.findViewById(R.id.phone_edittext)).setText("12");
        // A two-digit phone makes Next show the phone error and start no activity; clearing the
        // field lets the flow go on.
        app.pickDay(search, TOMORROW);
        app.click(button(search, R.id.fl_next));
        assertTrue(search.findViewById(R.id.phone_row_error).isShown());
        assertNull(shadowOf(search).peekNextStartedActivity());
        ((TextView) search.findViewById(R.id.phone_edittext)).setText("");
        // Hours 21 and 13 are tapped in turn, and the summary ends up at 13:00.
        Activity summary = summary(search, 21, 13);
        assertTrue(AppDriver.visibleTexts(summary).containsAll(Arrays.asList("13:00", "CMAU3456781", "South Quay")));
        confirm(summary);
        app.back(app.back(app.back(summary)));
        assertTrue(rows(list(tas, R.id.tab_upcoming)).get(0).contains("CMAU3456781"));
        JsonObject booked = newest();
        assertEquals("HCT-S 1 13", booked.get("terminal_id").getAsString() + " " + booked.get("user_type").getAsString()
                + " " + booked.get("appointment_time").getAsString());

        app.click(button(home, R.id.fl_next));
        search = app.open(home);
        type(search, R.id.hph_tas_view_search_cntr, "TGHU2345670");
        app.click(button(search, R.id.fl_check_cntr));
        // Once the summary for 13:00 is open, two bookings by user 999 fill that hour; confirming
        // must then show the full error and add no row.
        summary = summary(search, 13);
        appointment("974", TOMORROW.atTime(13, 0), "1", "1").addProperty("user_id", "999");
        appointment("975", TOMORROW.atTime(13, 0), "1", "1").addProperty("user_id", "999");
        int held = app.server.store.table("appointments").size();
        app.click(button(summary, R.id.fl_next));
        assertTrue(AppDriver.visibleTexts(summary).toString(), AppDriver.visibleTexts(summary).stream().anyMatch(t -> t.endsWith("is full. Choose another time.")));
        assertEquals(held, app.server.store.table("appointments").size());
    }

    /**
     * Whether each upcoming row offers change, driver ID and cancel depends on how near it starts,
     * its container status and the booking user type.
     */
    @Test
    public void rowActionsFollowTheDisplayFlags() {
        // Start of the next hour: 971 is still upcoming but very near, while 972 and 973 are
        // tomorrow early in the morning.
        LocalDateTime nextHour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(1);
        appointment("971", nextHour, "1", "2");
        appointment("972", nextHour.plusDays(1).withHour(6), "2", "2");
        appointment("973", nextHour.plusDays(1).withHour(7), "1", "1");
        HPH_TAS tas = openTas();
        // Each string lists change, driver ID and cancel in that order; the messages name the case
        // each row stands for.
        assertEquals("change, driver ID, cancel", "[false, true, false]", actions(tas, 0));
        assertEquals("rejected", "[false, false, true]", actions(tas, 1));
        assertEquals("a normal user's booking", "[true, false, true]", actions(tas, 2));
        assertEquals("[true, true, true]", actions(tas, 3));
    }

    /**
     * Posts straight to the fake server with the app's request builders, checking day limits,
     * unknown and not-ready containers, slot quotas, duplicates and late cancelling.
     */
    @Test
    public void webServiceKeepsTheDayAndSlotRules() throws Exception {
        openTas();
        JSONArray tghu = new JSONArray().put("TGHU2345670");
        assertEquals("That day has passed. Choose a day from today on.", error(check(LocalDate.now().minusDays(1), tghu)));
        assertEquals("Appointments can be made up to 7 days ahead.", error(check(LocalDate.now().plusDays(7), tghu)));
        assertEquals("Container XXXU1234567 is not known at this terminal.", error(check(TOMORROW, new JSONArray().put("XXXU1234567"))));
        assertTrue(error(check(TOMORROW, new JSONArray().put("CMAU3456781"))).startsWith("Container CMAU3456781 is not ready to be picked up"));
        JsonObject slots = check(TOMORROW, tghu).getAsJsonObject("data");
        // available_timeslots is indexed by hour: index 21 has one of one free, index 3 has none.
        assertEquals("{\"available\":\"1\",\"quota\":\"1\"}", slots.getAsJsonArray("available_timeslots").get(21).toString());
        assertEquals("0", slots.getAsJsonArray("available_timeslots").get(3).getAsJsonObject().get("available").getAsString());
        // Hour 0 of today has always passed by the time the test runs.
        assertTrue(error(create(LocalDate.now(), "0", tghu)).endsWith("has passed. Choose a later time."));

        // The first booking fills hour 21, so another container there is full and the same
        // container at 20 is a duplicate; cancelling it frees 21 for MSCU1234565.
        String first = create(TOMORROW, "21", tghu).getAsJsonObject("data").get("appointment_id").getAsString();
        assertTrue(error(create(TOMORROW, "21", new JSONArray().put("MSCU1234565"))).endsWith("is full. Choose another time."));
        assertTrue(error(create(TOMORROW, "20", tghu)).startsWith("Container TGHU2345670 already has an appointment"));
        assertEquals("Your appointment is cancelled.", post("/api/tas_appointment_delete",
                HPH_WebserviceManager.getJSONObject_tas_appointment_delete(first, "", "", "", "", "")).getAsJsonObject("data").get("message").getAsString());
        assertTrue(create(TOMORROW, "21", new JSONArray().put("MSCU1234565")).has("data"));

        // Appointment 976 starts within the hour and must be refused for cancelling.
        appointment("976", LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(1), "1", "2");
        assertEquals("This appointment can no longer be cancelled.", error(post("/api/tas_appointment_delete",
                HPH_WebserviceManager.getJSONObject_tas_appointment_delete("976", "", "", "", "", ""))));
    }

    // ---------------------------------------------------------------------------------------------

    /** Registers, logs in with the seed driver account and opens TAS from the drawer. */
    private HPH_TAS openTas() {
        return openTas("Harbour Container Terminal");
    }

    /**
     * Registers at the given terminal and logs in; await polls until the fragment tagged
     * HPH_Home.tab_id_tas exists, and the same lookup then returns it.
     */
    private HPH_TAS openTas(String terminal) {
        home = app.register(terminal, 3);
        app.logIn(home, EMAIL, "Harbour#2026");
        app.click(home, R.id.drawer_button_tas);
        app.await(() -> ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HPH_Home.tab_id_tas) != null);
        return (HPH_TAS) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HPH_Home.tab_id_tas);
    }

    /** From a found container: tomorrow on the calendar, the hours tapped in turn, then the summary. */
    private Activity summary(Activity search, int... hours) {
        // Picks the day on the search screen itself, then Next opens the time screen.
        app.pickDay(search, TOMORROW);
        app.click(button(search, R.id.fl_next));
        Activity time = app.open(search);
        // Every hour is tapped on the same time screen in the given order before Next.
        for (int hour : hours) {
            app.pickHour(time, hour);
        }
        app.click(button(time, R.id.fl_next));
        return app.open(time);
    }

    /** Confirms the summary and, once the web service has answered, taps OK. */
    private void confirm(Activity summary) {
        app.click(button(summary, R.id.fl_next));
        // fl_btn1 of the newest dialog is the OK of the web service's answer; the backs that
        // follow need it closed.
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.fl_btn1));
    }

    /** Opens a picker of the search screen, picks a day or an hour there and comes back. */
    private void pickDate(Activity search, int field, LocalDate day) {
        app.click(search, field);
        Activity dates = app.open(search);
        app.pickDay(dates, day);
        // Going back closes the picker, so later calls work on the search screen again.
        app.back(dates);
    }

    private void pickTime(Activity search, int field, int hour) {
        app.click(search, field);
        Activity times = app.open(search);
        app.pickHour(times, hour);
        app.back(times);
    }

    /** Opens the edit dialog of an upcoming row and taps one of its buttons. */
    private void action(HPH_TAS tas, int row, int button) {
        app.click(row(list(tas, R.id.tab_upcoming), row).findViewById(R.id.im_edit));
        // The dialog's buttons are fl_btn1 for change, fl_btn2 for cancel and fl_btn3 for driver
        // ID.
        app.click(ShadowDialog.getLatestDialog().findViewById(button));
    }

    /** Which of the edit dialog's buttons (change date and time, driver ID, cancel) a row offers. */
    private String actions(HPH_TAS tas, int row) {
        app.click(row(list(tas, R.id.tab_upcoming), row).findViewById(R.id.im_edit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Built in the order change, driver ID, cancel, so "[false, true, false]" means only the
        // driver ID button is enabled.
        String enabled = Arrays.toString(new boolean[]{dialog.findViewById(R.id.fl_btn1).isEnabled(),
                dialog.findViewById(R.id.fl_btn3).isEnabled(), dialog.findViewById(R.id.fl_btn2).isEnabled()});
        // Closing the dialog returns to the list before the next row is opened.
        app.click(dialog.findViewById(R.id.close_btn));
        return enabled;
    }

    /** The custom button (rl_custom_btn) inside a frame of the screen. */
    private static View button(Activity screen, int frame) {
        // The frame's id alone is not the tappable view; the custom button inside it is.
        return screen.findViewById(frame).findViewById(R.id.rl_custom_btn);
    }

    /** Types into the text field of a section of the screen. */
    private static void type(Activity screen, int section, String text) {
        ((TextView) screen.findViewById(section).findViewById(R.id.et_cntr_num)).setText(text);
    }

    private static String text(HPH_TAS tas, int id) {
        return ((TextView) tas.getView().findViewById(id)).getText().toString();
    }

    /**
     * Each tab has its own lv_list, whose parent must be the SwipeRefreshLayout that
     * refresh(ListView) casts to.
     */
    private static ListView list(HPH_TAS tas, int tab) {
        return tas.getView().findViewById(tab).findViewById(R.id.lv_list);
    }

    private static View row(ListView list, int i) {
        // Asks the adapter for a new row view with no view to reuse, so rows beyond the screen can
        // be read too.
        return list.getAdapter().getView(i, null, list);
    }

    /** The texts of each row of a shown list, as the user sees them when scrolling through it. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A hidden list or one without an adapter gives an empty result; each row becomes its
        // non-empty visible texts joined by spaces.
        for (int i = 0; list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(row(list, i), texts);
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE hides its whole subtree, and empty
     * TextViews add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private void scrollToEnd(ListView list) {
        // Going to the top and then to the last row, settling after each, makes the end be reached
        // anew on every call; the test counts on one page per call.
        list.setSelection(0);
        app.settle();
        list.setSelection(list.getAdapter().getCount() - 1);
        app.settle();
    }

    private void refresh(ListView list) {
        // Only works while the list's direct parent is the SwipeRefreshLayout; any other parent
        // makes the cast fail.
        refresh((SwipeRefreshLayout) list.getParent());
    }

    /** Pulls the screen down to refresh it. */
    private void refresh(SwipeRefreshLayout srl) {
        // Calls the refresh listener kept in the layout's private mListener field, as a pull-down
        // would, then settles so the reload completes.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
        app.settle();
    }

    /** More past appointments of the account at the terminal. */
    private void copyPast(int count) {
        // Each copy of past appointment 904 gets a new id from the store, so the copies stay
        // distinct rows.
        JsonObject past = app.server.store.find("appointments", "appointment_id", "904");
        for (int i = 0; i < count; i++) {
            JsonObject copy = past.deepCopy();
            copy.addProperty("appointment_id", app.server.store.newId());
            app.server.store.table("appointments").add(copy);
        }
    }

    /** An appointment of the account (like seed 900) at another time, status and booking user type. */
    private JsonObject appointment(String id, LocalDateTime start, String status, String userType) {
        // A deep copy, so setting the new fields leaves 900 unchanged; the hour is stored without
        // a leading zero, 21:00 becoming "21".
        JsonObject appointment = app.server.store.find("appointments", "appointment_id", "900").deepCopy();
        appointment.addProperty("appointment_id", id);
        appointment.addProperty("appointment_date", day(start.toLocalDate()));
        appointment.addProperty("appointment_time", String.valueOf(start.getHour()));
        appointment.addProperty("user_type", userType);
        // Only the first container gets the given status.
        appointment.getAsJsonArray("containers").get(0).getAsJsonObject().addProperty("status", status);
        app.server.store.table("appointments").add(appointment);
        return appointment;
    }

    /** The appointment booked last. */
    private JsonObject newest() {
        // Relies on each new booking being appended at the end of the appointments table.
        JsonArray appointments = app.server.store.table("appointments");
        return appointments.get(appointments.size() - 1).getAsJsonObject();
    }

    private static String day(LocalDate day) {
        // BASIC_ISO_DATE gives yyyyMMdd, the form the store keeps in appointment_date.
        return day.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The web service's answers to the requests the app's builders make, for the logged-in device. */
    private JsonObject check(LocalDate day, JSONArray pickup) throws Exception {
        // The day goes as yyyyMMdd with six zeros appended for the time of day, plus the device's
        // time zone.
        return post("/api/tas_check_availability", HPH_WebserviceManager.getJSONObject_tas_check_availability(day(day) + "000000",
                HPH_Appconfig.gettimezone(), "", new JSONArray(), pickup, new JSONArray(), "", "", ""));
    }

    private JsonObject create(LocalDate day, String hour, JSONArray pickup) throws Exception {
        // The hour goes as a string such as "21", matching appointment_time in the store.
        return post("/api/tas_appointment_create", HPH_WebserviceManager.getJSONObject_tas_appointment_create(day(day), HPH_Appconfig.gettimezone(),
                hour, "", "", new JSONArray(), pickup, new JSONArray(), "", ""));
    }

    private JsonObject post(String path, org.json.JSONObject body) throws Exception {
        // Every body carries the logged-in user's id, so openTas must have run first or home is
        // null.
        body.put("user_id", HPH_Appconfig.getuserid(home));
        // Every request goes to the HCT business unit's path on the fake server.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.baseUrl() + "/bu/HCT" + path).openConnection();
        // setDoOutput with a written body makes the connection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request and parses the whole reply as one JSON
        // object.
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String error(JsonObject reply) {
        // Gives the error message, or "no error:" with the whole reply, so a failed assertion
        // shows what actually came back.
        return reply.has("error") ? reply.getAsJsonObject("error").get("message").getAsString() : "no error: " + reply;
    }
}

/*
 * Drives the app end to end under Robolectric through an AppDriver and its fake server, and checks
 * the gate-in slip, EIR, COPINO, VGM and invoice screens against the records seeded in the
 * server's JSON store. Most tests start from loggedIn, click a drawer button, then wait in
 * assertShows until the web service reply is on screen. Tests edit store records before or during
 * a run to steer what the server answers. push replays an HPH_Home intent so the slip is fetched
 * again. Each test gets a new driver in setUp, and it is closed in tearDown.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_RadioButton;
import com.seltevex.hphstacks.model.HPH_TextInputBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** Gate-in slip, EIR, COPINO, VGM and the invoice helpers, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SlipTest {
    /**
     * The driver for the app and its fake server; setUp replaces it before every test.
     */
    private AppDriver app;
    /**
     * The intent openVisit last caught for a visit detail, kept so the home screen can later be
     * handed the detail's result for that same request; it stays null until openVisit runs.
     */
    private Intent visitRequest;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test whether it passed or failed, so the driver is always
        // closed.
        app.close();
    }

    @Test
    public void gateInSlipShowsTheDriversSlip() {
        Activity home = loggedIn();
        app.click(home, R.id.drawer_button_cms);
        assertShows(home, "Sam Carter", "Quay Haulage Ltd", "QH24 KLM", "Block C", "482913",
                "Proceed to lane 4 and wait for the crane signal.", "2026-03-14 08:15:00",
                "Drop-off Container 1", "OCNU4410027", "Drop-off Container 2", "OCNU4410032", "Pick-up Container 1", "SEAU8823015");
        // The slip opens on tab 5 of the home TabHost.
        assertEquals(5, tab(home));
        // Tapping the drop-off title row expands its detail with a delay, so wait runs 600 ms of
        // main-looper time, as six 100 ms steps, before the detail texts are checked.
        app.click(home, R.id.cms_dc_title_row);
        wait(600);
        assertShows(home, "22G1", "SL-88231", "CP-7710\nCP-7711", "BK-5521", "Oceanic Lines", "C03-12-2");
    }

    @Test
    public void noActiveSlip() {
        // Closing the one seeded slip leaves the driver with no active slip, so the server answers
        // with the empty state.
        app.server.store.find("slips", "slip_id", "GS-2603-0415").addProperty("status", "closed");
        Activity home = loggedIn();
        app.click(home, R.id.drawer_button_cms);
        assertShows(home, "No gate-in slip");
        assertTrue(home.findViewById(R.id.no_cms_scope).isShown());
        // assertShows only waits for texts to appear, so the slip's absence is checked here once,
        // after the empty state has shown.
        assertFalse(AppDriver.visibleTexts(home).contains("Sam Carter"));
    }

    @Test
    public void craneStatesFollowTheServerAndPushes() {
        // The profile flag is set before logging in, so every server reply in this session carries
        // it.
        app.server.store.find("bus", "bu_code", "HCT").getAsJsonObject("profile").addProperty("app_gate_in_slip_rtgc", "1");
        Activity home = loggedIn();
        app.click(home, R.id.drawer_button_cms);
        assertShows(home, "OCNU4410027");
        // One second of looper time lets the list lay out and expand the current row, which crane
        // reads by its detail height.
        wait(1000);
        // The first container is the crane's current job, in automated mode: the top alert shows.
        assertEquals("0", crane(home, 0));
        assertTrue(automatedAlert(home));

        // The crane finished the first job: the push brings the slip again; the next one (remote manual) is current.
        container(0).addProperty("done", true);
        // Row 0 now reads "1" and row 1 reads "0"; the top alert is hidden because the current job
        // is no longer the automated one.
        push(home, "8");
        assertEquals("1", crane(home, 0));
        assertEquals("0", crane(home, 1));
        assertTrue(rowAlert(home, 1, R.id.rl_warning_remote_manual));
        assertFalse(automatedAlert(home));

        // A crane update (controller 13) brings the slip again too.
        container(1).addProperty("done", true);
        push(home, "13");
        // With rows 0 and 1 done, row 2 is the current job and reveals the manual alert under its
        // item.
        assertEquals("0", crane(home, 2));
        assertTrue(rowAlert(home, 2, R.id.rl_warning_manual));

        container(2).addProperty("done", true);
        push(home, "8");
        // Once all three containers are done, each row shows the tick and none reveals its manual
        // alert.
        for (int i = 0; i < 3; i++) {
            assertEquals("1", crane(home, i));
            assertFalse(rowAlert(home, i, R.id.rl_warning_manual));
        }

        // A completed container opens its detail with the slip's driver.
        app.click(row(home, 0).findViewById(R.id.cms_title_row));
        Activity detail = app.next(home);
        assertEquals(HPH_CMS_Detail.class, detail.getClass());
        assertShows(detail, "OCNU4410027", "C03", "22G1", "SL-88231", "CP-7710\nCP-7711", "BK-5521", "Oceanic Lines",
                "Sam Carter", "Quay Haulage Ltd", "QH24 KLM", "482913");
    }

    @Test
    public void eirIsShownAndSentByEmail() {
        Activity home = loggedIn();
        app.click(home, R.id.drawer_button_eir);
        // The EIR list shows each visit's time and date; one seeded visit is left off it.
        assertShows(home, "V260312-0041", "07:41 - 2026-03-12", "V260310-0017", "14:02 - 2026-03-10");
        assertEquals(6, tab(home));
        assertFalse(AppDriver.visibleTexts(home).contains("V260311-0090"));
        // Position 1 of the list opens the first visit listed above.
        Activity detail = openVisit(home, 1);
        assertShows(detail, "V260312-0041", "12 Mar 2026 07:41", "12 Mar 2026 08:26", "QH24 KLM", "Sam Carter",
                "Quay Haulage Ltd", "HCT", "Drop-off Container 1", "Pick-up Container 1", "Seal replaced at the gate.");
        app.click(detail, R.id.eir_dc_title_row);
        assertShows(detail, "OCNU4409986", "22G1", "Full", "21,480 KG", "Dent on left side panel", "BK-5498");

        // With an address on the account, the server sends the mail and stores it under its
        // subject, which the lines below read back.
        app.click(detail, R.id.email);
        assertShows(detail, "The EIR of visit V260312-0041 was sent to sam.carter@quayhaulage.example.");
        JsonObject mail = app.server.store.find("mails", "subject", "EIR V260312-0041");
        assertEquals("sam.carter@quayhaulage.example", mail.get("to").getAsString());
    }

    @Test
    public void eirWithoutEmailRegistersOneFirst() {
        Activity home = loggedIn();
        // The seed account 501 is the one loggedIn logs in as; taking its e-mail away makes the
        // email button ask for an address instead of sending.
        JsonObject account = app.server.store.user("501");
        account.remove("email");
        app.click(home, R.id.drawer_button_eir);
        assertShows(home, "V260310-0017");
        Activity detail = openVisit(home, 2);
        app.click(detail, R.id.email);
        // The register screen is started through the activity and only shows up in the shadow's
        // queue of started intents; peek waits without taking the intent, so the get on the next
        // line can take it.
        app.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent request = shadowOf(detail).getNextStartedActivity();
        Activity register = app.start(request);
        assertEquals(HPH_EIRDetail_Email.class, register.getClass());

        // An empty field sends nothing; a wrong address is refused by the server.
        app.click(register, R.id.forgotten_pw_btn);
        // The button text stays visible because no request was made; the send path hides it.
        assertTrue(register.findViewById(R.id.forgotten_pw_btn_text).isShown());
        type(register, R.id.email_edittext, "sam.carter");
        app.click(register, R.id.forgotten_pw_btn);
        assertShows(register, "Enter a valid e-mail address.");

        // The mixed-case address is stored lower-cased on the account, and a verification record
        // is made for it.
        type(register, R.id.email_edittext, "Sam.Carter@QuayHaulage.example");
        app.click(register, R.id.forgotten_pw_btn);
        // The register screen finishes itself once the server accepts the address, and the store
        // is read only after that.
        app.await(register::isFinishing);
        assertEquals("sam.carter@quayhaulage.example", account.get("email").getAsString());
        assertNotNull(app.server.store.find("verifications", "email", "sam.carter@quayhaulage.example"));

        // Back on the visit, which closes, and the EIR tab turns to the success page.
        app.returnResult(detail, request, register);
        assertTrue(detail.isFinishing());
        // visitRequest is needed here because the home screen matches the result to the intent it
        // used to start the detail; the home screen then moves to tab 16.
        app.returnResult(home, visitRequest, detail);
        assertEquals(16, tab(home));

        // Until the address is verified no EIR is sent to it.
        app.click(home, R.id.drawer_button_eir);
        assertShows(home, "V260312-0041");
        Activity visit = openVisit(home, 1);
        app.click(visit, R.id.email);
        assertShows(visit, "Open the link that was sent to sam.carter@quayhaulage.example to verify your address first.");
        // assertNull proves no mail was stored for the visit, beyond the message shown.
        assertNull(app.server.store.find("mails", "subject", "EIR V260312-0041"));
    }

    @Test
    public void eirSendByEmailWorksWhenStarted() {
        // The driver is registered but not logged in, and the send screen is started directly by
        // an intent instead of from a visit.
        app.register("Harbour Container Terminal", 3);
        Activity screen = app.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HPH_EIR_SendByEmail.class));
        app.click(screen, R.id.resend_btn);
        assertTrue(screen.findViewById(R.id.resend_btn_text).isShown());
        type(screen, R.id.email_edittext, "Sam.Carter@QuayHaulage.example");
        app.click(screen, R.id.resend_btn);
        // The verification service answers on the button: green when sent, red with its message.
        app.await(() -> !screen.findViewById(R.id.resend_btn_text).isShown());
        // Either outcome passes, so the test does not depend on what the verification service
        // answers.
        assertTrue(screen.findViewById(R.id.success_icon).isShown() || screen.findViewById(R.id.resend_error_hints_2).isShown());
    }

    @Test
    public void copinoListsTheDriversOpenPreNotifications() {
        Activity home = loggedIn();
        app.click(home, R.id.drawer_button_copino);
        assertShows(home, "CP-7730", "SEAU8823015", "Pick-up", "40", "663018", "CP-7710", "OCNU4410027", "Drop-off", "482913");
        // The COPINO list opens on tab 4; two seeded pre-notifications are not listed for this
        // driver.
        assertEquals(4, tab(home));
        List<String> texts = AppDriver.visibleTexts(home);
        assertFalse(texts.contains("CP-7651"));
        assertFalse(texts.contains("CP-7741"));
    }

    @Test
    public void vgmOfTheContainerToCollect() {
        Activity home = loggedIn();
        // As the haulier screen leaves it when its VGM button's access check sends the user to log in.
        HPH_Appconfig.setcurrentservice(home, HPH_Appconfig.tag_cur_ser_vcm_collections);
        // The static field names the container the VGM screen opens for, so it must be set before
        // the tab switch below starts that screen.
        HPH_HaulierInformation.vgm_container = "SEAU8823015";
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(19);
        // The tab switch starts HPH_VGM by an intent, which this wait catches in the shadow's
        // queue.
        app.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity vgm = app.next(home);
        assertEquals(HPH_VGM.class, vgm.getClass());
        assertShows(vgm, "SEAU8823015", "SLK114E", "27,340 KG", "Shipper declared", "Method 1: packed container weighed",
                "16:20", "11 Mar 2026", "Weighed at the shipper's bridge.");
    }

    @Test
    public void vgmRules() {
        loggedIn();
        // A delivery declared by method 2 weighs its cargo plus the tare.
        Activity vgm = openVgm("OCNU4410027", "1");
        assertShows(vgm, "OCNU4410027", "OCL207W", "20,130 KG", "Method 2: cargo and tare added", "13 Mar 2026");
        // The container has no VGM to collect, and an unknown container none at all.
        assertShows(openVgm("OCNU4410027", "0"), "No VGM is declared for container OCNU4410027.");
        vgm = openVgm("ABCU0000000", "1");
        assertTrue(vgm.findViewById(R.id.no_vp_scope).isShown());
        assertShows(vgm, "No VGM is declared for container ABCU0000000.");
    }

    @Test
    public void exchangeRateInForce() {
        // Registering is enough here: no login is made before the rate tab opens.
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_nbis_exchange_rate);
        assertEquals(26, tab(home));
        assertShows(home, "1 USD = 83.1250 INR", "13 Mar 2026 18:00");
    }

    @Test
    public void draftInvoiceUpToThePaidThroughDate() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_nbis_draft_invoice);
        assertEquals(27, tab(home));
        HPH_TextInputBox criteria = home.findViewById(R.id.input_search_criteria);
        criteria.setText("OCNU4410027");
        paidThrough(home, LocalDate.of(2026, 3, 10));
        assertShows(home, "10 Mar 2026");
        // blue_button sends the query, and the amount arrives from the server, so assertShows
        // waits for it.
        app.click(home, R.id.blue_button);
        // 4,500.00 handling + 7 days past the 3 free ones at 350.00.
        assertShows(home, "INR 6,950.00");
        // After a result, the same button reads Clear.
        assertShows(home, "Clear");
    }

    @Test
    public void draftInvoiceRules() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_nbis_draft_invoice);
        HPH_TextInputBox criteria = home.findViewById(R.id.input_search_criteria);
        // Both fields empty: nothing is sent.
        app.click(home, R.id.blue_button);
        // Each empty field counts as one error, and the amount stays at its dash.
        assertShows(home, "2 error(s) found");
        assertEquals("-", text(home, R.id.tv_amount));

        // A bill of lading sums its containers: 6,950.00 + 6,250.00.
        app.click(((HPH_RadioButton) home.findViewById(R.id.radio_bol)).getCheckboxView());
        criteria.setText("BL-OCN-120455");
        paidThrough(home, LocalDate.of(2026, 3, 10));
        app.click(home, R.id.blue_button);
        // 6,950.00 + 6,250.00 = 13,200.00.
        assertShows(home, "INR 13,200.00");

        // An unknown bill, and a date before the container arrived, are refused.
        app.click(home, R.id.blue_button);
        criteria.setText("BL-NONE-1");
        paidThrough(home, LocalDate.of(2026, 3, 10));
        app.click(home, R.id.blue_button);
        assertShows(home, "No container is found for bill of lading number BL-NONE-1.");
        criteria.setText("BL-SEA-221006");
        // A paid-through date before the container's arrival is refused, and the amount goes back
        // to the dash.
        paidThrough(home, LocalDate.of(2026, 3, 2));
        app.click(home, R.id.blue_button);
        assertShows(home, "Container SEAU8823015 arrived on 05 Mar 2026, after the paid-through date.");
        assertEquals("-", text(home, R.id.tv_amount));
    }

    @Test
    public void invoiceVerification() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_nbis_invoice_verification);
        assertEquals(28, tab(home));
        app.click(home, R.id.blue_button);
        // There is one field, so an empty search gives one error.
        assertShows(home, "1 error(s) found");
        HPH_TextInputBox number = home.findViewById(R.id.input_search_criteria);
        number.setText("INV-26-004417");
        app.click(home, R.id.blue_button);
        // (2 x 4,500.00 + 5 x 350.00) plus 18 % tax.
        assertShows(home, "INR 12,685.00");
        // Clears the found invoice so the next click searches again.
        app.click(home, R.id.blue_button);
        number.setText("INV-00-000000");
        app.click(home, R.id.blue_button);
        assertShows(home, "No invoice INV-00-000000 is found.");
    }

    // ---- helpers

    private Activity loggedIn() {
        // Registers with the terminal, then logs in the seed account; the login counts as done
        // only once the user hash the app keeps is non-empty, so the wait polls for it.
        Activity home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        app.await(() -> !HPH_Appconfig.getuserhash(home).isEmpty());
        return home;
    }

    private static int tab(Activity home) {
        return ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab();
    }

    /** The screen shows the texts, once the web service's reply is in. */
    private void assertShows(Activity screen, String... texts) {
        // On timeout the await's AssertionError is replaced by a failure that lists the texts that
        // are on screen, which shows what did appear.
        try {
            app.await(() -> AppDriver.visibleTexts(screen).containsAll(Arrays.asList(texts)));
        } catch (AssertionError e) {
            fail(AppDriver.visibleTexts(screen).toString());
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
        app.settle();
    }

    /** Lets the app's delayed work (list scrolls, expands, animations) run. */
    private void wait(int ms) {
        // Runs ms / 100 steps of 100 ms each, so 600 runs six steps, 650 also six, and anything
        // under 100 runs none.
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            app.settle();
        }
    }

    /** A push for the slip, as HPH_Home receives it while running. */
    private void push(Activity home, String controller) {
        // The intent goes to the running home activity through onNewIntent, so the same screen
        // reloads the slip; two seconds of looper time then let the reply and the row animations
        // finish.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                new Intent(home, HPH_Home.class).putExtra("controller", controller));
        app.settle();
        wait(2000);
    }

    private JsonObject container(int index) {
        // Returns the live store record, so properties added to it change what the server sends
        // next.
        return app.server.store.find("slips", "slip_id", "GS-2603-0415").getAsJsonArray("containers").get(index).getAsJsonObject();
    }

    private static View row(Activity home, int position) {
        ListView list = home.findViewById(R.id.cms_detail_listview);
        // ListView keeps views only for the rows on screen, and getChildAt counts from the first
        // visible one, so a row scrolled off gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The crane state a container row shows: "1" completed (tick), "0" current (expanded), "" waiting. */
    private static String crane(Activity home, int position) {
        View row = row(home, position);
        // The tick is checked first, so a completed row reads "1" even if its detail is still
        // open; otherwise a detail height above 0 means the current row.
        return row.findViewById(R.id.iv_complete).isShown() ? "1" : row.findViewById(R.id.ll_detail).getHeight() > 0 ? "0" : "";
    }

    /** An alert lies under the view it pushes down: the user sees it while that view's top margin is above 0. */
    private static boolean revealed(View alert, View cover) {
        return alert.isShown() && ((ViewGroup.MarginLayoutParams) cover.getLayoutParams()).topMargin > 0;
    }

    private static boolean automatedAlert(Activity home) {
        return revealed(home.findViewById(R.id.rl_automated_alert), home.findViewById(R.id.rl_list));
    }

    private static boolean rowAlert(Activity home, int position, int alert) {
        return revealed(row(home, position).findViewById(alert), row(home, position).findViewById(R.id.ll_item));
    }

    private Activity openVisit(Activity home, int position) {
        ListView list = home.findViewById(R.id.eir_listview);
        // The click passes the position as the id too; the started intent is kept in visitRequest
        // so the result can be handed back later.
        list.performItemClick(list.getChildAt(position), position, position);
        visitRequest = shadowOf(home).getNextStartedActivity();
        return app.start(visitRequest);
    }

    private Activity openVgm(String containerNo, String type) {
        // Starts HPH_VGM directly with the container and type extras that the tests vary.
        return app.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HPH_VGM.class)
                .putExtra("container_no", containerNo).putExtra("type", type));
    }

    /** Picks a day in HPH_DatePicker, from the paid-through field, and hands the date back. */
    private void paidThrough(Activity home, LocalDate day) {
        // Clicking the edit text inside the box starts the picker; the request is kept so the
        // picked date can be returned against it.
        app.click(((HPH_TextInputBox) home.findViewById(R.id.input_paid_through)).getEditText());
        Intent request = shadowOf(home).getNextStartedActivity();
        Activity picker = app.start(request);
        app.pickDay(picker, day);
        app.click(picker, R.id.blue_button);
        app.returnResult(home, request, picker);
    }
}

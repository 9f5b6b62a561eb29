/*
 * Robolectric tests that drive the app through AppDriver to the QR code tab and to the More tab of
 * several terminals, then read the rendered views and the server's store to check the results.
 * Each test gets a new AppDriver in setUp, and tearDown closes it. loggedIn registers on a
 * terminal and logs in the seed account before any clicks are made. The QR code is checked by
 * decoding the image view's bitmap with ZXing, so each assertion runs on the JSON text a scanner
 * would read. Several tests change a user or business-unit row in the store after login and expect
 * the next screen that asks the server to use the changed value.
 */
package com.seltevex.hphstacks;

import static com.seltevex.hphstacks.HomeTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.seltevex.hphstacks.buSpecific.hpt.HPH_BookBl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The driver's QR code and the "More" page of each terminal (HPT e-gate passes, LCT and EIT templates, the default). */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Created before every test and closed after it; every click, wait and store access goes
     * through it.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Registers the device on the named terminal, passing 3 as every test in this class does, then
     * logs in the seed account. Returns the home activity that the later clicks act on.
     */
    private Activity loggedIn(String terminal) {
        Activity home = app.register(terminal, 3);
        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        return home;
    }

    /** The text of the QR code an image view shows, as a scanner reads it. */
    private static JSONObject scan(ImageView view) throws Exception {
        // The cast assumes the view holds a BitmapDrawable, so any other drawable throws
        // ClassCastException. The pixels pass through RGBLuminanceSource, HybridBinarizer and
        // MultiFormatReader in that order. decode throws NotFoundException when no code is found,
        // and the JSONObject constructor throws when the decoded text is not a JSON object.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // The array holds one ARGB int per pixel and is filled row by row with stride w; for a 300
        // by 300 bitmap that is 90000 ints.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new JSONObject(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText());
    }

    @Test
    public void qrCodeCarriesTheDriverAndIsRenewedAfterItsCountdown() throws Exception {
        // Runs the whole QR cycle in one test: the code is shown, expires, is refreshed, survives
        // a trip to the background, and then the More tab is opened.
        Activity home = loggedIn("Harbour Container Terminal");
        app.click(home, R.id.drawer_button_qr_code);
        assertEquals(31, tab(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_qrcode_scope).getVisibility());
        JSONObject code = scan(home.findViewById(R.id.iv_qr_code));
        // The expected p1 is computed by HPH_Encoding.encodetoHex from the driver id D1001 while
        // the test runs, so no encoded value is written into the test.
        assertEquals(new HPH_Encoding().encodetoHex("D1001"), code.getString("p1"));

        // Advancing the main looper's clock by two minutes runs every countdown callback due in
        // that time, after which the counter must read the expired text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("QR code expired", ((TextView) home.findViewById(R.id.tv_qr_expiring_counter)).getText().toString());
        app.click(home, R.id.iv_refresh);
        // await polls until the counter starts again at 02:00, so the test does not depend on when
        // the renewed code arrives.
        app.await(() -> "02:00".equals(((TextView) home.findViewById(R.id.tv_qr_expiring_counter)).getText().toString()));
        JSONObject renewed = scan(home.findViewById(R.id.iv_qr_code));
        assertEquals(code.getString("p1"), renewed.getString("p1"));
        // The renewed code must keep p1, the driver, while p2 must change, so a refresh that
        // reuses the old payload fails here.
        assertNotEquals(code.getString("p2"), renewed.getString("p2"));

        // Back from the background, the code shows again.
        app.lifecycle(home).pause().stop().restart().resume();
        app.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_qrcode_scope).getVisibility());

        app.click(home, R.id.drawer_button_more);
        assertEquals(32, tab(home));
        // For this terminal the More tab shows only the fallback message.
        assertTrue(AppDriver.visibleTexts(home).contains("No additional functions setup for this port"));
    }

    @Test
    public void qrCodeNeedsADriverId() {
        Activity home = loggedIn("Harbour Container Terminal");
        // driver_id is blanked on user 501 after login, so the QR request that the next click
        // makes finds no driver and the no-code layout must show with its message.
        app.server.store.user("501").addProperty("driver_id", "");
        app.click(home, R.id.drawer_button_qr_code);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_no_qrcode_scope).getVisibility());
        app.awaitText(home, "No driver ID is linked to your account, so no QR code can be shown.");
    }

    @Test
    public void hptGatePassesAreListedReservedAndReleased() throws Exception {
        Activity home = loggedIn("Harbour Port Terminal");
        // The later reservation checks expect RESERVE_DRIVER_ID on the pass to equal this P2001
        // value.
        app.server.store.user("501").addProperty("driver_id", "P2001");
        app.click(home, R.id.drawer_button_more);
        app.click(home, R.id.e_gate_pass_btn);
        Activity bookings = app.next(home);
        ListView list = bookings.findViewById(R.id.book_bl_listview);
        // Two bookings are expected. The second row shows its star, and the first keeps its star
        // INVISIBLE, not GONE.
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        // The title view and the number view are joined with a space, so one assertion covers both
        // labels.
        assertEquals("B/L No. BL20260311", ((TextView) second.findViewById(R.id.book_bl_no_title)).getText() + " "
                + ((TextView) second.findViewById(R.id.book_bl_no)).getText());
        assertEquals(View.VISIBLE, second.findViewById(R.id.star).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.star).getVisibility());

        // The item click listener runs for position 0 with a null view and opens the gate passes
        // of the first booking.
        list.performItemClick(null, 0, 0);
        Activity passes = app.next(bookings);
        ListView passList = passes.findViewById(R.id.gatepass_listview);
        assertEquals(2, passList.getAdapter().getCount());
        View free = passList.getAdapter().getView(0, null, passList);
        assertEquals("GP700101", ((TextView) free.findViewById(R.id.gatepass_ticket_no)).getText().toString());
        // p3 holds the code type, and p4 holds the ticket number passed through encodetoHex, in
        // the same way p1 holds the driver.
        JSONObject code = scan(free.findViewById(R.id.gatepass_qrcode));
        assertEquals("GATEPASS", code.getString("p3"));
        assertEquals(new HPH_Encoding().encodetoHex("GP700101"), code.getString("p4"));

        // Pressing the star and then the positive dialog button reserves the free pass, so the
        // store row must then name P2001.
        app.click(free.findViewById(R.id.star));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        JsonObject pass = app.server.store.find("hpt_gatepasses", "TICKET_NO", "GP700101");
        assertEquals("P2001", pass.get("RESERVE_DRIVER_ID").getAsString());
        assertEquals("Gate pass GP700101 is reserved for you.", ShadowToast.getTextOfLatestToast());
        // A new row is taken from the adapter so that the star label reflects the reservation
        // rather than the earlier view.
        View reserved = passList.getAdapter().getView(0, null, passList);
        assertEquals("On", ((TextView) reserved.findViewById(R.id.star)).getText().toString());

        // Pressing the star of a pass this driver holds releases it. The test reads the same pass
        // object again and expects RESERVE_DRIVER_ID to be empty.
        app.click(reserved.findViewById(R.id.star));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", pass.get("RESERVE_DRIVER_ID").getAsString());
        // The second pass is held by another driver, so the same action only shows the refusal
        // toast.
        app.click(passList.getAdapter().getView(1, null, passList).findViewById(R.id.star));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("This gate pass is reserved by another driver.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hptGatePassesNeedADriverOfTheTerminal() {
        Activity home = loggedIn("Harbour Port Terminal");
        app.click(home, R.id.drawer_button_more);
        app.click(home, R.id.e_gate_pass_btn);
        // getNextStartedActivity returns null when no activity was started, which is what is
        // expected while the account lacks a terminal driver id.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Driver D1001 is not registered for e-gate passes.", ShadowToast.getTextOfLatestToast());

        // Once the account has a driver of the terminal, the button opens the bookings.
        app.server.store.user("501").addProperty("driver_id", "P2001");
        app.click(home, R.id.drawer_button_more);
        app.click(home, R.id.e_gate_pass_btn);
        // The latest toast text serves as the failure message, so if another screen opens, the
        // report shows what the app said.
        assertTrue(ShadowToast.getTextOfLatestToast(), app.next(home) instanceof HPH_BookBl);
    }

    @Test
    public void lctTemplateShowsTheDriversEirs() {
        Activity home = loggedIn("Lakeside Container Terminal");
        app.click(home, R.id.drawer_button_more);
        // awaitText waits until the LCT template has loaded the account's e-mail line.
        app.awaitText(home, "Email: sam.carter@quayhaulage.example");
        app.click(home, R.id.search_eir_btn);
        // Searching EIRs fills the detail view, which must include the reference V880045.
        assertTrue(((TextView) home.findViewById(R.id.response_detail)).getText().toString().contains("V880045"));
        ((TextView) home.findViewById(R.id.ver_code_edittext)).setText("V880031");
        // Once V880031 is entered, the time request must show its gate-in and gate-exit pair as
        // one line of text.
        app.click(home, R.id.eir_time_btn);
        assertTrue(AppDriver.visibleTexts(home).contains("Gate In: 2026-03-09 08:12, Gate Exit: 2026-03-09 08:47"));
    }

    @Test
    public void eitTemplateShowsTheDriver() {
        // The HPT business unit's short name is changed to EIT_IUT before login, and the More tab
        // of that terminal is then expected to show the EIT template.
        app.server.store.find("bus", "bu_code", "HPT").addProperty("bu_short_name", "EIT_IUT");
        Activity home = loggedIn("Harbour Port Terminal");
        app.click(home, R.id.drawer_button_more);
        app.awaitText(home, "Driver ID = D1001");
        assertTrue(AppDriver.visibleTexts(home).contains("Email = sam.carter@quayhaulage.example"));
    }
}

/*
 * Walks the App Information rows, About, the date picker and the weather fragment on a device
 * registered with a terminal. For most taps it checks the intent the app starts rather than the
 * screen it leads to. open taps a view and takes the next started intent from the Robolectric
 * shadow, failing if none was started. Where the target screen matters, app.start runs that intent
 * so its WebView or result can be inspected.
 */
package com.seltevex.hphstacks;

import static com.seltevex.hphstacks.HomeTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.seltevex.hphstacks.manager.HPH_Appconfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** App Information and what its rows open, About and the pages it names, the date picker, the weather view. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Taps a row of the screen and gives back the intent the app started. */
    private Intent open(Activity screen, int row) {
        app.click(screen, row);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    @Test
    public void appInformationRowsOpenWhatTheyName() {
        Activity home = app.register("Harbour Container Terminal", 3);
        assertEquals(HPH_Home.class, home.getClass());
        assertEquals(HPH_WalkThrough.class.getName(), open(home, R.id.ll_learn_about_the_app).getComponent().getClassName());
        assertEquals(HPH_SetMyHomescreen.class.getName(), open(home, R.id.ll_set_my_home_screen).getComponent().getClassName());
        Intent call = open(home, R.id.ll_email_us);
        // The contact row builds a dial intent, and its action and number are checked together as
        // one string.
        assertEquals(Intent.ACTION_DIAL + " tel:15550100000", call.getAction() + " " + call.getData());
        assertEquals("market://details?id=com.hph.odt.stacks", open(home, R.id.ll_rate_the_app).getDataString());
        assertTrue(open(home, R.id.ll_share_app_by_tweet).getDataString().startsWith("https://twitter.com/share?text="));
        // The email share is wrapped in a chooser, with the mail intent itself held in
        // EXTRA_INTENT.
        Intent share = open(home, R.id.ll_share_app_by_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Harbour Terminal Group", share.getStringExtra(Intent.EXTRA_SUBJECT));

        Activity faqs = app.start(open(home, R.id.ll_faqs));
        // FAQs and terms are loaded as HTML data, so the shadow's last loadDataWithBaseURL is
        // searched. The privacy page is instead a URL built from the server base and the terminal
        // code.
        assertTrue(shadowOf((WebView) faqs.findViewById(R.id.wv_faq)).getLastLoadDataWithBaseURL().data.contains("How do I follow a container?"));
        Activity terms = app.start(open(home, R.id.ll_terms_of_use));
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.wv_tou)).getLastLoadDataWithBaseURL().data.contains("for planning only"));
        Activity privacy = app.start(open(home, R.id.ll_privacy_policy));
        assertEquals(app.server.baseUrl() + "/privacy/HCT", shadowOf((WebView) privacy.findViewById(R.id.wv_tou)).getLastLoadedUrl());
    }

    @Test
    public void homeScreenChosenInAppInformationIsTheStartTab() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.ll_set_my_home_screen);
        Activity choice = app.next(home);
        app.click(choice, R.id.rb_shipping_information);
        app.click(choice, R.id.btn_back);
        assertTrue(choice.isFinishing());

        // The first promotion is removed before the relaunch, which is then expected to land
        // straight on HPH_Home.
        app.server.store.table("promotions").remove(0);
        Activity again = app.follow(app.launch());
        assertEquals(HPH_Home.class, again.getClass());
        // Choosing shipping information gives tab 1 on the next launch.
        assertEquals(1, tab(again));
    }

    @Test
    public void aboutShowsTheTerminalAndItsLinks() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_about);
        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("About HCT") && texts.contains("1 Quay Road, Harbour City HC1 2AB")
                && texts.contains("Services we offer") && texts.contains("Gate B, empties and reefers: every day 00:00 - 24:00"));
        ViewPager carousel = home.findViewById(R.id.carousel_view);
        assertEquals(3 + 2, carousel.getAdapter().getCount());
        // The carousel images load asynchronously, so the looper is advanced two seconds and await
        // polls until the last page's image has a drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.await(() -> ((ImageView) carousel.getChildAt(carousel.getChildCount() - 1).findViewById(R.id.carousel_image)).getDrawable() != null);
        assertNotNull(home.findViewById(R.id.map));

        // Phone, website and directions each start an intent whose data string is checked.
        assertEquals("tel:+44 1632 960100", open(home, R.id.info_phone).getDataString());
        assertEquals("http://www.harbour-container-terminal.example", open(home, R.id.info_website).getDataString());
        assertEquals("http://maps.google.com?daddr=51.9510,1.3040", open(home, R.id.find_us_btn).getDataString());
    }

    @Test
    public void datePickerGivesBackTheDateItsCallerShows() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_nbis_draft_invoice);
        // Tapping the paid-through field's edit text starts the picker for a result, and the
        // request is kept so the result can be handed back.
        app.click(((com.seltevex.hphstacks.model.HPH_TextInputBox) home.findViewById(R.id.input_paid_through)).getEditText());
        Intent request = shadowOf(home).getNextStartedActivity();
        Activity picker = app.start(request);

        // Tomorrow is computed twice: the Calendar gives the expected strings and the LocalDate is
        // the picker's input.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        app.pickDay(picker, java.time.LocalDate.now().plusDays(1));
        app.click(picker, R.id.blue_button);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result extra uses the getdateDate format, while the field later shows the same day
        // as dd MMM yyyy in the app locale.
        assertEquals(HPH_Appconfig.getdateDate(day.getTime()), result.getStringExtra("selectedDate"));

        // receiveResult delivers the picker's result to the caller the way onActivityResult would.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
        app.settle();
        String shown = new java.text.SimpleDateFormat("dd MMM yyyy", HPH_Appconfig.getAppLocale()).format(day.getTime());
        assertTrue(AppDriver.visibleTexts(home).toString(), AppDriver.visibleTexts(home).contains(shown));
    }

    @Test
    public void weatherViewInflatesWhenHosted() {
        Activity home = app.register("Harbour Container Terminal", 3);
        HPH_Weather weather = new HPH_Weather();
        ((HPH_Home) home).getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, weather).commitNow();
        assertTrue(weather.getView() instanceof ViewGroup);
        assertTrue(weather.isResumed());
    }
}

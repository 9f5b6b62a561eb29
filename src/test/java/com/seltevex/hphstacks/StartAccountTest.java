package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start and the account (issue 12): first run, registration, GDPR, promotion, login, logout, service access, version check. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void simpleRegistrationAcceptsGdprAndShowsThePromotion() {
        Activity screen = chooseAndGo(toRegistration(), "Harbour Container Terminal", "Haulier / Trucking Company", "Español");
        assertEquals(HPH_Gdpr.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen).contains(screen.getString(R.string.gdpr_new)));
        app.click(screen, R.id.cb_accept_gdpr);
        app.click(screen, R.id.blue_button);
        assertTrue(AppDriver.visibleTexts(screen).contains("You are registered with Harbour Container Terminal."));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Activity advert = app.follow(screen);
        assertEquals(HPH_Advert.class, advert.getClass());
        ImageView image = advert.findViewById(R.id.im_promotion);
        app.await(() -> image.getDrawable() != null);
        app.click(image);
        assertEquals("https://www.example.com/offers/reefer", shadowOf(advert).getNextStartedActivity().getDataString());
        assertEquals(1, app.server.store.find("promotions", "image_id", "7").get("clicks").getAsInt());
        app.click(advert, R.id.btn_close);
        assertEquals(HPH_Home.class, app.follow(advert).getClass());
        JsonObject user = app.server.store.user(HPH_Appconfig.getuserid(advert));
        assertEquals("HCT", user.get("bu_code").getAsString());
        assertEquals("3", user.get("type_of_business").getAsString());
        assertEquals("es", user.get("language").getAsString());
    }

    /** The first run up to the registration screen: the tutorial skipped, the walkthrough closed. */
    private Activity toRegistration() {
        Activity screen = app.follow(app.launch());
        app.click(screen, R.id.ll_skip);
        screen = app.follow(screen);
        app.click(screen, R.id.cancel_btn);
        return app.follow(screen);
    }

    /** Picks the terminal, business type and language on HPH_Registration and sends it. */
    private Activity chooseAndGo(Activity screen, String terminal, String businessType, String language) {
        pick(screen, R.id.ll_bu_selection, R.id.ll_bu_selection_item, terminal);
        pick(screen, R.id.ll_business_type, R.id.ll_business_type_item, businessType);
        pick(screen, R.id.ll_language, R.id.ll_language_item, language);
        app.click(screen, R.id.btn_registration_go);
        return app.follow(screen);
    }

    private void pick(Activity screen, int field, int list, String item) {
        app.click(screen, field);
        ViewGroup items = screen.findViewById(list);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i).findViewById(R.id.tv_item)).getText().toString().equals(item)) {
                app.click(items.getChildAt(i));
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void firstRunGoesThroughTutorialAndWalkthroughToRegistration() {
        Activity screen = app.follow(app.launch());
        assertEquals(HPH_Video_Tutorial.class, screen.getClass());
        app.click(screen, R.id.ll_skip);
        screen = app.follow(screen);
        assertEquals(HPH_WalkThrough.class, screen.getClass());
        ViewPager pager = screen.findViewById(R.id.walkthrough_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        View start = screen.findViewById(R.id.wt_get_started);
        for (int page = 0; page < 4; page++) {
            assertTrue(start.getVisibility() != View.VISIBLE);
            pager.setCurrentItem(page, false);
            app.settle();
        }
        assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).contains("Truck Appointments"));
        assertEquals(View.VISIBLE, start.getVisibility());
        app.click(start);
        screen = app.follow(screen);
        assertEquals(HPH_Registration.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).contains("Harbour Container Terminal"));
    }
}

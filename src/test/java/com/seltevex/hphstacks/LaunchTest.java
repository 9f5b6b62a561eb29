package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher's routing: a first run to the tutorial, a registered user to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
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
    public void firstRunShowsTheTutorial() {
        Activity screen = app.follow(app.launch());
        assertEquals(HPH_Video_Tutorial.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).size() > 0);
    }

    @Test
    public void registeredUserStartsAtHome() {
        app.register("Harbour Container Terminal", 3);
        app.server.store.table("promotions").remove(0);
        Activity screen = app.follow(app.launch());
        assertEquals(HPH_Home.class, screen.getClass());
    }

    @Test
    public void loggedInUserReachesTas() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        app.click(home, R.id.drawer_button_tas);
        assertEquals(3, ((android.widget.TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}

package com.selnenia.cedarkiosk;

import static com.selnenia.cedarkiosk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mon.reloaded.ui.lazyimage.LazyImage;

import com.selnenia.cedarkiosk.data.entities.Publication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J1: the launcher opens the home screen; the tips dialog shows until its box is ticked. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Starts the app as the launcher does and returns the home screen it opens. */
    static HomeActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensHomeAndTipsShowUntilTicked() {
        HomeActivity home = startApp();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        ((CheckBox) tips.findViewById(R.id.home_tips_checkbox)).setChecked(true);
        assertFalse(tips.isShowing());

        // The categories arrive from the server and the preselected one is shown.
        ListView list = (ListView) home.findViewById(R.id.home_categories_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(home.getString(R.string.home_categories, "News"),
                ((TextView) home.findViewById(R.id.home_selected_category)).getText().toString());

        // The kiosk shows the preselected category's covers once the view is laid out; what the
        // home screen shows is printed, for README's start command.
        ViewGroup kiosk = (ViewGroup) home.findViewById(R.id.kiosk_wrapper);
        waitFor(() -> kiosk != null && kiosk.getChildCount() > 1);
        System.out.println("Title: " + home.getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Category: " + list.getAdapter().getItem(i));
        }
        for (int i = 1; i < kiosk.getChildCount(); i++) {
            Object tag = kiosk.getChildAt(i).getTag();
            if (tag instanceof Publication) {
                System.out.println("Publication: " + ((Publication) tag).getName());
            } else if (kiosk.getChildAt(i) instanceof ViewPager) {
                System.out.println("Carousel pages: "
                        + ((ViewPager) kiosk.getChildAt(i)).getAdapter().getCount());
            }
        }

        ShadowDialog.reset();
        startApp();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}

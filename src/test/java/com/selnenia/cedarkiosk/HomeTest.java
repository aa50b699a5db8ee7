/*
 * Drives HomeActivity under Robolectric against the server from TestSupport.server(), covering the
 * category list and its sliding panel, the kiosk's cover slots and carousels, the kiosk/grid
 * toggle, search, the drawer's screens and the cart badge. Each test starts the app through
 * StartTest.startApp(). It then either polls with waitFor for views that appear after asynchronous
 * loads, or advances the paused main looper with idle so posted and delayed work runs. The helpers
 * find views by fixed ids and child positions, so a change to the home layout or the LoadingView's
 * child order must be mirrored here.
 */
package com.selnenia.cedarkiosk;

import static com.selnenia.cedarkiosk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mon.reloaded.ui.loadingview.LoadingView;
import com.mon.reloaded.utils.WebActivity;
import com.selnenia.cedarkiosk.composites.BadgeView;
import com.selnenia.cedarkiosk.composites.SlidingUpPanelLayout;
import com.selnenia.cedarkiosk.data.cache.CartCacheProvider;
import com.selnenia.cedarkiosk.data.entities.Category;
import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.threading.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnenia.kioskserver.KioskServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The home screen: J2 kiosk, J3 category, J4 grid, J5 search, the drawer's entries (J18 about, J19
 * disclaimer) and the cart badge.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Handle on the test server, kept so a test can switch it off and on with setDown to make
     * loads fail or succeed.
     */
    private KioskServer mServer;
    /**
     * Set by each test from StartTest.startApp() and read by every helper; a test that starts the
     * app twice overwrites it, so helpers then act on the newer activity.
     */
    private HomeActivity mHome;

    @Before
    public void setUp() {
        mServer = TestSupport.server();
        // As after a tick in the tips dialog.
        AuthenticationStore.newInstance(app()).setTipsVisible(false);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The kiosk once it holds the background and the given number of covers and carousels. */
    private ViewGroup kiosk(int views) {
        // Child 0 of the wrapper is the background, so kiosk(10) waits for 11 children. The null
        // check comes first because the wrapper is absent while loading or while the grid is
        // shown.
        waitFor(() -> mHome.findViewById(R.id.kiosk_wrapper) != null
                && ((ViewGroup) mHome.findViewById(R.id.kiosk_wrapper)).getChildCount() == views + 1);
        return (ViewGroup) mHome.findViewById(R.id.kiosk_wrapper);
    }

    private GridView grid(int count) {
        // Waits on the adapter's count rather than on the view alone, since the grid can exist
        // before its publications are set.
        waitFor(() -> {
            GridView grid = (GridView) mHome.findViewById(R.id.publications_gridView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == count;
        });
        return (GridView) mHome.findViewById(R.id.publications_gridView);
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis, running every task due by then;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static long id(Object publication) {
        return ((Publication) publication).getId();
    }

    private Menu menu() {
        // Idles first so menu changes queued on the looper are applied before the shadow's options
        // menu is read.
        idle(0);
        return shadowOf(mHome).getOptionsMenu();
    }

    private int toggleIcon() {
        // Identifies the toggle's icon by the resource it was created from, which tells kiosk mode
        // (grid icon) from grid mode (kiosk icon).
        return shadowOf(menu().findItem(R.id.home_action_change_view).getIcon()).getCreatedFromResId();
    }

    private String label() {
        return ((TextView) mHome.findViewById(R.id.home_selected_category)).getText().toString();
    }

    private void pick(int category) {
        ListView list = (ListView) mHome.findViewById(R.id.home_categories_list);
        // Passes a freshly built row as the clicked view, with the index used as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(category, null, list), category, category);
        idle(0);
    }

    private Intent drawer(int entry) {
        ListView list = (ListView) mHome.findViewById(R.id.home_drawer_list);
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        // Taking the next started activity removes it from the shadow's queue, so each call
        // returns only the intent its own click produced.
        return shadowOf(mHome).getNextStartedActivity();
    }

    @Test
    public void kioskFillsSlotsAndCarousels() {
        mHome = StartTest.startApp();
        ListView list = (ListView) mHome.findViewById(R.id.home_categories_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Category: News", label());
        // The panel slides open to show the list, and closes 3 s later.
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) mHome.findViewById(R.id.home_sliding_layout);
        // The panel must already be open 60 ms after start and closed once a further 3000 ms have
        // run.
        idle(60);
        assertTrue(panel.isExpanded());
        idle(3000);
        assertFalse(panel.isExpanded());

        // Ten publications: eight in the slots, one in each of the two carousels.
        ViewGroup kiosk = kiosk(10);
        // The first eight ids belong to slot children 1 to 8 (i + 1 skips the background); the
        // last two belong to the carousels.
        long[] ids = {11, 12, 16, 17, 18, 19, 20, 21, 22, 23};
        for (int i = 0; i < 8; i++) {
            assertEquals(ids[i], id(kiosk.getChildAt(i + 1).getTag()));
        }
        for (int i = 0; i < 2; i++) {
            // The carousels follow the eight slots, at children 9 and 10.
            ViewPager pager = (ViewPager) kiosk.getChildAt(9 + i);
            // A pager adds its page view only after it lays out, so the test waits for that one
            // child.
            waitFor(() -> pager.getChildCount() == 1);
            assertEquals(ids[8 + i], id(pager.getChildAt(0).getTag()));
        }
        // A carousel cover opens its issues.
        ((ViewPager) kiosk.getChildAt(10)).getChildAt(0).performClick();
        Intent issues = shadowOf(mHome).getNextStartedActivity();
        assertEquals(IssuesActivity.class.getName(), issues.getComponent().getClassName());
        assertEquals(23, id(issues.getParcelableExtra("cedarkiosk.publication")));
    }

    @Test
    public void serverDownShowsIdleStateAndRetryLoads() {
        mServer.setDown(true);
        mHome = StartTest.startApp();
        LoadingView loading = mHome.mLoadingView;
        // The LoadingView's children are read by position: 0 the progress indicator, 1 the
        // message, 2 the retry control.
        View retry = loading.getChildAt(2);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, loading.getChildAt(0).getVisibility());
        assertEquals("Could not connect. Check the connection and try again.",
                ((TextView) loading.getChildAt(1)).getText().toString());

        // The server comes back before the retry tap, so the reload can fill all ten kiosk views.
        mServer.setDown(false);
        retry.performClick();
        kiosk(10);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Category: News", label());
    }

    @Test
    public void categoryPickRelabelsAndReloadsKioskOrGrid() {
        mHome = StartTest.startApp();
        kiosk(10);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) mHome.findViewById(R.id.home_sliding_layout);
        // After the panel's opening show, its handle opens it, and a pick closes it.
        idle(4000);
        assertFalse(panel.isExpanded());
        mHome.findViewById(R.id.home_sliding_layout_menu).performClick();
        assertTrue(panel.isExpanded());
        pick(1);
        assertFalse(panel.isExpanded());
        assertEquals("Category: Lifestyle", label());
        // Lifestyle holds two publications, 13 and 14, at children 1 and 2 after the background.
        ViewGroup kiosk = kiosk(2);
        assertEquals(13, id(kiosk.getChildAt(1).getTag()));
        assertEquals(14, id(kiosk.getChildAt(2).getTag()));

        // Toggling while Lifestyle is picked shows the same two publications as a grid; the later
        // pick then reloads that grid instead of the kiosk.
        menu().performIdentifierAction(R.id.home_action_change_view, 0);
        grid(2);
        pick(2);
        assertEquals("Category: Science", label());
        assertEquals(15, id(grid(1).getAdapter().getItem(0)));
    }

    @Test
    public void categoriesWithoutPreselectionShowNoKioskUntilPicked() {
        mServer.setDown(true);
        mHome = StartTest.startApp();
        waitFor(() -> mHome.mLoadingView.getChildAt(2).getVisibility() == View.VISIBLE);
        String before = label();
        // A successful load in which no category is preselected.
        Response<ArrayList<Category>> response = new Response<>();
        response.setStatus(1);
        response.setData(new Gson().fromJson("[{\"Identity\":2,\"Name\":\"Lifestyle\"},{\"Identity\":3,\"Name\":\"Science\"}]",
                new TypeToken<ArrayList<Category>>() {}.getType()));
        mHome.onLoadFinished(mHome.getSupportLoaderManager().getLoader(HomeActivity.LOADER_CATEGORIES), response);
        idle(0);
        // With no category chosen, no kiosk is built and the label keeps the text it had before
        // the load.
        assertNull(mHome.findViewById(R.id.kiosk_wrapper));
        assertEquals(before, label());

        mServer.setDown(false);
        // Index 1 is Science, the second of the two injected entries, and picking it needs the
        // server back up to load its publications.
        pick(1);
        assertEquals("Category: Science", label());
        menu().performIdentifierAction(R.id.home_action_change_view, 0);
        assertEquals(15, id(grid(1).getAdapter().getItem(0)));
    }

    @Test
    public void changeViewTogglesKioskAndCachedGrid() {
        mHome = StartTest.startApp();
        kiosk(10);
        View background = mHome.findViewById(R.id.home_drawer_layout);
        // In kiosk mode the background is the bg_grey drawable; grid mode swaps in a white
        // ColorDrawable.
        assertEquals(R.drawable.bg_grey, shadowOf(background.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ab_ic_grid, toggleIcon());

        // With the reload flag false both views take the cached list: the server is not asked.
        mServer.setDown(true);
        // With the server down, grid(10) can only be filled from the cached kiosk list, and its
        // first item is 11, like the kiosk's first slot.
        menu().performIdentifierAction(R.id.home_action_change_view, 0);
        assertEquals(11, id(grid(10).getAdapter().getItem(0)));
        assertEquals(R.drawable.ab_ic_kiosk, toggleIcon());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) background.getBackground()).getColor());

        // Toggling back rebuilds the ten kiosk views and removes the grid.
        menu().performIdentifierAction(R.id.home_action_change_view, 0);
        kiosk(10);
        assertNull(mHome.findViewById(R.id.publications_gridView));
        assertEquals(R.drawable.ab_ic_grid, toggleIcon());
        assertEquals(R.drawable.bg_grey, shadowOf(background.getBackground()).getCreatedFromResId());
    }

    @Test
    public void searchShowsMatchesAndCollapseReturns() {
        mHome = StartTest.startApp();
        kiosk(10);
        assertTrue(menu().findItem(R.id.home_action_search).isVisible());
        // Expanding search hides the view toggle and the panel's handle, so neither can switch
        // views during a search.
        menu().findItem(R.id.home_action_search).expandActionView();
        idle(0);
        assertFalse(menu().findItem(R.id.home_action_change_view).isVisible());
        assertEquals(View.GONE, mHome.findViewById(R.id.home_sliding_layout_menu).getVisibility());

        // Submitting "weekly" leaves one match in the result grid.
        mHome.mSearchView.setQuery("weekly", true);
        assertEquals("World Weekly", ((Publication) grid(1).getAdapter().getItem(0)).getName());

        // Collapsing search drops the result grid and brings back the kiosk, the toggle and the
        // handle.
        menu().findItem(R.id.home_action_search).collapseActionView();
        idle(0);
        assertNull(mHome.findViewById(R.id.publications_gridView));
        kiosk(10);
        assertTrue(menu().findItem(R.id.home_action_change_view).isVisible());
        assertEquals(View.VISIBLE, mHome.findViewById(R.id.home_sliding_layout_menu).getVisibility());
    }

    /** Logged in as LoginLoader stores it. */
    private static void login() {
        // Writes the credentials straight into AuthenticationStore, skipping the login screen.
        AuthenticationStore store = AuthenticationStore.newInstance(app());
        store.setUserId(1);
        store.setPassword("secret1");
        store.setEmail("reader@cedarkiosk.test");
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        // Logged in before starting, so the drawer lists the entries that screens[i] expects at
        // each index i.
        login();
        mHome = StartTest.startApp();
        Class<?>[] screens = {PackageActivity.class, PurchasedActivity.class, IssuesActivity.class,
                LoginActivity.class, SettingsActivity.class, AboutActivity.class, WebActivity.class};
        Intent[] next = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            next[i] = drawer(i);
            assertEquals(screens[i].getName(), next[i].getComponent().getClassName());
        }
        // The third entry opens IssuesActivity in mode 8, the same mode IssuesCartTest passes to
        // open the cart.
        assertEquals(8, next[2].getIntExtra("cedarkiosk.config_mode", 0));

        // J18: about shows the app's name and version.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next[5]).setup().get();
        assertEquals("CedarKiosk", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // J19: the disclaimer shows the privacy policy.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next[6]).setup().get();
        // WebActivity's WebView is taken as the first child of the content root.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.publisher.example/legal/privacy-policy.html",
                shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void cartBadgeCountsForLoggedInUser() {
        mHome = StartTest.startApp();
        // Not logged in, the cart action stays hidden.
        assertFalse(menu().findItem(R.id.home_action_cart).isVisible());

        login();
        Publication publication = new Publication();
        publication.setId(11);
        for (long issueId : new long[]{1101, 1103}) {
            Issue issue = new Issue();
            issue.setId(issueId);
            CartCacheProvider.insertItem(app(), publication, issue, null);
        }
        // Restarted after logging in and caching two items, so the new activity shows the cart
        // action and counts them.
        mHome = StartTest.startApp();
        assertTrue(menu().findItem(R.id.home_action_cart).isVisible());
        // 20 ms lets the badge's posted update run before its text is read.
        idle(20);
        ViewGroup wrapper = (ViewGroup) mHome.findViewById(R.id.home_action_cart).getParent();
        // The badge is taken as the second child of the cart action's parent.
        BadgeView badge = (BadgeView) wrapper.getChildAt(1);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}

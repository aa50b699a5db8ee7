/*
 * Robolectric tests that drive the package screen the way a user would: opening it from the home
 * drawer, reading its two pager pages, buying it through login and payment, and including issues
 * with the edit action mode. The helpers read state only through views, menus and started intents.
 * They rebuild menus and row views on each call, so every check sees the activity's current data.
 * The fake kiosk server from TestSupport is kept in mServer, so billing and outage switches set on
 * it change what the app sees on its next request.
 */
package com.selnenia.cedarkiosk;

import static com.selnenia.cedarkiosk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mon.reloaded.ui.loadingview.LoadingView;
import com.selnenia.cedarkiosk.data.entities.PublicationIssue;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.kioskserver.KioskServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J16: the package from the drawer, its pages, buying it, and including issues into a bought one. */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {
    /**
     * The fake server the tests talk to; buy and the outage test flip its billing and availability
     * switches through this reference.
     */
    private KioskServer mServer;

    @Before
    public void setUp() {
        // Runs before each test, so every test has the server reference it needs to switch billing
        // and availability.
        mServer = TestSupport.server();
    }

    /** Opens the package through the home drawer's package entry and waits for its pages. */
    private static PackageActivity openPackage() {
        HomeActivity home = StartTest.startApp();
        ListView drawer = (ListView) home.findViewById(R.id.home_drawer_list);
        // The drawer's first entry must be the package entry, otherwise the click below would open
        // a different screen.
        assertEquals(R.id.home_menu_package, ((MenuItem) drawer.getItemAtPosition(0)).getItemId());
        drawer.performItemClick(null, 0, 0);
        // Clicking the drawer only records the started intent on the home activity's shadow; the
        // package screen is built from that intent and set up here.
        PackageActivity a = Robolectric.buildActivity(PackageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Both conditions are needed: the package arrives from the server asynchronously, and the
        // pager's two child pages appear only after that data has been shown.
        waitFor(() -> a.mPackage != null && a.mPager.getChildCount() == 2);
        return a;
    }

    /** The action bar's item as onPrepareOptionsMenu leaves it. */
    private static MenuItem action(PackageActivity a, int id) {
        // A fresh menu on each call, passed through create and then prepare, so visibility
        // reflects the login and purchase state at the moment of the call.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    private static View page(PackageActivity a, int page) {
        // instantiateItem returns the fragment for that position from the pager adapter; its view
        // holds the page's header and issue list.
        return ((Fragment) a.mPagerAdapter.instantiateItem(a.mPager, page)).getView();
    }

    private static String header(PackageActivity a, int page) {
        return ((TextView) page(a, page).findViewById(R.id.package_issues_header_title)).getText().toString();
    }

    /** The state shown in a page's row, after tapping the row when tap is set. */
    private static String row(PackageActivity a, int page, int pos, boolean tap) {
        ListView list = (ListView) page(a, page).findViewById(R.id.package_issues_listView);
        // The tapped view is thrown away; the state is read from a second view made by the
        // adapter, so it shows what the click changed in the adapter's data.
        if (tap) list.getAdapter().getView(pos, null, list).performClick();
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(R.id.package_issues_item_state)).getText().toString();
    }

    /** The view showing the text in the window, e.g. an action mode's item. */
    private static View find(View v, String text) {
        // Depth-first search in child order; a matching TextView is returned before its children
        // are searched, and the first match found wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps an action, checks that it starts cls and returns that intent. */
    private static Intent tap(PackageActivity a, int id, Class<?> cls) {
        MenuItem item = action(a, id);
        // Asserts the action is shown before invoking its handler, so a hidden action fails here
        // rather than at the intent check.
        assertTrue(item.isVisible());
        a.onOptionsItemSelected(item);
        Intent next = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity gives the intent the activity started; comparing its component
        // class name checks which screen the action opened.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void drawerOpensPackageAndUnpaidBuyAsksLoginThenPayment() {
        PackageActivity a = openPackage();
        // Logged out and unbought, the title carries only the package name and the subtitle
        // carries the offer.
        assertEquals("Package", a.getSupportActionBar().getTitle().toString());
        assertEquals("30 days for 14.99 USD", a.getSupportActionBar().getSubtitle().toString());
        assertEquals(2, a.mPager.getAdapter().getCount());
        assertEquals("3 Magazines Remaining", header(a, 0));
        assertEquals("1 Newspaper Subscription", header(a, 1));
        // Row 1 of the first page shows Not included until the reader logs in; the wait after
        // login expects it to turn Included.
        assertEquals("Not included", row(a, 0, 1, false));
        // Editing is hidden while the package is not bought.
        assertFalse(action(a, R.id.package_action_edit).isVisible());

        // Buy asks for login; after it the package reloads for the user, who owns issue 1102.
        Intent loginIntent = tap(a, R.id.package_action_buy, LoginActivity.class);
        // The login screen is built from the intent the buy action started, then filled in and
        // submitted as a user would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText("reader@cedarkiosk.test");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishes itself once the credentials are accepted; only then is its
        // result code set.
        waitFor(login::isFinishing);
        // The result is delivered by hand, with the login's own result code and no data, which
        // makes the package screen reload for the logged-in user.
        shadowOf(a).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        waitFor(() -> a.mPackage != null && "Included".equals(row(a, 0, 1, false)));

        // Buy now goes to payment for the package; unpaid, it stays unbought.
        Intent pay = tap(a, R.id.package_action_buy, PaymentActivity.class);
        // The payment screen receives the package as a JSON array holding one purchasable item
        // with id 1.
        assertEquals("[{\"itemId\":1,\"itemType\":3}]", pay.getStringExtra("cedarkiosk.purchasable_items"));
        // A cancelled payment must leave the package unbought and the buy action still shown.
        shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        assertFalse(a.mPackage.isPurchased());
        assertTrue(action(a, R.id.package_action_buy).isVisible());
    }

    /** Buys the package with paid billing: the payment page's link played through PaymentActivity's WebViewClient. */
    private void buy(PackageActivity a) throws Exception {
        // Callers set a user id first, so buy goes straight to payment; tap fails if it opens any
        // other screen.
        Intent payIntent = tap(a, R.id.package_action_buy, PaymentActivity.class);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup().get();
        WebView web = (WebView) pay.findViewById(R.id.payment_webview);
        String html;
        // The page is fetched directly from the URL the activity asked the WebView to load, so the
        // test can read its link.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first href in the page is taken as the pay link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // Billing is marked paid before the link is followed, so the payment the link leads to
        // comes back as paid.
        mServer.setBillingPaid(true);
        // Calling the client's shouldOverrideUrlLoading plays a tap on the link inside the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        LoadingView done = pay.mLoadingView;
        // Child 1 of the loading view holds the status text, and child 2 is the button that closes
        // the payment screen with its result.
        waitFor(() -> "Payment successful".equals(((TextView) done.getChildAt(1)).getText().toString()));
        done.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The result is handed back by hand; the wait covers both the purchase flag and the
        // rebuilt pages after the reload.
        shadowOf(a).receiveResult(payIntent, Activity.RESULT_OK, null);
        waitFor(() -> a.mPackage != null && a.mPackage.isPurchased() && a.mPager.getChildCount() == 2);
    }

    @Test
    public void boughtPackageIncludesSelectionAndCancelledEditDropsIt() throws Exception {
        // Setting user id 1 makes the app treat the reader as logged in, so buy skips the login
        // screen.
        AuthenticationStore.newInstance(RuntimeEnvironment.getApplication()).setUserId(1);
        PackageActivity a = openPackage();
        buy(a);
        // Once bought, the title carries the days left and buy is hidden.
        assertEquals("Package / 30 days remaining", a.getSupportActionBar().getTitle().toString());
        assertFalse(action(a, R.id.package_action_buy).isVisible());

        // Edit selects up to the remaining count; closing the mode without save drops the selection.
        a.onOptionsItemSelected(action(a, R.id.package_action_edit));
        // Page 1's row 0 reads Select once edit mode is on; tapping it selects it, and the header
        // count drops from 1 to 0.
        waitFor(() -> "Select".equals(row(a, 1, 0, false)));
        assertEquals("Selected", row(a, 1, 0, true));
        assertEquals("0 Newspaper Subscription", header(a, 1));
        // The action mode's close button ends editing without Save; the header goes back to 1 and
        // the row is still not included.
        a.findViewById(R.id.action_mode_close_button).performClick();
        waitFor(() -> "1 Newspaper Subscription".equals(header(a, 1)));
        assertEquals("Not included", row(a, 1, 0, false));

        // Save includes each selected issue; the server records them and the pages mark them.
        a.onOptionsItemSelected(action(a, R.id.package_action_edit));
        waitFor(() -> "Select".equals(row(a, 0, 0, false)));
        // An issue that is already included stays Included when tapped, and uses none of the three
        // remaining magazines.
        assertEquals("Included", row(a, 0, 1, true));
        // Three taps use the three magazine slots: the header goes from 3 to 0, and a fourth pick
        // at row 4 stays Select.
        for (int pos : new int[]{0, 2, 3}) assertEquals("Selected", row(a, 0, pos, true));
        assertEquals("0 Magazine Remaining", header(a, 0));
        assertEquals("Select", row(a, 0, 4, true));
        assertEquals("Selected", row(a, 1, 0, true));
        // Save is found by its text because it sits in the action mode's bar, not in the options
        // menu.
        find(a.getWindow().getDecorView(), "Save").performClick();
        waitFor(() -> "Included".equals(row(a, 1, 0, false)));
        for (int pos : new int[]{0, 2, 3}) assertEquals("Included", row(a, 0, pos, false));
        assertEquals("Not included", row(a, 0, 4, false));

        // A new package screen loads from the server, so its counts and its Included row show that
        // the includes were stored there, not only in the first screen.
        PackageActivity again = Robolectric.buildActivity(PackageActivity.class, new Intent(a, PackageActivity.class)).setup().get();
        waitFor(() -> again.mPackage != null && again.mPager.getChildCount() == 2);
        assertEquals("0 Magazine Remaining", header(again, 0));
        assertEquals("0 Newspaper Subscription", header(again, 1));
        assertEquals("Included", row(again, 1, 0, false));
    }

    /** The purchase screen's package option: the issue is picked once bought, and its include outlasts a stop. */
    @Test
    public void issueFromPurchaseIsQueuedOnceAfterPaymentAndIncludedAfterAStop() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AuthenticationStore.newInstance(app).setUserId(1);
        // The first issue of publication 11, fetched from the server, is the issue passed to the
        // package screen.
        PublicationIssue june3 = new ServerProxy(app).getPublicationInfo(11).getIssues().get(0);
        // The issue and the command extra open the package screen as the purchase screen's package
        // option; the controller is kept to drive pause, stop and restart later.
        ActivityController<PackageActivity> controller = Robolectric.buildActivity(PackageActivity.class,
                new Intent(app, PackageActivity.class).putExtra("cedarkiosk.publication_issue", june3)
                        .putExtra("cedarkiosk.command", 1)).setup();
        PackageActivity a = controller.get();
        waitFor(() -> a.mPackage != null && a.mPager.getChildCount() == 2);
        buy(a);
        // The reload after payment opens the edit mode with June 3 picked, once.
        waitFor(() -> "Selected".equals(row(a, 0, 0, false)));
        // The application holds the selected issues; exactly one entry shows the issue was not
        // added again by the reload after payment.
        assertEquals(1, ((AppContext) a.getApplication()).getPackageSelectedIssues().size());

        // Saved while the server is out; the app goes to the background and comes back.
        mServer.setDown(true);
        find(a.getWindow().getDecorView(), "Save").performClick();
        Bundle state = new Bundle();
        // The activity goes through pause, saving its state into the bundle, and stop, as when the
        // app is sent to the background.
        controller.pause().saveInstanceState(state).stop();
        // The saved package and the pages' issues claim no file descriptors, which would refuse them.
        assertFalse(state.hasFileDescriptors()
                || ((Fragment) a.mPagerAdapter.instantiateItem(a.mPager, 0)).getArguments().hasFileDescriptors());
        mServer.setDown(false);
        // Back from the background with the server up, the pending include reaches it: row 0 turns
        // Included and the header count falls from 3 to 2.
        controller.restart().resume();
        waitFor(() -> "Included".equals(row(a, 0, 0, false)));
        assertEquals("2 Magazines Remaining", header(a, 0));
    }
}

/*
 * Walks the issue list, purchase options, cart and payment screens under Robolectric against the
 * server from TestSupport.server(), building each activity by hand from the intent the previous
 * screen started. Launches are captured from the shadow's started-activity queues. Results are
 * handed back to the issues or cart screen with receiveResult. Login goes through LoginActivity's
 * form, while fillCart writes rows straight into CartCacheProvider from data fetched with
 * ServerProxy. Cart state lives in that cache, so tests check both the grid's count and the
 * cache's count.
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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selnenia.cedarkiosk.data.cache.CartCacheProvider;
import com.selnenia.cedarkiosk.data.cache.SQLAdapter;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.data.server.objects.PublicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J6 issues, J10 cart add, J11 cart, J12 pay, from the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IssuesCartTest {
    /**
     * Application context used to build intents, the ServerProxy and cache calls.
     */
    private Context mApp;

    @Before
    public void setUp() {
        // The returned handle is not kept; paymentKeepsOrEmptiesTheCart calls TestSupport.server()
        // again to change its billing state.
        TestSupport.server();
        mApp = RuntimeEnvironment.getApplication();
    }

    private static void login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        // A successful login finishes the activity, so waiting for isFinishing waits for the
        // server's answer.
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
    }

    private static IssuesActivity open(Intent intent) {
        IssuesActivity issues = Robolectric.buildActivity(IssuesActivity.class, intent).setup().get();
        // Waits for the adapter so that cell() has cells to build.
        waitFor(() -> grid(issues).getAdapter() != null);
        return issues;
    }

    /** Taps the cover in the home kiosk and opens what it asks for: no mode extra, so mode 1. */
    private static IssuesActivity openFromKiosk(String name) {
        HomeActivity home = StartTest.startApp();
        ViewGroup kiosk = (ViewGroup) home.findViewById(R.id.kiosk_wrapper);
        waitFor(() -> kiosk.getChildCount() > 1);
        // Starts at 1 to skip the kiosk's background and clicks each child tagged with a
        // publication of that name.
        for (int i = 1; i < kiosk.getChildCount(); i++) {
            Object tag = kiosk.getChildAt(i).getTag();
            if (tag instanceof Publication && ((Publication) tag).getName().equals(name)) kiosk.getChildAt(i).performClick();
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(IssuesActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("cedarkiosk.config_mode"));
        return open(intent);
    }

    /** The cart, as the home screen's cart action opens it. */
    private IssuesActivity openCart() {
        // Mode 8 opens IssuesActivity as the cart.
        return open(new Intent(mApp, IssuesActivity.class).putExtra("cedarkiosk.config_mode", 8));
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.issues_grid);
    }

    /** The grid's cell (position 0: the header) as the grid draws it. */
    private static View cell(Activity activity, int position) {
        // Builds the cell with no view to reuse, so each call returns a new view for that
        // position.
        return grid(activity).getAdapter().getView(position, null, grid(activity));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** J6: the latest issue heads the grid, the others follow with prices; more opens the details. */
    @Test
    public void publicationShowsIssuesAndDetails() {
        IssuesActivity issues = openFromKiosk("Cedar Daily");
        assertEquals("Cedar Daily", issues.getSupportActionBar().getTitle());
        View header = cell(issues, 0);
        assertEquals("Cedar Daily June 3", text(header, R.id.issues_latest_issue_name));
        assertEquals("Buy for 1.99 USD", text(header, R.id.issues_grid_item_action_title));
        // The count includes the header: the header plus two issue cells, with position 1 June 2
        // and position 2 June 1.
        assertEquals(3, grid(issues).getAdapter().getCount());
        View cell = cell(issues, 2);
        assertEquals("Cedar Daily June 1", text(cell, R.id.issues_grid_item_name));
        assertEquals("Buy for 1.99 USD", text(cell, R.id.issues_grid_item_action_title));

        // The more button starts IssueDetailsActivity; its intent is built into that activity,
        // whose decor view is then searched.
        cell.findViewById(R.id.issues_grid_item_more_button).performClick();
        Intent more = shadowOf(issues).getNextStartedActivity();
        View details = Robolectric.buildActivity(IssueDetailsActivity.class, more).setup().get().getWindow().getDecorView();
        assertEquals("Cedar Daily June 1", text(details, R.id.issues_latest_issue_name));
        assertEquals("153", text(details, R.id.issues_latest_issue_number));
    }

    private static PurchaseActivity purchase(IssuesActivity issues, View action) {
        action.performClick();
        // Purchase is started for a result, so it is read from the for-result queue, which also
        // keeps the intent to return the result against.
        IntentForResult started = shadowOf(issues).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), started.intent.getComponent().getClassName());
        // The publication and issue it carries claim no file descriptors, which would refuse it.
        assertFalse(started.intent.hasFileDescriptors());
        return Robolectric.buildActivity(PurchaseActivity.class, started.intent).setup().get();
    }

    private static void choose(IssuesActivity issues, PurchaseActivity purchase, ViewGroup options, int index) {
        // An option's button ends the purchase screen with a result; that code and intent are then
        // delivered to the issues screen.
        options.getChildAt(index).findViewById(R.id.purchase_option_button).performClick();
        assertTrue(purchase.isFinishing());
        shadowOf(issues).receiveResult(purchase.getIntent(), shadowOf(purchase).getResultCode(),
                shadowOf(purchase).getResultIntent());
    }

    /** J10: an issue, then a subscription, go into the cart; the button turns to remove, and removes. */
    @Test
    public void purchaseOptionsFillTheCart() {
        login("reader@cedarkiosk.test", "secret1");
        IssuesActivity issues = openFromKiosk("Cedar Daily");
        // The reader owns June 2, which offers its download.
        assertEquals("Download", text(cell(issues, 1), R.id.issues_grid_item_action_title));
        View action = cell(issues, 0).findViewById(R.id.issues_grid_item_action);
        PurchaseActivity purchase = purchase(issues, action);
        ViewGroup single = (ViewGroup) purchase.findViewById(R.id.purchase_single_issue_wrapper);
        ViewGroup subs = (ViewGroup) purchase.findViewById(R.id.purchase_subscriptions_wrapper);
        // Options are read from child 1 onward in each wrapper.
        assertEquals("1.99 USD", text(single.getChildAt(1), R.id.purchase_option_price));
        assertEquals("30 days", text(subs.getChildAt(1), R.id.purchase_option_desc));
        assertEquals("19.99 USD", text(subs.getChildAt(1), R.id.purchase_option_price));
        assertEquals("90 days", text(subs.getChildAt(2), R.id.purchase_option_desc));
        // The single option for the header's issue, June 3, puts issue 1101 into the cart.
        choose(issues, purchase, single, 1);
        assertEquals("Remove from cart", text(action, R.id.issues_grid_item_action_title));
        assertTrue(CartCacheProvider.isAddedToCart(issues, 1101));

        // Tapping the same action again while the issue is in the cart removes it, leaving the
        // cache empty.
        action.performClick();
        assertEquals("Buy for 1.99 USD", text(action, R.id.issues_grid_item_action_title));
        assertEquals(0, CartCacheProvider.getTotalCount(issues));

        // The 90-day subscription from the grid's June 1.
        View cellAction = cell(issues, 2).findViewById(R.id.issues_grid_item_action);
        purchase = purchase(issues, cellAction);
        // Index 2 is the 90-day plan, so the cart row is issue 1103 (June 1) with subscription
        // 112.
        choose(issues, purchase, (ViewGroup) purchase.findViewById(R.id.purchase_subscriptions_wrapper), 2);
        assertEquals("Remove from cart", text(cellAction, R.id.issues_grid_item_action_title));
        assertEquals(1103, CartCacheProvider.selectAll(issues).get(0).getId());
        assertEquals(112, CartCacheProvider.selectAll(issues).get(0).getSubscription().getId());
    }

    /** Without single-issue purchase: the first plan's price, and only plans offered. */
    @Test
    public void subscriptionOnlyPublication() throws Exception {
        login("empty@cedarkiosk.test", "secret2");
        // Science Quarterly as its category's kiosk holds it, opened as its tap does.
        Publication science = new ServerProxy(mApp).getPublications(3).get(0);
        IssuesActivity issues = open(new Intent(mApp, IssuesActivity.class).putExtra("cedarkiosk.publication", science));
        View action = cell(issues, 0).findViewById(R.id.issues_grid_item_action);
        // With no single-issue price, the header's button shows the first plan's price.
        assertEquals("Buy for 24.99 USD", text(action, R.id.issues_grid_item_action_title));
        PurchaseActivity purchase = purchase(issues, action);
        assertEquals(View.GONE, purchase.findViewById(R.id.purchase_single_issue_wrapper).getVisibility());
        assertEquals("365 days", text(purchase.findViewById(R.id.purchase_subscriptions_wrapper), R.id.purchase_option_desc));
    }

    /** Puts Cedar Daily June 3, and World Weekly 21 with its 30-day plan, into the cart. */
    private void fillCart() throws Exception {
        ServerProxy proxy = new ServerProxy(mApp);
        // Category 1's list holds both publications: 11 gets issue 0 with no plan, 12 gets issue 1
        // with its first plan.
        for (Publication p : proxy.getPublications(1)) {
            PublicationInfo info = proxy.getPublicationInfo(p.getId());
            if (p.getId() == 11) CartCacheProvider.insertItem(mApp, p, info.getIssues().get(0), null);
            if (p.getId() == 12) CartCacheProvider.insertItem(mApp, p, info.getIssues().get(1), info.getSubscriptions().get(0));
        }
    }

    /** J11: the cart lists its items, removes one, clears all; empty, it shows its placeholder. */
    @Test
    public void cartListsRemovesAndClears() throws Exception {
        login("reader@cedarkiosk.test", "secret1");
        assertEquals(View.VISIBLE, openCart().findViewById(R.id.issues_placeholder).getVisibility());
        fillCart();
        IssuesActivity cart = openCart();
        assertEquals(View.GONE, cart.findViewById(R.id.issues_placeholder).getVisibility());
        assertEquals(2, grid(cart).getAdapter().getCount());
        View first = cell(cart, 0);
        assertEquals("Cedar Daily June 3", text(first, R.id.issues_grid_item_name));
        // The cache keeps the formatted date, which reads back as it is.
        assertEquals("Jun 03, 2024", text(first, R.id.issues_grid_item_date));
        assertEquals("Remove from cart", text(first, R.id.issues_grid_item_action_title));
        assertEquals("World Weekly 21", text(cell(cart, 1), R.id.issues_grid_item_name));

        first.findViewById(R.id.issues_grid_item_action).performClick();
        assertEquals(1, grid(cart).getAdapter().getCount());
        assertEquals(1, CartCacheProvider.getTotalCount(cart));
        shadowOf(cart).clickMenuItem(R.id.cart_action_clear);
        assertEquals(0, grid(cart).getAdapter().getCount());
        assertEquals(0, CartCacheProvider.getTotalCount(cart));
        assertEquals(View.VISIBLE, openCart().findViewById(R.id.issues_placeholder).getVisibility());

        // Cleared before the cart's load has delivered (the cache lock keeps it waiting): the cache
        // empties and the screen stays.
        fillCart();
        IssuesActivity early;
        // The test thread holds the SQLAdapter lock while the cart screen starts and its clear
        // runs, and releases it before the cache count is checked, so the held-back load can
        // continue.
        synchronized (SQLAdapter.getSyncObject()) {
            early = Robolectric.buildActivity(IssuesActivity.class,
                    new Intent(mApp, IssuesActivity.class).putExtra("cedarkiosk.config_mode", 8)).setup().get();
            shadowOf(early).clickMenuItem(R.id.cart_action_clear);
        }
        assertEquals(0, CartCacheProvider.getTotalCount(early));
    }

    /** The cart's buy: the payment page, its pay link played through the WebView's client, OK. */
    private static int pay(IssuesActivity cart, String message) throws Exception {
        shadowOf(cart).clickMenuItem(R.id.cart_action_buy);
        IntentForResult started = shadowOf(cart).getNextStartedActivityForResult();
        String items = started.intent.getStringExtra("cedarkiosk.purchasable_items");
        // 1101 is the single issue (type 1); 121 is World Weekly's 30-day plan (type 2), which
        // carries its issue 1202 as metaIssueId.
        assertEquals("[{\"itemId\":1101,\"itemType\":1},{\"itemId\":121,\"itemType\":2,\"metaIssueId\":1202}]", items);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        WebView web = (WebView) payment.findViewById(R.id.payment_webview);
        // The expected page is the api_purchase_item URL with userId=1 from the login and the
        // items JSON URL-encoded.
        String page = payment.getString(R.string.api_purchase_item) + "?userId=1&purchasedItems="
                + URLEncoder.encode(items, "UTF-8");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        Matcher link;
        // The page is fetched over HTTP directly so its HTML can be searched for the href of the
        // element with id "pay".
        try (InputStream in = new URL(page).openStream()) {
            link = Pattern.compile("id=\"pay\" href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
        }
        assertTrue(link.find());
        // Hands the pay link to the WebView's client as if the page had navigated to it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        ViewGroup loading = payment.mLoadingView;
        // The payment screen reports the outcome in its LoadingView: the message at child 1 and
        // the control at child 2, whose tap finishes the screen.
        waitFor(() -> loading.getChildAt(2).getVisibility() == View.VISIBLE);
        assertEquals(message, ((TextView) loading.getChildAt(1)).getText().toString());
        loading.getChildAt(2).performClick();
        assertTrue(payment.isFinishing());
        // Only the result code is passed back to the cart, with no data intent.
        shadowOf(cart).receiveResult(started.intent, shadowOf(payment).getResultCode(), null);
        return shadowOf(payment).getResultCode();
    }

    /** J12: unpaid, the failure shows and the cart stays; paid, the cart is emptied. */
    @Test
    public void paymentKeepsOrEmptiesTheCart() throws Exception {
        login("reader@cedarkiosk.test", "secret1");
        fillCart();
        IssuesActivity cart = openCart();
        assertEquals(Activity.RESULT_CANCELED, pay(cart, "Payment was not completed"));
        assertEquals(2, grid(cart).getAdapter().getCount());
        assertEquals(2, CartCacheProvider.getTotalCount(cart));

        // From here the server reports billing as paid, so the same pay flow ends with RESULT_OK
        // and the cart empties.
        TestSupport.server().setBillingPaid(true);
        assertEquals(Activity.RESULT_OK, pay(cart, "Payment successful"));
        assertEquals(0, grid(cart).getAdapter().getCount());
        assertEquals(0, CartCacheProvider.getTotalCount(cart));
    }
}

/*
 * Robolectric tests of the screens reached from the home drawer: the purchased list and its
 * issues, downloading and reading an issue, the screen shown when no PDF viewer exists, and the
 * storage settings. Each test opens screens and logs in through views, then checks views, started
 * intents, the download cache and the server. The system's part is played through shadows: the
 * test fetches each download itself, sets the request status and sends the DOWNLOAD_COMPLETE
 * broadcast, and it registers resolvers so intents to a viewer or a store resolve. All tests share
 * the application in mApp for its package manager, system services and the cache.
 */
package com.selnenia.cedarkiosk;

import static com.selnenia.cedarkiosk.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.selnenia.cedarkiosk.data.cache.DownloadCacheProvider;
import com.selnenia.cedarkiosk.data.cache.DownloadEntry;
import com.selnenia.cedarkiosk.handlers.StorageHandler;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.server.ServerProxy;
import com.selnenia.cedarkiosk.receivers.DownloadManagerReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.util.function.Predicate;

/** J13 purchased, J14 download, J15 no viewer, J17 settings: from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class PurchasedDownloadsTest {
    /**
     * The application under test; its package manager, download manager and cache are read and
     * changed directly.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Only the call's effect is needed here; the returned server is not kept.
        TestSupport.server();
    }

    /** Taps a drawer entry of the home screen and returns the screen it starts. */
    private static Intent drawer(HomeActivity home, int id) {
        ListView list = (ListView) home.findViewById(R.id.home_drawer_list);
        // Every entry with that id is clicked; if none has it, nothing is started and the returned
        // intent is null.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id)
                list.performItemClick(null, i, i);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Drawer "purchased": logs in on the LoginActivity it asks for, then opens the purchased list. */
    private static PurchasedActivity openPurchased(HomeActivity home, String email, String password) {
        // The purchased entry first asks for login, so the intent it starts is the login request.
        Intent request = drawer(home, R.id.home_menu_purchased);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        // Handing the login result back to home lets it go on to start the purchased screen, whose
        // intent is read next.
        shadowOf(home).receiveResult(request, shadowOf(login).getResultCode(), null);
        PurchasedActivity purchased = Robolectric.buildActivity(PurchasedActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The grid gets its adapter once the purchased publications arrive, so the wait ends when
        // the list can be read.
        waitFor(() -> ((GridView) purchased.findViewById(R.id.publications_gridView)).getAdapter() != null);
        return purchased;
    }

    private static View find(View v, Predicate<View> p) {
        // A view that matches is returned before its children are searched, so the outermost match
        // wins; otherwise the first match in child order is returned.
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null)
                return found;
        }
        return p.test(v) ? v : null;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String title(View action) {
        return text(action.findViewById(R.id.issues_grid_item_action_title));
    }

    /** Answers the shown confirmation dialog; its buttons act through the main looper. */
    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The dialog button posts its work to the main looper; idling the looper runs that work
        // before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app that resolves the intent (a viewer, a store). */
    private void install(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "Other";
        // The package manager then resolves intents equal to this one to the made-up app
        // other.app, as if a viewer or store were installed.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void purchasedListsPublicationsThenTheirIssues() {
        PurchasedActivity purchased = openPurchased(StartTest.startApp(), "reader@cedarkiosk.test", "secret1");
        GridView grid = (GridView) purchased.findViewById(R.id.publications_gridView);
        String names = "";
        // Each name is followed by a semicolon, in adapter order, so the assertion also checks the
        // order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names += ((Publication) grid.getAdapter().getItem(i)).getName() + ";";
        assertEquals("Cedar Daily;World Weekly;Science Quarterly;", names);
        assertEquals(View.GONE, purchased.findViewById(R.id.publications_placeholder).getVisibility());

        // Science Quarterly: both issues come through the subscription.
        grid.performItemClick(null, 2, 2);
        // The issues grid replaces the publications in the same screen and fills asynchronously;
        // two children means both issues are shown.
        waitFor(() -> purchased.findViewById(R.id.issues_grid) != null
                && ((GridView) purchased.findViewById(R.id.issues_grid)).getChildCount() == 2);
        GridView issues = (GridView) purchased.findViewById(R.id.issues_grid);
        assertEquals("Science Quarterly Spring", text(issues.getChildAt(0).findViewById(R.id.issues_grid_item_name)));
        assertEquals("Download", title(issues.getChildAt(1)));
        assertEquals("Purchased : Science Quarterly", purchased.getSupportActionBar().getTitle());
    }

    @Test
    public void downloadCompletesThenReadsDeletesAndCancels() throws Exception {
        // The SD card was chosen in the settings but is missing: downloads go to the phone storage.
        new StorageHandler(mApp).setSelectedStorage(StorageHandler.STORAGE_SDCARD);
        PurchasedActivity purchased = openPurchased(StartTest.startApp(), "reader@cedarkiosk.test", "secret1");
        ((GridView) purchased.findViewById(R.id.publications_gridView)).performItemClick(null, 0, 0);
        waitFor(() -> purchased.findViewById(R.id.issues_grid_item_action) != null);
        View action = purchased.findViewById(R.id.issues_grid_item_action);
        View right = purchased.findViewById(R.id.issues_grid_item_action_right_icon);

        // Download: a request into the storage folder and a pending entry for issue 1102.
        action.performClick();
        DownloadEntry entry = DownloadCacheProvider.selectByIssueId(mApp, 1102);
        // The download id from the cache entry finds the matching request recorded by the shadow
        // download manager.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(
                mApp.getSystemService(DownloadManager.class)).getRequest(entry.getDownloadId()));
        File file = new File(Environment.getExternalStorageDirectory(), "CedarKiosk/Cedar Daily-154.pdf");
        assertEquals(file.getPath(), request.getDestination().getPath());
        assertEquals(file.getPath(), entry.getFilePath());
        assertEquals(DownloadManager.STATUS_PENDING, entry.getDownloadStatus());
        assertEquals("Downloading", title(action));

        // The system's part: fetch the file, mark it done, send DOWNLOAD_COMPLETE to the app.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, entry.getDownloadId());
        // The receiver registered for DOWNLOAD_COMPLETE must be the app's DownloadManagerReceiver;
        // otherwise the broadcast would not reach it.
        assertTrue(shadowOf(mApp).getReceiversForIntent(complete).get(0) instanceof DownloadManagerReceiver);
        mApp.sendBroadcast(complete);
        // The broadcast ends with the entry marked successful and the button turned to Read.
        waitFor(() -> title(action).equals("Read"));
        assertEquals(DownloadManager.STATUS_SUCCESSFUL,
                DownloadCacheProvider.selectByIssueId(mApp, 1102).getDownloadStatus());

        // Read: the PDF viewer when one is installed, otherwise NoPdfActivity.
        shadowOf(mApp).checkActivities(true);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf");
        install(view);
        action.performClick();
        Intent started = shadowOf(purchased).getNextStartedActivity();
        // filterEquals compares action, data, type, class and categories, but not extras.
        assertTrue(view.filterEquals(started));
        // Removing the resolver leaves no app for the PDF intent, so the same tap now opens
        // NoPdfActivity.
        shadowOf(mApp.getPackageManager()).removeResolveInfosForIntent(view, "other.app");
        action.performClick();
        assertEquals(NoPdfActivity.class.getName(),
                shadowOf(purchased).getNextStartedActivity().getComponent().getClassName());

        // Delete after the confirmation: the file and the entry go, the button turns to download.
        right.performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Download", title(action));
        assertFalse(file.exists());
        assertNull(DownloadCacheProvider.selectByIssueId(mApp, 1102));
        assertEquals("1 item deleted", ShadowToast.getTextOfLatestToast());

        // A running download is cancelled by the right icon.
        action.performClick();
        assertEquals("Downloading", title(action));
        right.performClick();
        assertEquals("Download", title(action));
        assertNull(DownloadCacheProvider.selectByIssueId(mApp, 1102));
    }

    @Test
    public void emptyUserSeesPlaceholderAndFreeDownloadRecordsPurchase() throws Exception {
        HomeActivity home = StartTest.startApp();
        PurchasedActivity purchased = openPurchased(home, "empty@cedarkiosk.test", "secret2");
        // The empty user has no purchases, so the grid is empty and the placeholder shows.
        assertEquals(0, ((GridView) purchased.findViewById(R.id.publications_gridView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, purchased.findViewById(R.id.publications_placeholder).getVisibility());

        // Free Reader's cover in the Lifestyle kiosk opens its issues.
        ((ListView) home.findViewById(R.id.home_categories_list)).performItemClick(null, 1, 1);
        // Covers are matched by the Publication set as their tag.
        Predicate<View> cover = v -> v.getTag() instanceof Publication
                && ((Publication) v.getTag()).getName().equals("Free Reader");
        // The kiosk's covers arrive asynchronously, so the cover is searched for again until it
        // appears.
        waitFor(() -> find(home.getWindow().getDecorView(), cover) != null);
        find(home.getWindow().getDecorView(), cover).performClick();
        IssuesActivity issues = Robolectric.buildActivity(IssuesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> issues.findViewById(R.id.issues_grid_item_action) != null
                && title(issues.findViewById(R.id.issues_grid_item_action)).equals("Download"));

        // Its download is enqueued and the free purchase reaches the server.
        issues.findViewById(R.id.issues_grid_item_action).performClick();
        // Issue 1401 is the free issue; it gets a pending download entry right away.
        assertEquals(DownloadManager.STATUS_PENDING,
                DownloadCacheProvider.selectByIssueId(mApp, 1401).getDownloadStatus());
        ServerProxy proxy = new ServerProxy(mApp);
        // The purchase reaches the server in the background, so the test polls the purchased list
        // until it holds one publication; a failing server call is rethrown as an AssertionError.
        waitFor(() -> {
            try {
                return proxy.getPurchasedPublications().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Free Reader", proxy.getPurchasedPublications().get(0).getName());
    }

    @Test
    public void noViewerScreenDismissesOrOpensTheStore() {
        shadowOf(mApp).checkActivities(true);
        // The read action starts it as new Intent(context, NoPdfActivity.class).
        Intent intent = new Intent(mApp, NoPdfActivity.class);
        NoPdfActivity noPdf = Robolectric.buildActivity(NoPdfActivity.class, intent).setup().get();
        // Dismiss finishes the screen without starting anything.
        noPdf.findViewById(R.id.no_pdf_dialog_dismiss).performClick();
        assertTrue(noPdf.isFinishing());
        assertNull(shadowOf(noPdf).getNextStartedActivity());

        // No market app: the web store link; with one, the market link.
        String web = mApp.getString(R.string.no_pdf_play_store), market = mApp.getString(R.string.no_pdf_market);
        // install adds resolvers across passes: on the first pass only the web store link
        // resolves, on the second both do, and the button opens the web link, then the market
        // link.
        for (String link : new String[] {web, market}) {
            install(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            noPdf = Robolectric.buildActivity(NoPdfActivity.class, intent).setup().get();
            noPdf.findViewById(R.id.no_pdf_dialog_play_store).performClick();
            assertEquals(link, shadowOf(noPdf).getNextStartedActivity().getDataString());
            assertTrue(noPdf.isFinishing());
        }
    }

    @Test
    public void settingsShowSpaceClearAndSaveStorageAndThreshold() throws Exception {
        // A finished download in the phone storage's folder, and a second, writable storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "CedarKiosk");
        dir.mkdirs();
        // 3 << 20 is 3,145,728 bytes (3 MiB), which shows below as 0.003 GB of space in use.
        Files.write(new File(dir, "a.pdf").toPath(), new byte[3 << 20]);
        // A cache entry with download id 7 for issue 1102 gives Clear an entry to remove.
        DownloadEntry entry = new DownloadEntry();
        entry.setDownloadId(7);
        DownloadCacheProvider.insert(mApp, 1102, entry);
        // A temporary folder with an sdcard1 subfolder, set as the storage directory, provides the
        // second writable storage.
        Path volumes = Files.createTempDirectory("storage");
        Files.createDirectory(volumes.resolve("sdcard1"));
        ShadowEnvironment.setStorageDirectory(volumes);

        Intent intent = drawer(StartTest.startApp(), R.id.home_menu_settings);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        // The expected total is the folder's volume size in MiB, divided by 1024 and shown with
        // two decimals; for example, 65,536 MiB shows as 64.00 GB.
        String total = String.format("%.2f GB", (dir.getTotalSpace() >> 20) / 1024f);
        assertEquals(total, text(settings.findViewById(R.id.storage_usage_total_space)));
        assertTrue(text(settings.findViewById(R.id.storage_usage_free_space)).matches("\\d+\\.\\d\\d GB"));
        // No threshold yet: the whole space; the space in use counts the download folder.
        assertEquals(total, text(settings.findViewById(R.id.storage_manage_threshold)));
        assertEquals("0.003 GB", text(settings.findViewById(R.id.storage_manage_in_use)));

        // Clear: nothing on cancel, the downloads and their entries after OK.
        settings.findViewById(R.id.storage_manage_clear).performClick();
        // Cancelling the dialog leaves the folder; only OK deletes the folder and every cache
        // entry.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(dir.exists());
        settings.findViewById(R.id.storage_manage_clear).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dir.exists());
        assertTrue(DownloadCacheProvider.select(mApp).isEmpty());
        assertEquals("0.000 GB", text(settings.findViewById(R.id.storage_manage_in_use)));

        // The user picks the card and drags the limit down; leaving saves both, and they show again.
        settings.findViewById(R.id.storage_chooser_toggle).performClick();
        SeekBar seekBar = (SeekBar) settings.findViewById(R.id.storage_manage_threshold_seekbar);
        // A left key press lowers the seek bar's progress, so the limit differs from the total.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // The expected label is the progress value with two decimals; for example, progress 63
        // gives 63.00 GB.
        String limit = String.format("%.2f GB", (float) seekBar.getProgress());
        assertNotEquals(total, limit);
        assertEquals(limit, text(settings.findViewById(R.id.storage_manage_threshold)));
        // Pausing the screen saves both choices; a new settings screen built from the same intent
        // must show them again.
        controller.pause();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(((ToggleButton) settings.findViewById(R.id.storage_chooser_toggle)).isChecked());
        assertEquals(limit, text(settings.findViewById(R.id.storage_manage_threshold)));
    }
}

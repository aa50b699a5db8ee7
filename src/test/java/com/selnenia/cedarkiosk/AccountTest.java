/*
 * Drives the login, registration and profile screens under Robolectric against the server set up
 * before each test. The tests check field errors, server refusals shown in the loading view, what
 * AuthenticationStore holds afterwards, and which activity each step starts. Each screen is
 * started from the intent the previous one produced, after asserting its target class. waitFor
 * polls until the background requests finish, and a fresh login through the server confirms that
 * changes were kept.
 */
package com.selnenia.cedarkiosk;

import static com.selnenia.cedarkiosk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mon.reloaded.ui.loadingview.LoadingView;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J7 login, J8 registration, J9 profile, and the drawer's login request going on after it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the server state TestSupport sets up.
        TestSupport.server();
    }

    private static AuthenticationStore store() {
        // Obtained anew at each check rather than kept in a field, so every assertion reads the
        // store as it is at that moment.
        return AuthenticationStore.newInstance(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T start(Class<T> cls, Intent sent) {
        // Checking the target class first makes a wrong navigation fail here, with both class
        // names, instead of later on a missing view; setup() then takes the activity through
        // create, start and resume.
        assertEquals(cls.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, sent).setup().get();
    }

    /** The screen the activity started last. */
    private static Intent started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk the queue
        // and give null once it is empty, which is how the tests prove nothing was opened.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        // Null when the field has no error set; the tests rely on that to show a valid field was
        // left unmarked.
        return ((EditText) a.findViewById(id)).getError();
    }

    /** The message the loading view shows, or null while none is attached. */
    private static String loadingText(View v) {
        // The second child of a LoadingView is read as its message; the search goes depth first
        // and returns the first LoadingView it meets.
        if (v instanceof LoadingView)
            return ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String text = loadingText(((ViewGroup) v).getChildAt(i));
                if (text != null) return text;
            }
        return null;
    }

    private static void waitForMessage(Activity a, String message) {
        // Calling equals on the expected message keeps a null result, meaning no loading view yet,
        // from throwing while polling.
        waitFor(() -> message.equals(loadingText(a.getWindow().getDecorView())));
    }

    /** Logs in through a LoginActivity as requestLogin opens it; returns it finished. */
    private static LoginActivity login(String email, String password) {
        // Starts from a plain intent rather than the drawer, so it can log in from any point in a
        // test.
        LoginActivity login = start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_edit_username, email);
        type(login, R.id.login_edit_password, password);
        login.findViewById(R.id.login_button).performClick();
        // The screen finishes only after the background login returns, so the result code is
        // checked after polling.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        return login;
    }

    private static void tapDrawer(HomeActivity home, int itemId) {
        ListView list = (ListView) home.findViewById(R.id.home_drawer_list);
        // Rows are matched by menu item id rather than position, so hidden or reordered drawer
        // items do not break the lookup; the position is also passed as the row id.
        for (int i = 0; i < list.getCount(); i++)
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId)
                list.performItemClick(null, i, i);
    }

    @Test
    public void drawerLoginChecksFieldsShowsRefusalThenStoresProfileAndGoesOn() {
        HomeActivity home = StartTest.startApp();
        // A cancelled login leaves the cart unopened.
        tapDrawer(home, R.id.home_menu_cart);
        Intent loginIntent = started(home);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Feeding a cancel back to home drops the pending cart action, so nothing is started
        // afterwards.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_CANCELED, null);
        assertNull(started(home));

        // This login, opened for the purchased screen, is used for the rest of the test, and its
        // intent is fed back to home at the end.
        tapDrawer(home, R.id.home_menu_purchased);
        loginIntent = started(home);
        LoginActivity login = start(LoginActivity.class, loginIntent);
        String required = login.getString(R.string.entry_error_field_required);
        type(login, R.id.login_edit_username, "reader@cedarkiosk.test");
        // Only the email is filled: the password gets the required error, the email none, and no
        // loading view means no request was sent.
        login.findViewById(R.id.login_button).performClick();
        assertEquals(required, error(login, R.id.login_edit_password));
        assertNull(error(login, R.id.login_edit_username));
        assertNull(loadingText(login.getWindow().getDecorView()));

        type(login, R.id.login_edit_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        waitForMessage(login, "Wrong email or password");
        // A refused login keeps the screen open and stores nothing.
        assertTrue(!login.isFinishing() && !store().isLoggedIn());

        type(login, R.id.login_edit_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AuthenticationStore store = store();
        // The server's profile and the typed credentials are joined into one string, so a single
        // assertion checks all five stored fields.
        assertEquals(1, store.getUserId());
        assertEquals("Nadia Haddad +96170000001 reader@cedarkiosk.test secret1", store.getFirstName() + " "
                + store.getLastName() + " " + store.getMobileNumber() + " " + store.getEmail() + " "
                + store.getPassword());

        // The waiting drawer action goes on; logged in, the cart opens at once.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
        // An OK result resumes the drawer action that asked for login, so the purchased screen
        // opens without another tap.
        assertEquals(PurchasedActivity.class.getName(), started(home).getComponent().getClassName());
        tapDrawer(home, R.id.home_menu_cart);
        Intent cart = started(home);
        assertEquals(IssuesActivity.class.getName(), cart.getComponent().getClassName());
        // The default of 0 in getIntExtra makes a missing config mode extra fail the check.
        assertEquals(8, cart.getIntExtra("cedarkiosk.config_mode", 0));
    }

    @Test
    public void registrationFromLoginChecksFieldsAndRegisters() {
        LoginActivity login = start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_button_register).performClick();
        Intent regIntent = started(login);
        // The flag marks that registration was opened from the login screen.
        assertTrue(regIntent.getBooleanExtra("cedarkiosk.inside_login", false));
        RegistrationActivity reg = start(RegistrationActivity.class, regIntent);

        // First name left empty, a four-digit mobile number, a three-letter password and a
        // differing confirmation give four errors from one click.
        type(reg, R.id.registration_edit_last_name, "Aoun");
        type(reg, R.id.registration_edit_mobile_number, "1234");
        type(reg, R.id.registration_edit_email, "reader@cedarkiosk.test");
        type(reg, R.id.registration_edit_password, "abc");
        type(reg, R.id.registration_edit_confirm_password, "abd");
        reg.findViewById(R.id.registration_button).performClick();
        assertEquals(reg.getString(R.string.entry_error_field_required),
                error(reg, R.id.registration_edit_first_name));
        assertEquals(reg.getString(R.string.entry_error_mobile_number_length),
                error(reg, R.id.registration_edit_mobile_number));
        assertEquals(reg.getString(R.string.entry_error_password_length),
                error(reg, R.id.registration_edit_password));
        assertEquals(reg.getString(R.string.entry_error_password_confirm_missmatch),
                error(reg, R.id.registration_edit_confirm_password));
        // Focus goes to the first failing field in form order.
        assertTrue(reg.findViewById(R.id.registration_edit_first_name).isFocused());

        // A taken email: the server's refusal shows.
        type(reg, R.id.registration_edit_first_name, "Lina");
        // Every field is now valid and only the email is already taken, so the refusal that
        // follows can only come from the server.
        type(reg, R.id.registration_edit_mobile_number, "+96170000009");
        type(reg, R.id.registration_edit_password, "secret9");
        type(reg, R.id.registration_edit_confirm_password, "secret9");
        reg.findViewById(R.id.registration_button).performClick();
        waitForMessage(reg, "This email is already registered");
        assertTrue(!reg.isFinishing() && !store().isLoggedIn());

        type(reg, R.id.registration_edit_email, "lina@cedarkiosk.test");
        reg.findViewById(R.id.registration_button).performClick();
        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        long id = store().getUserId();
        // The new account gets an id above 2, the highest account id the other tests log in with.
        assertTrue(id > 2);
        assertEquals("Lina Aoun lina@cedarkiosk.test", store().getFirstName() + " "
                + store().getLastName() + " " + store().getEmail());
        // The registration's OK result also finishes the login screen with OK, so whoever opened
        // login sees success.
        shadowOf(login).receiveResult(regIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The server holds the new account.
        store().clear();
        // With the store cleared, logging in again with the new credentials and getting the same
        // id shows the server kept the account.
        login("lina@cedarkiosk.test", "secret9");
        assertEquals(id, store().getUserId());
    }

    /** The login screen as the home drawer's account entry opens it. */
    private static LoginActivity account(HomeActivity home) {
        // The account entry opens the login screen whether or not anyone is logged in.
        tapDrawer(home, R.id.home_menu_account);
        return start(LoginActivity.class, started(home));
    }

    @Test
    public void profileFromDrawerAccountChecksFieldsAndSaves() {
        HomeActivity home = StartTest.startApp();
        // Without a stored password the profile button only tells so.
        LoginActivity first = account(home);
        first.findViewById(R.id.login_edit_profile).performClick();
        // Nothing is stored yet, so the profile button only shows a toast and starts no activity.
        assertEquals(first.getString(R.string.toast_no_profile), ShadowToast.getTextOfLatestToast());
        assertNull(started(first));

        login("empty@cedarkiosk.test", "secret2");
        LoginActivity login = account(home);
        login.findViewById(R.id.login_edit_profile).performClick();
        ProfileActivity profile = start(ProfileActivity.class, started(login));
        // The profile form opens filled from the logged-in account.
        assertEquals("Omar", ((EditText) profile.findViewById(R.id.edit_profile_first_name)).getText().toString());
        String required = profile.getString(R.string.entry_error_field_required);

        // The old password starts empty: a new password alone is refused.
        type(profile, R.id.edit_profile_new_password, "secret7");
        type(profile, R.id.edit_profile_confirm_password, "secret7");
        shadowOf(profile).clickMenuItem(R.id.profile_action_save);
        // A new password without the old one is refused locally, and the missing loading view
        // confirms no request was sent.
        assertEquals(required, error(profile, R.id.edit_profile_old_password));
        assertNull(loadingText(profile.getWindow().getDecorView()));

        // One click now trips four checks at once: an empty email, an old password that does not
        // match the stored one, a three-letter new password, and a confirmation that still
        // differs.
        type(profile, R.id.edit_profile_email, "");
        type(profile, R.id.edit_profile_old_password, "secret1");
        type(profile, R.id.edit_profile_new_password, "abc");
        shadowOf(profile).clickMenuItem(R.id.profile_action_save);
        assertEquals(required, error(profile, R.id.edit_profile_email));
        // The old password is compared with the stored one on the device; no request is sent, as
        // the check below shows.
        assertEquals(profile.getString(R.string.entry_error_old_password),
                error(profile, R.id.edit_profile_old_password));
        assertEquals(profile.getString(R.string.entry_error_password_length),
                error(profile, R.id.edit_profile_new_password));
        assertEquals(profile.getString(R.string.entry_error_password_confirm_missmatch),
                error(profile, R.id.edit_profile_confirm_password));
        assertNull(loadingText(profile.getWindow().getDecorView()));

        // A taken email is refused by the server; the edited form is then sent anew.
        type(profile, R.id.edit_profile_last_name, "Saad");
        type(profile, R.id.edit_profile_email, "reader@cedarkiosk.test");
        type(profile, R.id.edit_profile_old_password, "secret2");
        type(profile, R.id.edit_profile_new_password, "secret8");
        type(profile, R.id.edit_profile_confirm_password, "secret8");
        shadowOf(profile).clickMenuItem(R.id.profile_action_save);
        // The form passes every local check, so this refusal is the server's; the screen stays
        // open with the edits.
        waitForMessage(profile, "This email is already registered");
        type(profile, R.id.edit_profile_email, "omar@cedarkiosk.test");
        // Only the email changes before the second save; the rest of the edited form is sent
        // again.
        shadowOf(profile).clickMenuItem(R.id.profile_action_save);
        waitFor(profile::isFinishing);
        // On success the store already holds the new last name, email and password.
        assertEquals("Saad omar@cedarkiosk.test secret8",
                store().getLastName() + " " + store().getEmail() + " " + store().getPassword());

        // The server took the change: the new email and password log in and bring the new name.
        store().clear();
        login("omar@cedarkiosk.test", "secret8");
        // Logging in with the changed credentials returns account 2 with the new last name, so the
        // server saved the edit.
        assertEquals(2, store().getUserId());
        assertEquals("Saad", store().getLastName());
    }
}

/*
 * Registers a new user: the register button checks the fields the way ProfileActivity does, then
 * runs a RegistrationLoader, which stores the new user in AuthenticationStore. Success finishes
 * with RESULT_OK, which LoginActivity (the only caller, starting it with cedarkiosk.inside_login)
 * turns into its own; a failure shows in the loading overlay, whose idle button retries.
 */
package com.selnenia.cedarkiosk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.threading.loaders.RegistrationLoader;
import com.mon.reloaded.ui.loadingview.LoadingView;

public class RegistrationActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Response<Long>> {

    protected static final int LOADER_REGISTRATION = 1;

    private EditText mFirstNameView;
    private EditText mLastNameView;
    private EditText mMobileNumberView;
    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mConfirmPasswordView;
    /**
     * The field values taken in attemptRegister; onCreateLoader reads them.
     */
    private String mFirstName, mLastName, mMobileNumber, mEmail, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);

        mFirstNameView = (EditText) findViewById(R.id.registration_edit_first_name);
        mLastNameView = (EditText) findViewById(R.id.registration_edit_last_name);
        mMobileNumberView = (EditText) findViewById(R.id.registration_edit_mobile_number);
        mEmailView = (EditText) findViewById(R.id.registration_edit_email);
        mPasswordView = (EditText) findViewById(R.id.registration_edit_password);
        mConfirmPasswordView = (EditText) findViewById(R.id.registration_edit_confirm_password);
        findViewById(R.id.registration_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
    }

    private void attemptRegister() {
        // hide keyboard
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // reset errors
        mFirstNameView.setError(null);
        mLastNameView.setError(null);
        mMobileNumberView.setError(null);
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mConfirmPasswordView.setError(null);

        mFirstName = mFirstNameView.getText().toString();
        mLastName = mLastNameView.getText().toString();
        mMobileNumber = mMobileNumberView.getText().toString();
        mEmail = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();
        String confirmPassword = mConfirmPasswordView.getText().toString();

        // Checks run from the bottom field up, as in ProfileActivity, so focus lands on the
        // topmost invalid field and a field's later check gives its message.
        boolean cancel = false;
        View focusView = null;

        // password confirmation
        if (!mPassword.equals(confirmPassword)) {
            mConfirmPasswordView.setError(getString(R.string.entry_error_password_confirm_missmatch));
            focusView = mConfirmPasswordView;
            cancel = true;
        }
        // password length check
        if (mPassword.length() < 6) {
            mPasswordView.setError(getString(R.string.entry_error_password_length));
            focusView = mPasswordView;
            cancel = true;
        }
        // password required
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.entry_error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }
        // email required
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.entry_error_field_required));
            focusView = mEmailView;
            cancel = true;
        }
        // mobile number length check
        if (mMobileNumber.length() < 8) {
            mMobileNumberView.setError(getString(R.string.entry_error_mobile_number_length));
            focusView = mMobileNumberView;
            cancel = true;
        }
        // mobile number required
        if (TextUtils.isEmpty(mMobileNumber)) {
            mMobileNumberView.setError(getString(R.string.entry_error_field_required));
            focusView = mMobileNumberView;
            cancel = true;
        }
        // last name required
        if (TextUtils.isEmpty(mLastName)) {
            mLastNameView.setError(getString(R.string.entry_error_field_required));
            focusView = mLastNameView;
            cancel = true;
        }
        // first name required
        if (TextUtils.isEmpty(mFirstName)) {
            mFirstNameView.setError(getString(R.string.entry_error_field_required));
            focusView = mFirstNameView;
            cancel = true;
        }

        // A restart makes the loader take the fields just read.
        if (cancel)
            focusView.requestFocus();
        else
            attemptLoad(true);
    }

    /**
     * Shows the overlay, attaching it on first use, then starts the registration; restart true
     * replaces an earlier loader so the current fields are sent.
     */
    public void attemptLoad(boolean restart) {
        if (mLoadingView == null)
            mLoadingView = LoadingView.attachToActivity(this, true);
        mLoadingView.setLoading(true, R.style.CedarKiosk_LoadingViewOverlay);
        mLoadingView.show();
        mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
            @Override
            public void OnIdleButtonClick(LoadingView view) {
                super.OnIdleButtonClick(view);
                attemptLoad(true);
            }
        });

        if (!restart || getSupportLoaderManager().getLoader(LOADER_REGISTRATION) == null)
            getSupportLoaderManager().initLoader(LOADER_REGISTRATION, null, this);
        else
            getSupportLoaderManager().restartLoader(LOADER_REGISTRATION, null, this);
    }

    @Override
    public Loader<Response<Long>> onCreateLoader(int id, Bundle data) {
        if (id == LOADER_REGISTRATION)
            return new RegistrationLoader(this, mFirstName, mLastName, mMobileNumber, mEmail, mPassword);
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Response<Long>> loader, Response<Long> response) {
        // A null response or status 4 ends loading with the normal overlay; status 1 with a new
        // id finishes with RESULT_OK; status 1 without one and 8 show the error style, and 16 also
        // the server's message.
        if (response == null || response.getStatus() == 4) {
            mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay);
        } else if (response.getStatus() == 1) {
            if (response.getData() == null || response.getData() <= 0) {
                mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay_DataError);
                return;
            }
            mLoadingView.hide();
            setResult(RESULT_OK);
            finish();
        } else if (response.getStatus() == 8) {
            mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay_DataError);
        } else if (response.getStatus() == 16) {
            mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay_DataError);
            mLoadingView.setMessage(response.getExtra().getMessage());
        }
    }

    @Override
    public void onLoaderReset(Loader<Response<Long>> loader) {
    }
}

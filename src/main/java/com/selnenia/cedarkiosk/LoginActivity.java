/*
 * Collects an email and password, checks that neither is empty, and runs a LoginLoader through the
 * support LoaderManager while a LoadingView overlay shows progress or errors. login() stores the
 * inputs in mEmail and mPassword before calling attemptLoad, because onCreateLoader reads those
 * fields when it builds the loader. onLoadFinished turns the response status into an overlay
 * state, and on a valid profile it finishes with RESULT_OK. A successful registration, started for
 * result, also finishes this screen with RESULT_OK.
 */
package com.selnenia.cedarkiosk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selnenia.cedarkiosk.data.entities.LoginProfile;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.threading.loaders.LoginLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.mon.reloaded.ui.loadingview.LoadingView;

public class LoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Response<LoginProfile>>
{
    protected static final int LOADER_LOGIN = 1;
    /**
     * Matched in onActivityResult to recognise the registration screen's result.
     */
    protected static final int REGISTRATION_REQUEST_CODE = 32;

    /**
     * Overwritten on each login attempt and read only in onCreateLoader.
     */
    private String mEmail, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initScreen();
    }

    private void initScreen()
    {
        View view = findViewById(R.id.login_button);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                login();
            }
        });
        view = findViewById(R.id.login_button_register);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(LoginActivity.this, RegistrationActivity.class);
                i.putExtra(LocalExtra.EXTRA_INSIDE_LOGIN_REQUEST, true);
                startActivityForResult(i, REGISTRATION_REQUEST_CODE);
            }
        });

        view = findViewById(R.id.login_edit_profile);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Profile editing opens only when the authentication store holds a non-empty
                // password; a null or empty password shows a toast instead.
                if (!TextUtils.isEmpty(AuthenticationStore.newInstance(LoginActivity.this)
                                                                .getPassword()))
                {
                    Intent i = new Intent(LoginActivity.this, ProfileActivity.class);
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(LoginActivity.this,
                            getResources().getString(R.string.toast_no_profile),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void login()
    {
        EditText emailText = (EditText)findViewById(R.id.login_edit_username);
        EditText passwordText = (EditText)findViewById(R.id.login_edit_password);
        mEmail = emailText.getText().toString();
        mPassword = passwordText.getText().toString();

        emailText.setError(null);
        passwordText.setError(null);

        // hide keyboard
        if (getCurrentFocus() != null)
        {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        emailText.setError(null);
        passwordText.setError(null);

        // The password is checked first and the email second, so when both are empty the focus
        // goes to the email field, the last one assigned.
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(mPassword))
        {
            passwordText.setError(getString(R.string.entry_error_field_required));
            focusView = passwordText;
            cancel = true;
        }
        if (TextUtils.isEmpty(mEmail))
        {
            emailText.setError(getString(R.string.entry_error_field_required));
            focusView = emailText;
            cancel = true;
        }
        if (cancel)
        {
            focusView.requestFocus();
        }
        else
        {
            // Passing true means a loader already run is restarted with the new credentials,
            // instead of handing back its earlier result.
            attemptLoad(true);
        }
    }

    /**
     * The overlay is attached once and then reused. Each call sets the loading style, shows the
     * overlay and installs a fresh idle listener, whose retry button calls back here with restart
     * true.
     */
    public void attemptLoad(boolean restart)
    {
        if (mLoadingView == null)
            mLoadingView = LoadingView.attachToActivity(this, true);

        mLoadingView.setLoading(true, R.style.CedarKiosk_LoadingViewOverlay);
        mLoadingView.show();
        mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener()
        {
            @Override
            public void OnIdleButtonClick(LoadingView view)
            {
                super.OnIdleButtonClick(view);
                attemptLoad(true);
            }
        });

        // With an existing id, initLoader keeps the loader and redelivers its last result.
        // restartLoader drops it and builds a new one through onCreateLoader, which picks up the
        // current mEmail and mPassword. When restart is true but no loader exists yet, initLoader
        // creates the first one.
        if (!restart)
        {
            getSupportLoaderManager().initLoader(LOADER_LOGIN, null, this);
        }
        else
        {
            Loader loader = getSupportLoaderManager().getLoader(LOADER_LOGIN);
            if (loader == null)
            {
                getSupportLoaderManager().initLoader(LOADER_LOGIN, null, this);
            }
            else
            {
                getSupportLoaderManager().restartLoader(LOADER_LOGIN, null, this);
            }
        }
    }

    @Override
    public Loader<Response<LoginProfile>> onCreateLoader(int id, Bundle data)
    {
        // Any id other than LOADER_LOGIN gets a null loader.
        Loader<Response<LoginProfile>> resultLoader = null;
        switch (id)
        {
            case LOADER_LOGIN:
            {
                resultLoader = new LoginLoader(this, mEmail, mPassword);
                break;
            }
        }
        return resultLoader;
    }

    @Override
    public void onLoadFinished(Loader<Response<LoginProfile>> loader,
            Response<LoginProfile> response)
    {
        switch (loader.getId())
        {
            case LOADER_LOGIN:
            {

                // A null response or status 4 only ends the loading state in the normal overlay
                // style. Status 1 is the only path that can finish the activity.
                if (response == null || response.getStatus() == 4)
                {
                    mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay);
                }
                else if (response.getStatus() == 1)
                {

                    // A status-1 response still counts as a failure when the profile is missing or
                    // its id is zero or less. For example, id 0 shows the data-error style, and
                    // break skips the finish below.
                    if (response.getData() == null || response.getData().getId() <= 0)
                    {
                        mLoadingView.setLoading(false,
                                R.style.CedarKiosk_LoadingViewOverlay_DataError);
                        break;
                    }

                    EasyTracker.getTracker().sendEvent("LoginActivity", "login", "loggedIn", 0L);
                    mLoadingView.hide();
                    // RESULT_OK tells the activity that started this one for result that the login
                    // succeeded.
                    setResult(RESULT_OK);
                    finish();
                }
                else if (response.getStatus() == 8)
                {
                    mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay_DataError);
                }
                else if (response.getStatus() == 16)
                {
                    mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay_DataError);
                    // This requires the response to carry an extra object for the status-16 case.
                    mLoadingView.setMessage(response.getExtra()
                                                    .getMessage());
                }
                // Statuses other than 1, 4, 8 and 16 match no branch, so the overlay stays in its
                // loading state.
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Response<LoginProfile>> loader)
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful registration closes this screen, and it passes RESULT_OK on so the
        // caller treats it the same as a login.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REGISTRATION_REQUEST_CODE)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}

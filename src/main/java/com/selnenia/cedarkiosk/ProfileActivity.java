/*
 * Lets the user edit name, email, mobile number and password, starting from the values held in
 * AuthenticationStore. The save menu action runs attemptEdit, which validates the fields and
 * copies them into member strings. Only if every check passes does attemptLoad start an
 * EditProfileLoader, which onCreateLoader builds from those strings. onLoadFinished reads the
 * response status: it closes the screen on success, or leaves the loading overlay showing an
 * error, and the overlay's idle button retries with a restarted loader.
 */
package com.selnenia.cedarkiosk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.threading.loaders.EditProfileLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.mon.reloaded.ui.loadingview.LoadingView;

public class ProfileActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Response<Void>>{
	
	
	// constants
	protected static final int LOADER_EDIT_PROFILE				=		1;
	
	// vars
	private EditText mFirstNameView;
	private EditText mEmailView;
	private EditText mLastNameView;
	private EditText mMobileNumberView;
	private EditText mOldPasswordView;
	private EditText mPasswordView;
	private EditText mConfirmPasswordView;
	/**
	 * Snapshot of the field values taken in attemptEdit; onCreateLoader reads these, so they must
	 * be set before the loader is created.
	 */
	private String firstName;
	private String lastName;
	private String email;
	private String mobileNumber;
	private String oldPassword;
	private String password;
	private String confirmPassword;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_profile_activity);
		
		initScreen();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.profile_action_save:
				attemptEdit();
				break;
			default:
				break;
		}
		// Returns the superclass result for every item, including save, rather than consuming the
		// event here.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows the overlay, attaching it on first use, then starts the save. initLoader reuses a
	 * loader that already exists for this id, while restartLoader discards it so that
	 * onCreateLoader reads the current field strings.
	 */
	public void attemptLoad(boolean restart){
		if(mLoadingView == null)
			mLoadingView = LoadingView.attachToActivity(this, true);
		mLoadingView.setLoading(true, R.style.CedarKiosk_LoadingViewOverlay);
		mLoadingView.show();
		// The idle button shown after a failure calls back here with restart true, so a fresh
		// request is built.
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView view) {
				super.OnIdleButtonClick(view);
				attemptLoad(true);
			}
		});
		
		if(!restart)
			getSupportLoaderManager().initLoader(LOADER_EDIT_PROFILE, null, this);
		else{
			Loader<Response<Void>> loader = getSupportLoaderManager().getLoader(LOADER_EDIT_PROFILE);
			// With no loader yet, initLoader creates one; otherwise restartLoader replaces the
			// existing one.
			if(loader == null)
				getSupportLoaderManager().initLoader(LOADER_EDIT_PROFILE, null, this);
			else
				getSupportLoaderManager().restartLoader(LOADER_EDIT_PROFILE, null, this);
		}
	}
	
	private void initScreen(){
		// Prefills the form from the stored profile. The old password field starts empty, so a save
		// needs the current password typed in.
		AuthenticationStore store = AuthenticationStore.newInstance(this);
		
		mFirstNameView = (EditText) findViewById(R.id.edit_profile_first_name);
		mFirstNameView.setText(store.getFirstName());
		mLastNameView = (EditText) findViewById(R.id.edit_profile_last_name);
		mLastNameView.setText(store.getLastName());
		mEmailView = (EditText) findViewById(R.id.edit_profile_email);
		mEmailView.setText(store.getEmail());
		mMobileNumberView = (EditText) findViewById(R.id.edit_profile_mobile_number);
		mMobileNumberView.setText(store.getMobileNumber());
		
		mOldPasswordView = (EditText) findViewById(R.id.edit_profile_old_password);
		// New and confirm fields start empty; leaving both empty keeps the current password (see
		// onCreateLoader).
		mPasswordView = (EditText) findViewById(R.id.edit_profile_new_password);
		mConfirmPasswordView = (EditText) findViewById(R.id.edit_profile_confirm_password);
	}

	private void attemptEdit(){
		// hide keyboard
		if(getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		
		// reset errors
		mFirstNameView.setError(null);
		mEmailView.setError(null);
		mLastNameView.setError(null);
		mMobileNumberView.setError(null);
		mOldPasswordView.setError(null);
		mPasswordView.setError(null);
		mConfirmPasswordView.setError(null);
		
		firstName = mFirstNameView.getText().toString();
		lastName = mLastNameView.getText().toString();
		email = mEmailView.getText().toString();
		mobileNumber = mMobileNumberView.getText().toString();
		oldPassword= mOldPasswordView.getText().toString();
		password= mPasswordView.getText().toString();
		confirmPassword = mConfirmPasswordView.getText().toString();
		
		// Checks run from the bottom field up and each overwrites focusView, so focus lands on the
		// topmost invalid field. Within one field the later check's message wins: an empty mobile
		// number fails the length check, then the required check, and shows the required message.
		boolean cancel = false;
		View focusView = null;
		
		// password check
		if(!TextUtils.isEmpty(password) || !TextUtils.isEmpty(confirmPassword)){
			
			// password confirmation
			if(!password.equals(confirmPassword)){
				mConfirmPasswordView.setError(getString(R.string.entry_error_password_confirm_missmatch));
				focusView = mConfirmPasswordView;
				cancel = true;
			}
			// password length check
			if(password.length() < 6){
				mPasswordView.setError(getString(R.string.entry_error_password_length));
				focusView = mPasswordView;
				cancel = true;
			}
			// password required
			if(TextUtils.isEmpty(password)){
				mPasswordView.setError(getString(R.string.entry_error_field_required));
				focusView = mPasswordView;
				cancel = true;
			}
		}
		
		// old password verification
		if(!oldPassword.equals(AuthenticationStore.newInstance(this).getPassword())){
			mOldPasswordView.setError(getString(R.string.entry_error_old_password));
			focusView = mOldPasswordView;
			cancel = true;
		}
		// old password required
		if(TextUtils.isEmpty(oldPassword)){
			mOldPasswordView.setError(getString(R.string.entry_error_field_required));
			focusView = mOldPasswordView;
			cancel = true;
		}
	
		// mobile number length check
		if(mobileNumber.length() < 8){
			mMobileNumberView.setError(getString(R.string.entry_error_mobile_number_length));
			focusView = mMobileNumberView;
			cancel = true;
		}
		// mobile number required
		if(TextUtils.isEmpty(mobileNumber)){
			mMobileNumberView.setError(getString(R.string.entry_error_field_required));
			focusView = mMobileNumberView;
			cancel = true;
		}
		
		// email required
		if(TextUtils.isEmpty(email)){
			mEmailView.setError(getString(R.string.entry_error_field_required));
			focusView = mEmailView;
			cancel = true;
		}
		
		// last name required
		if(TextUtils.isEmpty(lastName)){
			mLastNameView.setError(getString(R.string.entry_error_field_required));
			focusView = mLastNameView;
			cancel = true;
		}
		
		// first name required
		if(TextUtils.isEmpty(firstName)){
			mFirstNameView.setError(getString(R.string.entry_error_field_required));
			focusView = mFirstNameView;
			cancel = true;
		}
		
		// check for errors
		if(cancel)
			focusView.requestFocus();
		else
			attemptLoad(true);
	}
	
	@Override
	public Loader<Response<Void>> onCreateLoader(int id, Bundle data) {
		Loader<Response<Void>> loader = null;
		
		switch (id) {
		case LOADER_EDIT_PROFILE:
			// An empty new password sends the old one instead, so a password is always passed: old
			// "secret1" with new empty sends "secret1".
			loader = new EditProfileLoader(this, firstName, 
											lastName, 
											mobileNumber, 
											email, 
											TextUtils.isEmpty(password) ? oldPassword : password);
			break;

		default:
			break;
		}
		
		return loader;
	}


	@Override
	public void onLoadFinished(Loader<Response<Void>> loader,
			Response<Void> response) {
		
		switch (loader.getId()) {
		case LOADER_EDIT_PROFILE:
			// A null response or status 4 turns loading off with the normal overlay style. Status
			// 1 closes the screen and sends an analytics event, 8 shows the error style, and 16
			// also shows the message from the response's extra. Any other status leaves the
			// overlay as it is.
			if(response != null && response.getStatus() != 4){
				if(response.getStatus() == 1){
					mLoadingView.hide();
					finish();
					// finish only schedules the close, so this event is still sent after it.
					EasyTracker.getTracker().sendEvent(ProfileActivity.class.getSimpleName(), "editProfile", "edited", 0L);
				}
				else if(response.getStatus() == 8)
					mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay_DataError);
				else if(response.getStatus() == 16){
					mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay_DataError);
					mLoadingView.setMessage(response.getExtra().getMessage());
				}
			}
			else
				mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Response<Void>> loader) { }
	
}

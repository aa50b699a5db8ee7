/*
 * Base class for fragments that need the user to log in or to pay before going on. Each request
 * stores its listener on the AppContext application object and starts LoginActivity or
 * PaymentActivity for a result under its own request code. onActivityResult later fetches the
 * listener back from AppContext and calls it. Only one listener of each kind is kept, so a newer
 * request replaces the one before it.
 */
package com.selnenia.cedarkiosk.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.selnenia.cedarkiosk.AppContext;
import com.selnenia.cedarkiosk.LoginActivity;
import com.selnenia.cedarkiosk.PaymentActivity;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.listeners.OnLoginCompleteListener;
import com.selnenia.cedarkiosk.listeners.OnPaymentCompleteListener;
import com.mon.reloaded.ui.loadingview.LoadingView;

public class BaseFragment extends Fragment {
    protected LoadingView mLoadingView;
    protected static final int REQUEST_CODE_LOGIN = 0;
    protected static final int REQUEST_CODE_PAYMENT = 2;
    protected ActionBarActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws unless the host is an ActionBarActivity, and getContext and both
        // requests depend on this stored reference.
        this.mActivity = (ActionBarActivity) activity;
    }

    public ActionBarActivity getContext() {
        return this.mActivity;
    }

    public void requestLogin(OnLoginCompleteListener listener) {
        AppContext app = ((AppContext) getContext().getApplicationContext());
        app.setOnLoginListener(listener);
        // When a session already exists, the listener is called at once with true and no activity
        // starts; after LoginActivity returns OK it is called with false instead, so the flag
        // tells the two paths apart.
        if (AuthenticationStore.newInstance(getContext()).isLoggedIn()) {
            listener.onLoginCompleted(true, AuthenticationStore.newInstance(getContext()).getUserId());
        } else {
            Intent loginIntent = new Intent(getContext(), LoginActivity.class);
            startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    AppContext app = ((AppContext) getContext().getApplicationContext());
                    OnLoginCompleteListener listener = app.getOnLoginListener();
                    listener.onLoginCompleted(false, AuthenticationStore.newInstance(getContext()).getUserId());
                }
                break;
            case REQUEST_CODE_PAYMENT:
                AppContext app = ((AppContext) getContext().getApplicationContext());
                OnPaymentCompleteListener listener = app.getOnPaymentListener();
                // Only RESULT_OK reaches the payment listener; any other result calls nothing.
                if (resultCode == Activity.RESULT_OK) {
                    listener.onPaymentSuccess();
                }
                break;
        }
    }

    public void requestPayment(String items, OnPaymentCompleteListener listener) {
        AppContext app = ((AppContext) getContext().getApplicationContext());
        app.setOnPaymentListener(listener);
        Intent payIntent = new Intent(mActivity, PaymentActivity.class);
        // The items go as one JSON string under this extra key.
        payIntent.putExtra(LocalExtra.EXTRA_PURCHASABLE_ITEMS, items);
        startActivityForResult(payIntent, REQUEST_CODE_PAYMENT);
    }
}

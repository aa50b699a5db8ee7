/*
 * Base class for the screens: the activity twin of fragments/BaseFragment. Each request stores its
 * listener on the AppContext application object and starts LoginActivity or PaymentActivity for a
 * result under its own request code; onActivityResult fetches the listener back from AppContext
 * and calls it. Only one listener of each kind is kept, so a newer request replaces the one before.
 */
package com.selnenia.cedarkiosk;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.listeners.OnLoginCompleteListener;
import com.selnenia.cedarkiosk.listeners.OnPaymentCompleteListener;
import com.mon.reloaded.ui.loadingview.LoadingView;

public class BaseActivity extends ActionBarActivity {
    protected LoadingView mLoadingView;
    protected static final int REQUEST_CODE_LOGIN = 0;
    protected static final int REQUEST_CODE_PAYMENT = 2;

    public void requestLogin(OnLoginCompleteListener listener) {
        AppContext app = (AppContext) getApplicationContext();
        app.setOnLoginListener(listener);
        // With a session the listener is called at once with true; after LoginActivity returns OK
        // it is called with false instead.
        if (AuthenticationStore.newInstance(this).isLoggedIn()) {
            listener.onLoginCompleted(true, AuthenticationStore.newInstance(this).getUserId());
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
        }
    }

    public void requestPayment(String items, OnPaymentCompleteListener listener) {
        AppContext app = (AppContext) getApplicationContext();
        app.setOnPaymentListener(listener);
        Intent payIntent = new Intent(this, PaymentActivity.class);
        // The items go as one JSON string under this extra key.
        payIntent.putExtra(LocalExtra.EXTRA_PURCHASABLE_ITEMS, items);
        startActivityForResult(payIntent, REQUEST_CODE_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppContext app = (AppContext) getApplicationContext();
        // Only RESULT_OK reaches the listeners; any other result calls nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                app.getOnLoginListener().onLoginCompleted(false,
                        AuthenticationStore.newInstance(this).getUserId());
                break;
            case REQUEST_CODE_PAYMENT:
                app.getOnPaymentListener().onPaymentSuccess();
                break;
        }
    }
}

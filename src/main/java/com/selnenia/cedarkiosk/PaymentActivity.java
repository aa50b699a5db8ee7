/*
 * Runs a web payment page in a WebView and turns its redirect to the payment-response URL into a
 * server check through PaymentLoader. load builds the purchase URL from the intent's
 * purchasable-items JSON and the stored user id. The WebViewClient keeps every other navigation
 * inside the WebView; when a URL containing the api_payment_response string appears, it hides the
 * WebView, stores the URL in mUrl and starts or restarts the loader. onLoadFinished shows the
 * outcome, and its OK button finishes with RESULT_OK or RESULT_CANCELED; mSuccessful lets the back
 * key report the same success.
 */
package com.selnenia.cedarkiosk;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.threading.loaders.PaymentLoader;
import com.mon.reloaded.ui.loadingview.LoadingView;

public class PaymentActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Response<Void>> {

  private WebView mWebView;

  private boolean mSuccessful;

  /**
   * onCreateLoader reads this, so it must be set before the loader is started or restarted.
   */
  private String mUrl;

  protected static final int LOADER_PAYMENT = 1;

  @Override
  protected void onCreate(Bundle pSavedInstanceState) {
    
  super.onCreate(pSavedInstanceState);
    setContentView(R.layout.payment_activity);
    
    mLoadingView = LoadingView.attachToActivity(this);
    mLoadingView.showLoadingText(false);

    mWebView = (WebView)findViewById(R.id.payment_webview);

    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setSupportZoom(true);
    mWebView.getSettings().setBuiltInZoomControls(true);
    mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
    mWebView.setInitialScale(100);
    mWebView.setWebViewClient(new WebViewClient() {
    @Override
  public void onPageFinished(WebView pWebView, String pUrl) {
    super.onPageFinished(pWebView, pUrl);

    // Ordinary pages clear the spinner. The response URL keeps it showing until the loader
    // reports.
    if (!pUrl.contains(getString(R.string.api_payment_response))) {
      mLoadingView.hide();
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView pWebView, String pUrl) {

      if (pUrl.contains(getString(R.string.api_payment_response))) {
        mUrl = pUrl;

        mWebView.setVisibility(View.INVISIBLE);
        mLoadingView.show();
        mLoadingView.setLoading(true, R.style.CedarKiosk_LoadingView);

      // Restarting builds a new PaymentLoader with the newest mUrl. initLoader alone would reuse
      // an existing loader and its old URL.
      if (getSupportLoaderManager().getLoader(LOADER_PAYMENT) == null)
        getSupportLoaderManager().initLoader(LOADER_PAYMENT, null, PaymentActivity.this);
      else
        getSupportLoaderManager().restartLoader(LOADER_PAYMENT, null, PaymentActivity.this);

      } else {
        mWebView.loadUrl(pUrl);
      }

      // Returning true means the WebView does not navigate by itself. Other URLs are loaded
      // explicitly above.
      return true;
    }
      
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Cancelling refuses the page on any certificate error, with no prompt.
      handler.cancel();
    }
    });

    load();
}

  public void load() {
    String itemsJson = getIntent().getStringExtra(LocalExtra.EXTRA_PURCHASABLE_ITEMS);

    // Example: user id 5 gives "<api_purchase_item>?userId=5&purchasedItems=<items JSON, URL-encoded>".
    String url = getString(R.string.api_purchase_item) + "?userId=" + AuthenticationStore.newInstance(this).getUserId() + "&purchasedItems=" + Uri.encode(itemsJson);

    mWebView.loadUrl(url);
  }

  @Override
  public Loader<Response<Void>> onCreateLoader(int pId, Bundle pArgs) {
    return new PaymentLoader(this, mUrl);
  }

  @Override
  public void onLoadFinished(Loader<Response<Void>> pLoader, Response<Void> pResponse) {
    switch (pLoader.getId()) {
      case LOADER_PAYMENT:
        mLoadingView.show();

        // Only status 1 counts as success. The data-error style is reused here just to show the
        // idle message and button.
        if (pResponse != null && pResponse.getStatus() == 1) {
        mSuccessful = true;

        mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);
        mLoadingView.setMessage("Payment successful");
        mLoadingView.setIdleButtonText("OK");
        mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
          @Override
        public void OnIdleButtonClick(LoadingView pAnimation) {
          setResult(RESULT_OK);
        PaymentActivity.this.finish();
      }
     });

      } else {

        // Statuses 4, 8 and 16 change the style, and 16 also shows the server message. Every
        // failure ends with an OK button that finishes with RESULT_CANCELED.
        if (pResponse == null || pResponse.getStatus() == 4) {
          mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView);

        } else if (pResponse.getStatus() == 8) {
          mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);

        } else if (pResponse.getStatus() == 16) {
          mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);
            mLoadingView.setMessage(pResponse.getExtra().getMessage());
        }

        mSuccessful = false;

        mLoadingView.setIdleButtonText("OK");
        mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
          @Override
        public void OnIdleButtonClick(LoadingView pAnimation) {
          super.OnIdleButtonClick(pAnimation);
          setResult(RESULT_CANCELED);
          PaymentActivity.this.finish();
        }
        });
      }
    break;
    }
  }

  @Override
  public void onLoaderReset(Loader<Response<Void>> pLoader) {

  }

  @Override
  public void onBackPressed() {
    // RESULT_OK is set only after success. Otherwise the result is not set here, which for an
    // Activity means RESULT_CANCELED.
    if (mSuccessful)
      setResult(RESULT_OK);

    super.onBackPressed();
    }
}

/*
 * Shows one package in a view pager, lets the user buy it, and once it is bought lets them include
 * selected issues one at a time. onCreate either restores the package from the saved bundle or
 * starts PackageLoader; onLoadFinished stores the result, applies any issue preselected by the
 * launching intent, then builds the pager adapter. The buy action chains login, payment and a
 * reload. The edit action opens an action mode whose save item calls attemptInclude, which works
 * through a copy of the application-wide selected issues with an IncludeTask and reports each
 * result by broadcast. mEditMode, mSelection and the three buffer fields are shared by these steps
 * and by the task callbacks.
 */
package com.selnenia.cedarkiosk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selnenia.cedarkiosk.adapters.PackagePagerAdapter;
import com.selnenia.cedarkiosk.data.entities.Package;
import com.selnenia.cedarkiosk.data.entities.PackageIssue;
import com.selnenia.cedarkiosk.data.entities.PublicationIssue;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.data.server.objects.ItemType;
import com.selnenia.cedarkiosk.data.server.objects.PurchasableItem;
import com.selnenia.cedarkiosk.listeners.OnLoginCompleteListener;
import com.selnenia.cedarkiosk.listeners.OnPaymentCompleteListener;
import com.selnenia.cedarkiosk.receivers.PackageOperationReceiver;
import com.selnenia.cedarkiosk.threading.BaseTask;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.threading.loaders.PackageLoader;
import com.selnenia.cedarkiosk.threading.tasks.IncludeTask;
import com.google.analytics.tracking.android.EasyTracker;
import com.mon.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class PackageActivity extends BaseActivity implements
    LoadingView.LoadingViewListener,
    LoaderManager.LoaderCallbacks<Response<Package>>{

  protected PackagePagerAdapter mPagerAdapter;

  protected ViewPager mPager;

  /**
   * Overlay used only while issues are being included, separate from the inherited mLoadingView
   * used for loading the package. onPreExecute creates it once and reuses it after that.
   */
  protected LoadingView mLoadingViewOverlay;

  /**
   * Stays null until the loader delivers a package or the saved bundle restores one.
   * onPrepareOptionsMenu hides both actions while it is null; setupTitle, attemptInclude and the
   * getters dereference it without a check.
   */
  public Package mPackage;

  /**
   * Read from the intent and possibly null, in which case preselectIssue does nothing.
   */
  protected PublicationIssue mPreselectedIssue;

  /**
   * Queue of issues still to include; index 0 is the one being sent. Each action mode callback
   * constructor sets it to null, so the next attemptInclude rebuilds it from the application list.
   */
  protected ArrayList<PackageIssue> mSelection;

  /**
   * Non-null only while a mode is shown. onDestroyActionMode clears it so that startActionMode
   * creates a new mode instead of invalidating a finished one.
   */
  private ActionMode mActionMode;

  private android.support.v7.view.ActionMode mSupportActionMode;

  protected boolean mEditMode = false;

  protected int mCommand;

  /**
   * Built once and reused for every issue in the queue. onSaveInstanceState drops it after
   * cancelling a running run.
   */
  protected IncludeTask mIncludeTask;

  /**
   * Set when onSaveInstanceState cancels a running include; if the activity is not recreated,
   * onRestart goes on with the queue where it stopped.
   */
  protected boolean mIncludeInterrupted;

  /**
   * These hold the arguments of the current purchase or include request, so that the include
   * callback can work out which issue id to broadcast after the task returns. Each new request
   * overwrites them.
   */
  protected long mItemIdBuffer;
  protected Long mMetaIdBuffer;
  protected int mItemTypeBuffer;

  protected static final int LOADER_PACKAGE = 1;

  @Override
  protected void onCreate(Bundle pSavedInstanceState) {
    super.onCreate(pSavedInstanceState);
    setContentView(R.layout.package_activity);

    mPager = (ViewPager)findViewById(R.id.package_pager);
    mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.package_pager_page_margin));
    mPager.setHorizontalFadingEdgeEnabled(true);
    mPager.setFadingEdgeLength(getResources().getDimensionPixelOffset(R.dimen.package_pager_fading_edge_length));
    
    mPreselectedIssue = getIntent().getParcelableExtra(LocalExtra.EXTRA_ISSUE);
    mCommand = getIntent().getIntExtra(LocalExtra.EXTRA_COMMAND, 0);

    // Restoring the parcelled package avoids a network reload after recreation. Without it,
    // initLoader with pRestart false reattaches to a loader the LoaderManager may still hold.
    // The edit mode is read here too, so that setupPackage builds the pages in it.
    if (pSavedInstanceState != null) {
      mPackage = pSavedInstanceState.getParcelable(LocalExtra.EXTRA_PACKAGE);
      mEditMode = pSavedInstanceState.getBoolean(LocalExtra.EXTRA_EDIT_MODE);
    }

    if (mPackage == null) {
      attemptLoad(false);
    } else {
      setupPackage();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle pOutState) {
    super.onSaveInstanceState(pOutState);

    pOutState.putBoolean(LocalExtra.EXTRA_EDIT_MODE, mEditMode);

    if (mPackage != null)
      pOutState.putParcelable(LocalExtra.EXTRA_PACKAGE, mPackage);

   /*  save include task state and delegate task cancellation.
    */
    final IncludeTask incTask = mIncludeTask;

    // A running include is cancelled rather than carried across recreation. The in_progress flag
    // and task number 2 tell onRestoreInstanceState to start it again with attemptInclude(true),
    // which rebuilds the queue from the application-level selection.
    if (incTask != null && incTask.isRunning()) {
      incTask.cancelAsync();

      pOutState.putInt(LocalExtra.EXTRA_TASK_NUMBER, 2);
      pOutState.putBoolean(LocalExtra.EXTRA_IN_PROGRESS, true);
      mIncludeInterrupted = true;

      // Nulled so that the next attemptInclude builds a fresh task instead of reusing the
      // cancelled one.
      mIncludeTask = null;
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (mIncludeInterrupted) {
      mIncludeInterrupted = false;
      attemptInclude(false);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle pSavedInstanceState) {
    super.onRestoreInstanceState(pSavedInstanceState);

    mEditMode = pSavedInstanceState.getBoolean(LocalExtra.EXTRA_EDIT_MODE);

    // Brings back the contextual bar that was showing when the state was saved.
    if (mEditMode)
      startActionMode();

    if (pSavedInstanceState.getBoolean(LocalExtra.EXTRA_IN_PROGRESS)
        && pSavedInstanceState.getInt(LocalExtra.EXTRA_TASK_NUMBER) == 2) {

      attemptInclude(true);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.package_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem pItem) {
    switch (pItem.getItemId()) {
      case R.id.package_action_buy:
        // After a fresh login the package is dropped and reloaded with a restart. With a session
        // already open, the package is handed to payment.
        requestLogin(new OnLoginCompleteListener() {
          @Override
          public void onLoginCompleted(boolean alreadyLoggedIn, long userId) {
            if (!alreadyLoggedIn) {
              mPackage = null;
              attemptLoad(true);

            } else {
              // The package id, item type Package and a null meta id are buffered and serialized
              // through PurchasableItem.toJson for requestPayment.
              mItemIdBuffer = mPackage.getId();
              mItemTypeBuffer = ItemType.Package;
              mMetaIdBuffer = null;

              PurchasableItem item = new PurchasableItem(mItemIdBuffer, mItemTypeBuffer, mMetaIdBuffer);
              requestPayment(PurchasableItem.toJson(item), new OnPaymentCompleteListener() {
                @Override
                public void onPaymentSuccess() {
                  // Reloading after a successful payment refreshes isPurchased, so the title and
                  // menu switch from buy to edit.
                  attemptLoad(true);
                }

                @Override
                public void onPaymentError() {

                }
              });
            }
          }
        });
        break;

      case R.id.package_action_edit:
        openEditMode();
        break;
    }

    // Every item, including the two handled above, still reaches the base class.
    return super.onOptionsItemSelected(pItem);
  }

  public void openEditMode() {
    // The ModeChanged broadcast carries true before the action mode appears. onDestroyActionMode
    // sends the matching false.
    mEditMode = true;

    final Intent broadcast = new Intent(PackageOperationReceiver.MODE_CHANGE_FILTER);
    broadcast.putExtra(LocalExtra.EXTRA_EDIT_MODE, mEditMode);
    sendBroadcast(broadcast);

    startActionMode();
  }

  public void attemptLoad(boolean pRestart) {
    // Refreshes the menu. While mPackage is null, onPrepareOptionsMenu hides both actions.
    supportInvalidateOptionsMenu();

    // The loading view is attached once and then reused by later reloads and retries.
    if (mLoadingView == null) {
      mLoadingView = LoadingView.attachToActivity(this);
      mLoadingView.setBackgroundResource(R.drawable.bg_grey);
    }

    mLoadingView.setLoading(true, R.style.CedarKiosk_LoadingView);
    mLoadingView.show();
    mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
      @Override
      public void OnIdleButtonClick(LoadingView pAnimation) {
        super.OnIdleButtonClick(pAnimation);
        // The idle retry button always forces a restart so that a fresh request is made.
        attemptLoad(true);
      }
    });

    // With pRestart false, initLoader may hand back an existing loader and its last result. With
    // true, restartLoader discards that result and loads again, falling back to initLoader when no
    // loader exists yet.
    if (!pRestart) {
      getSupportLoaderManager().initLoader(LOADER_PACKAGE, null, this);

    } else {
      Loader<Response<Package>> loader = getSupportLoaderManager().getLoader(LOADER_PACKAGE);

      if (loader == null) {
        getSupportLoaderManager().initLoader(LOADER_PACKAGE, null, this);
      } else {
        getSupportLoaderManager().restartLoader(LOADER_PACKAGE, null, this);
      }
    }
  }

  public void setupPackage() {
    // A new adapter is built on every call and carries the current mEditMode, so edit mode must be
    // set before this runs to reach the pages.
    mPagerAdapter = new PackagePagerAdapter(getSupportFragmentManager(), this, mPackage, mEditMode);
    mPager.setAdapter(mPagerAdapter);
    setupTitle();

    supportInvalidateOptionsMenu();

    EasyTracker.getTracker().sendEvent("PackageActivity", "package", "loaded", 0L);
  }

  public void setupTitle() {
    final String title;
    // The title is only replaced for a purchased package; otherwise it stays as it was. Example:
    // 12 remaining days gives "<title> / 12 days remaining".
    if (mPackage.isPurchased()) {
      title = String.format("%1$s / %2$s days remaining", getString(R.string.title_activity_package),
          String.valueOf(mPackage.getRemainingDuration()));
      getSupportActionBar().setTitle(title);
    }

    int duration = mPackage.getDuration();
    float price = mPackage.getPrice();
    String currency = mPackage.getCurrency();

    // Example: duration 30, price 9.99 and currency USD give "30 days for 9.99 USD".
    String subtitle = String.format("%1$s days for %2$s %3$s", String.valueOf(duration), String.valueOf(price), currency);

    getSupportActionBar().setSubtitle(subtitle);
  }

  public void preselectIssue() {
    if (mPreselectedIssue == null || mPackage == null) return;

    ArrayList<PackageIssue> pool;
    // The issue's purchase flag decides which pool is searched: single-issue purchases or
    // subscription issues.
    final boolean purchase = mPreselectedIssue.getPackageInfo().getPackageIssuePurchase();

    if (purchase) {
      pool = mPackage.getSingleIssuePurchases();
    } else {
      pool = mPackage.getSubscriptionIssues();
    }

    ArrayList<PackageIssue> selection = ((AppContext)getApplicationContext()).getPackageSelectedIssues();
    for (PackageIssue issue : pool) {
      // Only the first issue with a matching id is added, to the same application list that
      // attemptInclude copies. If nothing matches, nothing changes. Because onLoadFinished calls
      // this before setupPackage, openEditMode here makes the new adapter start in edit mode.
      if (issue.getId() == mPreselectedIssue.getId()) {
        // A reload, such as the one after payment, finds the issue again: the copy from the
        // earlier load gives way to this one, so the issue is queued once.
        for (int i = selection.size() - 1; i >= 0; i--)
          if (selection.get(i).getId() == issue.getId()) selection.remove(i);
        selection.add(issue);

        // If Package is already purchased we'll open the edit mode so we
        // can include the issue
        if (mPackage.isPurchased()) openEditMode();

        break;
      }
    }
  }

  /**
   * This method creates a new ActionMode and displays it.
   */
  public void startActionMode() {
    // The framework action mode is used from Honeycomb on and the support one below it. If a mode
    // is already showing, it is only invalidated.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

      if (mActionMode == null) {
        PackageActionMode callback = new PackageActionMode(this);
        mActionMode = startActionMode(callback);

      } else {
        mActionMode.invalidate();
      }
    } else {

      if (mSupportActionMode == null) {
        SupportActionMode callback = new SupportActionMode(this);
        mSupportActionMode = startSupportActionMode(callback);

      } else {
        mSupportActionMode.invalidate();
      }
    }
  }

  @Override
  public Loader<Response<Package>> onCreateLoader(int pId, Bundle pArgs) {
    // Any id other than LOADER_PACKAGE returns null.
    PackageLoader loader = null;
    switch (pId) {
      case LOADER_PACKAGE:
        loader = new PackageLoader(this);
        break;
    }
    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Response<Package>> pLoader, Response<Package> pResponse) {
    switch (pLoader.getId()) {
      case LOADER_PACKAGE:
        // A null response or status 4 puts the view in its idle state with the retry button.
        // Status 1 is the only branch that reads data. Statuses 8 and 16 show the data-error
        // style, and 16 also shows the server message. Any other status leaves the spinner
        // running.
        if (pResponse == null || pResponse.getStatus() == 4) {
          mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView);

        } else {
          if (pResponse.getStatus() == 1) {
            mLoadingView.hide();

            mPackage = pResponse.getData();

            // Preselection runs before setupPackage so that an edit mode it opens reaches the
            // adapter.
            preselectIssue();

            setupPackage();

          } else {
            if (pResponse.getStatus() == 8) {
              mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);

            } else {
              if (pResponse.getStatus() == 16) {
                mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);
                mLoadingView.setMessage(pResponse.getExtra().getMessage());
              }
            }
          }
        }
        break;
    }
  }

  @Override
  public void onLoaderReset(Loader<Response<Package>> pLoader) {

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Buy is offered only for a loaded, unpurchased package, and edit only for a purchased one.
    if (mPackage == null) {
      menu.findItem(R.id.package_action_buy).setVisible(false);
      menu.findItem(R.id.package_action_edit).setVisible(false);

    } else {
      if (!mPackage.isPurchased()) {
        menu.findItem(R.id.package_action_buy).setVisible(true);
        menu.findItem(R.id.package_action_edit).setVisible(false);
      } else {
        menu.findItem(R.id.package_action_buy).setVisible(false);
        menu.findItem(R.id.package_action_edit).setVisible(true);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * This method starts background operations in which the selected issues are
   * included in the package.
   *
   */
  public void attemptInclude(boolean pRestart) {
    // A call made while the task is running does nothing, so repeated save clicks cannot start a
    // second request.
    if (mIncludeTask == null || !mIncludeTask.isRunning()) {
      // The save action passes true to take a fresh copy. The chained calls pass false to keep the
      // shrinking queue.
      if (pRestart || mSelection == null) {
        mSelection = new ArrayList<>(((AppContext)getApplicationContext()).getPackageSelectedIssues());
      }

      int remaining = mSelection.size();
      // An empty queue ends the chain. The overlay was already hidden by the last successful
      // response.
      if (remaining == 0) {
        return;
      }

      PackageIssue issue = mSelection.get(0);

      Long subId = issue.getSubscriptionId();

      // Example: an issue with id 42 and subscription id 7 gives item id 7, type Subscription and
      // meta id 42.
      // Without a subscription it gives item id 42, type Issue and meta id null.
      mItemIdBuffer   = (subId != null) ? subId : issue.getId();
      mItemTypeBuffer = (subId != null) ? ItemType.Subscription : ItemType.Issue;
      mMetaIdBuffer   = (subId != null) ? issue.getId() : null;

      if (mIncludeTask == null) {
        mIncludeTask = new IncludeTask(this);
        // The callback reads the activity's buffer and queue fields, so it always describes the
        // request most recently sent.
        mIncludeTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<Long>>() {

          @Override
          public void onPreExecute() {
            super.onPreExecute();

            if (mLoadingViewOverlay == null) {
              mLoadingViewOverlay = LoadingView.attachToActivity(PackageActivity.this, true);
            }

            mLoadingViewOverlay.setLoading(true, R.style.CedarKiosk_LoadingViewOverlay);
            mLoadingViewOverlay.setLoadingViewListener(PackageActivity.this);
            mLoadingViewOverlay.show();
            mLoadingViewOverlay.setIdleStateListener(new LoadingView.IdleStateListener() {
              @Override
              public void OnIdleButtonClick(LoadingView pAnimation) {
                super.OnIdleButtonClick(pAnimation);
                // The retry passes false, so the unchanged head of the queue is sent again.
                attemptInclude(false);
              }
            });
          }

          @Override
          public void onPostExecute(Response<Long> pResponse) {
            // The status branches mirror onLoadFinished. Only a status 1 response with data
            // removes the head. Status 1 without data, and statuses 8 and 16, show an error and
            // keep the head for the retry button.
            if (pResponse == null || pResponse.getStatus() == 4) {
              mLoadingViewOverlay.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay);

            } else {
              if (pResponse.getStatus() == 1) {

                if (pResponse.getData() != null) {
                  mLoadingViewOverlay.hide();

                  long purchaseId = pResponse.getData();

                  final Intent broadcast = new Intent(PackageOperationReceiver.ISSUE_INCLUDED_FILTER);
                  // The broadcast issue id is the item id for type Issue and the meta id otherwise;
                  // both examples above yield 42.
                  broadcast.putExtra(LocalExtra.EXTRA_ISSUE_ID, (mItemTypeBuffer == ItemType.Issue) ? mItemIdBuffer : mMetaIdBuffer);
                  // Any purchase id of zero or less is reported as an unsuccessful include. The
                  // queue still advances.
                  broadcast.putExtra(LocalExtra.EXTRA_INCLUDE_SUCCESSFUL, (purchaseId > 0));
                  sendBroadcast(broadcast);

                  // Removing the head before recursing moves on to the next issue. After the last
                  // one, attemptInclude returns on the empty check.
                  mSelection.remove(0);
                  attemptInclude(false);

                } else {
                  mLoadingViewOverlay.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay_DataError);
                }

              } else {
                if (pResponse.getStatus() == 8) {
                  mLoadingViewOverlay.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay_DataError);

                } else {
                  if (pResponse.getStatus() == 16) {
                    mLoadingViewOverlay.setLoading(false, R.style.CedarKiosk_LoadingViewOverlay_DataError);
                    mLoadingViewOverlay.setMessage(pResponse.getExtra().getMessage());
                  }
                }
              }
            }
          }
        });
      }

      mIncludeTask.executeAsync(mItemIdBuffer, mItemTypeBuffer, mPackage.getPurchasedPackageId(), mMetaIdBuffer);
    }
  }

  /**
   * This method returns the single issue purchases (non-subscriptions) of the
   * package.
   *
   */
  public ArrayList<PackageIssue> getPackageIssues() {
    return mPackage.getSingleIssuePurchases();
  }

  /**
   * This method returns the issue subscriptions of the package.
   *
   */
  public ArrayList<PackageIssue> getPackageSubscriptions() {
    return mPackage.getSubscriptionIssues();
  }

  /******************************************************************************
   *                                                                             *
   *                            ActionMode Callback                                *
   *                              Implementation                                 *
   *                                                                             *
   ******************************************************************************/
  protected final class PackageActionMode implements ActionMode.Callback {
    public Context mContext;
    /**
     * Starts true and is set false only by the save item, so any other way of closing the mode
     * reports a cancel.
     */
    public boolean mEditCanceled;

    /**
     * PackageActionMode constructor.
     */
    public PackageActionMode(Context pContext) {
      mContext = pContext;
      mEditCanceled = true;
      // Clearing the outer queue makes the next attemptInclude rebuild it from the
      // application-level selection.
      mSelection = null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode pMode, Menu pMenu) {
      final MenuInflater inflater = new MenuInflater(mContext);
      inflater.inflate(R.menu.package_actionmode_menu, pMenu);
      return true;
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode pMode, Menu pMenu) {
      // Here, you can checked selected items to adapt available actions.
      return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode pMode, MenuItem pItem) {
      switch (pItem.getItemId()) {
        case R.id.package_action_save:
          mEditCanceled = false;
          attemptInclude(true);
          break;
      }

      // Every item, including save, closes the bar, which leads to onDestroyActionMode and the
      // mode-changed broadcast.
      pMode.finish(); // Action picked, so close the CAB
      return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode pMode) {
      // The broadcast carries both the false edit flag and whether save was pressed, so receivers
      // can tell a cancel from a save.
      mEditMode = false;

      final Intent broadcast = new Intent(PackageOperationReceiver.MODE_CHANGE_FILTER);
      broadcast.putExtra(LocalExtra.EXTRA_EDIT_MODE, mEditMode);
      broadcast.putExtra(LocalExtra.EXTRA_EDIT_CANCELED, mEditCanceled);
      sendBroadcast(broadcast);

      // Cleared so that the next edit starts a new mode.
      mActionMode = null;
    }
  }

  /**
   * Same behaviour as PackageActionMode for the support action mode used below Honeycomb,
   * including clearing mSelection and the final broadcast.
   */
  protected final class SupportActionMode implements android.support.v7.view.ActionMode.Callback {
    public Context mContext;
    public boolean mEditCanceled;

    /**
     * SupportActionMode constructor.
     */
    public SupportActionMode(Context pContext) {
      mContext = pContext;
      mEditCanceled = true;
      mSelection = null;
    }

    @Override
    public boolean onCreateActionMode(android.support.v7.view.ActionMode pMode, Menu pMenu) {
      final MenuInflater inflater = new MenuInflater(mContext);
      inflater.inflate(R.menu.package_actionmode_menu, pMenu);
      return true;
    }

    @Override
    public boolean onPrepareActionMode(android.support.v7.view.ActionMode pMode, Menu pMenu) {
      // Here, you can checked selected items to adapt available actions.
      return false;
    }

    @Override
    public boolean onActionItemClicked(android.support.v7.view.ActionMode pMode, MenuItem pItem) {
      switch (pItem.getItemId()) {
        case R.id.package_action_save:
          mEditCanceled = false;
          attemptInclude(true);
          break;
      }

      pMode.finish(); // Action picked, so close the CAB
      return true;
    }

    @Override
    public void onDestroyActionMode(android.support.v7.view.ActionMode pMode) {
      mEditMode = false;

      final Intent broadcast = new Intent(PackageOperationReceiver.MODE_CHANGE_FILTER);
      broadcast.putExtra(LocalExtra.EXTRA_EDIT_MODE, mEditMode);
      broadcast.putExtra(LocalExtra.EXTRA_EDIT_CANCELED, mEditCanceled);
      sendBroadcast(broadcast);

      // Cleared so that the next edit starts a new mode.
      mSupportActionMode = null;
    }
  }

  /******************************************************************************
   *                                                                             *
   *                          LoadingViewListener                                *
   *                              Implementation                                 *
   *                                                                             *
   ******************************************************************************/
  @Override
  public void onLoadingViewShow(LoadingView pAnimation) {

  }

  @Override
  public void onLoadingViewHide(LoadingView pAnimation) {
    // The listener is registered only on the include overlay, so hiding it cancels an include
    // still in progress.
    if (mIncludeTask != null && mIncludeTask.isRunning()) mIncludeTask.cancelAsync();
  }

  @Override
  public boolean onBackKeyPressed(LoadingView pAnimation) {
    return false;
  }
}

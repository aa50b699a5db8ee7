/*
 * Drives a grid of publication issues whose single action button moves each issue through buy,
 * cart, download, read and delete. One loader, picked by mode, fetches the list; onLoadFinished
 * styles the loading view and passes the data to the subclass through onLoadSuccess or
 * onLoadError. Clicks first go through requestLogin, then branch on purchase, cart and download
 * state. A broadcast receiver, registered between onStart and onStop, copies new download state
 * into the matching issue. mLatestIssue, shown apart from the adapter, is always checked
 * separately from the adapter's items.
 */
package com.selnenia.cedarkiosk.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.cedarkiosk.IssueDetailsActivity;
import com.selnenia.cedarkiosk.NoPdfActivity;
import com.selnenia.cedarkiosk.PurchaseActivity;
import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.adapters.IssuesGridAdapter;
import com.selnenia.cedarkiosk.composites.HeaderGridView;
import com.selnenia.cedarkiosk.data.cache.CartCacheProvider;
import com.selnenia.cedarkiosk.data.cache.DownloadEntry;
import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.entities.Subscription;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.local.Config;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.data.server.objects.ItemType;
import com.selnenia.cedarkiosk.data.server.objects.PurchasableItem;
import com.selnenia.cedarkiosk.handlers.DownloadsHandler;
import com.selnenia.cedarkiosk.listeners.IssuesAdapterCallback;
import com.selnenia.cedarkiosk.listeners.OnLoginCompleteListener;
import com.selnenia.cedarkiosk.receivers.DownloadFinishedReceiver;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.threading.loaders.CartLoader;
import com.selnenia.cedarkiosk.threading.loaders.PublicationInfoLoader;
import com.selnenia.cedarkiosk.threading.loaders.PurchasedIssuesLoader;
import com.selnenia.cedarkiosk.threading.tasks.PurchaseTask;
import com.google.analytics.tracking.android.EasyTracker;
import com.mon.reloaded.ui.loadingview.LoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class IssuesFragment<T extends Issue> extends BaseFragment
		implements IssuesAdapterCallback<T>,
		LoaderManager.LoaderCallbacks<Response<ArrayList<? extends Issue>>> {

	/**
	 * Loader ids and activity request codes are separate number spaces, so both constants can be 1
	 * without clashing.
	 */
	protected static final int LOADER_ISSUES = 1;
	protected static final int PURCHASE_REQUEST_CODE = 1;

	protected RelativeLayout mParentView;
	/**
	 * Chooses the loader in onCreateLoader: MODE_NORMAL publication info, MODE_PURCHASED
	 * purchased issues, MODE_CART the cart. Any other value makes onCreateLoader return null.
	 */
	protected int mode = Config.MODE_NORMAL;
	/**
	 * Suffix added to the purchase label, such as " for 2.5 EUR", or empty when the price is zero
	 * or there is no publication; set on each successful load.
	 */
	protected String mPrice;

	protected IssuesGridAdapter<T> mAdapter;
	/**
	 * Header issue kept outside mAdapter, so the receiver and onActivityResult check it before
	 * searching the adapter.
	 */
	protected T mLatestIssue;
	protected HeaderGridView mGridView;
	
	protected View mLatestIssueView;
	protected View mLatestIssueActionView;
	protected View mLatestIssueMoreView;
	protected Publication mPublication;
	
	/**
	 * Refreshed in onResume and set to true after a login; while false, updateIssueAction draws
	 * every issue as a purchase.
	 */
	protected boolean mUserLoggedIn;

	/**
	 * Matches the broadcast's download id against the latest issue first and then against the
	 * adapter items, storing the new entry on the first issue found.
	 */
	protected DownloadFinishedReceiver mReceiver = new DownloadFinishedReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadEntry entryRetreived = intent
					.getParcelableExtra(LocalExtra.EXTRA_DOWNLOAD_ENTRY);
			DownloadEntry entryInvolved = null;

			if (mLatestIssue != null) {
				entryInvolved = mLatestIssue.getDownloadEntry();
			}

			// Broadcasts without a download entry are ignored.
			if (entryRetreived != null) {
				// A latest issue with no download entry never matches, so the adapter is searched
				// instead.
				if (entryInvolved == null
						|| entryInvolved.getDownloadId() != entryRetreived
								.getDownloadId()) {

					final int size = mAdapter.getCount();

					for (int index = 0; index < size; index++) {
						T entity = mAdapter.getItem(index);
						entryInvolved = entity.getDownloadEntry();

						if (entryInvolved != null
								&& entryInvolved.getDownloadId() == entryRetreived
										.getDownloadId()) {
							entity.setDownloadEntry(entryRetreived);
							break;
						}
					}

					// Runs even when no adapter item matched, which just redraws the grid.
					mAdapter.notifyDataSetChanged();
				} else {
					// The header's action view is not owned by the adapter, so it is redrawn
					// directly.
					mLatestIssue.setDownloadEntry(entryRetreived);					
					
					updateIssueAction(mLatestIssueActionView, mLatestIssue);
				}
			}
		}
	};
	
	/**
	 * Arguments are required; getArguments() returning null here throws. The mode defaults to normal
	 * when the key is absent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mode = getArguments().getInt(LocalExtra.EXTRA_PUBLICATIONS_MODE,
				Config.MODE_NORMAL);
		mPublication = getArguments().getParcelable(
				LocalExtra.EXTRA_PUBLICATION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = (RelativeLayout) LoadingView
				.attachToLoneView(inflater.inflate(
						R.layout.issues_fragment, null));
		
		// The loading view is taken as the second child of the layout returned by attachToLoneView
		// and starts hidden until attemptLoad shows it.
		mLoadingView = (LoadingView) mParentView.getChildAt(1);
		mLoadingView.hide();

		return mParentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Paired with the unregister in onStop, so downloads finishing while the fragment is
		// stopped are not applied.
		getContext().registerReceiver(mReceiver, new IntentFilter(
				DownloadFinishedReceiver.FILTER));
	}
	
	@Override
	public void onStop() {
		getContext().unregisterReceiver(mReceiver);
		super.onStop();
	}
	
	@Override
	public void onResume() {
		AuthenticationStore store = AuthenticationStore.newInstance(getContext());
		
		// Read before attemptLoad so the rows drawn from the load use the current login state.
		mUserLoggedIn = store.isLoggedIn();
		
		attemptLoad(false);
		
		super.onResume();
	}
	
	@Override
	public Loader<Response<ArrayList<? extends Issue>>> onCreateLoader(int id,
			Bundle args) {
		if(id == LOADER_ISSUES) {
			
			switch (mode) {
			case Config.MODE_NORMAL:
					return new PublicationInfoLoader(getContext(), mPublication);

			case Config.MODE_PURCHASED:
					return new PurchasedIssuesLoader(getContext(), mPublication);
				
			case Config.MODE_CART:
					return new CartLoader(getContext());	
			}
			
		}
		
		return null;
	}

	@Override
	public void onLoadFinished(
			Loader<Response<ArrayList<? extends Issue>>> loader,
			Response<ArrayList<? extends Issue>> data) {
		switch (loader.getId()) {
		case LOADER_ISSUES:

			// A null result or status 4 leaves the loading view idle in its normal style;
			// onLoadError runs only when there is a result object.
			if (data == null || data.getStatus() == 4) {
					mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView);
					
					if (data != null)
						onLoadError(mParentView, mPublication, data);
					
					break;
			}

			// Status 1 is the success path; statuses 8 and 16 below use the data-error style, and
			// any other status leaves the loading view unchanged.
			if (data.getStatus() == 1) {
				mLoadingView.hide();
				
				if (mPublication != null) {
					float price;

					// Example: if issue purchase is not allowed and the first subscription costs
					// 9.99, price is 9.99; with no info or no subscriptions it is 0 and mPrice
					// becomes empty.
					if (mPublication.isIssuePurchaseAllowed()) {
						price = mPublication.getIssuePrice();
					} else {
						// fall back to the price of the first subscription
						List<Subscription> subscriptions = null;

						if (mPublication.getInfo() != null)
							subscriptions = mPublication.getInfo()
									.getSubscriptions();

						if (subscriptions != null && subscriptions.size() > 0)
							price = subscriptions.get(0).getPrice();
						else
							price = 0.0f;
					}

					mPrice = price > 0 ? " for " + price + " "
							+ mPublication.getCurrency() : "";
				} else
					mPrice = "";

				// Runs before the empty check, so subclasses also receive null or empty lists.
				onLoadSuccess(mParentView, mPublication, data.getData());

				ArrayList<? extends Issue> issues = data.getData();
				if(issues == null || issues.size() == 0)
					Toast.makeText(mActivity, "No issues available at the moment.", Toast.LENGTH_LONG).show();

				break;
			}
			
			if(data.getStatus() == 8) {
				mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);
				
				onLoadError(mParentView, mPublication, data);
				
				break;
			}
			
			if(data.getStatus() == 16) {
				mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);
				
				// Only status 16 shows the message carried in the response's extra.
				mLoadingView.setMessage(data.getExtra().getMessage());
				onLoadError(mParentView, mPublication, data);
				
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(
			Loader<Response<ArrayList<? extends Issue>>> loader) {
		
	}

	
	/**
	 * Shows the loading spinner and starts the issues loader; the idle button retries with restart
	 * set. With restart false, initLoader reuses a loader that already exists and delivers its
	 * last result again, as in onResume.
	 */
	public void attemptLoad(boolean restart) {
		mLoadingView.setLoading(true, R.style.CedarKiosk_LoadingView);
		mLoadingView.show();
		
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView view) {
				super.OnIdleButtonClick(view);
				
				attemptLoad(true);
			}
		});
		
		if(!restart) {
			getLoaderManager().initLoader(LOADER_ISSUES, null, this);
		} else {
			// restartLoader discards the old loader's data; initLoader is used when none exists
			// yet.
			Loader<Response<ArrayList<? extends Issue>>> loader = getLoaderManager().getLoader(LOADER_ISSUES);
			
			if(loader == null) {
				getLoaderManager().initLoader(LOADER_ISSUES, null, this);
			} else {
				getLoaderManager().restartLoader(LOADER_ISSUES, null, this);
			}
		}
	}
	
	/**
	 * Subclasses build the issue views here; the error callback may do nothing.
	 */
	public abstract void onLoadSuccess(View parentView, Publication publication, ArrayList<? extends Issue> data);
	public abstract void onLoadError(View parentView, Publication publication, Response<ArrayList<? extends Issue>> data);
	
	/**
	 * All branches run only after requestLogin reports a logged-in user. In order: not purchased
	 * and in cart removes from cart, not purchased starts PurchaseActivity, purchased acts on the
	 * download status.
	 */
	@Override
	public void onIssueActionWrapperClick(final View actionView,
			final T issue) {
		requestLogin(new OnLoginCompleteListener() {
			@Override
			public void onLoginCompleted(boolean alreadyLoggedIn, long userId) {
				mUserLoggedIn = true;
				
				// A login made by this click reloads the list with restart and does not act on the
				// click itself.
				if(!alreadyLoggedIn) {
					attemptLoad(true);
					return;
				}
				
				if (!issue.isPurchased()) {
					if (issue.isAddedToCart()) {
						// The local cart flag is cleared and the button redrawn only when the row
						// was removed.
						boolean deleted = CartCacheProvider.deleteItem(
								getContext(), mPublication.getId(),
								issue.getId());

						// The cart flag follows the delete result, so a failed delete keeps the
						// issue in the cart and its button as it was.
						issue.setAddedToCart(!deleted);

						if (deleted)
							updateIssueAction(actionView, issue);
					} else {
						Intent purchase = new Intent(getContext(),
								PurchaseActivity.class);
						purchase.putExtra(LocalExtra.EXTRA_PUBLICATION,
								mPublication);
						purchase.putExtra(LocalExtra.EXTRA_ISSUE,
								issue);

						// The result comes back in onActivityResult, which marks the issue as
						// added to the cart.
						startActivityForResult(purchase, PURCHASE_REQUEST_CODE);
						
						EasyTracker tracker = EasyTracker.getTracker();
						tracker.sendEvent("IssuesActivity", mPublication.getName(), "buy", 0L);
					}
				} else {
					DownloadEntry entry = issue.getDownloadEntry();
					// 0 means no download has been started yet
					int status = entry == null ? 0
							: entry.getDownloadStatus();

					// Status values outside these cases do nothing.
					switch (status) {
					case DownloadManager.STATUS_PAUSED:
					case DownloadManager.STATUS_RUNNING:
					case DownloadManager.STATUS_PENDING:
						DownloadsHandler.cancelDownload(getContext(), issue);
						updateIssueAction(actionView, issue);

						break;
					case 0:
					case DownloadManager.STATUS_FAILED: {

						EasyTracker tracker = EasyTracker.getTracker();
						tracker.sendEvent("IssuesActivity", mPublication.getName(), "download", 0L);
						
						DownloadsHandler.submitDownload(getContext(),
								mPublication, issue);

						updateIssueAction(actionView, issue);
						
						// Free issues are recorded as a purchase of the issue once the download
						// starts.
						if(issue.isFree()) {
							PurchasableItem item = new PurchasableItem(issue.getId(), ItemType.Issue, null);
							PurchasableItem[] items = new PurchasableItem[] { item };
							
							String json = PurchasableItem.toJson(items);
							
							PurchaseTask task = new PurchaseTask(mActivity);
							task.executeAsync(json);
						}
						
						break;
					}
					case DownloadManager.STATUS_SUCCESSFUL: {

						EasyTracker tracker = EasyTracker.getTracker();
						tracker.sendEvent("IssuesActivity", entry.getFilePath(), "open", 0L);

						// The finished file is opened in an external PDF viewer;
						// FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack.
						Uri uri = Uri.fromFile(new File(entry.getFilePath()));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(getContext(),
									NoPdfActivity.class));
						}

						break;
					}
					}
				}
				
			}
		});
	}

	/**
	 * Sets the label, icons and enabled state of one action view from login, purchase, cart and
	 * download state. The view is re-enabled first, and only failed, pending, running and paused
	 * downloads disable it; cancelling then goes through the right icon. A download status outside
	 * the handled values changes nothing but the enabled state.
	 */
	@Override
	public void updateIssueAction(View actionView, T issue) {
		actionView.setEnabled(true);
		
		TextView text = (TextView) actionView
				.findViewById(R.id.issues_grid_item_action_title);
		ImageView wrapper = (ImageView) actionView
				.findViewById(R.id.issues_grid_item_action_icon);
		ProgressBar progress = (ProgressBar) actionView
				.findViewById(R.id.issues_grid_item_action_progress);
		ImageView right = (ImageView) actionView
				.findViewById(R.id.issues_grid_item_action_right_icon);
		
		// Logged-out users always see the purchase label, whatever the issue's state.
		if(!mUserLoggedIn) {
			text.setText(getString(R.string.issue_action_purchase) + mPrice);
			
			progress.setVisibility(View.GONE);
			wrapper.setVisibility(View.VISIBLE);

			wrapper.setImageResource(R.drawable.ic_buy);
			right.setVisibility(View.GONE);
			
			return;
		}
		
		if (!issue.isPurchased()) {
			if (issue.isAddedToCart()) {

				text.setText(R.string.issue_action_remove_from_cart);

				progress.setVisibility(View.GONE);
				wrapper.setVisibility(View.VISIBLE);

				wrapper.setImageResource(R.drawable.ic_remove);
				right.setVisibility(View.GONE);
			} else {

				text.setText(getString(R.string.issue_action_purchase) + mPrice);

				progress.setVisibility(View.GONE);
				wrapper.setVisibility(View.VISIBLE);

				wrapper.setImageResource(R.drawable.ic_buy);
				right.setVisibility(View.GONE);
			}
		} else {

			DownloadEntry entry = issue.getDownloadEntry();
			// 0 stands for no download entry, which shows the download label.
			int status = entry == null ? 0 : entry
					.getDownloadStatus();

			if (status == 0) {
				text.setText(R.string.issue_action_download);

				progress.setVisibility(View.GONE);
				wrapper.setVisibility(View.VISIBLE);

				wrapper.setImageResource(R.drawable.ic_download);
				right.setVisibility(View.GONE);
			} else if (status == DownloadManager.STATUS_FAILED) {
				actionView.setEnabled(false);
				text.setText(R.string.issue_action_failed);

				progress.setVisibility(View.GONE);
				wrapper.setVisibility(View.VISIBLE);

				wrapper.setImageResource(R.drawable.ic_download);
				right.setVisibility(View.VISIBLE);
				right.setImageResource(R.drawable.ic_cancel);
			} else if (status == DownloadManager.STATUS_PENDING
					|| status == DownloadManager.STATUS_RUNNING) {
				actionView.setEnabled(false);
				text.setText(R.string.issue_action_downloading);

				progress.setVisibility(View.VISIBLE);
				wrapper.setVisibility(View.GONE);

				right.setVisibility(View.VISIBLE);
				right.setImageResource(R.drawable.ic_cancel);
			} else if (status == DownloadManager.STATUS_PAUSED) {
				actionView.setEnabled(false);
				text.setText(R.string.issue_action_paused);

				progress.setVisibility(View.GONE);
				wrapper.setVisibility(View.VISIBLE);

				wrapper.setImageResource(R.drawable.ic_download);

				right.setVisibility(View.VISIBLE);
				right.setImageResource(R.drawable.ic_cancel);
			} else if (status == DownloadManager.STATUS_SUCCESSFUL) {
				text.setText(R.string.issue_action_read);

				progress.setVisibility(View.GONE);
				wrapper.setVisibility(View.VISIBLE);

				wrapper.setImageResource(R.drawable.ic_read);
				right.setVisibility(View.VISIBLE);
				right.setImageResource(R.drawable.ic_cancel);
			}
		}
	}

	/**
	 * Handles the right icon: failed or active downloads are cancelled at once, a finished
	 * download is deleted after an OK in a confirm dialog, and status 0 does nothing.
	 */
	@Override
	public void onIssueActionRightIconClick(final View actionWrapper, final View rightIcon, final T issue) {
		DownloadEntry entry = issue.getDownloadEntry();
		int status = entry == null ? 0
				: entry.getDownloadStatus();

		if (status == DownloadManager.STATUS_FAILED
				|| status == DownloadManager.STATUS_PENDING
				|| status == DownloadManager.STATUS_RUNNING
				|| status == DownloadManager.STATUS_PAUSED) {

			DownloadsHandler.cancelDownload(getContext(), issue);
			updateIssueAction(actionWrapper, issue);

		} else if (status == DownloadManager.STATUS_SUCCESSFUL) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			builder.setTitle("Delete");
			builder.setMessage("1 item will be deleted");

			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The action view is redrawn and the toast shown only when the delete reports
					// success.
					if (DownloadsHandler.deleteDownload(getContext(), issue)) {
						updateIssueAction(actionWrapper, issue);

						Toast.makeText(getContext(), "1 item deleted",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.show();
		}
	}

	@Override
	public void onIssueMoreClick(View moreButton, T issue) {
		Intent issueDetails = new Intent(getContext(),
				IssueDetailsActivity.class);
		issueDetails.putExtra(LocalExtra.EXTRA_ISSUE, issue);

		startActivity(issueDetails);
	}
	
	/**
	 * After a successful purchase flow, finds the issue by id and marks it added to the cart, then
	 * redraws its button. The update goes to the issue already held by the fragment, either
	 * mLatestIssue with the header action view or the adapter item with the view it holds.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode != PURCHASE_REQUEST_CODE || resultCode != Activity.RESULT_OK)
			return;
		
		T issue = data.getParcelableExtra(LocalExtra.EXTRA_ISSUE);
		
		View actionView = null;
		T issueStored = null;
		
		// Ids are compared, not objects, because the issue comes back from the intent's extras.
		if(issue.getId() != mLatestIssue.getId()) {
			final int size = mAdapter.getCount();
			
			for(int index = 0; index < size; ++index) {
				if(mAdapter.getItem(index).getId() == issue.getId()) {
					 issueStored = mAdapter.getItem(index);
					 actionView = issueStored.getHeldView();
					 
					 break;
				}
			}
		} else {
			actionView = mLatestIssueActionView;
			issueStored = mLatestIssue;
		}
		
		issueStored.setAddedToCart(true);
		updateIssueAction(actionView, issueStored);
	}
}

/*
 * Shows the cart's issues in a grid, lets the user remove single entries or clear the whole cart,
 * and sends the cart to payment. It loads through IssuesFragment in cart mode and builds its grid
 * adapter in onLoadSuccess. It keeps the adapter in step with CartCacheProvider by changing the
 * adapter only after the cache change succeeds. Buying turns every grid entry into a
 * PurchasableItem, serializes them to JSON and hands them to requestPayment, whose success
 * callback empties both the cache and the grid.
 */
package com.selnenia.cedarkiosk.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.adapters.IssuesGridAdapter;
import com.selnenia.cedarkiosk.composites.HeaderGridView;
import com.selnenia.cedarkiosk.data.cache.CartCacheProvider;
import com.selnenia.cedarkiosk.data.cache.object.CartIssue;
import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.entities.IssueType;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.entities.Subscription;
import com.selnenia.cedarkiosk.data.local.Config;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.data.server.objects.ItemType;
import com.selnenia.cedarkiosk.data.server.objects.PurchasableItem;
import com.selnenia.cedarkiosk.listeners.OnPaymentCompleteListener;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.utils.DisplayUtils;
import com.mon.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class CartFragment extends IssuesFragment<CartIssue> implements LoadingView.LoadingViewListener {
    protected static final int LOADER_PURCHASE = 1;

    protected IssuesGridAdapter<CartIssue> mGridAdapter;
    protected HeaderGridView mGridView;
    protected LoadingView mLoadingViewOverlay;

    protected ArrayList<CartIssue> mCartIssues;
    protected long mItemIdBuffer;
    protected int mItemTypeBuffer;
    protected Long mMetaIdBuffer;
    protected boolean mContinuePurchase;

    /**
     * Sets cart mode in the arguments, the value onLoadSuccess checks before showing or hiding the
     * empty-cart placeholder.
     */
    public static CartFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt(LocalExtra.EXTRA_PUBLICATIONS_MODE, Config.MODE_CART);
        CartFragment cartFragment = new CartFragment();
        cartFragment.setArguments(args);
        return cartFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the clear and buy actions do
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cart_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cart_action_clear:
                // The grid is emptied only when the cache delete succeeds, so what is shown never
                // runs ahead of what is stored. Before the first load there is no grid to empty.
                if (CartCacheProvider.cleanItems(getContext()) && mGridAdapter != null) {
                    mGridAdapter.clear();
                    mGridAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.cart_action_buy:
                // Before the first load the adapter is null, so the buy action then builds an
                // empty array and still starts payment with it.
                int count = (mGridAdapter == null) ? 0 : mGridAdapter.getCount();
                PurchasableItem[] purchasableItems = new PurchasableItem[count];
                CartIssue issue;
                for (int i = 0; i < count; i++) {
                    issue = mGridAdapter.getItem(i);
                    Subscription subscription = issue.getSubscription();
                    // An entry with a subscription is bought as that subscription, with the issue
                    // id kept as metaIssueId; otherwise the issue itself is bought. For example,
                    // subscription 40 on issue 7 gives (40, 2, 7), while issue 7 alone gives (7,
                    // 1, null).
                    long itemId = (subscription != null) ? subscription.getId() : issue.getId();
                    int itemType = (subscription != null) ? ItemType.Subscription : ItemType.Issue;
                    Long metaIssueId = (subscription != null) ? issue.getId() : null;
                    purchasableItems[i] = new PurchasableItem(itemId, itemType, metaIssueId);
                }
                // On success the cart is emptied the same way as the clear action; onPaymentError
                // does nothing, so the cart stays as it was.
                final OnPaymentCompleteListener onPaymentCompleteListener = new OnPaymentCompleteListener() {
                    @Override
                    public void onPaymentSuccess() {
                        if (CartCacheProvider.cleanItems(getContext()) && mGridAdapter != null) {
                            mGridAdapter.clear();
                            mGridAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onPaymentError() {

                    }
                };
                this.requestPayment(PurchasableItem.toJson(purchasableItems), onPaymentCompleteListener);

                break;
        }
        // The superclass result is returned even for the two actions handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadSuccess(View parentView, Publication publication, ArrayList<? extends Issue> result) {
        mGridView = (HeaderGridView) parentView.findViewById(R.id.issues_grid);
        DisplayUtils.Resolution resolution = DisplayUtils.retreiveResolution(getContext());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts the screen width to dp with 160 dpi as the baseline, then fits as many whole
        // 295 dp cells as possible: at 320 dpi a 1200 px width is 600 dp, which gives 2 columns.
        float dpScale = (dm.densityDpi / 160f);

        float itemDpSize = 295;
        float dpWidth = resolution.getWidth() / dpScale;
        int columns = (int) (dpWidth / itemDpSize);
        // The cast relies on the load returning CartIssue objects in this mode.
        mCartIssues = (ArrayList<CartIssue>) result;
        mGridAdapter = new IssuesGridAdapter<CartIssue>(getContext(), mCartIssues, this) {
            @Override
            public String getIssueType(CartIssue issue) {
                return IssueType.getDescription(issue.getPublication().getIssueType());
            }

            @Override
            public boolean isIssueTypeFix(CartIssue issue) {
                return false;
            }
        };
        mGridView.setAdapter(mGridAdapter);

        // On a screen narrower than 295 dp the division gives 0, so one column is the minimum.
        mGridView.setNumColumns(columns > 0 ? columns : 1);
        if (mode == Config.MODE_CART) {
            if (result.size() == 0)
                parentView.findViewById(R.id.issues_placeholder).setVisibility(View.VISIBLE);
            else
                parentView.findViewById(R.id.issues_placeholder).setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoadError(View parentView, Publication publication, Response<ArrayList<? extends Issue>> response) {

    }

    @Override
    public void onIssueActionWrapperClick(View view, final CartIssue issue) {
        long pubId = issue.getPublication().getId();
        long issueId = issue.getId();
        // An entry is found in the cache by publication id and issue id, and the grid drops it
        // only after the cache delete succeeds.
        if (CartCacheProvider.deleteItem(getContext(), pubId, issueId)) {
            mGridAdapter.remove(issue);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadingViewShow(LoadingView loadingView) {

    }

    @Override
    public void onLoadingViewHide(LoadingView loadingView) {

    }

    @Override
    public boolean onBackKeyPressed(LoadingView loadingView) {
        return false;
    }
}

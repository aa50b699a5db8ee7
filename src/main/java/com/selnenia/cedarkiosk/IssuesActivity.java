/*
 * Hosts one of two screens in the issues_wrapper container, chosen by a mode extra: the issues
 * grid for one publication, or the cart. The mode is read in onCreate and kept in a field, which
 * setBasketVisibility later checks. setBasketVisibility shows or hides the cart menu item. When it
 * shows the item, it posts a runnable on the handler that puts a badge with the cached cart total
 * on the item. The handler is created in onCreate, so setBasketVisibility relies on being called
 * after it.
 */
package com.selnenia.cedarkiosk;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.cedarkiosk.composites.BadgeView;
import com.selnenia.cedarkiosk.data.cache.CartCacheProvider;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.local.Config;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.fragments.CartFragment;
import com.selnenia.cedarkiosk.fragments.IssuesGridFragment;

public class IssuesActivity extends BaseActivity
{
    /**
     * Both modes add their fragment under this one tag, and the null checks in onCreate look the
     * fragment up by it.
     */
    private static final String TAG = "IssuesFragment";
    private Handler mHandler;
    protected int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issues_activity);
        mHandler = new Handler();
        // Normal mode is the default when no extra is given; only normal and cart modes add a
        // fragment, any other value leaves the wrapper empty.
        mode = getIntent().getIntExtra(LocalExtra.EXTRA_MODE, Config.MODE_NORMAL);
        switch (mode)
        {

            case Config.MODE_NORMAL:
            {
                // Normal mode needs a publication extra, since its name sets the title.
                Publication publication = getIntent().getParcelableExtra(LocalExtra.EXTRA_PUBLICATION);
                getSupportActionBar().setTitle(publication.getName());
                // On recreation the fragment manager restores the earlier fragment under TAG, so
                // this check stops a second copy from being added on top.
                if (getSupportFragmentManager().findFragmentByTag(TAG) == null)
                {
                    getSupportFragmentManager().beginTransaction()
                                               .replace(R.id.issues_wrapper,
                                                        IssuesGridFragment.newInstance(publication),
                                                        TAG)
                                               .commit();
                }
                break;
            }

            case Config.MODE_CART:
            {
                getSupportActionBar().setTitle(R.string.title_activity_cart);
                // The tag is shared with normal mode, so any fragment already under TAG blocks
                // this add.
                if (getSupportFragmentManager().findFragmentByTag(TAG) == null)
                {
                    getSupportFragmentManager().beginTransaction()
                                               .replace(R.id.issues_wrapper,
                                                        CartFragment.newInstance(),
                                                        TAG)
                                               .commit();
                }
                break;
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The item is used without a null check, so the menu passed in must contain
     * issues_action_cart.
     */
    public void setBasketVisibility(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.issues_action_cart);
        AuthenticationStore store = AuthenticationStore.newInstance(this);
        boolean isLoggedIn = store.isLoggedIn();
        // The cart item is hidden when logged out, and also in cart mode because that screen already
        // shows the cart itself.
        if (!isLoggedIn || mode == Config.MODE_CART)
        {
            item.setVisible(false);
        }
        else
        {
            if (isLoggedIn)
            {
                item.setVisible(true);
                // The badge update runs 10 ms later as a separate message on the main thread, not
                // inside this call; the item view is looked up at that point.
                mHandler.postDelayed(mUpdateCartBadgeState, 10);
            }
        }
    }

    /**
     * Each run creates a new BadgeView on the cart item view. The count is read from
     * CartCacheProvider at run time, so with 3 cached items the badge reads "3".
     */
    private Runnable mUpdateCartBadgeState = new Runnable()
    {
        @Override
        public void run()
        {
            View cartItem = findViewById(R.id.issues_action_cart);
            BadgeView badge = new BadgeView(IssuesActivity.this, cartItem);
            int total = CartCacheProvider.getTotalCount(IssuesActivity.this);
            badge.setText(String.valueOf(total));
            badge.show();
        }
    };

}

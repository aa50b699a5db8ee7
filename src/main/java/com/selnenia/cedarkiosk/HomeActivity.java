/*
 * Main screen: loads the category list through a loader, shows it in a sliding-up panel, and puts
 * a kiosk or grid fragment for the chosen category into home_content. onCreate starts the load
 * unless a category was saved. onLoadFinished then fills the list, picks a preselected category
 * and posts the fragment swap, while onRestoreInstanceState rebuilds the list from the bundle
 * instead. Category picks and search submits reach other components only as broadcasts. The drawer
 * and action bar open other screens, some only after requestLogin, and the menu is invalidated
 * whenever login, search or view state may change its items.
 */
package com.selnenia.cedarkiosk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.cedarkiosk.adapters.CategoriesListAdapter;
import com.selnenia.cedarkiosk.adapters.HomeDrawerAdapter;
import com.selnenia.cedarkiosk.composites.BadgeView;
import com.selnenia.cedarkiosk.composites.MenuImpl;
import com.selnenia.cedarkiosk.composites.SlidingUpPanelLayout;
import com.selnenia.cedarkiosk.data.cache.CartCacheProvider;
import com.selnenia.cedarkiosk.data.entities.Category;
import com.selnenia.cedarkiosk.data.local.AuthenticationStore;
import com.selnenia.cedarkiosk.data.local.Command;
import com.selnenia.cedarkiosk.data.local.Config;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.fragments.KioskFragment;
import com.selnenia.cedarkiosk.fragments.PublicationsGridFragment;
import com.selnenia.cedarkiosk.listeners.OnLoginCompleteListener;
import com.selnenia.cedarkiosk.receivers.CategoryChangeReceiver;
import com.selnenia.cedarkiosk.receivers.QueryChangeReceiver;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.threading.loaders.CategoriesLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.mon.reloaded.ui.loadingview.LoadingView;
import com.mon.reloaded.utils.WebActivity;

import java.util.ArrayList;

/**
 * Serves as the click listener for the categories ListView and as the callbacks for the categories
 * loader; the drawer list has its own DrawerItemClickListener.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Response<ArrayList<Category>>> {

    /**
     * Id the categories loader is registered under; onCreateLoader and onLoadFinished act only on
     * this id.
     */
    protected static final int LOADER_CATEGORIES = 1;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected SlidingUpPanelLayout mSlidingLayout;
    /**
     * Chosen category; null until restored, tapped by the user, or taken from the preselected
     * entry of the loaded list.
     */
    protected Category mCategory;
    /**
     * Latest search text, kept so it survives recreation and can be put back into the expanded
     * SearchView.
     */
    protected String mSearchQuery;
    /**
     * Loaded categories; null until a load succeeds or the list is restored, and while null the
     * search action stays hidden.
     */
    protected ArrayList<Category> mCategories;
    /**
     * True while the kiosk fragment is the current view; drives the toggle icon and the
     * background.
     */
    protected boolean mKioskViewSelected = true;
    protected ListView mDrawerList;
    /**
     * True while the search action view is expanded; the cart and view toggle are hidden
     * meanwhile.
     */
    protected boolean mSearchViewExpanded;
    protected SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        initDrawer();
        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.home_sliding_layout);
        AuthenticationStore prefs = AuthenticationStore.newInstance(this);
        // The tips dialog appears on every creation until the user ticks its checkbox, which
        // stores tips as hidden.
        boolean areTipsVisible = prefs.areTipsVisible();
        if(areTipsVisible) {
            showTipsDialog();
        }

        // Only the category is read here; the other saved fields come back in
        // onRestoreInstanceState, which runs later. With a saved category no load starts, because
        // the list is rebuilt from the bundle.
        mCategory = savedInstanceState != null ? savedInstanceState.getParcelable(LocalExtra.EXTRA_CATEGORY) : null;
        if (mCategory == null) {
            attemptLoad(false);
        }

        // GOTOPACKAGE opens the package screen once: a recreated activity keeps its intent
        int command = getIntent().getIntExtra(LocalExtra.EXTRA_COMMAND, 0);
        if (command == Command.GOTOPACKAGE && savedInstanceState == null) {
            Intent intent = new Intent(this, PackageActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(LocalExtra.EXTRA_CATEGORY, mCategory);
        // The whole list is saved so a recreated activity can rebuild the panel without running
        // the loader again.
        outState.putParcelableArrayList(LocalExtra.EXTRA_CATEGORIES_ARRAY, mCategories);
        outState.putBoolean(LocalExtra.EXTRA_HOME_KIOSK_VIEW_SELECTED, mKioskViewSelected);
        outState.putBoolean(LocalExtra.EXTRA_HOME_SEARCH_VIEW_EXPANDED, mSearchViewExpanded);
        outState.putString(LocalExtra.EXTRA_HOME_SEARCH_QUERY, mSearchQuery);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mKioskViewSelected = savedInstanceState.getBoolean(LocalExtra.EXTRA_HOME_KIOSK_VIEW_SELECTED);
        mSearchViewExpanded = savedInstanceState.getBoolean(LocalExtra.EXTRA_HOME_SEARCH_VIEW_EXPANDED);
        mCategories = savedInstanceState.getParcelableArrayList(LocalExtra.EXTRA_CATEGORIES_ARRAY);
        mSearchQuery = savedInstanceState.getString(LocalExtra.EXTRA_HOME_SEARCH_QUERY);

        // Null when the activity was recreated before any load succeeded; then there is no list to
        // rebuild.
        if (mCategories != null) {
            setupCategoriesList();
        }
        setBackground();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // The SearchView and its listeners belong to this menu instance, so they are wired each
        // time the menu is created.
        setupSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Makes onPrepareOptionsMenu run again on every return, so cart visibility and the badge
        // count follow login or cart changes made on other screens.
        supportInvalidateOptionsMenu();
        super.onResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem viewToggle = menu.findItem(R.id.home_action_change_view);
        // The icon names the other view: grid while kiosk is shown, kiosk while grid is shown.
        viewToggle.setIcon(mKioskViewSelected ? R.drawable.ab_ic_grid : R.drawable.ab_ic_kiosk);

        menu.findItem(R.id.home_action_search).
                setVisible(mCategories != null);

        setBasketVisibility(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The cart shows only when search is collapsed and the user is logged in. Each time it is
     * shown, a badge update is posted 10 ms later instead of run inline, so the cart view lookup
     * happens after the current menu pass.
     */
    public void setBasketVisibility(Menu menu) {
        MenuItem item = menu.findItem(R.id.home_action_cart);
        if (mSearchViewExpanded) {
            item.setVisible(false);
        } else {
            if(AuthenticationStore.newInstance(this).isLoggedIn()) {
                item.setVisible(true);
                mHandler.postDelayed(mUpdateCartBadgeState, 10);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        switch (item.getItemId()) {
            // When user selects the app icon the drawer should open
            case android.R.id.home:
                // Returns early only when the drawer toggle consumed the tap; otherwise the item
                // falls through to super.
                if (mDrawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
                break;
            case R.id.home_action_change_view:
                // The menu is invalidated only after a successful toggle, which needs a selected
                // category, so the icon swaps together with the view.
                if (toggleView(false)) {
                    supportInvalidateOptionsMenu();
                }
                break;
            case R.id.home_action_cart:
                // The cart screen opens from the login callback whatever its arguments; the
                // cart mode matches the drawer's cart entry.
                requestLogin(new OnLoginCompleteListener() {
                    @Override
                    public void onLoginCompleted(boolean alreadyLoggedIn, long userId) {
                        Intent intent = new Intent(HomeActivity.this, IssuesActivity.class);
                        intent.putExtra(LocalExtra.EXTRA_MODE, Config.MODE_CART);
                        startActivity(intent);
                    }
                });
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initDrawer() {
        // Drawer entries come from a menu resource inflated into MenuImpl, so the adapter holds
        // MenuItem objects and DrawerItemClickListener switches on their ids.
        MenuImpl homeDrawerMenu = new MenuImpl(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.home_drawer_menu, homeDrawerMenu);
        HomeDrawerAdapter homeDrawerAdapter = new HomeDrawerAdapter(this, homeDrawerMenu.getItems(true));
        mDrawerList = (ListView) findViewById(R.id.home_drawer_list);
        mDrawerList.setAdapter(homeDrawerAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // enable ActionBar app icon to behave as action to toggle nav drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.home_drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(
                this                  /* host Activity */,
                mDrawerLayout         /* DrawerLayout object */,
                R.drawable.ic_drawer  /* nav drawer image to replace 'Up' caret */,
                R.string.app_name/* "open drawer" description for accessibility */,
                R.string.app_name/* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                // Opening the drawer collapses the category panel, so both are never open at once.
                supportInvalidateOptionsMenu();
                if (mSlidingLayout.isExpanded()) {
                    mSlidingLayout.collapsePane();
                }
            }
        };
        // The toggle must be the drawer listener for its icon state and the overrides above to
        // run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * toggle the view of the current category from kiosk to grid and vice
     * versa
     *
     * @return true if the view is toggled successfully
     */
    protected boolean toggleView(boolean loadFromApi) {
        // Flips mKioskViewSelected and replaces home_content with a new kiosk or grid fragment for
        // mCategory; loadFromApi picks the one-argument newInstance instead of the (id, false) form.
        // Without a category nothing changes and false is returned, so a tap on the toggle before
        // the first load leaves the icon as it is.
        boolean success = false;
        if (mCategory != null) {
            mKioskViewSelected = !mKioskViewSelected;
            if (mKioskViewSelected) {
                if (!loadFromApi) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.home_content, KioskFragment.newInstance(mCategory.getId(), false), null)
                            .commit();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.home_content, KioskFragment.newInstance(mCategory.getId()), null)
                            .commit();
                }
            } else {
                if (!loadFromApi) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.home_content, PublicationsGridFragment.newInstance(mCategory.getId(), false), null)
                            .commit();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.home_content, PublicationsGridFragment.newInstance(mCategory.getId()), null)
                            .commit();
                }
            }
            // The background reads the flipped flag, so it must run after the flip.
            setBackground();
            success = true;
        }
        return success;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are the MenuItem objects given to HomeDrawerAdapter in initDrawer.
            MenuItem item = (MenuItem)parent.getItemAtPosition(position);
            switch(item.getItemId()) {
                case R.id.home_menu_package:
                    Intent packageIntent = new Intent(HomeActivity.this, PackageActivity.class);
                    startActivity(packageIntent);
                    break;
                case R.id.home_menu_purchased:
                    // Purchases need a login first; the screen opens from the login callback.
                    requestLogin(new OnLoginCompleteListener() {
                        @Override
                        public void onLoginCompleted(boolean alreadyLoggedIn, long userId) {
                            Intent purchasesIntent = new Intent(HomeActivity.this, PurchasedActivity.class);
                            startActivity(purchasesIntent);
                        }
                    });
                    break;
                case R.id.home_menu_cart:
                    requestLogin(new OnLoginCompleteListener() {
                        @Override
                        public void onLoginCompleted(boolean alreadyLoggedIn, long userId) {
                            Intent intent = new Intent(HomeActivity.this, IssuesActivity.class);
                            intent.putExtra(LocalExtra.EXTRA_MODE, Config.MODE_CART);
                            startActivity(intent);
                        }
                    });
                    break;
                case R.id.home_menu_account:
                    startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                    break;
                case R.id.home_menu_settings:
                    Intent settingsIntent = new Intent(HomeActivity.this, SettingsActivity.class);
                    startActivity(settingsIntent);
                    break;
                case R.id.home_menu_about:
                    Intent aboutIntent = new Intent(HomeActivity.this, AboutActivity.class);
                    startActivity(aboutIntent);
                    break;
                case R.id.home_menu_disclaimer:
                    WebActivity.load(HomeActivity.this, "http://www.publisher.example/legal/privacy-policy.html", "");
                    break;
            }
            // The drawer closes after every tap, including ids not handled above.
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open category panel; only a press with the panel closed reaches
        // the default handling.
        if (mSlidingLayout.isExpanded()) {
            mSlidingLayout.collapsePane();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
        // Category list taps arrive here because setupCategoriesList registers this activity as
        // the list's click listener.
        final Category category = (Category) parentView.getItemAtPosition(position);
        mCategory = category;
        ((TextView) findViewById(R.id.home_selected_category)).setText(getString(R.string.home_categories, category.getName()));

        // The analytics event records the selected category's name.
        EasyTracker.getTracker().sendEvent(HomeActivity.class.getSimpleName(), mCategory.getName(), "selected", 0L);

        // The new selection is announced by a broadcast carrying the category id, so receivers
        // registered for CategoryChangeReceiver's action update their content; nothing here
        // replaces the fragment.
        Intent intent = new Intent(CategoryChangeReceiver.CATEGORY_CHANGE_RECEIVER.getAction(0));
        intent.putExtra(LocalExtra.EXTRA_CATEGORY_ID, mCategory.getId());
        sendBroadcast(intent);

        if (mSlidingLayout.isExpanded()) {
            mSlidingLayout.collapsePane();
        }
    }

    @Override
    public Loader<Response<ArrayList<Category>>> onCreateLoader(int id, Bundle bundle) {
        // Any other id yields null.
        if (id == LOADER_CATEGORIES) {
            return new CategoriesLoader(this);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Response<ArrayList<Category>>> loader, Response<ArrayList<Category>> response) {
        switch (loader.getId()) {
            case LOADER_CATEGORIES:
                // A null response or status 4 calls setLoading(false) with the normal style.
                // Status 1 with a non-empty list builds the UI. Status 1 with an empty or null
                // list, and status 8, show the error style, and status 16 also shows the message
                // from the response extra. Any other status leaves the loading view as it is.
                if (response != null && response.getStatus() != 4) {
                    if (response.getStatus() == 1) {
                        mCategories = response.getData();
                        if (mCategories != null && mCategories.size() != 0) {
                            // hide LoadingView to start now preparing the UI
                            mLoadingView.hide();
                            // setup categories list
                            setupCategoriesList();
                            // now post selecting the view and category
                            mHandler.post(mSelectViewRunnable);

                            // After 50 ms the panel slides open and 3000 ms later closes again, so
                            // each successful load shows the category list for about three
                            // seconds.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSlidingLayout.expandPane();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSlidingLayout.collapsePane();
                                        }
                                    }, 3000);
                                }
                            }, 50);
                        } else {
                            mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);
                        }
                    } else if (response.getStatus() == 8) {
                        mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);
                    } else if (response.getStatus() == 16) {
                        mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView_DataError);
                        mLoadingView.setMessage(response.getExtra().getMessage());
                    }
                } else {
                    mLoadingView.setLoading(false, R.style.CedarKiosk_LoadingView);
                }


                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Response<ArrayList<Category>>> loader) {

    }

    private static final String SEARCH_TAG = "SEARCH_TAG";

    private void setupSearchView(final Menu menu) {
        MenuItem item = menu.findItem(R.id.home_action_search);
        mSearchView = (SearchView)MenuItemCompat.getActionView(item);
        View searchPlate = mSearchView.findViewById(R.id.search_plate);
        // Reaches into the SearchView's internal search_plate layout and takes its first child as
        // the text field, so the hint can be tinted semi-transparent white (alpha 0x77).
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) ((ViewGroup)searchPlate).getChildAt(0);
        textView.setHintTextColor(Color.parseColor("#77ffffff"));
        mSearchView.setQueryHint(getString(R.string.home_search_hint));
        // After recreation the saved expanded state and query are put back; the expand listener is
        // attached only below, so this expansion does not trigger onMenuItemActionExpand.
        if(mSearchViewExpanded) {
            item.expandActionView();
            textView.setText(mSearchQuery);
            findViewById(R.id.home_sliding_layout_menu).setVisibility(View.INVISIBLE);
        }
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Hides the keyboard, then broadcasts the query for QueryChangeReceiver listeners;
                // returning false leaves the SearchView's default submit handling in place.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(),0);
                Intent intent = new Intent(QueryChangeReceiver.QUERY_CHANGE_RECEIVER.getAction(0));
                intent.putExtra(LocalExtra.EXTRA_QUERY, s);
                sendBroadcast(intent);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every change is stored so the text survives recreation while search is open.
                mSearchQuery = s;
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(item,
            new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Do something when expanded
                    mSearchViewExpanded = true;
                    menu.findItem(R.id.home_action_change_view).setVisible(false);
                    menu.findItem(R.id.home_action_cart).setVisible(false);
                    findViewById(R.id.home_sliding_layout_menu).setVisibility(View.GONE);
                    // The tagged search fragment may already exist after recreation; adding it
                    // only when absent avoids a second copy in home_content.
                    Fragment searchFragment = getSupportFragmentManager().findFragmentByTag(SEARCH_TAG);
                    if(searchFragment==null) {
                        // Added on top of the current fragment and put on the back stack, so a
                        // collapse can remove it with a single pop.
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.home_content, PublicationsGridFragment.newInstance(null), SEARCH_TAG)
                                .addToBackStack(null)
                                .commit();
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSearchView.requestFocus();
                        }
                    }, 100); // hack put some delay so may new view already build.
                    return true; // Return true to expand action view
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Do something when collapsed
                    mSearchViewExpanded = false;
                    // Collapsing clears the query and brings back the items hidden on expand; the
                    // cart goes through setBasketVisibility so it stays hidden for logged-out
                    // users.
                    mSearchQuery = null;
                    findViewById(R.id.home_sliding_layout_menu).setVisibility(View.VISIBLE);
                    menu.findItem(R.id.home_action_change_view).setVisible(true);
                    setBasketVisibility(menu);
                    // Pops the top back-stack entry at once, which is the search fragment's entry
                    // when expand added it.
                    getSupportFragmentManager().popBackStackImmediate();
                    return true; // Return true to collapse action view
                }
            });
    }

    /**
     * Binds the list to a new adapter on each call and, when no category is chosen yet, takes the
     * first preselected one: for [A, B*, C*] it picks B. If none is preselected, mCategory stays
     * null and the label is left untouched.
     */
    protected void setupCategoriesList() {
        ListView categoriesList = (ListView) findViewById(R.id.home_categories_list);
        CategoriesListAdapter categoriesListAdapter = new CategoriesListAdapter(this, mCategories);
        categoriesList.setAdapter(categoriesListAdapter);
        categoriesList.setOnItemClickListener(this);

        if (mCategory == null) {
            for (Category category : mCategories) {
                if (category.isPreSelected()) {
                    mCategory = category;
                    break;
                }
            }
        }

        if (mCategory != null) {
            ((TextView) findViewById(R.id.home_selected_category)).setText(getString(R.string.home_categories, mCategory.getName()));
        }

        // Re-runs onPrepareOptionsMenu, which now shows the search item because mCategories is
        // set.
        supportInvalidateOptionsMenu();
    }

    /**
     * With retry false, initLoader reuses any existing loader and its last result. With retry
     * true, an existing loader is restarted so the data loads again, and one is created only if
     * none exists yet.
     */
    public void attemptLoad(boolean retry) {
        if (mLoadingView == null) {
            // The loading view is attached over home_wrapper once and reused on retries.
            mLoadingView = LoadingView.attachToView(findViewById(R.id.home_wrapper));
        }

        mLoadingView.setLoading(true, R.style.CedarKiosk_LoadingView);
        mLoadingView.show();
        // The idle button calls attemptLoad(true), so each tap restarts the load.
        mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
            @Override
            public void OnIdleButtonClick(LoadingView loadingView) {
                super.OnIdleButtonClick(loadingView);
                attemptLoad(true);
            }
        });

        if(!retry) {
            getSupportLoaderManager().initLoader(LOADER_CATEGORIES, null, this);
        } else {
            if(getSupportLoaderManager().getLoader(LOADER_CATEGORIES) == null) {
                getSupportLoaderManager().initLoader(LOADER_CATEGORIES, null, this);
            } else {
                getSupportLoaderManager().restartLoader(LOADER_CATEGORIES, null, this);
            }
        }
    }

    public void setBackground() {
        // Kiosk view puts a grey drawable on the drawer layout; grid view uses plain white.
        if(mKioskViewSelected) {
            findViewById(R.id.home_drawer_layout).setBackgroundResource(R.drawable.bg_grey);
        }
        else {
            findViewById(R.id.home_drawer_layout).setBackgroundColor(Color.WHITE);
        }
    }

    //region simple UI thread
    public class ViewToggle implements Runnable {
        public boolean mLoadAPI;

        public ViewToggle(boolean load_from_api) {
            mLoadAPI = load_from_api;
        }

        @Override
        public void run() {
            toggleView(mLoadAPI);
        }
    }

    /**
     * Builds a BadgeView on the cart's action view and sets it to the cart's total count, turned
     * into text by concatenation.
     */
    private Runnable mUpdateCartBadgeState = new Runnable() {
        @Override
        public void run() {
            View view = findViewById(R.id.home_action_cart);
            BadgeView badge = new BadgeView(HomeActivity.this, view);
            int count = CartCacheProvider.getTotalCount(HomeActivity.this);
            badge.setText("" + count);
            badge.show();
        }
    };

    /**
     * Created during construction on the main thread, so every runnable posted here runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Shows the kiosk fragment through the one-argument newInstance and resets the background,
     * without changing mKioskViewSelected. Without a category, as when none is preselected, it shows
     * nothing; the view toggle then shows the category the user picks.
     */
    private Runnable mSelectViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCategory == null) return;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_content, KioskFragment.newInstance(mCategory.getId()), null)
                    .commit();
            setBackground();
        }
    };
    //endregion

    private void showTipsDialog() {
        // Titleless dialog with a transparent window background, stretched to full width.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = View.inflate(this, R.layout.tips_dialog, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        CheckBox checkbox = (CheckBox)dialogView.findViewById(R.id.home_tips_checkbox);
        // Ticking the box hides tips for later launches and closes the dialog; unticking before it
        // closes turns them back on.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AuthenticationStore.newInstance(HomeActivity.this).setTipsVisible(!isChecked);
                if(isChecked) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}

/*
 * Builds and runs a navigation drawer menu for its host activity. The host must implement
 * NavigationDrawerCallbacks, which onAttach enforces, and must call setUp with the DrawerLayout;
 * until then, opening, closing and the first-run auto-open do nothing.
 * genDrawerListViewMenuAdapter supplies the menu rows. List taps and selection restores both pass
 * through selectItem, which tracks the current and previous position and reports action strings
 * such as "home", "profile", "login" or "logout" to the host. The selected position survives
 * recreation in the saved-instance Bundle, and whether the user has opened the drawer is kept in
 * default SharedPreferences.
 */
package net.evvotec.app.dltvelearning;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.bumptech.glide.Glide;

import net.evvotec.app.dltvelearning.adapter.MenuItemModel;
import net.evvotec.app.dltvelearning.adapter.MenuListViewAdapter;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener, DrawerLayout.DrawerListener {

    private static final String TAG = "NavigationDrawer";

	/**
	 * Shared preference tracking whether the user has manually opened the drawer.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Index 0 is the fallback selection; in the list built by genDrawerListViewMenuAdapter, that
     * row is "profile".
     */
    private static final int MENU_POSITION_HOME        = 0;

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
        void onNavigationDrawerItemSelected(String action);
	}

	/**
	 * Set only by setUp, so it stays null if the host never calls setUp, and the drawer operations
	 * then do nothing.
	 */
	private DrawerLayout mDrawerLayout;
	private ListView     mDrawerListView;
	/**
	 * The drawer's own view, found by id in setUp; open, close and isDrawerOpen all target it.
	 */
	private View         mFragmentContainerView;

	private LinearLayout mMenuLayout;
    private MenuListViewAdapter mMenuAdapter;

	private int mCurrentSelectedPosition = MENU_POSITION_HOME;
	/**
	 * The selection before the last selectItem call. It restores the highlight after login or
	 * logout is tapped, since those rows start a flow rather than show a page.
	 */
	private int mPrevSelectedPosition    = MENU_POSITION_HOME;

	/**
	 * True once the drawer has been opened by hand. Loaded in onCreate, written in onDrawerOpened.
	 */
	private boolean mUserLearnedDrawer;
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Required. Default Constructor.
	 */
	public NavigationDrawerFragment() {
        Log.d(TAG, "init");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");


		// Read before any view exists, so onActivityCreated can decide about the auto-open.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mUserLearnedDrawer   = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // The list view does not exist yet, so the selectItem call below only records the position
        // and returns without calling the host, because invokeCallback is false.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, MENU_POSITION_HOME);
        }

		// Select either the default item (0) or the last selected item.
		selectItem(mCurrentSelectedPosition, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept in a field because genDrawerListViewMenuAdapter and setUserProfile look
		// up header and login-row views in it.
		mMenuLayout = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		// separator line on top of menu listview
        mMenuLayout.findViewById(R.id.menu_top_sep).setVisibility(View.GONE);

		mMenuLayout.findViewById(R.id.menu_header_profile).setOnClickListener(this);

		mDrawerListView = (ListView) mMenuLayout.findViewById(R.id.menu_listview);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// User taps report to the host (invokeCallback true), unlike the restore calls,
				// which pass false.
				selectItem(position, true);
			}
		});

        // Must run before setAdapter so the list has its rows; it also fills the profile header
        // and the login row.
        genDrawerListViewMenuAdapter();

		mDrawerListView.setAdapter(mMenuAdapter);

		// Select either the default item (0) or the last selected item.
		selectItem(mCurrentSelectedPosition, false);
        // selectItem may have reverted to mPrevSelectedPosition for a login or logout row; this
        // checks whatever position it left current.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        // hidden function: long press on app version clears memory and file cache
        TextView textAppVersion = (TextView) mMenuLayout.findViewById(R.id.text_app_version);
        if (textAppVersion != null) {
            // The host is cast to HomeActivity when the view is made, so this code needs that
            // activity as host; the reference is captured for the long-press handler.
            final HomeActivity homeAct = (HomeActivity) getActivity();
            textAppVersion.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (homeAct == null)
                        return false;

                    // clear memory and file cache
                    Log.v("EVVOTEC", "Clear Memory and File Cache of AQuery");
                    // Clears AQuery's bitmap memory cache and the files in its cache directory.
                    BitmapAjaxCallback.clearCache();
                    AQUtility.cleanCache(AQUtility.getCacheDir(homeAct), 0, 0);

                    Log.v("EVVOTEC", "Clear Memory and File Cache of Glide");
                    // Glide requires clearMemory on the main thread and clearDiskCache off it, so
                    // the disk part runs through AsyncTask.execute.
                    Glide.get(homeAct).clearMemory();

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(homeAct).clearDiskCache();
                        }
                    });

                    Toast.makeText(homeAct, "Disk and Memory Cache Cleared", Toast.LENGTH_SHORT).show();

                    return true;
                }
            });
        }

		return mMenuLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The drawer opens by itself 1000 ms after start, on every start, until the user has
		// opened it manually. This needs setUp to have run before this point.
		if (!mUserLearnedDrawer && mDrawerLayout!=null) {
			// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
			mDrawerLayout.postDelayed(new Runnable() {
				public void run() {
					mDrawerLayout.openDrawer(mFragmentContainerView);
				}
			}, 1000L);
		}

		// Indicate that this fragment would like to influence the set of actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the required interface; the fragment cannot report
			// selections without a host listener.
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
        super.onDetach();
		// Cleared so no callback reaches a detached activity; selectItem and the header click
		// check for null.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the END-side drawer: an open drawer closes unless it is locked open, and
        // otherwise it opens unless it is locked closed.
        if (item.getItemId() == R.id.burger_menu && mDrawerLayout != null) {
            int drawerLockMode = mDrawerLayout.getDrawerLockMode(GravityCompat.END);

            if (mDrawerLayout.isDrawerVisible(GravityCompat.END) && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
                mDrawerLayout.closeDrawer(GravityCompat.END);
            } else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                mDrawerLayout.openDrawer(GravityCompat.END);
            }

            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId()==android.R.id.home) {
            // The Up/home button switches the host to tab 2 instead of opening the drawer.
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null)
                homeActivity.doSelectTab(2);
        }

		// Returning false lets the activity or other fragments handle the item as well.
		return false;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_header_profile:
                if (mCallbacks != null) {

                    // The drawer closes before the host handles the chosen action.
                    if (mDrawerLayout != null) {
                        mDrawerLayout.closeDrawer(mFragmentContainerView);
                    }

                    Log.d(TAG, "UID : " + Globals.getFirebaseUID());

                    // The header leads to the profile screen when the user is logged in, otherwise
                    // to login.
                    if (Globals.isLogin()) {
                        mCallbacks.onNavigationDrawerItemSelected("profile");
                    } else {
                        mCallbacks.onNavigationDrawerItemSelected("login");
                    }
                }
                break;

            case R.id.menu_login_item:
                // The login row toggles: it reports "logout" when logged in and "login" otherwise,
                // matching the text and icon set in genDrawerListViewMenuAdapter.
                if (Globals.isLogin()) {
                    mCallbacks.onNavigationDrawerItemSelected("logout");
                } else {
                    mCallbacks.onNavigationDrawerItemSelected("login");
                }
                break;
        }
    }

	private ActionBar getSupportActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	public boolean isUserLearnedDrawer() {
	    return mUserLearnedDrawer;
    }

	public void closeDrawerMenu() {
        if (mDrawerLayout == null)
            return;

        mDrawerLayout.closeDrawers();
	}

	public boolean isDrawerOpen() {
        return (mDrawerLayout!=null && mDrawerLayout.isDrawerOpen(mFragmentContainerView));
    }

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Needs the fragment attached, because getActivity is used; the view is stored even when
		// drawerLayout is null.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		if (drawerLayout == null)
			return;

        // Assumes the host has a support action bar; its home button shows the dltv_menu icon.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getActivity(), R.drawable.dltv_menu));

		// Routes the drawer's open and close events to this fragment's DrawerListener methods.
		mDrawerLayout.setDrawerListener(this);
	}

    /**
     * Records the new position, highlights it, closes the drawer and, when invokeCallback is true,
     * reports the row's action. Example with the five rows: selectItem(1, true) reports
     * "reminder"; selectItem(9, true) reports "home", since 9 is past the list; with
     * invokeCallback false, nothing is reported.
     */
    private void selectItem(int position, boolean invokeCallback) {

        mPrevSelectedPosition = mCurrentSelectedPosition;

		mCurrentSelectedPosition = position;

        if (mDrawerListView != null)
            mDrawerListView.setItemChecked(position, true);

        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);

		// check && invoke callback
        if (mCallbacks == null)
            return;

        // With no list yet, or an out-of-range position, the fallback is "home", reported only for
        // user-driven calls.
        if (mDrawerListView == null || position >= mDrawerListView.getCount()) {
            if (invokeCallback)
                mCallbacks.onNavigationDrawerItemSelected("home");
            return;
        }

		// get item instance from adapter
        MenuItemModel menuItem = (MenuItemModel) mDrawerListView.getItemAtPosition(position);

        // some action need user login before perform task
        // ---- remove status highlight on menu list before action has performed ----
        // ---- login Menu Item ----
        if (menuItem.action.equals("login") || menuItem.action.equals("logout")) {

            // Login and logout are actions, not pages, so the previous row stays highlighted.
            mCurrentSelectedPosition = mPrevSelectedPosition;
            mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        }

        // invoke callback action
        if (invokeCallback) {
            mCallbacks.onNavigationDrawerItemSelected(menuItem.action);
        }
    }

    public void genDrawerListViewMenuAdapter() {
        // The adapter is created once and reused; it is cleared below so repeated calls rebuild
        // the rows instead of appending duplicates.
        if (mMenuAdapter == null) {
            mMenuAdapter = new MenuListViewAdapter(getActivity());
        }

        mMenuAdapter.clear();

        // profile picture
        if (Globals.isLogin()) {
            // The header shows the user's display name and picture when logged in, and a guest
            // name with the default image otherwise.
            setUserProfile(Globals.getUserDSPName(), Globals.getUserProfileImg());
        } else {
            setUserProfileOffline();
        }

        // create menu item
        mMenuAdapter.addItem("profile",  R.string.title_menu_profile,  R.drawable.icon_menu_profile2);
        mMenuAdapter.addItem("reminder", R.string.title_menu_reminder, R.drawable.icon_menu_reminder);
        mMenuAdapter.addItem("interest", R.string.title_menu_interest, R.drawable.icon_menu_interest);
        mMenuAdapter.addItem("terms",    R.string.title_menu_terms,    R.drawable.icon_menu_terms);
        mMenuAdapter.addItem("privacy",  R.string.title_menu_privacy,  R.drawable.icon_menu_terms);

        // mMenuLayout must already be inflated, so this method is only valid from onCreateView
        // onward.
        AQuery aq = new AQuery(mMenuLayout);

        aq.id(R.id.row_login_title).typeface(MyApplication.FONT_SUKHUMVITSET_SEMIBOLD);

        // The login row sits outside the list adapter, so its text, icon and click listener are
        // set directly here.
        if (Globals.isLogin()) {
            aq.id(R.id.row_login_title).text(R.string.title_menu_logout);
            aq.id(R.id.row_login_icon).image(R.drawable.icon_menu_logout);
            mMenuLayout.findViewById(R.id.menu_login_item).setTag(0);
        } else {
            aq.id(R.id.row_login_title).text(R.string.title_menu_login);
            aq.id(R.id.row_login_icon).image(R.drawable.icon_menu_login);
            mMenuLayout.findViewById(R.id.menu_login_item).setTag(1);
        }

        mMenuLayout.findViewById(R.id.menu_login_item).setOnClickListener(this);

        // Makes the list view redraw with the rebuilt rows.
        mMenuAdapter.notifyDataSetChanged();
    }

    // ---- call by activity when menu drawer userProfile has changed or user changed status ----
    public void updateDrawerMenu() {
        // recreate menu
        genDrawerListViewMenuAdapter();

        // header and separator can not be selected
        if (mCurrentSelectedPosition > mDrawerListView.getCount() ||
			((MenuItemModel) mDrawerListView.getItemAtPosition(mCurrentSelectedPosition)).action.equals("header") ||
			((MenuItemModel) mDrawerListView.getItemAtPosition(mCurrentSelectedPosition)).action.equals("sep")) {

            mCurrentSelectedPosition = MENU_POSITION_HOME;
        }

        // Reselects without a callback, so the host is not told about the rebuild.
        selectItem(mCurrentSelectedPosition, false);
    }

    public void setUserProfile(String userMovie, String profileUrl) {

        // Returns when detached. Otherwise it uses the inflated layout if there is one, and else
        // searches the activity's views for the same ids.
        if (getActivity() == null)
			return;

        AQuery aq = mMenuLayout != null ? new AQuery(mMenuLayout) : new AQuery(getActivity());

		aq.id(R.id.menu_header_title).text(userMovie);

			if (TextUtils.isEmpty(profileUrl)) {
				aq.id(R.id.menu_header_icon).image(R.drawable.image_profile_default);
			} else {
				// AQuery loads the remote picture with memory cache on and file cache off, at a
				// target width of 160 px, with the default profile image as fallback.
				aq.id(R.id.menu_header_icon).image(profileUrl, true, false, 160, R.drawable.image_profile_default);
			}

        aq.id(R.id.menu_header_title).typeface(MyApplication.FONT_SUKHUMVITSET_SEMIBOLD);
		}

    /**
     * Resource-id variant, used for the guest header: a string resource for the name and a
     * drawable for the picture.
     */
    public void setUserProfile(int userMovie, int profileUrl) {

        if (getActivity() == null)
            return;

        AQuery aq = mMenuLayout != null ? new AQuery(mMenuLayout) : new AQuery(getActivity());

        aq.id(R.id.menu_header_title).text (userMovie);
        aq.id(R.id.menu_header_icon ).image(profileUrl);

        aq.id(R.id.menu_header_title).typeface(MyApplication.FONT_SUKHUMVITSET_SEMIBOLD);
    }

    public void setUserProfileOffline() {
        setUserProfile(R.string.title_user_guest, R.drawable.image_profile_default);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Drawer events can arrive after the fragment is removed, when getActivity would be null.
        if (!isAdded()) {
            return;
        }

        if (!mUserLearnedDrawer) {
            // The user manually opened the drawer; store this flag to prevent auto-showing
            // the navigation drawer automatically in the future.
            mUserLearnedDrawer = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Saved with apply, so the write happens in the background, and later starts skip the
            // auto-open.
            sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
        }

        // Redraws the options menu so it can reflect whether the drawer is open.
        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (!isAdded()) {
            return;
        }

        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

}

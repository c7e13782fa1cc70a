/*
 * Hosts the navigation drawer: it fills a ListView from parallel title and icon resource arrays,
 * wires a DrawerLayout and toggle when the host calls setUp, and relays item selections to the
 * host activity. The expected order is onAttach, which takes the activity as
 * NavigationDrawerCallbacks, then onCreate, which loads whether the drawer was already learned,
 * then onCreateView, then setUp. A selection closes the drawer, notifies the activity and marks
 * the row in the adapter. Static accessors expose private fields to code that holds a fragment
 * reference.
 */
package com.ixvevex.screenrecorder.navigationdrawer;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DrawerItem;
import unnamed.DrawerSyncRunnable;
import unnamed.DrawerToggleBase;
import unnamed.NavigationDrawerAdapter;
import unnamed.NavigationDrawerCallbacks;
import unnamed.NavigationDrawerToggle;
import unnamed.NavigationItemClickListener;

public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {

    /**
     * Host activity, set in onAttach and nulled in onDetach, so code reading it must allow for
     * null.
     */
    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View drawerView;
    private boolean userLearnedDrawer;
    /**
     * Built at construction, so it already exists when onCreateView attaches it to the list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new NavigationItemClickListener(this);
    private DrawerToggleBase drawerToggle;

    public static boolean isUserLearnedDrawer(NavigationDrawerFragment navigationDrawerFragment) {
        return navigationDrawerFragment.userLearnedDrawer;
    }

    // The flag is always set; the argument is not used
    public static void setUserLearnedDrawer(NavigationDrawerFragment navigationDrawerFragment, boolean userLearned) {
        navigationDrawerFragment.userLearnedDrawer = true;
    }

    public static DrawerToggleBase getToggle(NavigationDrawerFragment navigationDrawerFragment) {
        return navigationDrawerFragment.drawerToggle;
    }

    public static NavigationDrawerCallbacks getCallbacks(NavigationDrawerFragment navigationDrawerFragment) {
        return navigationDrawerFragment.callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle) {
        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList = (ListView) v.findViewById(R.id.drawerList);

        // Titles and icons are parallel arrays: the loop runs over the titles, and getResourceId
        // yields -1 for any index without an icon resource.
        List<DrawerItem> drawerItemList = new ArrayList<>();
        String[] drawerItemsTitles = getResources().getStringArray(R.array.DrawerMainActivityItems);
        TypedArray drawerItemsIconsRes = getResources().obtainTypedArray(R.array.DrawerMainActivityItemIcons);

        for (int i = 0; i < drawerItemsTitles.length; i++) {
            drawerItemList.add(new DrawerItem(drawerItemsTitles[i], drawerItemsIconsRes.getResourceId(i, -1)));
        }
        // The TypedArray goes back to the pool here and must not be read afterward.
        drawerItemsIconsRes.recycle();
        NavigationDrawerAdapter drawerAdapter = new NavigationDrawerAdapter(getActivity(), drawerItemList);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(itemClickListener);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Loaded before setUp so that setUp can decide whether to open the drawer; it defaults to
        // false on first run.
        userLearnedDrawer = App.getSettings().getBoolean("USER_LEARNED_DRAWER", false);
        String str1 = "mUserLearnedDrawer: " + userLearnedDrawer;
    }

    @Override
    public void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);

        try {
            // A host that does not implement the interface fails here, with a message naming the
            // interface.
            callbacks = (NavigationDrawerCallbacks) paramActivity;
            return;
        } catch (ClassCastException ex) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public final DrawerToggleBase getDrawerToggle() {
        return drawerToggle;
    }

    public final void setUp(int paramInt, DrawerLayout paramDrawerLayout) {
        // Must run after the activity's layout holds R.id.fragment_drawer; closeDrawer and
        // onConfigurationChanged need the toggle created below.
        drawerView = getActivity().findViewById(R.id.fragment_drawer);
        drawerLayout = paramDrawerLayout;
        drawerToggle = new NavigationDrawerToggle(this, getActivity(), drawerLayout, R.string.app_name, R.string.app_name);

        if (!userLearnedDrawer) {
            drawerLayout.openDrawer(drawerView);
        }
        // Posted so the sync runs on the UI thread after the layout's pending work.
        drawerLayout.post(new DrawerSyncRunnable(this));
        drawerLayout.setDrawerListener(drawerToggle);
    }

    public final void closeDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late selection does not reach a detached activity.
        callbacks = null;
    }

    public final boolean isDrawerOpen() {
        // The null check lets this be called before setUp, and it returns false in that case.
        return (drawerLayout != null) && (drawerLayout.g(drawerView));
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        drawerToggle.syncState();
    }

    @Override
    public final void onNavigationDrawerItemSelected(int paramInt) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }

        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(paramInt);
        }

        // Assumes onCreateView has run, since drawerList and its adapter are created there.
        NavigationDrawerAdapter localNavigationDrawerAdapter = (NavigationDrawerAdapter) drawerList.getAdapter();
        localNavigationDrawerAdapter.setSelectedPosition(paramInt);
    }
}

/*
 * Hosts a bottom navigation bar with four items and a centre button, and swaps the screen shown in
 * the R.id.fragment_dash container as they are tapped. onCreateView builds the bar, opens
 * HomeFragment at once, and routes each click through switchFragment. switchFragment commits the
 * fragment transaction and sets the same title on the host MainActivity's action bar. The title
 * string is also the fragment tag and, for the search title, the back stack name.
 */
package fm.radio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

import fm.radio.kannadasongs.MainActivity;
import fm.radio.kannadasongs.OfflineMusicActivity;
import fm.radio.kannadasongs.R;
import fm.radio.utils.PlaybackHelper;

public class DashboardFragment extends Fragment {
    SpaceNavigationView bottomNav;
    FragmentManager fragmentManager;
    PlaybackHelper player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        player = new PlaybackHelper(getActivity());

        // This is the manager that holds this fragment; switchFragment uses it, so it must be set
        // before the first switchFragment call below.
        fragmentManager = getFragmentManager();
        bottomNav = (SpaceNavigationView) view.findViewById(R.id.space);
        bottomNav.initWithSaveInstanceState(savedInstanceState);
        // Items are added in this order, so their positions 0 to 3 are the itemIndex values
        // onItemClick switches on: home, recent, favourite, local.
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.dashboard_home), R.mipmap.ic_home_bottom));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.favourite), R.mipmap.favourite));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.local), R.mipmap.ic_categories));
        // The home screen is shown as soon as the view is created, before any item is tapped.
        switchFragment(new HomeFragment(), getString(R.string.home));
        bottomNav.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                Fragment fragment = null;
                String tittle = null;
                // Each index fills fragment and tittle. Case 3 leaves fragment null, so after
                // OfflineMusicActivity starts no fragment switch happens and the current screen
                // stays. An index outside 0 to 3 likewise changes nothing.
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        tittle = DashboardFragment.this.getString(R.string.home);
                        break;
                    case 1:
                        fragment = new RecentSongsFragment();
                        tittle = DashboardFragment.this.getString(R.string.recently_played);
                        break;
                    case 2:
                        fragment = new FavouriteSongsFragment();
                        tittle = DashboardFragment.this.getString(R.string.favourite);
                        break;
                    case 3:
                        // Local music opens in its own activity
                        Intent playForService = new Intent(getActivity(), OfflineMusicActivity.class);
                        startActivity(playForService);

                }
                if (fragment != null) {
                    switchFragment(fragment, tittle);
                }
            }

            // Tapping the item that is already selected does nothing.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {


            }

            // The centre button opens LatestSongsFragment under the latest title, whatever item is
            // selected.
            @Override
            public void onCentreButtonClick() {
                Fragment fragment = null;
                String tittle = null;
                fragment = new LatestSongsFragment();
                tittle = DashboardFragment.this.getString(R.string.latest);
                switchFragment(fragment, tittle);
            }
        });

        return view;
    }

    /**
     * tittle must not be null, because it is compared with the search string, used as the tag and
     * set as the action bar title. The host activity must be a MainActivity with a support action
     * bar, or the cast or setTitle call fails.
     */
    public void switchFragment(Fragment fragment, String tittle) {
        FragmentTransaction m = fragmentManager.beginTransaction();
        m.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (tittle.equals(getString(R.string.search))) {
            // Search is added on top of the current fragment, which is hidden and kept on the back stack
            m.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            m.add(R.id.fragment_dash, fragment, tittle);
            m.addToBackStack(tittle);
        } else {
            // Any other title replaces the fragments in the container without a back stack entry,
            // so tabs do not pile up on the back stack.
            m.replace(R.id.fragment_dash, fragment, tittle);
        }

        // commit schedules the transaction to run later on the main thread, while the action bar
        // title below changes at once.
        m.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(tittle);
    }
}

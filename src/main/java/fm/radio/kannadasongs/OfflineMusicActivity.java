package fm.radio.kannadasongs;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fm.radio.fragments.ArtistsFragment;
import fm.radio.fragments.DeviceAlbumsFragment;
import fm.radio.fragments.OfflinePlaylistsFragment;

/**
 * The music library: tabs for the device's albums, its artists and the offline playlists.
 */
public class OfflineMusicActivity extends AppCompatActivity {
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    Fragment[] pages;
    String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_music);

        toolbar = findViewById(R.id.toolbar_offline_music);
        toolbar.setTitle(getString(R.string.music_library));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pages = new Fragment[]{DeviceAlbumsFragment.newInstance(0), ArtistsFragment.newInstance(1), OfflinePlaylistsFragment.newInstance(2)};
        titles = new String[]{getString(R.string.albums), getString(R.string.artist), getString(R.string.playlist)};
        viewPager = findViewById(R.id.vp_offline_music);
        // All pages stay alive: the album and artist pages build their list only once, so a page
        // whose view was dropped would come back empty.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout = findViewById(R.id.tabs_offline_music);
        tabLayout.setupWithViewPager(viewPager);
        // The pager marks the first page visible before its view exists, and the pages load only
        // when marked visible with a view, so the first page is marked again once it is laid out.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pages[viewPager.getCurrentItem()].setUserVisibleHint(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Builds the home screen: a banner pager and horizontal rows of trending, recent, music director,
 * old, actor, devotion and singer songs, plus artists and albums, all filled from one network
 * request. onCreateView wires the views and a PlaybackHelper, then loadHomeData runs an
 * FmListLoadTask whose onDataLoaded callback fills the backing lists, sets each row's adapter and
 * hides rows with too few items. Row taps go to playbackHelper.handleItemClick with a localized
 * title. The SongPlayListener given to PlaybackHelper picks a branch by that title: song branches
 * fill or reuse the static AppState queue and start PlayerService, while the artist, albums and
 * banner branches open another screen. The options menu adds a search box that passes each query
 * through AppState.searchText to a SearchFragment stacked over the home and the dashboard.
 */
package fm.radio.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fm.radio.adapter.BannerPagerAdapter;
import fm.radio.adapter.HomeAlbumsAdapter;
import fm.radio.adapter.HomeArtistAdapter;
import fm.radio.adapter.HomeSongsAdapter;
import fm.radio.callback.ItemClickListener;
import fm.radio.callback.PlaylistDataListener;
import fm.radio.callback.SongPlayListener;
import fm.radio.kannadasongs.BaseActivity;
import fm.radio.kannadasongs.MainActivity;
import fm.radio.kannadasongs.PlayerService;
import fm.radio.kannadasongs.R;
import fm.radio.kannadasongs.SongByCatActivity;
import fm.radio.model.Album;
import fm.radio.model.Artist;
import fm.radio.model.Playlist;
import fm.radio.model.Song;
import fm.radio.task.FmListLoadTask;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.PlaylistStore;
import fm.radio.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Each instance owns its backing lists and adapters, but the play queue it writes lives in static
 * AppState fields that are shared app-wide, so taps here change what other screens see as the
 * current queue.
 */
public class HomeFragment extends Fragment {
    /**
     * RecyclerView items
     */
    RecyclerView artistList,songsList,albumsList,recentList,musicDirectorList,oldList,actorList,devotionList,singerList;
    /**
     * One HomeSongsAdapter per song row, created in onDataLoaded over the field list of the same
     * section, so the adapter and the tap handler index the same list.
     */
    HomeSongsAdapter songAdapter,recentAdapter,musicDirectorAdapter,oldAdapter,actorAdapter,devotionAdapter,singerAdapter;
    /**
     * Created empty in onCreateView and only ever filled with addAll, so the adapters, onPlay and
     * updateSectionVisibility all hold the same list instances.
     */
    ArrayList<Song> trendingSongs,recentSongs,musicDirectorSongs,oldSongs,actorSongs,devotionSongs,singerSongs,unusedSongs;
    /**
     * Last message chosen for the empty view; it is written on every outcome of a load but shown
     * only on failure.
     */
    String errorMessage;
    /**
     * Key written by onPlay before it compares against AppState.queueKey; it starts empty and only
     * song branches change it.
     */
    String selectedCategory = "";
    /**
     * Home banners adapter
     */
    BannerPagerAdapter bannerAdapter;

    /**
     * Built first in onCreateView because the ad, the network checks, request building and every
     * row tap go through it.
     */
    PlaybackHelper playbackHelper;

    /**
     * Local source of the recent row; it is read on each successful load rather than taken from
     * the server response.
     */
    PlaylistStore recentStore;
    /**
     * Artist adapter
     */
    HomeArtistAdapter artistAdapter;
    /**
     * Banner pager
     */
    EnchantedViewPager bannerPager;
    /**
     * Read by position in onPlay, so the positions reported by the banner, artist and album taps
     * must index these same lists.
     */
    ArrayList<Playlist> banners;
    ArrayList<Artist> artists;
    ArrayList<Album> albums;
    /**
     * Albums adapter
     */
    HomeAlbumsAdapter albumAdapter;

    /**
     * To show loading progress
     */
    CircularProgressBar progressBar;

    /**
     * Empty view layout
     */
    FrameLayout emptyLayout;
    /**
     * Main layouts
     */
    LinearLayout trendingLayout, artistLayout, albumsLayout, recentLayout,musicDirectorLayout,oldLayout,actorLayout,devotionLayout,singerLayout;

    /**
     * Main layout
     */
    LinearLayout homeLayout,adLayout;
    /**
     * Header links, one per section; each opens that section in full through the click handlers
     * set at the end of onCreateView.
     */
    TextView songsAllText, recentAllText, albumsAllText, artistAllText,musicDirectorAllText,oldAllText,actorAllText,devotionAllText,singerAllText;

    /**
     * Set when the options menu is built; it stays null until then.
     */
    SearchView searchView;
    /**
     * Captured once in onCreateView and used by openSection and the banner adapter; the click
     * handlers instead call getFragmentManager() on each tap.
     */
    androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * Order matters: playbackHelper comes first, and all lists, layouts and RecyclerViews are set
     * up before loadHomeData runs, since its callbacks write into every one of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this call onCreateOptionsMenu is never invoked and the search box does not
        // appear.
        setHasOptionsMenu(true);
        // Stored for openSection and the banner adapter, which run later without asking for the
        // manager again.
        fragmentManager = getFragmentManager();
        // Every row tap ends up here with a position and a title. The title is compared against
        // localized strings, so callers must pass exactly the getString(R.string...) value of a branch,
        // and the position must index the list that branch reads.
        playbackHelper = new PlaybackHelper(getActivity(), new SongPlayListener() {
            @Override
            public void onPlay(int position, String title) {
                // Trending row: the queue is rebuilt only when AppState.queueKey is not already
                // "trend". For example, tapping trending item 4 and then item 2 rebuilds the queue
                // on the first tap, while the second tap only moves selectedIndex to 2.
                if (title.equals(getString(R.string.songs))){
                    AppState.isOnlineQueue = true;
                    selectedCategory = "trend";
                    if(!AppState.queueKey.equals(selectedCategory)){
                        AppState.stations.clear();
                        AppState.stations.addAll(trendingSongs);
                        AppState.queueKey = selectedCategory;
                        AppState.notificationsEnabled = true;
                    }
                    // The index points into AppState.stations, which in this branch holds the
                    // trending songs, so the row position maps straight to the queue.
                    AppState.selectedIndex = position;
                    // The intent carries only the action and no extras, so the queue and index
                    // travel through the AppState fields written above, which is why they are set
                    // first.
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    ((BaseActivity) getActivity()).showPlayerView();
                } else if (title.equals(getString(R.string.music_director))){
                    // Music director row: the queue is always cleared and refilled. queueKey
                    // becomes the localized music director title rather than selectedCategory, so
                    // a later trending tap sees a key other than "trend" and rebuilds its queue.
                    AppState.isOnlineQueue = true;
                    selectedCategory = "trend";
                    AppState.stations.clear();
                    AppState.stations.addAll(musicDirectorSongs);
                    AppState.queueKey =getString(R.string.music_director);
                    AppState.notificationsEnabled = true;
                    AppState.selectedIndex = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    ((BaseActivity) getActivity()).showPlayerView();
                }else if (title.equals(getString(R.string.old))){
                    // Old, devotion, actor and singer rows follow one pattern: clear and refill
                    // the queue from their own list, then set queueKey to their key, so the
                    // trending and recent checks see a change on the next tap.
                    AppState.isOnlineQueue = true;
                    selectedCategory = "old";
                    AppState.stations.clear();
                    AppState.stations.addAll(oldSongs);
                    AppState.queueKey =selectedCategory;
                    AppState.notificationsEnabled = true;
                    // Position must index oldSongs, because the queue now holds exactly that list
                    // in the same order.
                    AppState.selectedIndex = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    ((BaseActivity) getActivity()).showPlayerView();
                }
                else if (title.equals(getString(R.string.devotion))){
                    // Devotion row, keyed "devotion"; the tapped position indexes devotionSongs,
                    // which the queue now mirrors.
                    AppState.isOnlineQueue = true;
                    selectedCategory = "devotion";
                    AppState.stations.clear();
                    AppState.stations.addAll(devotionSongs);
                    AppState.queueKey =selectedCategory;
                    AppState.notificationsEnabled = true;
                    AppState.selectedIndex = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    ((BaseActivity) getActivity()).showPlayerView();
                }
                else if (title.equals(getString(R.string.actor))){
                    // Actor row, keyed "actor"; the queue now mirrors actorSongs, so the tapped
                    // position indexes it directly.
                    AppState.isOnlineQueue = true;
                    selectedCategory = "actor";
                    AppState.stations.clear();
                    AppState.stations.addAll(actorSongs);
                    AppState.queueKey =selectedCategory;
                    AppState.notificationsEnabled = true;
                    AppState.selectedIndex = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    ((BaseActivity) getActivity()).showPlayerView();
                }
                else if (title.equals(getString(R.string.singer))){
                    // Singer row, keyed "singer"; it follows the same full rebuild as the old and
                    // devotion rows.
                    AppState.isOnlineQueue = true;
                    selectedCategory = "singer";
                    AppState.stations.clear();
                    AppState.stations.addAll(singerSongs);
                    AppState.queueKey =selectedCategory;
                    AppState.notificationsEnabled = true;
                    AppState.selectedIndex = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    ((BaseActivity) getActivity()).showPlayerView();
                } else if (title.equals(getString(R.string.recent))){
                    // selectedCategory is assigned before the check below because the check
                    // compares queueKey against it.
                    selectedCategory = "recent";
                    AppState.isOnlineQueue = true;
                    // Same reuse rule as trending, keyed on "recent": the queue is rebuilt only
                    // when switching in from another key or from a reloaded (reordered) history.
                    if(!AppState.queueKey.equals(selectedCategory) || !AppState.stations.equals(recentSongs)){
                        AppState.stations.clear();
                        AppState.stations.addAll(recentSongs);
                        AppState.queueKey = selectedCategory;
                        AppState.notificationsEnabled = true;
                    }
                    AppState.selectedIndex = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    ((BaseActivity) getActivity()).showPlayerView();
                }else if (title.equals(getString(R.string.artist))) {
                    // Artist row: opens ArtistAlbumsFragment for artists.get(position), passed as
                    // a Serializable under "item", so the position must come from the artist row,
                    // whose adapter shows this same list.
                    ArtistAlbumsFragment artistFragment = new ArtistAlbumsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", artists.get(position));
                    artistFragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment whose index equals the back-stack depth. With one root
                    // fragment and one fragment added per back-stack entry, that is the fragment
                    // now on top. The dashboard is then hidden separately by its tag.
                    transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    transaction.hide(getFragmentManager().findFragmentByTag(getString(R.string.dashboard)));
                    // The fragment is added rather than replacing anything, so the hidden
                    // fragments keep their state and show again when this entry is popped. The tag
                    // and the back-stack name are both the albums title.
                    transaction.add(R.id.fragment, artistFragment, getString(R.string.albums));
                    transaction.addToBackStack(getString(R.string.albums));
                    transaction.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (title.equals(getString(R.string.albums))) {
                    // Album row: SongByCatActivity receives the localized albums title as its
                    // type, plus the id and name of albums.get(position).
                    Intent intent = new Intent(getActivity(),SongByCatActivity.class);
                    intent.putExtra("type",getString(R.string.albums));
                    intent.putExtra("id",albums.get(position).getId());
                    intent.putExtra("name",albums.get(position).getName());
                    startActivity(intent);
                }else if (title.equals(getString(R.string.banner))){
                    // Banner: the same activity is opened with the banner type, and the playlist's
                    // own songs are sent along with its id and title.
                    Intent intent = new Intent(getActivity(),SongByCatActivity.class);
                    intent.putExtra("type",getString(R.string.banner));
                    intent.putExtra("id",banners.get(position).getId());
                    intent.putExtra("name",banners.get(position).getTitle());
                    intent.putExtra("songs",banners.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });
//        Init recent store
        recentStore = new PlaylistStore(getActivity());
        // Init banners view pager
        bannerPager = (EnchantedViewPager) view.findViewById(R.id.viewPager_home);

        // Container for the banner ad shown at the top of the home.
        adLayout = (LinearLayout) view.findViewById(R.id.ll_adView);

        // The ad is requested right away, whether or not the home data later loads.
        playbackHelper.showBannerAd(adLayout);

        // Every backing list is created once per view and never replaced, so later loads can only
        // append to it.
        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();
        musicDirectorSongs = new ArrayList<>();
        oldSongs = new ArrayList<>();
        unusedSongs = new ArrayList<>();
        devotionSongs = new ArrayList<>();
        actorSongs = new ArrayList<>();
        singerSongs = new ArrayList<>();

        // Spinner shown by onRefresh and hidden again in onDataLoaded or in the offline branch of
        // loadHomeData.
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);
        // Empty view layout
        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);
        // The error view is inflated once into emptyLayout and shared by the no-network and
        // server-error cases; only its message text changes between them.
        LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emptyView = inflater1.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(emptyView);
        // Retry runs the full load again, including the network check, so going offline again just
        // shows the same view.
        emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomeData();
            }
        });

        // Turns on the pager's scale and alpha page effects before any adapter is set.
        bannerPager.useScale();
        bannerPager.useAlpha();
        // Init artist list
        artistList = (RecyclerView) view.findViewById(R.id.rv_home_artist);
        // Each row gets its own horizontal LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView.
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        artistList.setLayoutManager(layoutManager3);
        artistList.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes do not force a full relayout.
        artistList.setHasFixedSize(true);

        albumsList = (RecyclerView) view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager layoutManager31 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        albumsList.setLayoutManager(layoutManager31);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);

        songsList = (RecyclerView) view.findViewById(R.id.rv_home_songs);
        LinearLayoutManager layoutManager32 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        songsList.setLayoutManager(layoutManager32);
        songsList.setItemAnimator(new DefaultItemAnimator());
        songsList.setHasFixedSize(true);

        // The music director, old, actor, devotion and singer rows are set up the same way as the
        // rows above.
        musicDirectorList = (RecyclerView) view.findViewById(R.id.ll_music_director_recyyclyView);;
        LinearLayoutManager layoutManager33 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        musicDirectorList.setLayoutManager(layoutManager33);
        musicDirectorList.setItemAnimator(new DefaultItemAnimator());
        musicDirectorList.setHasFixedSize(true);

        oldList = (RecyclerView) view.findViewById(R.id.ll_old_recyyclyView);;
        LinearLayoutManager layoutManager34 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        oldList.setLayoutManager(layoutManager34);
        oldList.setItemAnimator(new DefaultItemAnimator());
        oldList.setHasFixedSize(true);

        actorList = (RecyclerView) view.findViewById(R.id.ll_actor_recyyclyView);;
        LinearLayoutManager layoutManager35 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        actorList.setLayoutManager(layoutManager35);
        actorList.setItemAnimator(new DefaultItemAnimator());
        actorList.setHasFixedSize(true);

        devotionList = (RecyclerView) view.findViewById(R.id.ll_devotion_recyyclyView);;
        LinearLayoutManager layoutManager36 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        devotionList.setLayoutManager(layoutManager36);
        devotionList.setItemAnimator(new DefaultItemAnimator());
        devotionList.setHasFixedSize(true);

        singerList = (RecyclerView) view.findViewById(R.id.ll_singer_recyyclyView);;
        LinearLayoutManager layoutManager37 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        singerList.setLayoutManager(layoutManager37);
        singerList.setItemAnimator(new DefaultItemAnimator());
        singerList.setHasFixedSize(true);

        // Init recent songs list
        recentList = (RecyclerView) view.findViewById(R.id.rv_home_recent);
        // The recent row follows the same horizontal setup, and its items come from the local
        // store.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recentList.setLayoutManager(layoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        // Section containers whose visibility updateSectionVisibility sets after each successful
        // load; homeLayout wraps all of them.
        homeLayout = (LinearLayout) view.findViewById(R.id.ll_home);
        trendingLayout = (LinearLayout) view.findViewById(R.id.ll_trending);
        artistLayout = (LinearLayout) view.findViewById(R.id.ll_artist);
        albumsLayout = (LinearLayout) view.findViewById(R.id.ll_albums);
        recentLayout = (LinearLayout) view.findViewById(R.id.ll_recent);
        musicDirectorLayout = (LinearLayout) view.findViewById(R.id.ll_music_director);
        devotionLayout = (LinearLayout) view.findViewById(R.id.ll_devotion);
        actorLayout = (LinearLayout) view.findViewById(R.id.ll_actor);
        singerLayout = (LinearLayout) view.findViewById(R.id.ll_singer);
        oldLayout = view.findViewById(R.id.ll_old);

        // Header links; each gets a click handler below that opens the full list of its section.
        artistAllText = (TextView) view.findViewById(R.id.tv_home_artist_all);
        songsAllText = (TextView) view.findViewById(R.id.tv_home_songs_all);
        albumsAllText = (TextView) view.findViewById(R.id.tv_home_albums_all);
        recentAllText = (TextView) view.findViewById(R.id.tv_home_recent_all);
        musicDirectorAllText = (TextView) view.findViewById(R.id.music_director_sellall);
        oldAllText = (TextView) view.findViewById(R.id.old_sellall);
        actorAllText = (TextView) view.findViewById(R.id.actor_sellall);
        devotionAllText = (TextView) view.findViewById(R.id.devotion_sellall);
        singerAllText = (TextView) view.findViewById(R.id.singer_sellall);

        // Load main data
        loadHomeData();
        // Artist and album rows report taps through a touch listener rather than through their
        // adapters. They forward the position with the title that matches the artist or albums
        // branch, and unlike the song rows they do no network check.
        artistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playbackHelper.handleItemClick(position,getString(R.string.artist));
            }
        }));
        albumsList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playbackHelper.handleItemClick(position,getString(R.string.albums));
            }
        }));

        // To open artist view
        artistAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The artist header link opens RadioLatestFragment over the home in R.id.fragment.
                // It is tagged and titled as artist, and it hides the top fragment and the
                // dashboard the same way the artist row tap does.
                RadioLatestFragment radioFragment = new RadioLatestFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.hide(getFragmentManager().findFragmentByTag(getString(R.string.dashboard)));
                transaction.add(R.id.fragment, radioFragment, getString(R.string.artist));
                transaction.addToBackStack(getString(R.string.artist));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });
        albumsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The albums header link opens AlbumsFragment the same way, under the albums tag
                // and title.
                AlbumsFragment albumsFrag = new AlbumsFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.hide(getFragmentManager().findFragmentByTag(getString(R.string.dashboard)));
                transaction.add(R.id.fragment, albumsFrag, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        songsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The songs header link opens SongByCategoryFragment under the all songs tag, and
                // the action bar shows the same title.
                SongByCategoryFragment songsFrag = new SongByCategoryFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.hide(getFragmentManager().findFragmentByTag(getString(R.string.dashboard)));
                transaction.add(R.id.fragment, songsFrag, getString(R.string.all_songs));
                transaction.addToBackStack(getString(R.string.all_songs));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });

        // To open recent songs view
        recentAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The recent, music director, old, devotion and singer links go through
                    // openSection, which replaces the contents of R.id.fragment_dash instead of
                    // stacking over the dashboard. Any exception is caught and only printed.
                    RecentSongsFragment songsFragment = new RecentSongsFragment();
                    // The recent link passes the songs title, so its back-stack entry and action
                    // bar title read as songs.
                    openSection(songsFragment,getString(R.string.songs));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        musicDirectorAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicDirectorSongsFragment songsFragment = new MusicDirectorSongsFragment();
                    openSection(songsFragment,getString(R.string.music_director));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        oldAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    OldSongsFragment songsFragment = new OldSongsFragment();
                    openSection(songsFragment,getString(R.string.old));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        devotionAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DevotionLatestFragment songsFragment = new DevotionLatestFragment();
                    openSection(songsFragment,getString(R.string.devotion));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        actorAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((DashboardFragment) getFragmentManager().findFragmentByTag(getString(R.string.dashboard))).bottomNav.changeCurrentItem(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        singerAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SingerSongsFragment songsFragment = new SingerSongsFragment();
                    openSection(songsFragment,getString(R.string.singer));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * To load all home data
     */
    private void loadHomeData() {
        // Offline: no task is started, and the error view shows the not-connected message with its
        // retry button.
        if (playbackHelper.isNetworkAvailable()) {
            // One request, built by buildRequest for "home", returns every home list at once
            // through the listener below.
            FmListLoadTask task = new FmListLoadTask(getContext(), new PlaylistDataListener() {
                @Override
                public void onRefresh() {
                    // Hides both the content and the error view while loading, so a retry never
                    // shows stale rows behind the spinner.
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDataLoaded(String status, ArrayList<Playlist> personalPlaylist, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs, ArrayList<Song> musicDirectorItems,ArrayList<Song> actorItems,
                                         ArrayList<Song> devotionItems,ArrayList<Song> singerItems,
                                         ArrayList<Song> oldItems) {
                    // Results that arrive while getActivity() returns null are dropped entirely, and the
                    // spinner is not touched.
                    if (getActivity() != null){
                        // Only status "1" fills the screen. Any other status shows the server error
                        // message with its retry.
                        if (status.equals("1")) {
                            // Appending into the existing lists keeps the references that the
                            // adapters and onPlay hold.
                            banners.addAll(personalPlaylist);
                            // HomeFragment.this is needed because the albums and artists
                            // parameters shadow the fields of the same names.
                            HomeFragment.this.albums.addAll(albums);
                            HomeFragment.this.artists.addAll(artists);
                            HomeFragment.this.trendingSongs.addAll(songs);
                            HomeFragment.this.musicDirectorSongs.addAll(musicDirectorItems);
                            HomeFragment.this.oldSongs.addAll(oldItems);
                            HomeFragment.this.actorSongs.addAll(actorItems);
                            HomeFragment.this.devotionSongs.addAll(devotionItems);
                            HomeFragment.this.singerSongs.addAll(singerItems);
                            // Recent songs come from the local store, not from the response, so
                            // they are read here on each successful load.
                            HomeFragment.this.recentSongs.addAll(recentStore.getRecentSongs(true, "15"));
                            // Seeds the shared queue only when nothing is queued yet, then shows
                            // its first song tagged "home". For example, an empty queue and 20
                            // trending songs give a queue of 20 with song 0 shown, while any
                            // existing queue is left as it is.
                            if (AppState.stations.size() == 0 && songs.size() > 0) {
                                AppState.stations.addAll(songs);
                                ((BaseActivity) getActivity()).updateSong(AppState.stations.get(0), "home");
                            }
                            // Runs after all the lists are filled, so the row counts it checks are
                            // final.
                            updateSectionVisibility();
                            // Banners
                            bannerAdapter = new BannerPagerAdapter(fragmentManager, getActivity(), HomeFragment.this.banners);
                            // The adapter is set before setCurrentItem, which needs pages to
                            // exist. For example, 3 banners start on index 1 with a page on each
                            // side, while 2 banners stay on index 0.
                            bannerPager.setAdapter(bannerAdapter);
                            // The pager opens on its second page only when getCount() is above 2.
                            if (bannerAdapter.getCount() > 2)
                                bannerPager.setCurrentItem(1);
                            // Artists
                            artistAdapter = new HomeArtistAdapter(getActivity(), HomeFragment.this.artists);
                            // Artist taps go through the touch listener set in onCreateView, so
                            // this adapter is given no click callback.
                            artistList.setAdapter(artistAdapter);
                            // Trending songs
                            songAdapter = new HomeSongsAdapter(getActivity(), HomeFragment.this.trendingSongs, new ItemClickListener() {
                                @Override
                                public void onUpdate() {

                                }

                                @Override
                                public void onItemClick(int position) {
                                    // Each song row checks the network on every tap. An offline
                                    // tap only shows a toast and leaves AppState untouched.
                                    if (playbackHelper.isNetworkAvailable()) {
                                        // This title must match the trending branch of the
                                        // SongPlayListener; each row below passes its own section
                                        // title the same way.
                                        playbackHelper.handleItemClick(position,getString(R.string.songs));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            songsList.setAdapter(songAdapter);
                            // music director songs
                            musicDirectorAdapter = new HomeSongsAdapter(getActivity(), HomeFragment.this.musicDirectorSongs, new ItemClickListener() {
                                @Override
                                public void onUpdate() {

                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (playbackHelper.isNetworkAvailable()) {
                                        // Music director taps go to the branch that always
                                        // rebuilds the queue from musicDirectorSongs.
                                        playbackHelper.handleItemClick(position,getString(R.string.music_director));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            musicDirectorList.setAdapter(musicDirectorAdapter);
                            // Old songs
                            oldAdapter = new HomeSongsAdapter(getActivity(), HomeFragment.this.oldSongs, new ItemClickListener() {
                                @Override
                                public void onUpdate() {

                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (playbackHelper.isNetworkAvailable()) {
                                        // Old song taps reach the branch keyed "old".
                                        playbackHelper.handleItemClick(position,getString(R.string.old));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            oldList.setAdapter(oldAdapter);
                            actorAdapter = new HomeSongsAdapter(getActivity(), HomeFragment.this.actorSongs, new ItemClickListener() {
                                @Override
                                public void onUpdate() {

                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (playbackHelper.isNetworkAvailable()) {
                                        // Actor taps reach the branch keyed "actor".
                                        playbackHelper.handleItemClick(position,getString(R.string.actor));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            actorList.setAdapter(actorAdapter);

                            devotionAdapter = new HomeSongsAdapter(getActivity(), HomeFragment.this.devotionSongs, new ItemClickListener() {
                                @Override
                                public void onUpdate() {

                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (playbackHelper.isNetworkAvailable()) {
                                        // Devotion taps reach the branch keyed "devotion".
                                        playbackHelper.handleItemClick(position,getString(R.string.devotion));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            devotionList.setAdapter(devotionAdapter);


                            singerAdapter = new HomeSongsAdapter(getActivity(), HomeFragment.this.singerSongs, new ItemClickListener() {
                                @Override
                                public void onUpdate() {

                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (playbackHelper.isNetworkAvailable()) {
                                        // Singer taps reach the branch keyed "singer".
                                        playbackHelper.handleItemClick(position,getString(R.string.singer));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            singerList.setAdapter(singerAdapter);


                            // Recent songs
                            recentAdapter = new HomeSongsAdapter(getActivity(), HomeFragment.this.recentSongs, new ItemClickListener() {
                                @Override
                                public void onUpdate() {

                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (playbackHelper.isNetworkAvailable()) {
                                        // Recent taps reach the branch that rebuilds the queue
                                        // whenever its contents differ from recentSongs.
                                        playbackHelper.handleItemClick(position,getString(R.string.recent));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            recentList.setAdapter(recentAdapter);
                            // Albums
                            albumAdapter = new HomeAlbumsAdapter(getActivity(), HomeFragment.this.albums);
                            // Album taps, like artist taps, arrive through the touch listener
                            // rather than through this adapter.
                            albumsList.setAdapter(albumAdapter);
                            // Show home layout
                            homeLayout.setVisibility(View.VISIBLE);
                            // On success the no-artist text is stored but not shown, and the error
                            // view stays hidden.
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {
                            // Any status other than "1", for example "0", lands here. The lists
                            // stay empty, and the error view shows the server message with retry.
                            errorMessage = getString(R.string.err_server);
                            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // The spinner is hidden on both outcomes, but only while the activity is
                        // present.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, playbackHelper.buildRequest("home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // Starts the request; its results come back only through the listener above.
            task.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hide main layout if empty
     */
    private void updateSectionVisibility() {
        // The recent row needs at least three songs to show: 2 stored songs hide it, 3 show it.
        // Every other section shows as soon as its list has one item.
        if (recentSongs.size() < 3)
            recentLayout.setVisibility(View.GONE);
        else
            recentLayout.setVisibility(View.VISIBLE);
        if (trendingSongs.size() == 0)
            trendingLayout.setVisibility(View.GONE);
        else
            trendingLayout.setVisibility(View.VISIBLE);
        if (artists.size() == 0)
            artistLayout.setVisibility(View.GONE);
        else
            artistLayout.setVisibility(View.VISIBLE);

        if (musicDirectorSongs.size() == 0)
            musicDirectorLayout.setVisibility(View.GONE);
        else
            musicDirectorLayout.setVisibility(View.VISIBLE);

        if (oldSongs.size() == 0)
            oldLayout.setVisibility(View.GONE);
        else
            oldLayout.setVisibility(View.VISIBLE);

        if (devotionSongs.size() == 0)
            devotionLayout.setVisibility(View.GONE);
        else
            devotionLayout.setVisibility(View.VISIBLE);

        if (actorSongs.size() == 0)
            actorLayout.setVisibility(View.GONE);
        else
            actorLayout.setVisibility(View.VISIBLE);

        if (singerSongs.size() == 0)
            singerLayout.setVisibility(View.GONE);
        else
            singerLayout.setVisibility(View.VISIBLE);

        if (albums.size() == 0)
            albumsLayout.setVisibility(View.GONE);
        else
            albumsLayout.setVisibility(View.VISIBLE);
    }

    public void rateApp(){

        // The package name identifies this app on its store page in both the store-scheme and the
        // web links below.
        final String appName = getContext().getPackageName();
        try {
            // The thanks toast appears only when this start succeeds. If no app handles the store
            // scheme, ActivityNotFoundException leads to the web store page instead, with no
            // toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
            Toast.makeText(getContext(),getResources().getString(R.string.rating_thanks),Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    /**
     * Takes a View so it can be bound as a click handler; the view itself is never read.
     */
    public void rating(View v){
        rateApp();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu, so it holds only the search item from menu_search.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);

        // The item shows in the bar when there is room, and its SearchView collapses to an icon
        // until it is opened.
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // queryListener is a field set when the fragment is constructed, so it already exists when
        // the menu is built.
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Open a fragment
     *
     * @param fragment Fragment to open
     */
    public void openSection(Fragment fragment, String title) {
        // Uses the manager captured in onCreateView, so it must not be called before that method
        // has run.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Search is added over the current top fragment, which stays alive but hidden. Every other
        // title replaces what R.id.fragment_dash holds. Both paths push a back-stack entry named
        // by the title, so Back returns to the earlier view.
        if (title.equals(getString(R.string.search))) {
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, title);
        } else {
            transaction.replace(R.id.fragment_dash, fragment, title);
        }
        transaction.addToBackStack(title);
        transaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Listener for search action
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is handed over lowercased through AppState.searchText, which is set before
            // SearchFragment is created.
            AppState.searchText = query.toLowerCase();
            // One search screen at a time: an earlier one, on show or still pending, goes first.
            getFragmentManager().popBackStack(getString(R.string.search), androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            SearchFragment searchFragment = new SearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The fragment tagged home is hidden rather than removed, so popping the search entry
            // shows it again with its rows intact.
            transaction.hide(getFragmentManager().findFragmentByTag(getString(R.string.home)));
            // The dashboard around the home, with its bottom bar, is hidden too.
            transaction.hide(getFragmentManager().findFragmentByTag(getString(R.string.dashboard)));
            // It is added into R.id.fragment, the same container the header links use, not into
            // R.id.fragment_dash like openSection.
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            // Returning true marks the submit as handled, so the SearchView does not run its
            // default action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Changes of one character or less are ignored: "a" does nothing, "ab" opens search.
            // Each longer change puts a new SearchFragment in place of the one on show.
            if (newText.length() > 1) {
                AppState.searchText = newText.toLowerCase();
                // The pop is queued ahead of the commit below, so the old search is removed before
                // the new one is added.
                getFragmentManager().popBackStack(getString(R.string.search), androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                SearchFragment searchFragment = new SearchFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().findFragmentByTag(getString(R.string.home)));
                transaction.hide(getFragmentManager().findFragmentByTag(getString(R.string.dashboard)));
                transaction.add(R.id.fragment, searchFragment, getString(R.string.search));
                transaction.addToBackStack(getString(R.string.search));
                transaction.commit();
            }
            // Returning true marks every change as handled here, including the ignored short ones,
            // so the SearchView shows no suggestions of its own.
            return true;
        }
    };
}

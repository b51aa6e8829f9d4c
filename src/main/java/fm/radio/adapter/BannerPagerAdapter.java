/*
 * Shows the home screen's banner pages and sends a tap on a page to a song-list fragment. The
 * constructor attaches a song list to each of the first three Playlist entries. instantiateItem
 * inflates one page per entry with its text, a bundled image and a click handler, and starts a
 * BannerImageLoader that later tints the page's colour strip from a downloaded bitmap. A tap goes
 * to imageHelper, which was built with pageListener, and pageListener passes the chosen fragment
 * to showFragment. The banners list must hold at least three entries before the constructor runs.
 */
package fm.radio.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.palette.graphics.Palette;

import com.squareup.picasso.Picasso;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import fm.radio.fragments.MusicDirectorSongsFragment;
import fm.radio.fragments.OldSongsFragment;
import fm.radio.fragments.SongByCategoryFragment;
import fm.radio.kannadasongs.MainActivity;
import fm.radio.kannadasongs.R;
import fm.radio.callback.SongPlayListener;
import fm.radio.model.Playlist;
import fm.radio.model.Song;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.StationJsonParser;

import java.util.ArrayList;

public class BannerPagerAdapter extends EnchantedViewPagerAdapter {

    SharedPreferences prefs = null;
    ArrayList<Song> songs = new ArrayList<Song>();
    String songsJson;

    private LayoutInflater inflater;
    private ArrayList<Playlist> banners;
    private Context context;
    FragmentManager fragmentManager;
    private PlaybackHelper imageHelper;

    public BannerPagerAdapter(FragmentManager fragmentManager, Context context, ArrayList<Playlist> banners) {
        super(banners);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.banners = banners;

        // Mode 0 is Context.MODE_PRIVATE, and the file name is the package name, which is the same
        // preference file FmListLoadTask writes its Gson song lists into.
        prefs = context.getSharedPreferences(context.getPackageName(), 0);
        this.fragmentManager = fragmentManager;

        // All three blocks read the same "arrayListMusicDirectorSongs" key and parse it again, so
        // banners 0, 1 and 2 all get songs parsed from that one stored string. get(0) to get(2)
        // throw IndexOutOfBoundsException if fewer than three banners were passed in.
        songsJson = prefs.getString("arrayListMusicDirectorSongs", "");
        songs = StationJsonParser.parseStations(songsJson);
        Playlist p2 = this.banners.get(0);
        p2.setSongs(songs);
        this.banners.set(0, p2);

        songsJson = prefs.getString("arrayListMusicDirectorSongs", "");
        songs = StationJsonParser.parseStations(songsJson);
        p2 = this.banners.get(1);
        p2.setSongs(songs);
        this.banners.set(1, p2);

        songsJson = prefs.getString("arrayListMusicDirectorSongs", "");
        songs = StationJsonParser.parseStations(songsJson);
        p2 = this.banners.get(2);
        p2.setSongs(songs);
        this.banners.set(2, p2);

        // Field initializers run before the constructor body, so pageListener is already set when
        // the helper receives it.
        this.imageHelper = new PlaybackHelper(context, pageListener);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
        // destroys and rebuilds all pages instead of reusing them.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page itself as the key object, so an identity
        // comparison is the whole check.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View v = inflater.inflate(R.layout.layout_home_banner, container, false);

        TextView bannerText = (TextView) v.findViewById(R.id.tv_home_banner);
        TextView bannerDescText = (TextView) v.findViewById(R.id.tv_home_banner_desc);
        TextView bannerTotal = (TextView) v.findViewById(R.id.tv_home_banner_total);
        ImageView bannerImage = (ImageView) v.findViewById(R.id.iv_home_banner);
        ImageView bannerExpand = (ImageView) v.findViewById(R.id.iv3);
        View bannerColor = (View) v.findViewById(R.id.view_home_banner);

        bannerExpand.setColorFilter(Color.WHITE);
        bannerText.setText(banners.get(position).getTitle());
        // The description line shows getImageUrl() of the playlist. The count line shows getType()
        // followed by a space and the songs string resource.
        bannerDescText.setText(banners.get(position).getImageUrl());
        bannerTotal.setText(banners.get(position).getType() + " " + context.getString(R.string.songs));

        // Only positions 0 to 2 get a bundled image, and any later page keeps whatever its layout
        // sets. fit() scales the drawable to the ImageView's measured size, so the load waits
        // until layout.
        if (position == 0) {
            Picasso.get().load(R.drawable.musicdirectors).placeholder(R.drawable.radio_fm_tamil).fit().into(bannerImage);
            bannerImage.setContentDescription("Tamil Music Directors");
        } else if (position == 1) {
            Picasso.get().load(R.drawable.singer).placeholder(R.drawable.radio_fm_tamil).fit().into(bannerImage);
            bannerImage.setContentDescription("Tamil Singers");
        } else if (position == 2) {
            Picasso.get().load(R.drawable.all).placeholder(R.drawable.radio_fm_tamil).fit().into(bannerImage);
            bannerImage.setContentDescription("Tamil All FM Songs");
        }
        // The subtitle is used as the URL of the image whose palette colours the strip. The loader
        // fetches it off the UI thread and touches only bannerColor when it finishes.
        new BannerImageLoader(bannerColor, bannerText).execute(banners.get(position).getSubtitle());

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page position is the only useful argument, because pageListener's onPlay
                // picks the fragment from it and ignores the url.
                imageHelper.play(position, "");
            }
        });

        // The tag is the prefix followed by the position, so page 2 gets
        // "ENCHANTED_VIEWPAGER_POSITION2".
        v.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
        // PagerAdapter requires the page to be added to the container before it is returned.
        // destroyItem removes the same view later.
        container.addView(v);

        return v;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Maps banner position to a destination: 0 opens the music directors' songs, 1 all songs, 2 the
     * old songs. Any other position does nothing. Exceptions are printed and dropped, so a
     * failed transaction does not crash the page.
     */
    SongPlayListener pageListener = new SongPlayListener() {
        @Override
        public void onPlay(int position, String url) {
            try {

                Fragment fragment;

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                if (position == 0) {
                    fragment = new MusicDirectorSongsFragment();
                    // Each branch passes a string resource that showFragment uses both as the
                    // back-stack tag and as the action bar title.
                    showFragment(fragment, context.getResources().getString(R.string.music_director));
                } else if (position == 2) {
                    fragment = new OldSongsFragment();
                    showFragment(fragment, context.getResources().getString(R.string.old));
                } else if (position == 1) {
                    fragment = new SongByCategoryFragment();
                    showFragment(fragment, context.getResources().getString(R.string.songs));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Precondition: context must be a MainActivity with a support action bar. Otherwise the cast
     * below throws, and by then the transaction has already been committed.
     */
    public void showFragment(Fragment fragment, String tag) {
        // Create new fragment transaction
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (tag.equals(context.getString(R.string.search))) {
            // With the search tag, the fragment found at index getBackStackEntryCount() in the
            // manager's list is hidden and the new one is added over it, so the hidden one keeps
            // its state. For example, with one back-stack entry, getFragments().get(1) is hidden.
            // Any other tag replaces the container's content outright.
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, tag);
        } else {
            transaction.replace(R.id.fragment_dash, fragment, tag);
        }
        // Recording the transaction under its tag lets Back pop it and restore the previous
        // fragment.
        transaction.addToBackStack(tag);

        // Commit the transaction
        transaction.commit();
        // commit() only schedules the transaction, so the title changes before the new fragment
        // has actually been attached.
        MainActivity activity = (MainActivity) context;
        activity.getSupportActionBar().setTitle(tag);

    }

    /**
     * Downloads one banner image on a worker thread, then, back on the UI thread, paints
     * backgroundView with a background built from the image's dominant colour. The bitmap field
     * carries the image from the worker thread to the UI thread.
     */
    public class BannerImageLoader extends AsyncTask<String, Integer, String> {

        Bitmap bitmap;
        View backgroundView;
        TextView titleView;

        BannerImageLoader(View backgroundView, TextView titleView) {
            this.backgroundView = backgroundView;
            this.titleView = titleView;
        }

        @Override
        protected String doInBackground(String... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(String message) {
            applyBackground(message);
        }

        protected String loadBitmap(String... params) {
            String imageUrl = params[0];
            // The bitmap is stored in the field instead of being returned, because the task's
            // result type is String. This method only ever returns null.
            bitmap = imageHelper.fetchBitmap(imageUrl);
            return null;
        }

        protected void applyBackground(String message) {
            try {
                // Palette generation is itself asynchronous, so onGenerated runs later. If
                // fetchBitmap produced no bitmap, Palette.from throws, the catch prints it, and
                // the strip keeps its layout background.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette p) {
                        // Use generated palette
                        int color = p.getDominantColor(0);
                        // getDominantColor(0) falls back to 0, which is fully transparent, when
                        // there is no dominant swatch. createBackground receives that colour and a
                        // transparent second colour.
                        backgroundView.setBackground(imageHelper.createBackground(color, Color.parseColor("#00000000")));
                    }
                });
                super.onPostExecute(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Turns the stored station list into the home screen's lists and fetches albums and artists, all
 * on one worker thread. loadFmLists builds three banner playlists, ten featured stations and five
 * category lists, and saves the category lists back to preferences. It then runs the album and
 * artist fetches synchronously. deliverResult passes every list to onDataLoaded on the UI thread,
 * whether the status is "1" or "0". parseOrderedFm and parseUniqueFm build the same Song shape and
 * differ only in which key supplies the unique id.
 */
package fm.radio.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import fm.radio.kannadasongs.StringCallback;
import fm.radio.callback.PlaylistDataListener;
import fm.radio.model.Album;
import fm.radio.model.Artist;
import fm.radio.model.Playlist;
import fm.radio.model.Song;
import fm.radio.utils.PlaybackHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the home lists from station JSON cached in preferences under "fmURLs", then stores each
 * category list back as Gson JSON.
 * The albums and artists come from the server.
 */
public class FmListLoadTask extends AsyncTask<String, Integer, String> {

    private RequestBody request;
    private ArrayList<Playlist> banners = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Song> featuredSongs = new ArrayList<>();
    SharedPreferences prefs = null;
    private ArrayList<Song> musicDirectorSongs = new ArrayList<>();
    private ArrayList<Song> actorSongs = new ArrayList<>();
    private ArrayList<Song> unusedSongs = new ArrayList<>();
    private ArrayList<Song> devotionSongs = new ArrayList<>();
    private ArrayList<Song> singerSongs = new ArrayList<>();
    private ArrayList<Song> oldSongs = new ArrayList<>();
    private PlaylistDataListener callback;
    public StringCallback homeRef = null;
    Context context = null;

    public FmListLoadTask(Context context, PlaylistDataListener callback, RequestBody request) {
        this.context = context;
        this.callback = callback;
        this.request = request;
    }

    private Song parseOrderedFm(int size, JSONObject jsonObject) throws JSONException {
        String songId = "" + size;
        String duration = "" + size;
        String uniqueId = jsonObject.getString("orderId");
        String title = jsonObject.getString("FMName");
        String category = jsonObject.getString("FMName");
        String url = jsonObject.getString("FMURL1");
        String year = "If " + jsonObject.getString("FMName") + " FM is not working please report us. Thanks";
        String image = "@drawable/" + category.toLowerCase().replaceAll(" ", "_");
        Song song = new Song(songId, duration, uniqueId, title, url, image, image, category, "100000", year, "5", "5", "0", "0");

        return song;
    }

    /**
     * Same as parseOrderedFm, except that the unique id comes from "uniqueId" and the index is the
     * second argument.
     */
    private Song parseUniqueFm(JSONObject jsonObject, int cursor) throws JSONException {
        String songId = "" + cursor;
        String duration = "" + cursor;
        String uniqueId = jsonObject.getString("uniqueId");
        String title = jsonObject.getString("FMName");
        String category = jsonObject.getString("FMName");
        String url = jsonObject.getString("FMURL1");
        String year = "If " + jsonObject.getString("FMName") + " FM is not working please report us. Thanks";
        String image = "@drawable/" + category.toLowerCase().replaceAll(" ", "_");
        Song song = new Song(songId, duration, uniqueId, title, url, image, image, category, "100000", year, "5", "5", "0", "0");

        return song;
    }

    protected String loadFmLists(String... params) {
        String jsonResult;
        int i = 0;
        JSONArray fmArray = null;

        try {
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            jsonResult = prefs.getString("fmURLs", "");

            // stored as [station list, version]
            JSONArray fmList = new JSONArray();
            try {
                fmList = new JSONArray(jsonResult);
                // If the stored string is empty or malformed, the exception is printed and fmArray
                // stays null. The first loop below then throws, and the outer catch returns "0"
                // with every list empty.
                fmArray = (JSONArray) fmList.get(0);
                String version = (String) fmList.get(1);
                // The version is saved before any station is read, so it is stored even when later
                // parsing fails.
                prefs.edit().putString("appFMURLVersion", version).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The three passes build the banners in the fixed order that BannerPagerAdapter
            // indexes by position. Pass 0 keeps category "md", pass 1 keeps every station that has
            // a category key, and pass 2 keeps category "old". Stations without a category key are
            // skipped in all three passes.
            for (int k = 0; k < 3; k++) {
                ArrayList<Song> songs = new ArrayList<Song>();
                String title = "";
                for (int cursor = 0; cursor < fmArray.length(); cursor++) {
                    JSONObject jsonObject = fmArray.getJSONObject(cursor).getJSONObject("propertyMap");
                    if (jsonObject.has("category")) {
                        if (k == 0 && jsonObject.getString("category").equals("md")) {
                            songs.add(parseOrderedFm(cursor, jsonObject));
                            // title is set only when a station matches, so a pass with no match
                            // produces a playlist with an empty title and no songs.
                            title = "Music Director";
                        } else  if (k == 1 ) {
                            songs.add(parseOrderedFm(cursor, jsonObject));
                            title = "All FM";
                        } else if (k == 2 && jsonObject.getString("category").equals("old")) {
                            songs.add(parseOrderedFm(cursor, jsonObject));
                            title = "Old";
                        }
                    }
                }
                Playlist playlist = new Playlist("", title, "", "", "", songs);
                banners.add(playlist);
            }

            // Featured takes the first ten stations whatever their category. With fewer than ten,
            // getJSONObject throws and the load ends with "0" before the category lists are filled
            // or saved.
            for (int cursor = 0; cursor < 10; cursor++) {
                JSONObject jsonObject = fmArray.getJSONObject(cursor).getJSONObject("propertyMap");
                String songId = "" + cursor;
                String duration = "" + cursor;
                String uniqueId = jsonObject.getString("uniqueId");
                String title = jsonObject.getString("FMName");
                String category = jsonObject.getString("FMName");
                String url = jsonObject.getString("FMURL1");
                String year = "If " + jsonObject.getString("FMName") + " FM is not working please report us. Thanks";
                String image = "@drawable/" + category.toLowerCase().replaceAll(" ", "_");
                Song song = new Song(songId, duration, uniqueId, title, url, image, image, category, "100000", year, "5", "5", "0", "0");
                featuredSongs.add(song);
            }
            // Each station goes into at most one of the five category lists, and any other
            // category value is ignored.
            for (i = 0; i < fmArray.length(); i++) {
                JSONObject jsonObject = fmArray.getJSONObject(i).getJSONObject("propertyMap");
                if (jsonObject.has("category")) {
                    String category = jsonObject.getString("category");
                    Song songs;
                    if (category.equals("md")) {
                        songs = parseUniqueFm(jsonObject, i);
                        musicDirectorSongs.add(songs);

                    }else if (category.equals("actor")) {
                        songs = parseUniqueFm(jsonObject, i);
                        actorSongs.add(songs);

                    }else if (category.equals("devotion")) {
                        songs = parseUniqueFm(jsonObject, i);
                        devotionSongs.add(songs);

                    }else if (category.equals("singer")) {
                        songs = parseUniqueFm(jsonObject, i);
                        singerSongs.add(songs);

                    }else if (category.equals("old")) {
                        songs = parseUniqueFm(jsonObject, i);
                        oldSongs.add(songs);
                    }
                }
            }

            // Each list is stored as Gson JSON under its own key, and BannerPagerAdapter reads
            // "arrayListMusicDirectorSongs" back. commit() writes synchronously, which is done
            // here on the worker thread.
            Gson gson = new Gson();
            String arrayListMusicDirectorSongs = gson.toJson(musicDirectorSongs);
            prefs.edit().putString("arrayListMusicDirectorSongs", arrayListMusicDirectorSongs).commit();
            String arrayListActorSongs = gson.toJson(actorSongs);
            prefs.edit().putString("arrayListActorSongs", arrayListActorSongs).commit();
            String arrayListDevotionSongs = gson.toJson(devotionSongs);
            prefs.edit().putString("arrayListDevotionSongs", arrayListDevotionSongs).commit();
            String arrayListSingerSongs = gson.toJson(singerSongs);
            prefs.edit().putString("arrayListSingerSongs", arrayListSingerSongs).commit();
            String arrayListOld = gson.toJson(oldSongs);
            prefs.edit().putString("arrayListOld", arrayListOld).commit();

            // The albums and artists rows: page 1 of the server's album list and its artist search
            // for "" (every artist), in the forms AlbumsFragment and ArtistSearchFragment send.
            PlaybackHelper helper = new PlaybackHelper(context);
            AlbumListTask albumTask = new AlbumListTask(null, helper.buildRequest("album_list", 1, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // Calling parseAlbums and parseArtists directly runs their HTTP fetches on this worker
            // thread, and their null callbacks are never touched. A failure inside them only makes
            // that method return "0", which is ignored, so this task still returns "1" with
            // whatever entries they read.
            albumTask.parseAlbums();
            albums.addAll(albumTask.albums);
            ArtistListTask artistTask = new ArtistListTask(null, helper.buildRequest("song_search", 1, "", "", "", "artist", "", "", "", "", "", "", "", "", "", "", "", null));
            artistTask.parseArtists();
            artists.addAll(artistTask.artists);

            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Runs on the UI thread and passes every list, including partly filled ones after a "0".
     */
    protected void deliverResult(String result) {
        callback.onDataLoaded(result, banners, albums, artists,
                featuredSongs, musicDirectorSongs, actorSongs, devotionSongs,
                singerSongs, oldSongs);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // onRefresh runs on the UI thread before the background load starts.
        callback.onRefresh();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return loadFmLists(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}

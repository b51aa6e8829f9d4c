/*
 * Builds a list of Song items on a background thread and hands it to a PageLoadListener. onStarted
 * is called on the main thread before the work, and onPageLoaded afterwards with "1" or "0" and
 * the list. doInBackground picks the source by whether it was given a URL argument.
 */
package fm.radio.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import fm.radio.callback.PageLoadListener;
import fm.radio.model.Song;
import fm.radio.utils.HttpFetcher;
import fm.radio.utils.StationJsonParser;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the station list from JSON stored under "fmURLs" in SharedPreferences. Given a URL to
 * execute, it reads instead the songs of the server's ONLINE_MP3 reply to the request there.
 */
public class FmListTask extends AsyncTask<String, Void, String> {

    /**
     * Used only when a URL is given; the stored station list does not need it.
     */
    private RequestBody request;
    private PageLoadListener callback;
    /**
     * Passed to the callback as it is after the work. Items added before a failure stay in it.
     */
    private ArrayList<Song> stations = new ArrayList<>();

    Context context = null;
    SharedPreferences sharedPreferences = null;

    public FmListTask(Context context, PageLoadListener callback, RequestBody request) {
        this.context = context;
        this.callback = callback;
        this.request = request;
    }

    /**
     * Converts the stored station list into Song items, one per entry, and returns "1". Any
     * exception, including one from a malformed entry, makes it return "0" with whatever was added
     * so far.
     */
    protected String loadStations(String... Urls) {
        try {
            context = this.context;
            // The preferences file is named after the package and opened with mode 0 (private).
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
            String fmURLs = sharedPreferences.getString("fmURLs", "");

            new JSONArray();
            // stays null when the stored list cannot be parsed
            JSONArray jsonArray = null;
            // The stored text must be a JSON array whose element 0 is the station array. If
            // element 1 is missing, the catch below runs after jsonArray is already set, so
            // loading goes on. If element 1 is present but not a string, the cast fails outside
            // this catch and the method returns "0".
            try {
                JSONArray jsonaArray1 = new JSONArray(fmURLs);
                jsonArray = (JSONArray) jsonaArray1.get(0);
                String val = (String) jsonaArray1.get(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If parsing failed, jsonArray is null and length() throws; the outer catch then
            // returns "0".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                JSONObject resultsArray = obj.getJSONObject("propertyMap");
                // Both ids are the entry's index, so the third entry gets "2".
                String id = "" + i;
                String albumId = "" + i;
                String cloudFileName = resultsArray.getString("orderId");
                String mp3Url = resultsArray.getString("FMName");
                String songName = resultsArray.getString("FMName");
                String imageUrl = resultsArray.getString("FMURL1");
                String artist = resultsArray.getString("FMName");
                // These fields are fixed literals, not values read from the stored JSON.
                String duration = "100000";
                String songCount = "5";
                String likeCount = "5";
                String liked = "0";
                String purchased = "0";
                // Example: FMName "Radio One" gives "@drawable/radio_one". The same value fills
                // both image fields after imageUrl.
                String annoymousSearchImageUrl = "@drawable/" + songName.toLowerCase().replaceAll(" ", "_");

                Song item = new Song(id, albumId, cloudFileName, mp3Url, imageUrl, annoymousSearchImageUrl, annoymousSearchImageUrl,
                        songName, duration, artist, songCount, likeCount, liked, purchased);
                stations.add(item);
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /** Each ONLINE_MP3 entry is a song with its "id", a "title" and a stream "url", as a Song is stored. */
    protected String loadSongs(String url) {
        try {
            // The reply must be an object with an ONLINE_MP3 array; otherwise an exception is
            // thrown and this returns "0".
            JSONArray songs = new JSONObject(HttpFetcher.fetchUrl(url, request)).getJSONArray("ONLINE_MP3");
            stations.addAll(StationJsonParser.parseStations(songs.toString()));
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Runs on the main thread from onPostExecute. The list goes to the callback on both success
     * and failure.
     */
    protected void deliverResult(String result) {
        callback.onPageLoaded(result, stations);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is used; with no arguments, stations come from preferences.
        if (urls.length > 0) {
            return loadSongs(urls[0]);
        }
        return loadStations(urls);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStarted();
        super.onPreExecute();
    }

}

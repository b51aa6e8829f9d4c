/*
 * Fetches artists from the server and turns each ONLINE_MP3 entry into an Artist, with the entry's
 * "id" as the artist id. onPreExecute calls onStarted, doInBackground runs parseArtists on a
 * worker thread, and onPostExecute passes the status and the list to onSongListLoaded.
 * parseArtists does not use the callback, so FmListLoadTask calls it directly with a null
 * callback.
 */
package fm.radio.task;

import android.os.AsyncTask;

import fm.radio.callback.SongListLoadListener;
import fm.radio.model.Artist;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistListTask extends AsyncTask<String, Integer, String> {

    private RequestBody request;
    /**
     * Package-visible so FmListLoadTask can read it after calling parseArtists on its own thread.
     */
    ArrayList<Artist> artists = new ArrayList<>();
    private SongListLoadListener callback;

    public ArtistListTask(SongListLoadListener callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String parseArtists(String... params) {
        String jsonResult;

        try {
            jsonResult = HttpFetcher.fetchUrl(AppState.fmListUrlPrefix, request);

            JSONArray jsonArray = new JSONObject(jsonResult).getJSONArray("ONLINE_MP3");

            for (int cursor = 0; cursor < jsonArray.length(); cursor++) {
                JSONObject jsonObject = jsonArray.getJSONObject(cursor);
                String songId = jsonObject.getString("id");
                String artistName = jsonObject.getString("artist_name");
                String artistImage = jsonObject.getString("artist_image");
                String artistImageThumb = jsonObject.getString("artist_image_thumb");

                Artist artist = new Artist(songId, artistName, artistImage, artistImageThumb);
                artists.add(artist);
            }

            // Any exception, whether from the fetch, the JSON or a missing key, yields "0", and
            // artists keeps the entries read before it.
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void deliverResult(String result) {
        // Runs on the UI thread and passes the list even after a "0", possibly partly filled.
        callback.onSongListLoaded(result, artists);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStarted();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return parseArtists(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}

/*
 * Fetches the album list from the server and turns each entry of its ONLINE_MP3 array into an
 * Album. onPreExecute calls onStarted on the UI thread, and doInBackground runs parseAlbums on a
 * worker thread. onPostExecute then hands the status string and the filled albums list to
 * onSongsLoaded. parseAlbums never touches the callback, so it can also be called directly with a
 * null callback, as FmListLoadTask does.
 */
package fm.radio.task;

import android.os.AsyncTask;

import fm.radio.callback.SongsLoadListener;
import fm.radio.model.Album;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListTask extends AsyncTask<String, Integer, String> {

    private RequestBody request;
    /**
     * Package-visible so a caller that runs parseAlbums directly can read the result.
     */
    ArrayList<Album> albums = new ArrayList<>();
    private SongsLoadListener callback;

    public AlbumListTask(SongsLoadListener callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String parseAlbums(String... params) {
        String jsonResult;

        try {
            jsonResult = HttpFetcher.fetchUrl(AppState.fmListUrlPrefix, request);

            JSONArray jsonArray = new JSONObject(jsonResult).getJSONArray("ONLINE_MP3");

            for (int cursor = 0; cursor < jsonArray.length(); cursor++) {
                JSONObject jsonObject = jsonArray.getJSONObject(cursor);
                String songId = jsonObject.getString("aid");
                String albumName = jsonObject.getString("album_name");
                String albumImage = jsonObject.getString("album_image");
                String albumImageThumb = jsonObject.getString("album_image_thumb");

                Album album = new Album(songId, albumName, albumImage, albumImageThumb);
                albums.add(album);
            }

            // "1" means the whole array was read. On any exception the method returns "0", and
            // albums keeps the entries added before the failure; for example, a missing key in the
            // third entry leaves two albums.
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void deliverResult(String result) {
        // Runs on the UI thread and gets the albums list even when the result is "0".
        callback.onSongsLoaded(result, albums);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStarted();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return parseAlbums(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}

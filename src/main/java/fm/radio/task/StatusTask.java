/*
 * Posts a request to the server and reduces its ONLINE_MP3 array to one success flag and one
 * message. parseStatus runs on the worker thread and stores both values in fields. deliverResult
 * then passes the fetch status and those fields to onTitleLoaded on the UI thread, after onStarted
 * has run in onPreExecute.
 */
package fm.radio.task;

import android.os.AsyncTask;

import fm.radio.callback.TitleLoadListener;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusTask extends AsyncTask<String, Integer, String> {

    private RequestBody request;
    private TitleLoadListener callback;
    /**
     * These defaults reach the callback when the array is empty or the fetch fails before any
     * entry is read.
     */
    private String success = "0";
    private String message = "";

    public StatusTask(TitleLoadListener callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String parseStatus(String... params) {
        String jsonResult;

        try {
            jsonResult = HttpFetcher.fetchUrl(AppState.fmListUrlPrefix, request);

            JSONArray jsonArray = new JSONObject(jsonResult).getJSONArray("ONLINE_MP3");

            // the last entry wins
            for (int cursor = 0; cursor < jsonArray.length(); cursor++) {
                JSONObject jsonObject = jsonArray.getJSONObject(cursor);
                // Each entry overwrites both fields, so with three entries the callback sees only
                // the third entry's values.
                success = jsonObject.getString("success");
                message = jsonObject.getString("msg");
            }

            // If an entry lacks a key, the status becomes "0", but the fields keep the values from
            // the entries before it.
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void deliverResult(String result) {
        // Runs on the UI thread with the status followed by the last success flag and message
        // read.
        callback.onTitleLoaded(result, success, message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStarted();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return parseStatus(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}

/*
 * Posts a request in the background and reports the server's status flag and message through a
 * TitleLoadListener. onStarted comes first, and onTitleLoaded follows with "1" if the reply parsed
 * or "0" if not.
 */
package fm.radio.task;

import android.os.AsyncTask;

import fm.radio.callback.TitleLoadListener;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusMessageTask extends AsyncTask<String, Void, String> {

    private RequestBody request;

    private TitleLoadListener callback;

    /**
     * Unchanged defaults reach the callback when the reply has no entries or when parsing fails
     * early.
     */
    private String status="0";
    private String message="";

    public StatusMessageTask(TitleLoadListener Callback, RequestBody request) {
        this.callback = Callback;
        this.request = request;
    }

    /**
     * The Urls argument is ignored, and the request always goes to AppState.fmListUrlPrefix.
     */
    protected String fetchStatus(String... Urls) {
        try {
            String List = HttpFetcher.fetchUrl(AppState.fmListUrlPrefix, request);

            JSONObject docObj1 = new JSONObject(List);
            JSONArray ListdoctorObj = docObj1.getJSONArray("ONLINE_MP3");

            // Only the last entry's success and msg survive the loop.
            for (int i = 0; i < ListdoctorObj.length(); i++) {
                JSONObject object = ListdoctorObj.getJSONObject(i);
                status = object.getString("success");
                message=object.getString("msg");
            }
            // A parsed reply gives "1" even when the server's own status is "0".
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void deliverResult(String result) {
        callback.onTitleLoaded(result, status, message);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... urls) {
        return fetchStatus(urls);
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

/*
 * Sends a login request in the background and reports the outcome to an InfoLoadListener.
 * onStarted runs before the request, and onInfoLoaded runs after it with the parse result, the
 * server's status and message, and the user id and name.
 */
package fm.radio.task;

import android.os.AsyncTask;

import fm.radio.callback.InfoLoadListener;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, String> {

    private RequestBody request;

    private InfoLoadListener callback;
    private String userId = "";
    private String userName = "";
    /**
     * Starts at "0", so an empty ONLINE_MP3 array reports failure with an empty message.
     */
    private String status="0";
    private String message="";

    public LoginTask(InfoLoadListener Callback, RequestBody request) {
        this.callback = Callback;
        this.request = request;
    }

    /**
     * URL arguments are ignored; the request always goes to AppState.fmListUrlPrefix.
     */
    protected String fetchLogin(String... Urls) {
        try {
            String List = HttpFetcher.fetchUrl(AppState.fmListUrlPrefix, request);

            JSONObject docObj1 = new JSONObject(List);
            JSONArray ListdoctorObj = docObj1.getJSONArray("ONLINE_MP3");

            // Each entry overwrites status, so the last entry decides it. User fields or a message
            // set by earlier entries are kept.
            for (int i = 0; i < ListdoctorObj.length(); i++) {
                JSONObject object = ListdoctorObj.getJSONObject(i);
                status = object.getString("success");
                if(status.equals("1")){
                    userId = object.getString("user_id");
                    userName=object.getString("name");
                }else {
                    message=object.getString("msg");
                }
            }
            // "1" means only that the reply parsed; whether the login succeeded is in status.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void deliverResult(String result) {
        callback.onInfoLoaded(result, status, message, userId, userName);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... urls) {
        return fetchLogin(urls);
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

/*
 * Fetches the user's profile in the background and stores it in AppState.currentUser. The listener
 * gets onStarted first, and then onTitleLoaded with the parse result and the server's status.
 */
package fm.radio.task;

import android.os.AsyncTask;

import fm.radio.callback.TitleLoadListener;
import fm.radio.model.UserProfile;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileTask extends AsyncTask<String, Void, String> {

    private RequestBody request;

    private TitleLoadListener callback;

    private String status="0";
    /**
     * Never assigned in this class, so the callback always receives an empty message.
     */
    private String message="";

    public UserProfileTask(TitleLoadListener Callback, RequestBody request) {
        this.callback = Callback;
        this.request = request;
    }

    /**
     * Ignores its URL arguments and posts to AppState.fmListUrlPrefix. A reply entry without
     * user_id, name, email or phone throws, and the method returns "0".
     */
    protected String fetchProfile(String... Urls) {
        try {
            String List = HttpFetcher.fetchUrl(AppState.fmListUrlPrefix, request);

            JSONObject docObj1 = new JSONObject(List);
            JSONArray ListdoctorObj = docObj1.getJSONArray("ONLINE_MP3");

            // Each entry replaces AppState.currentUser, so the last entry's profile is the one
            // kept.
            for (int i = 0; i < ListdoctorObj.length(); i++) {
                JSONObject object = ListdoctorObj.getJSONObject(i);
                status = object.getString("success");
                String userId = object.getString("user_id");
                if(userId!=null){
                    String userName=object.getString("name");
                    String userEmail=object.getString("email");
                    String userPhone=object.getString("phone");
                    // The profile is shared through AppState, not through the callback.
                    AppState.currentUser=new UserProfile(userId,userName,userEmail,userPhone);
                }else {
                    status="0";
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Runs on the main thread after doInBackground. Callers read the profile from
     * AppState.currentUser.
     */
    protected void deliverResult(String result) {
        callback.onTitleLoaded(result, status, message);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... urls) {
        return fetchProfile(urls);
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

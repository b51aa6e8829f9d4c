/*
 * Fetches a start-up response from a URL and fills the global AppState settings from string
 * resources. loadConfig does both on the worker thread and returns the raw response. deliverResult
 * then passes that response to onResult on the UI thread, after onStarted has run in onPreExecute.
 * The caller must pass the URL as the first execute argument.
 */
package fm.radio.task;

import android.content.Context;
import android.os.AsyncTask;

import fm.radio.kannadasongs.R;
import fm.radio.callback.SimpleResultListener;
import fm.radio.model.RadioPlayer;
import fm.radio.utils.AppState;
import fm.radio.utils.HttpFetcher;
import fm.radio.utils.PlaybackHelper;

public class InitTask extends AsyncTask<String, Integer, String> {

    private SimpleResultListener callback;
    private PlaybackHelper helper;
    private String emptyText = "";
    String url = "";
    Context context = null;

    public InitTask(Context context, SimpleResultListener callback) {
        this.callback = callback;
        this.helper = new PlaybackHelper(context);
        this.context = context;
    }

    protected String loadConfig(String... params) {
        String error = "0";
        // params[0] is required, and it is read outside the try, so executing with no arguments
        // throws ArrayIndexOutOfBoundsException.
        url = params[0];
        // The fetch is also outside the try, and its response is returned unparsed.
        String jsonResult = HttpFetcher.fetchUrl(url, null);
        int maxRetries = AppState.maxRetries;
        try {

            String password = context.getString(R.string.app_name);
            String version = context.getString(R.string.company);
            AppState.bannerAdUnitId = context.getString(R.string.banner_ad_unit_id);
            AppState.homeBannerAdId = context.getString(R.string.ad_banner_id_home);
            AppState.startupPopupId = context.getString(R.string.admob_startup_popup_id);
            AppState.adsEnabled = new Boolean(true);
            AppState.showAds = new Boolean(true);
            AppState.adMobAppId = context.getString(R.string.admob_app_id);
            // maxRetries is read before the try and written back with the same value.
            AppState.maxRetries = maxRetries;
            AppState.isSearching = new Boolean(true);
            AppState.packageName = context.getPackageName();
            // RadioPlayer gets the app_name string as its first argument and the company string as
            // its fifth, with every other field empty.
            AppState.radioPlayer = new RadioPlayer(password, "", "", "", version, "", "", "", "", "");

            return jsonResult;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // "0" is returned only when a resource lookup or the RadioPlayer constructor throws.
        return error;
    }

    protected void deliverResult(String result) {
        // The second argument is always "1", and the first carries the response or "0".
        callback.onResult(result, "1");
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStarted();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return loadConfig(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}

/*
 * Fetches a URL with an HTTP GET off the main thread and hands the body text to a StringCallback.
 * execute(url) runs doInBackground on a worker thread, which calls httpGet. httpGet opens the
 * connection and readStream turns the response into one string; on failure httpGet logs it and
 * yields null instead. onPostExecute then runs on the main thread and passes that string or null
 * to deliverResult, which forwards it only if a callback was assigned before the task finished.
 */
package fm.radio.kannadasongs;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpGetTask extends AsyncTask {
    /**
     * Receives the response body on the main thread; while it is null the result is dropped.
     */
    public StringCallback callback = null;

    SharedPreferences prefs = null;

    public HttpGetTask() {
    }

    /**
     * Reads lines until end of stream and joins them with no line separators, so "a\nb" comes back
     * as "ab". An IOException mid-read is printed and the text read so far is returned; any other
     * throwable closes the stream first and is then rethrown.
     */
    private String readStream(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            try {
                inputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            throw th;
        }
        try {
            inputStream.close();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Only the first argument is used as the URL. Each failure kind is logged under the tag
     * "CallRestService" with its class name and message, and null is returned instead of throwing,
     * so callers must handle a null body.
     */
    protected String httpGet(String... strArr) {
        StringBuilder sb;
        String str;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
            httpURLConnection.setRequestMethod("GET");
            return readStream(new BufferedInputStream(httpURLConnection.getInputStream()));
        } catch (MalformedURLException e) {
            sb = new StringBuilder();
            sb.append("MalformedURLException: ");
            str = e.getMessage();
        } catch (ProtocolException e2) {
            sb = new StringBuilder();
            sb.append("ProtocolException: ");
            str = e2.getMessage();
        } catch (IOException e3) {
            sb = new StringBuilder();
            sb.append("IOException: ");
            str = e3.getMessage();
        } catch (Exception e4) {
            sb = new StringBuilder();
            sb.append("Exception: ");
            str = e4.getMessage();
        }
        sb.append(str);
        Log.e("CallRestService", sb.toString());
        return null;
    }

    protected void deliverResult(String str) {
        // Copying the field into a local means the null check and the call see the same callback.
        StringCallback stringCallback = this.callback;
        if (stringCallback != null) {
            stringCallback.onResult(str);
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        // The raw execute(url) hands over an Object[], so the URL is taken out of it.
        return httpGet((String) objArr[0]);
    }

    @Override
    protected void onPostExecute(Object obj) {
        // The cast holds because doInBackground only returns httpGet's String or null.
        deliverResult((String) obj);
    }
}

/*
 * Performs a blocking HTTP request and returns the whole response body as one string, or null on
 * any failure. fetchUrl sends a GET when given no body and a POST carrying an OkHttp RequestBody
 * otherwise, then hands the response stream to readAll. Exceptions are logged under the
 * CallRestService tag instead of being thrown, so callers must check for null.
 */
package fm.radio.utils;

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

import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

public class HttpFetcher {
    /**
     * Joins lines with their line breaks removed, so a multi-line reply comes back as one line; a
     * read error midway returns the text read so far, and the stream is closed either way.
     */
    private static String readAll(InputStream in) {
        InputStreamReader is = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(is);
        StringBuilder sb = new StringBuilder();
        String read;
        try {
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String fetchUrl(String urlString, RequestBody callback){
        HttpURLConnection urlConnection = null;
        String response = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.setRequestMethod(callback == null ? "GET" : "POST");
            // The request, when there is one, is posted as the body.
            if (callback != null) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", callback.contentType().toString());
                // The body is streamed through an Okio sink onto the connection, and closing the
                // sink finishes the request body before the response is read.
                BufferedSink sink = Okio.buffer(Okio.sink(urlConnection.getOutputStream()));
                callback.writeTo(sink);
                sink.close();
            }
            // For an error status getInputStream throws, so 4xx and 5xx replies also end up as
            // null.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            response = readAll(in);
        } catch (MalformedURLException e) {
            String msg = "MalformedURLException: "+ e.getMessage();
            Log.e("CallRestService",msg);
        } catch (ProtocolException e) {
            String msg = "ProtocolException: "+ e.getMessage();
            Log.e("CallRestService",msg);
        } catch (IOException e) {
            String msg = "IOException: "+ e.getMessage();
            Log.e("CallRestService",msg);
        } catch (Exception e) {
            String msg = "Exception: "+ e.getMessage();
            Log.e("CallRestService",msg);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }
}

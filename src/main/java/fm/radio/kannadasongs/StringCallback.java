/*
 * Receives a single string result, such as HttpGetTask's response body or null.
 */
package fm.radio.kannadasongs;

public interface StringCallback {
    void onResult(String str);
}

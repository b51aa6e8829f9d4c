/*
 * Callback with a single no-argument onComplete method, for signalling finished work.
 */
package fm.radio.callback;

public interface CompletionListener {
    void onComplete();
}

/*
 * Callback for a tap on the item at a position, plus a separate update signal.
 */
package fm.radio.callback;

public interface ItemClickListener {
    void onItemClick(int position);
    void onUpdate();
}

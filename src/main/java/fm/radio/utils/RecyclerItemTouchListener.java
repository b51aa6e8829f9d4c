/*
 * Reports a single tap on a RecyclerView row to an OnItemClickListener, passing the row's view and
 * adapter position. Each touch goes through a GestureDetector whose listener answers true only for
 * the lift that ends a tap. The callback fires only when a row lies under the touch. The position
 * may be RecyclerView.NO_POSITION for a row that is being removed.
 */
package fm.radio.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    GestureDetector gestureDetector;

    public RecyclerItemTouchListener(Context context, OnItemClickListener listener){
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public interface  OnItemClickListener{
        abstract public void onItemClick(View v, int position);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        View childview = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if(childview != null && listener != null && gestureDetector.onTouchEvent(motionEvent)){
            listener.onItemClick(childview, rv.getChildAdapterPosition(childview));
        }
        // Returning false never takes over the touch stream, so scrolling and the rows' own touch
        // handling still work.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }
}

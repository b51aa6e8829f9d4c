/*
 * Lets a rotation freeze in place and continue from the same angle. While paused, the first frame
 * records how long the animation had run, and every later frame moves the start time so that span
 * stays the same. An animation started at 1000 and paused at 4000 gets its start set to 3000 at a
 * frame at 6000, so it is still 3000 in. resume() clears the record so the next pause measures
 * afresh.
 */
package fm.radio.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class PausableRotateAnimation extends RotateAnimation {

    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    private boolean paused = false;
    private long elapsedOffset = 0;

    public void resume() {
        this.elapsedOffset = 0;
        this.paused = false;
    }

    public void pause() {
        this.paused = true;
    }

    // while the flag is set, the start time follows the clock so the elapsed time stays fixed
    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (paused && elapsedOffset == 0) {
            elapsedOffset = currentTime - getStartTime();
        }
        if (paused) {
            setStartTime(currentTime - elapsedOffset);
        }
        return super.getTransformation(currentTime, outTransformation);
    }
}

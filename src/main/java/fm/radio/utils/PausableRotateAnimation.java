package fm.radio.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class PausableRotateAnimation extends RotateAnimation {

    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    private boolean running = false;
    private long elapsedOffset = 0;

    public void resume() {
        this.elapsedOffset = 0;
        this.running = false;
    }

    public void pause() {
        this.running = true;
    }

    // while the flag is set, the start time follows the clock so the elapsed time stays fixed
    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (running && elapsedOffset == 0) {
            elapsedOffset = currentTime - getStartTime();
        }
        if (running) {
            setStartTime(currentTime - elapsedOffset);
        }
        return super.getTransformation(currentTime, outTransformation);
    }
}

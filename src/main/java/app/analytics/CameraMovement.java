/*
 * Holds one camera movement of a given kind, either as an x/y offset pair or as an array of
 * samples; each constructor fills one form and leaves the other zero or null, passing 0.0 to
 * Movement. toString reports only the offsets.
 */
package app.analytics;

import app.util.DebugLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CameraMovement extends Movement {
    public final double offsetX;
    public final double offsetY;
    public final double[] samples;

    public CameraMovement(int move, double x, double y) {
        super(move, 0.0D);
        this.offsetX = x;
        this.offsetY = y;
        // Null marks an offset-form movement.
        this.samples = null;
    }

    @Override
    public String toString() {
        StringBuilder sb = DebugLog.message("CameraMovement{x=");
        sb.append(this.offsetX);
        sb.append(", y=");
        sb.append(this.offsetY);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Offsets stay zero in the sample form.
     */
    public CameraMovement(int move, double[] data) {
        super(move, 0.0D);
        this.offsetX = 0.0D;
        this.offsetY = 0.0D;
        this.samples = data;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnly {
    }
}

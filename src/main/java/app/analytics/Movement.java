/*
 * Holds one virtual camera movement as an immutable pair of an int move kind and a double delta.
 */
package app.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Represent virtual camera movement: a move kind and its delta.
 */
public class Movement {

    /**
     * SOURCE retention keeps the annotation out of class files, so it only marks ints for tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MovementKind {}

    @MovementKind
    public final int move;
    public final double delta;

    public Movement(@MovementKind int move, double delta) {
        this.move = move;
        this.delta = delta;
    }

    @Override
    public String toString() {
        return "Movement{" +
                "move=" + move +
                ", delta=" + delta +
                '}';
    }
}

package app.analytics;

/**
 * Camera control operations. moveTo and zoomTo take target values, while moveBy takes deltas with
 * no velocity or threshold applied.
 */
public interface MotionController {

    /**
     * Rotates camera around view by the given angles in space.
     *
     * @param angles Angles are the result of {@code SensorManager.getOrientation()}.
     *               Order of angles
     * @param reset  take these angles as the new reference instead of moving from the last ones
     */
    void updateAngles(double[] angles, boolean reset);

    /**
     * Check whether controller still moving camera.
     *
     * @return true if motion should be enabled/continue
     */
    boolean isMoving();

    /**
     * Moves visual camera to the given position.
     */
    void moveTo(double x, double y);

    /**
     * Moves visual camera to the new position. No velocity or threshold is applied.
     *
     * @param dx horizontal movement.
     * @param dy vertical movement.
     */
    void moveBy(double dx, double dy);

    void movePitch(double pitch);

    void zoomTo(double zoomX, double zoomY);

    void setSpeed(double speed);

    void rotateBy(double scale, float x, float y);

    void rotateYaw(double yaw);

    void zoom(double zoom);

}

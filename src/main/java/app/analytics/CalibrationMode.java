package app.analytics;

/**
 * Modes for sensor calibration.
 */
public enum CalibrationMode {
    /**
     * The constants carry no data or behaviour of their own.
     */
    WITH_CAMERA_CALIBRATION ,

    WITHOUT_CAMERA_CALIBRATION
}

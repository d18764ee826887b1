/*
 * Listens to the game rotation vector sensor and turns each accepted sample into a 3x3 rotation
 * matrix, passed to a NavigationListener as doubles. start registers at the fastest rate only if
 * the device lists that sensor type, and stop unregisters. Samples are dropped while paused, and
 * shouldProcess holds back early samples until the readings change and a settling countdown ends.
 * A static calibration flag is set by start, pause, resume and recalibrate. It goes out with the
 * next delivered matrix and is then cleared, and every instance shares it.
 */
package app.analytics;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

@SuppressWarnings({"unused", "WeakerAccess"})
public class NavigationSensor implements SensorEventListener {

    private static final boolean DEBUG = false;
    private static final String TAG
            = NavigationSensor.class.getSimpleName();
    // Sets both how many samples are stored before changes are checked and the length of the
    // settling countdown.
    private static final int WARMUP_SAMPLES = 4;
    private float[] angles; // azimuth, pitch and roll;
    private Sensor rotationSensor;
    private SensorManager sensorManager;
    private Context context;
    private NavigationListener listener;
    private boolean settling = false;
    private int warmupCounter = 0;
    private boolean paused = false;
    private boolean running = false;
    // The four components of the latest warm-up sample, compared against the next one to spot the
    // first change.
    private final float[] lastValues = new float[4];
    private static boolean calibrationNeeded = true;

    @SuppressWarnings("WeakerAccess")
    public NavigationSensor(Context context, NavigationListener listener) {
        this.angles = new float[3];
        this.context = context;
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Log.w(TAG, "New Instance - NavigationSensor created");
    }

    public boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void onReset() {}

    public void pause() {
        synchronized (this) {
            paused = true;
            calibrationNeeded = true;
        }
    }

    public void resume() {
        synchronized (this) {
            paused = false;
            calibrationNeeded = true;
        }
    }

    /**
     * Start sensor. Returns false if the game rotation vector sensor is not found.
     *
     * @return true if able start the game rotation vector sensor, false otherwise
     */
    public synchronized boolean start() {
        // A second start while running only logs and returns false, without registering again.
        if (running) {
            Log.e(TAG, " Critical error!!!. Cant start two sensor instances. Close previous first");
        } else if (hasSensorType(Sensor.TYPE_GAME_ROTATION_VECTOR)) {
            running = true;
            // Clearing settling makes shouldProcess run its warm-up again after a restart.
            calibrationNeeded = true;
            settling = false;
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            sensorManager.registerListener(NavigationSensor.this, rotationSensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
            return true;
        }
        return false;
    }

    public void stop() {
        if (sensorManager != null) {
            if (DEBUG) {
                Log.d(TAG,"Sensor is stopped sensorManager=" + sensorManager.hashCode());
            }
            running = false;
            sensorManager.unregisterListener(this);
        }
    }

    public void recalibrate() {
        synchronized (this) {
            calibrationNeeded = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (DEBUG) Log.d(TAG, String.format("onAccuracyChanged:%d, isPaused:%b", accuracy, paused));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Paused samples return before shouldProcess, so warm-up and settling only advance on
        // unpaused samples.
        if (paused) {
            return;
        }

        if (event.sensor.getType() != Sensor.TYPE_GAME_ROTATION_VECTOR) {
            return;
        }

        if (!shouldProcess(event)) {
            return;
        }

        // With a 9-element array, getRotationMatrixFromVector fills a row-major 3x3 matrix.
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);

        notifyListener(rotationMatrix, calibrationNeeded);
    }

    // Returns true only once the settling countdown has run out. With WARMUP_SAMPLES 4, the first
    // five samples (counter 0 to 4) are only stored. From the sixth on, the first sample whose
    // four values differ from the stored ones sets settling and sets the counter to 5. The next
    // five samples count it down to 0, and the sample after them is the first one processed.
    private boolean shouldProcess(SensorEvent event) {

        if (!settling) {
            if (warmupCounter++ > WARMUP_SAMPLES) {
                // The non-short-circuit | evaluates all four comparisons, and the result is the
                // same as with ||.
                if (event.values[0] != lastValues[0] | event.values[1] != lastValues[1] |
                        event.values[2] != lastValues[2] | event.values[3] != lastValues[3]) {
                    settling = true;
                    warmupCounter = WARMUP_SAMPLES + 1;
                    return false;
                }
            }
            lastValues[0] = event.values[0];
            lastValues[1] = event.values[1];
            lastValues[2] = event.values[2];
            lastValues[3] = event.values[3];
            return false;
        } else if (settling) {
            if (warmupCounter > 0) {
                warmupCounter--;
                return false;
            }
        }
        return true;
    }

    private boolean hasSensorType(int sensorType) {
        for (Sensor s : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            if (s.getType() == sensorType) {
                return true;
            }
        }
        return false;
    }

    private void notifyListener(float[] rotationMatrix, boolean calibrationNeeded) {
        // Copies the nine matrix entries to doubles in the same order; no angles are computed
        // here.
        double[] angles = new double[rotationMatrix.length];

        for (int i = 0; i < rotationMatrix.length; i++) {
            angles[i] = rotationMatrix[i];
        }

        listener.onRotation(angles, calibrationNeeded);
        // Clears the static flag, not the parameter, so only the first matrix after a calibration
        // request carries true.
        NavigationSensor.calibrationNeeded = false;
    }

    // Of these callbacks, this class only calls onRotation.
    @SuppressWarnings("WeakerAccess")
    public interface NavigationListener {

        void onRotation(double[] angles, boolean calibrationNeeded);

        void onAngles(float xAngle, float yAngle);

        void onStatus(String status);
    }
}

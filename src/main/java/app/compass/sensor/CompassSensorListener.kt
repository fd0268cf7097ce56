/*
 * Turns rotation-vector readings, or smoothed accelerometer and magnetometer readings when no
 * rotation vector has arrived, into azimuth, pitch and roll in degrees. Each event is filtered,
 * converted to a rotation matrix and orientation angles, then remapped to match the current screen
 * rotation and passed to the CompassListener. All updates run under this object's lock, so the
 * smoothed arrays and angle fields are changed by one event at a time. The first rotation-vector
 * event switches the class to that sensor for good.
 */
package app.compass.sensor

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager
import app.compass.callback.CompassListener

class CompassSensorListener(context: Activity, compassListener: CompassListener) : SensorEventListener {

    /**
     * Angles for the event being processed, in degrees, after screen-rotation remapping.
     */
    var azimuth = 0f
    var pitch = 0f
    var roll = 0f

    /**
     * Values most recently passed to the listener, stored just before each callback.
     */
    var lastAzimuth = 0f
    var lastPitch = 0f
    var lastRoll = 0f

    val activity: Activity = context
    val sensorManager: SensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    val compassListener: CompassListener = compassListener

    /**
     * Default sensors of each type, null when the device has no such sensor.
     */
    val rotationVectorSensor: Sensor?
    val magnetometer: Sensor?
    val accelerometer: Sensor?

    var smoothedRotationVector = FloatArray(9)
    /**
     * Filter state starts at zero, so the first filtered reading is alpha times the input, e.g. an
     * accelerometer value of 9.8 with alpha 0.1 gives 0.98.
     */
    var smoothedMagnetic = FloatArray(3)
    var smoothedAccel = FloatArray(3)

    /**
     * Set on the first rotation-vector event and never cleared, so later accelerometer and
     * magnetic events take the else branch and are ignored.
     */
    var hasRotationVector = false

    init {

        rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    }

    /**
     * Exponential smoothing: each output moves alpha of the way from the old value to the new one,
     * e.g. smoothed 10, input 20, alpha 0.5 gives 15. The loop walks the input's indices, so
     * smoothed must be at least as long as input, and the result takes the input's length.
     */
    fun lowPass(input: FloatArray, smoothed: FloatArray?, alpha: Float): FloatArray {

        val output = FloatArray(input.size)

        // With no previous state the input array itself is returned, not a copy.
        if (smoothed == null) return input

        input.indices
                .forEach {

                    output[it] = (input[it] - smoothed[it]) * alpha + smoothed[it]
                }

        return output
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Serializes access to the smoothed arrays and the current and last angle fields.
        synchronized(this) {

            val rotationMatrix = FloatArray(9)
            val orientation = FloatArray(3)

            when {

                // Listed first so a rotation-vector event is always handled by this branch,
                // whatever hasRotationVector holds.
                event.sensor.type == Sensor.TYPE_ROTATION_VECTOR -> {

                    hasRotationVector = true

                    smoothedRotationVector = lowPass(event.values,
                            smoothedRotationVector,
                            0.5f)

                    // The matrix is built from the event's own values.
                    SensorManager
                            .getRotationMatrixFromVector(rotationMatrix, event.values)
                    SensorManager.getOrientation(rotationMatrix, orientation)
                }

                !hasRotationVector
                        && (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD
                        || event.sensor.type == Sensor.TYPE_ACCELEROMETER) -> {

                    if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                        smoothedMagnetic = lowPass(event.values,
                                smoothedMagnetic,
                                0.4f)
                    }

                    // A smaller alpha smooths more: 0.1 moves the accelerometer state 10% toward
                    // each reading, against 40% for the magnetometer.
                    if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                        smoothedAccel = lowPass(event.values,
                                smoothedAccel,
                                0.1f)
                    }

                    // Each event recomputes the matrix from the latest smoothed values of both
                    // sensors, so a reading of one sensor is paired with the last stored value of
                    // the other.
                    SensorManager
                            .getRotationMatrix(rotationMatrix, FloatArray(9),
                                    smoothedAccel, smoothedMagnetic)
                    SensorManager
                            .getOrientation(rotationMatrix, orientation)
                }

                else -> return
            }

            var rotation: Int

            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            // Read on every event so the remapping follows the screen if it rotates.
            rotation = windowManager.defaultDisplay.rotation

            // orientation holds radians in the order azimuth, pitch, roll.
            azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()

            when (rotation) {

                Surface.ROTATION_0 -> {

                    pitch = Math.toDegrees(orientation[1].toDouble()).toFloat()
                    roll = Math.toDegrees(orientation[2].toDouble()).toFloat()

                    // A roll beyond ±90 degrees mirrors the angles: azimuth turns by 180 and pitch
                    // and roll are reflected, e.g. roll 120 becomes 60 and pitch 30 becomes 150,
                    // while pitch -30 becomes -150.
                    if (roll >= 90 || roll <= -90) {

                        azimuth += 180

                        pitch = if (pitch > 0) 180 - pitch else -180 - pitch
                        roll = if (roll > 0) 180 - roll else -180 - roll

                    }

                }

                Surface.ROTATION_90 -> {

                    // In landscape the pitch and roll axes swap and the heading shifts by a
                    // quarter turn.
                    azimuth += 90
                    pitch = Math.toDegrees(orientation[2].toDouble()).toFloat()
                    roll = -Math.toDegrees(orientation[1].toDouble()).toFloat()

                }

                Surface.ROTATION_180 -> {

                    azimuth += 180
                    pitch = -Math.toDegrees(orientation[1].toDouble()).toFloat()
                    roll = -Math.toDegrees(orientation[2].toDouble()).toFloat()

                    if (roll >= 90 || roll <= -90) {

                        azimuth += 180
                        pitch = if (pitch > 0) 180 - pitch else -180 - pitch
                        roll = if (roll > 0) 180 - roll else -180 - roll

                    }

                }

                Surface.ROTATION_270 -> {

                    azimuth += 270
                    pitch = -Math.toDegrees(orientation[2].toDouble()).toFloat()
                    roll = Math.toDegrees(orientation[1].toDouble()).toFloat()

                }

            }

            // Brings the sum into 0 to 360. getOrientation gives azimuth between -180 and 180, so
            // -170 in ROTATION_0 becomes 190, and 100 plus 270 in ROTATION_270 becomes 730 % 360 =
            // 10.
            azimuth = (azimuth + 360) % 360

            // notify the listener of the new orientation
            if (Math.abs(azimuth - lastAzimuth) >= 0f
                    || Math.abs(pitch - lastPitch) >= 0f
                    || Math.abs(roll - lastRoll) >= 0f
                    || lastAzimuth == 0f) {

                lastAzimuth = azimuth
                lastPitch = pitch
                lastRoll = roll

                // Called inside the synchronized block, so the listener runs while this object's
                // lock is held.
                compassListener.onOrientationChanged(lastAzimuth, lastPitch, lastRoll)
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // not used
    }
}

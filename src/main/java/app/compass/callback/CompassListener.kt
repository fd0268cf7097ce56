/*
 * Callback that receives the device orientation as azimuth, pitch and roll.
 */
package app.compass.callback

interface CompassListener {
    fun onOrientationChanged(azimuth: Float, pitch: Float, roll: Float)
}

/*
 * Saves the chosen background path for each prayer time into the private "namaz_vaktim_pref"
 * preferences, one string key per prayer. All six setters repeat the same steps: open the
 * preferences, put the path under that prayer's key and apply. Calling a setter again overwrites
 * the earlier path.
 */
package app.image.request

import android.content.Context

/**
 * Utility class for background settings.
 */
object BackgroundPrefs {

    /**
     * Sets the default fajr background.
     */
    fun setFajrBackground(context: Context, path: String) {
        // Readers of these backgrounds must use the same key name.
        val key = "defaultFajrBg"
        // MODE_PRIVATE limits the file to this app, and the file name must match wherever these
        // keys are read.
        val sharedPref = context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString(key, path)
            // apply() commits in memory at once and writes to disk in the background, so a read
            // just after already sees the new path.
            apply()
        }
    }

    /**
     * Sets the default sun background.
     */
    fun setSunBackground(context: Context, path: String) {
        val key = "defaultSunBg"
        val sharedPref = context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString(key, path)
            apply()
        }
    }

    /**
     * Sets the default dhuhr background.
     */
    fun setDhuhrBackground(context: Context, path: String) {
        val key = "defaultDhuhrBg"
        val sharedPref = context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString(key, path)
            apply()
        }
    }

    /**
     * Sets the default asr background.
     */
    fun setAsrBackground(context: Context, path: String) {
        val key = "defaultAsrBg"
        val sharedPref = context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString(key, path)
            apply()
        }
    }

    /**
     * Sets the default maghrib background.
     */
    fun setMaghribBackground(context: Context, path: String) {
        val key = "defaultMaghribBg"
        val sharedPref = context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString(key, path)
            apply()
        }
    }

    /**
     * Sets the default isha background.
     */
    fun setIshaBackground(context: Context, path: String) {
        // Same steps as the other setters, under the isha key.
        val key = "defaultIshaBg"
        val sharedPref = context.getSharedPreferences("namaz_vaktim_pref", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString(key, path)
            apply()
        }
    }
}

/*
 * Shows the stored default background on one prayer-time button once a database write has
 * finished. SettingsActivity builds one per refresh click with an index from 0 to 5 and hands it
 * to doOnEvent of the Single that writes the default path to user settings. Because that Single
 * observes on the main thread, accept runs there and can touch views. On success the path is read
 * again from the "namaz_vaktim_pref" preferences under the key for that index, and Glide loads it
 * into the matching CropImageView. On failure nothing is loaded.
 */
package tr.gov.elbedor.namazvaktim.futures.settings.ui.activities

import android.content.Context

import io.reactivex.functions.BiConsumer

import tr.gov.elbedor.namazvaktim.utils.GlideApp

import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.widgets.CropImageView

/**
 * The index picks both the preference key and the button: 0 Fajr, 1 Sun, 2 Dhuhr, 3 Asr, 4
 * Maghrib, 5 Isha. Any other value makes accept do nothing. The activity supplies the views and
 * the application context, and it is the scope Glide ties the request to.
 */
class BgImageLoader(
    private val id: Int,
    private val activity: SettingsActivity
) : BiConsumer<Any?, Throwable?> {

    /**
     * doOnEvent passes either (result, null) on success or (null, error) on failure, so the error
     * argument alone decides which way each branch goes.
     */
    override fun accept(data: Any?, error: Throwable?) {

        // The key is read again here rather than passed in, so the image shown is whatever the
        // preference holds when the write completes.
        when (id) {

            // With a non-null error, error?.let with an empty block yields Unit, which stops the
            // elvis. Only a null error leaves null on its left, so the load after ?: runs only
            // when the write succeeded. Example: a failed write passes (null, e), let returns
            // Unit, and the button keeps its current image.
            0 -> {

                // The cast throws ClassCastException if the callable produced anything other than
                // an Int or null.
                data as Int?

                error?.let {
                } ?: GlideApp.with(activity)
                    .asDrawable()
                    .load(
                        activity.applicationContext
                            .getSharedPreferences(
                                "namaz_vaktim_pref",
                                Context.MODE_PRIVATE
                            )
                            .getString(
                                "defaultFajrBg",
                                ""
                            )!!
                    )
                    .into(
                        activity.findViewById<CropImageView>(R.id.settingsBtnFajr)
                    )

            }

            // Same flow as index 0, using the "defaultSunBg" key and the Sun button; indexes 2 to
            // 5 differ from it in the same two places only.
            1 -> {

                data as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .asDrawable()
                    .load(
                        activity.applicationContext
                            .getSharedPreferences(
                                "namaz_vaktim_pref",
                                Context.MODE_PRIVATE
                            )
                            .getString(
                                "defaultSunBg",
                                ""
                            )!!
                    )
                    .into(
                        activity.findViewById<CropImageView>(R.id.settingsBtnSun)
                    )

            }

            2 -> {

                data as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .asDrawable()
                    .load(
                        activity.applicationContext
                            .getSharedPreferences(
                                "namaz_vaktim_pref",
                                Context.MODE_PRIVATE
                            )
                            .getString(
                                "defaultDhuhrBg",
                                ""
                            )!!
                    )
                    .into(
                        activity.findViewById<CropImageView>(R.id.settingsBtnDhuhr)
                    )

            }

            3 -> {

                data as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .asDrawable()
                    .load(
                        activity.applicationContext
                            .getSharedPreferences(
                                "namaz_vaktim_pref",
                                Context.MODE_PRIVATE
                            )
                            .getString(
                                "defaultAsrBg",
                                ""
                            )!!
                    )
                    .into(
                        activity.findViewById<CropImageView>(R.id.settingsBtnAsr)
                    )

            }

            4 -> {

                data as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .asDrawable()
                    .load(
                        activity.applicationContext
                            .getSharedPreferences(
                                "namaz_vaktim_pref",
                                Context.MODE_PRIVATE
                            )
                            .getString(
                                "defaultMaghribBg",
                                ""
                            )!!
                    )
                    .into(
                        activity.findViewById<CropImageView>(R.id.settingsBtnMaghrib)
                    )

            }

            5 -> {

                data as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .asDrawable()
                    .load(
                        activity.applicationContext
                            .getSharedPreferences(
                                "namaz_vaktim_pref",
                                Context.MODE_PRIVATE
                            )
                            .getString(
                                "defaultIshaBg",
                                ""
                            )!!
                    )
                    .into(
                        activity.findViewById<CropImageView>(R.id.settingsBtnIsha)
                    )

            }

        }

    }

}

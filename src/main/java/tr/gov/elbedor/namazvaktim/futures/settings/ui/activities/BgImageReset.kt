/*
 * Clears the image on one prayer-time button after its background path has been blanked in the
 * database. SettingsActivity creates one per delete click with an index from 0 to 5 and passes it
 * to doOnEvent of a Single that writes an empty path through the matching Update*BgCallable.
 * observeOn puts accept on the main thread. On success the button's image is removed and its
 * background is set to the clrDefaultBG colour, so the view shows a plain colour instead of a
 * picture. On failure the button is left as it was.
 */
package tr.gov.elbedor.namazvaktim.futures.settings.ui.activities

import androidx.core.content.ContextCompat

import io.reactivex.functions.BiConsumer

import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.widgets.CropImageView

/**
 * The index selects the button: 0 Fajr, 1 Sun, 2 Dhuhr, 3 Asr, 4 Maghrib, 5 Isha. Other values
 * change nothing.
 */
class BgImageReset(
    private val id: Int,
    private val activity: SettingsActivity
) : BiConsumer<Any?, Throwable?> {

    /**
     * Receives (result, null) on success or (null, error) on failure, and only the null-error case
     * runs the reset.
     */
    override fun accept(data: Any?, error: Throwable?) {

        when (id) {

            0 -> {

                // The cast throws ClassCastException if the callable's result is neither an Int
                // nor null. After it, error?.let { } gives Unit when there is an error, so
                // activity.run after ?: is reached only for a null error.
                data as Int?

                error?.let {
                } ?: activity.run {

                    // Clearing first by resource id and then by drawable removes the image
                    // whichever of the two ways it was set. The background colour applied next is
                    // then what shows.
                    findViewById<CropImageView>(R.id.settingsBtnFajr)
                        .setImageResource(0)

                    findViewById<CropImageView>(R.id.settingsBtnFajr)
                        .setImageDrawable(null)

                    // ContextCompat.getColor turns the colour resource into the ARGB int that
                    // setBackgroundColor expects; passing R.color.clrDefaultBG directly would
                    // treat the resource id as a colour value.
                    findViewById<CropImageView>(R.id.settingsBtnFajr)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                this.applicationContext,
                                R.color.clrDefaultBG
                            )
                        )

                }

            }

            // Indexes 1 to 5 repeat index 0 for the Sun, Dhuhr, Asr, Maghrib and Isha buttons;
            // only the view id changes.
            1 -> {

                data as Int?

                error?.let {
                } ?: activity.run {

                    findViewById<CropImageView>(R.id.settingsBtnSun)
                        .setImageResource(0)

                    findViewById<CropImageView>(R.id.settingsBtnSun)
                        .setImageDrawable(null)

                    findViewById<CropImageView>(R.id.settingsBtnSun)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.clrDefaultBG
                            )
                        )

                }

            }

            2 -> {

                data as Int?

                error?.let {
                } ?: activity.run {

                    findViewById<CropImageView>(R.id.settingsBtnDhuhr)
                        .setImageResource(0)

                    findViewById<CropImageView>(R.id.settingsBtnDhuhr)
                        .setImageDrawable(null)

                    findViewById<CropImageView>(R.id.settingsBtnDhuhr)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.clrDefaultBG
                            )
                        )

                }

            }

            3 -> {

                data as Int?

                error?.let {
                } ?: activity.run {

                    findViewById<CropImageView>(R.id.settingsBtnAsr)
                        .setImageResource(0)

                    findViewById<CropImageView>(R.id.settingsBtnAsr)
                        .setImageDrawable(null)

                    findViewById<CropImageView>(R.id.settingsBtnAsr)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.clrDefaultBG
                            )
                        )

                }

            }

            4 -> {

                data as Int?

                error?.let {
                } ?: activity.run {

                    findViewById<CropImageView>(R.id.settingsBtnMaghrib)
                        .setImageResource(0)

                    findViewById<CropImageView>(R.id.settingsBtnMaghrib)
                        .setImageDrawable(null)

                    findViewById<CropImageView>(R.id.settingsBtnMaghrib)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.clrDefaultBG
                            )
                        )

                }

            }

            5 -> {

                data as Int?

                error?.let {
                } ?: activity.run {

                    findViewById<CropImageView>(R.id.settingsBtnIsha)
                        .setImageResource(0)

                    findViewById<CropImageView>(R.id.settingsBtnIsha)
                        .setImageDrawable(null)

                    findViewById<CropImageView>(R.id.settingsBtnIsha)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.clrDefaultBG
                            )
                        )

                }

            }

        }

    }

}

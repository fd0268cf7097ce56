/*
 * Shows a gallery-picked image on one prayer-time button after its URI has been saved.
 * SettingsActivity passes the picker's result Intent with an index from 0 to 5 and attaches this
 * object to doOnEvent of the Single that writes the URI string. On success, Glide loads the
 * Intent's data URI into the matching CropImageView. DiskCacheStrategy.DATA makes Glide cache the
 * original source data rather than decoded, resized copies. On failure nothing is loaded.
 */
package tr.gov.elbedor.namazvaktim.futures.settings.ui.activities

import android.content.Intent

import io.reactivex.functions.BiConsumer

import com.bumptech.glide.load.engine.DiskCacheStrategy

import tr.gov.elbedor.namazvaktim.utils.GlideApp

import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.widgets.CropImageView

/**
 * Index mapping: 0 Fajr, 1 Sun, 2 Dhuhr, 3 Asr, 4 Maghrib, 5 Isha; other values do nothing. By the
 * time accept runs the Intent is non-null, because SettingsActivity has already forced data?.data
 * non-null while building the write.
 */
class PickedImageLoader(
    private val id: Int,
    private val activity: SettingsActivity,
    private val data: Intent?
) : BiConsumer<Any?, Throwable?> {

    /**
     * The first parameter is the callable's result; only whether error is null decides if the
     * image loads.
     */
    override fun accept(updatedRows: Any?, error: Throwable?) {

        when (id) {

            0 -> {

                // error?.let { } yields Unit on failure, which stops the elvis, so the Glide load
                // runs only for a null error.
                updatedRows as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .load(data!!.data)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(activity.findViewById<CropImageView>(R.id.settingsBtnFajr))

            }

            1 -> {

                updatedRows as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .load(data!!.data)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(activity.findViewById<CropImageView>(R.id.settingsBtnSun))

            }

            2 -> {

                updatedRows as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .load(data!!.data)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(activity.findViewById<CropImageView>(R.id.settingsBtnDhuhr))

            }

            3 -> {

                updatedRows as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .load(data!!.data)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(activity.findViewById<CropImageView>(R.id.settingsBtnAsr))

            }

            4 -> {

                updatedRows as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .load(data!!.data)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(activity.findViewById<CropImageView>(R.id.settingsBtnMaghrib))

            }

            5 -> {

                updatedRows as Int?

                error?.let {

                } ?: GlideApp.with(activity)
                    .load(data!!.data)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(activity.findViewById<CropImageView>(R.id.settingsBtnIsha))

            }

        }

    }

}

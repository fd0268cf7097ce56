package tr.gov.elbedor.namazvaktim.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The app's Glide entry point (the class Glide's annotation processor names GlideApp). Glide applies
 * GlideUtil through com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
object GlideApp {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}

/*
 * Configures Glide app-wide through an annotated AppGlideModule. When Glide initializes,
 * applyOptions sets the disk cache, memory cache, bitmap pool, decode format and log level.
 * registerComponents then routes GlideUrl-to-stream loads through OkHttp. Only the disk cache has
 * a fixed size; the memory cache and bitmap pool use the sizes MemorySizeCalculator computes for
 * the device.
 */
package tr.gov.elbedor.namazvaktim.utils

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import java.io.InputStream
import okhttp3.OkHttpClient
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory

@GlideModule
class GlideUtil : AppGlideModule() {
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes (20 MiB). Once the disk cache reaches this size, least
     * recently used entries are evicted.
     */
    private val diskCacheSize = (20 * 1024 * 1024).toLong()
    private val diskCacheDirectory = "images"

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val calculatorBuilder: MemorySizeCalculator.Builder = MemorySizeCalculator.Builder(context)
        val memorySizeCalculator = calculatorBuilder.build()
        // The disk cache sits in the app's internal cache directory under the images subfolder, so
        // the system may clear it when storage runs low.
        builder.setDiskCache(
            InternalCacheDiskCacheFactory(context, diskCacheDirectory, diskCacheSize))
        // The memory cache and bitmap pool both take the calculator's device-specific sizes
        // instead of fixed numbers.
        val memoryCacheSize = memorySizeCalculator.memoryCacheSize.toLong()
        builder.setMemoryCache(LruResourceCache(memoryCacheSize))
        val bitmapPoolSize: Int = memorySizeCalculator.bitmapPoolSize
        builder.setBitmapPool(LruBitmapPool(bitmapPoolSize.toLong()))
        // ARGB_8888 uses 4 bytes per pixel, so a 1000×1000 image decodes to about 4 MB. The
        // preference applies to both bitmaps and GIF frames.
        val requestOptions = RequestOptions()
            .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
            .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
        builder.setDefaultRequestOptions(requestOptions)
        // Glide then logs only warnings and errors.
        builder.setLogLevel(Log.WARN)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // A default OkHttpClient with no interceptors and default timeouts.
        val client = OkHttpClient.Builder()
            .build()

        // replace removes Glide's built-in loaders for GlideUrl to InputStream, so network image
        // fetches go through this client.
        registry.replace(
            GlideUrl::class.java, InputStream::class.java,
            OkHttpUrlLoader.Factory(client)
        )
    }

    /**
     * Returning false stops Glide from scanning the manifest for legacy module entries, so only
     * annotated modules like this one apply.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}

/*
 * Takes the rows of the day's verse query and fills up to three text views of the loader's
 * fragment, one per kind of row chosen by its type prefix.
 */
package app.prayertimes.fragments

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import io.reactivex.functions.Consumer
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.BaseActivity
import tr.gov.elbedor.namazvaktim.models.VerseHadithPrayer
import java.util.Locale

/**
 * Shows the day's verse, hadith and prayer (the rows QueryVerseHadithPrayers found for the day)
 * on the loader's page, in the app's language when that language has a row.
 */
class VerseResultConsumer(val loader: DailyVerseLoader<*, *>) : Consumer<Any?> {
    override fun accept(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        val rows = result as List<VerseHadithPrayer>? ?: return
        // The enum name, lower-cased, is compared with each row's language.
        val language = BaseActivity.currentLanguage.name.lowercase(Locale.ROOT)
        val fragment = loader.fragment
        var shown = false
        for ((prefix, textId) in listOf("AYET" to R.id.frgLocTvVerse, "HAD" to R.id.frgLocTvHadith, "DUA" to R.id.frgLocTvPrayer)) {
            val ofType = rows.filter { it.type?.startsWith(prefix) == true }
            // No row of a kind leaves its view as it was.
            val row = ofType.firstOrNull { it.language == language } ?: ofType.firstOrNull() ?: continue
            val textView = fragment.findCachedView(textId) as AppCompatTextView? ?: continue
            // When the source is not empty, it goes on its own line under the content.
            textView.text = if (row.source.isNullOrEmpty()) row.content else "${row.content}\n${row.source}"
            textView.visibility = View.VISIBLE
            shown = true
        }
        // The surrounding block is shown only when at least one text was set.
        if (shown) fragment.findCachedView(R.id.frgLocLlytVerse)?.visibility = View.VISIBLE
    }
}

/*
 * Groups the parsed entries into four lists by JSON key, all of the same element type.
 */
package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName

class VersesHadithsPrayersArrays {

    /**
     * A key absent from the JSON leaves its list null, not empty.
     */
    @SerializedName(value = "ayet")
    var verse: List<VerseHadithPrayer>? = null

    @SerializedName(value = "dua")
    var prayer: List<VerseHadithPrayer>? = null

    @SerializedName(value = "takvim")
    var calendar: List<VerseHadithPrayer>? = null

    @SerializedName(value = "hadis")
    var hadith: List<VerseHadithPrayer>? = null
}

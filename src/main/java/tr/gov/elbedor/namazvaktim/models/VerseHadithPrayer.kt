/*
 * Maps one text entry from JSON through Gson; its properties cover both general entries and
 * calendar entries.
 */
package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName

/**
 * Gson runs this no-arg constructor, so an absent key keeps the default, such as an empty id.
 */
class VerseHadithPrayer() {
    @SerializedName(value = "id")
    var id: String = ""

    @SerializedName(value = "contentTypeCode")
    var type: String? = "TAKVİM"

    @SerializedName(value = "languageCode")
    var language: String? = null

    @SerializedName(value = "contentDescription")
    var content: String? = null

    @SerializedName(value = "updateTime")
    var updateTime: String? = null

    @SerializedName(value = "source")
    var source: String? = null

    @SerializedName(value = "title")
    var calendarTitle: String? = null

    /**
     * Key content fills calendarContent, while contentDescription fills content.
     */
    @SerializedName(value = "content")
    var calendarContent: String? = null

    @SerializedName(value = "front")
    var calendarFront: String? = null

    @SerializedName(value = "dayOfYear")
    var dayOfYear: Int? = null
}

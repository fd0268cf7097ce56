/*
 * Mutable, Java-serializable location record; Gson reads konum_Id into remoteLocationID and
 * timezone into timeZone, and the other properties use their own names.
 */
package tr.gov.elbedor.namazvaktim.models

import java.io.Serializable
import com.google.gson.annotations.SerializedName

class MyLocation:Serializable {
    var id: Long? = null
    @SerializedName("konum_Id")
    var remoteLocationID: Int? = null
    var city: String? = null
    var district: String? = null
    var country: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var isUpdatable = false

    @SerializedName("timezone")
    var timeZone: String? = null
    var order = 0

}

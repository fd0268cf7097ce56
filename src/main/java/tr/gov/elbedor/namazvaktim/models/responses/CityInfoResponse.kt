package tr.gov.elbedor.namazvaktim.models.responses

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import tr.gov.elbedor.namazvaktim.models.CityInfo
import tr.gov.elbedor.namazvaktim.models.ResultMessage

/*Generic information about a city may be obtained with this class*/
class CityInfoResponse(@SerializedName("success") var isSuccessful: Boolean,
                       @SerializedName("resultMessage") var resultMessage: ResultMessage?,
                       @SerializedName("resultObject") var resultObject: List<CityInfo>,
                       @SerializedName("serverTime") var serverTime: DateTime)

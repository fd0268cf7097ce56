/*
 * Gson target for the list under the results key, which is null if that key is absent.
 */
package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName

data class SearchLocationsResults(
    @SerializedName("results")
    var searchLocations: List<SearchLocation>? = null)

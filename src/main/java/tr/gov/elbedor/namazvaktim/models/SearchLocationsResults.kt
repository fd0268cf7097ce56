package tr.gov.elbedor.namazvaktim.models

import com.google.gson.annotations.SerializedName as b

/**
 * searchLocations stays null, not an empty list, when never assigned.
 */
data class SearchLocationsResults(
    @b("results")
    var searchLocations: List<SearchLocation>? = null)

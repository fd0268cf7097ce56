/*
 * One search hit with city id, TR/EN names and coordinates; defaults on every field give a
 * no-argument constructor.
 */
package tr.gov.elbedor.namazvaktim.models

data class SearchLocation (
    var cityID: Int = 0,
    var cityNameTR: String = "",
    var cityNameEN: String = "",
    var stateNameTR: String = "",
    var stateNameEN: String = "",
    var countryNameTR: String = "",
    var countryNameEN: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
)

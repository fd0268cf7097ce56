/*
 * Nullable district, city and country kept together as a mutable data class.
 */
package tr.gov.elbedor.namazvaktim.models

data class Address(var district : String?,
                   var city : String?,
                   var country : String?
                   ) {

}

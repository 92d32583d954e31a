/*
 * Mutable holder for one resolved position and its address parts. Coordinates default to 0.0 and
 * every text field to an empty string, so an unset field reads the same as an empty one.
 */
package cc.alvador.lib.location.entity

class LocationEntity {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var country: String = ""
    var countryCode: String = ""
    var province: String = ""
    var city: String = ""
    var cityCode: String = ""
    var district: String = ""
    var street: String = ""
    var streetNumber: String = ""
    var address: String = ""

    override fun toString(): String {
        return "LocationEntity(latitude=$latitude, longitude=$longitude, country='$country', countryCode='$countryCode', province='$province', city='$city', cityCode='$cityCode', district='$district', street='$street', streetNumber='$streetNumber', address='$address')"
    }
}

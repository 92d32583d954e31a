/*
 * Filter option made of resource ids; equality also compares the mutable isSelect.
 */
package cc.alvador.chejinjia.vehicle.driver

data class VehicleFilter(val filterNameResId : Int,val normalImgResId : Int,val selectImgResId : Int,var isSelect : Boolean)

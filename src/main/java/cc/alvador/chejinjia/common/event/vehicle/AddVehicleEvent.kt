/*
 * Immutable event holder carrying a single VehicleListItem in its vehicle property.
 */
package cc.alvador.chejinjia.common.event.vehicle

import cc.alvador.chejinjia.common.model.VehicleListItem

class AddVehicleEvent (val vehicle: VehicleListItem)

/*
 * Immutable event holder carrying a single VehicleModelInfo in its data property.
 */
package cc.alvador.chejinjia.common.event.vehicle

import cc.alvador.chejinjia.common.model.VehicleModelInfo

class UpdateModelIdEvent(val data: VehicleModelInfo)

/*
 * Builds display text for a vehicle from resource strings. The parts are an optional operation
 * tag, the seat count and the age in years and months. It also gives a fallback text for an empty
 * model name.
 */
package cc.alvador.chejinjia.common.helper

import cc.alvador.chejinjia.common.R
import cc.alvador.chejinjia.common.model.VehicleInfo
import cc.alvador.lib.util.ResourceUtils

object VehicleTextFormatter {

  fun describeVehicle(data: VehicleInfo): String {
    val vehicleBuilder = StringBuilder()
    // Only the exact text 非营运 leaves out the operation prefix; any other value, even null, adds
    // it.
    if (data.syxzName != "非营运") {
      vehicleBuilder.append(ResourceUtils.getString(R.string.common_vehicle_operation))
      vehicleBuilder.append(" · ")
    }
    vehicleBuilder.append(data.hdzk)
    vehicleBuilder.append(ResourceUtils.getString(R.string.common_vehicle_seat))
    vehicleBuilder.append(" · ")
    vehicleBuilder.append(ResourceUtils.getString(R.string.common_vehicle_age))
    // A zero year is left out, so an age of 0 years 5 months shows only the 5 and the month label.
    if (data.vehicleAge.year > 0) {
      vehicleBuilder.append(data.vehicleAge.year)
      vehicleBuilder.append(ResourceUtils.getString(R.string.common_year))
    }
    vehicleBuilder.append(data.vehicleAge.month).append(ResourceUtils.getString(R.string.common_month))
    return vehicleBuilder.toString()
  }

  fun formatModelName(modelName: String): String {
    if (modelName.isEmpty()) {
      return ResourceUtils.getString(R.string.common_vehicle_model_name_is_empty)
    }
    return modelName
  }
}

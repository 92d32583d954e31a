package cc.alvador.chejinjia.vehicle.driver

/**
 * 预约服务项
 */
class AppointmentService(val id: Int, val name: String)

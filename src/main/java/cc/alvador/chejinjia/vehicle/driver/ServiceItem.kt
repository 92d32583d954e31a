package cc.alvador.chejinjia.vehicle.driver

/**
 * 车辆首页的产品入口：图标、名称和产品类型
 */
class ServiceItem(val icon: Int, val name: String, val type: Int)

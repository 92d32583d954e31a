package cc.alvador.chejinjia.common.event.home

/**
 * Posted when the home business update fails, with the code and message of the failure.
 */
class UpdateHomeBusinessFailEvent(val code: Int, val message: String)

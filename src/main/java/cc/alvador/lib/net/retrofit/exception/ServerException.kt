package cc.alvador.lib.net.retrofit.exception

import java.io.IOException

/**
 * 服务端响应异常
 */
class ServerException(message: String) : IOException(message)

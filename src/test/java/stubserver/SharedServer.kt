package stubserver

/**
 * The one stand-in server of a test run. AppTestRunner starts it before the app is created and points
 * the app's setting at it; the package is shared with the Robolectric sandbox, so tests reach the
 * same instance.
 */
object SharedServer {
    val server: StubServer by lazy {
        StubServer.start().also { System.setProperty("chejinjia.server", it.baseUrl) }
    }
}

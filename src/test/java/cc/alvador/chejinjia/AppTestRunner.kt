package cc.alvador.chejinjia

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubserver.SharedServer

/** Robolectric with the stand-in server running and the app pointed at it. */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        SharedServer.server
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver")
            // sandboxes are shared by configurations that are equal, and packages are left out of that
            // comparison: naming a class too keeps this sandbox apart from plain Robolectric tests
            .doNotAcquireClass(SharedServer::class.java.name)
            .build()
}

package cc.alvador.chejinjia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command of the README (`mvn -B -q test -Dtest=AppStart`): the stand-in server with its seed data,
 * MyApplication and the launcher activity as a device starts them; follows the app's own routing and prints the
 * screen it reaches and the text that screen shows. Left out of the test suite.
 */
@RunWith(AppTestRunner::class)
class AppStart {
    private val app = RuntimeEnvironment.getApplication()

    private fun next(screen: Activity): Intent? {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            (shadowOf(app).nextStartedActivity ?: shadowOf(screen).nextStartedActivity)?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull(intent)
        var screen: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            println("screen: " + screen.javaClass.name)
            intent = next(screen)
        }
        val dialogs = (screen as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
                .mapNotNull { (it as? DialogFragment)?.dialog?.window?.decorView }
        (listOf(screen!!.window.decorView) + dialogs).flatMap { texts(it) }.forEach { println("  $it") }
    }
}

/*
 * Exercises the update check end to end against the shared stub server. Each check builds a fresh
 * FragmentActivity, starts an AppUpdateManager on it and waits on the main looper until the
 * listener has recorded an error code or an UpdatePromptDialog fragment has appeared. The first
 * test steps through the prompt rules across successive server versions and relies on the prompt
 * time that UpdatePromptStore saves after a close. The download tests place a partial APK in the
 * external cache, confirm the prompt and wait until an install activity starts or the file is
 * deleted.
 */
package cc.alvador.chejinjia.appupdate

import android.content.Intent
import android.support.v4.app.FragmentActivity
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.appupdate.prefs.UpdatePromptStore
import cc.alvador.chejinjia.common.storage.CacheProvider
import cc.alvador.lib.awaitMain
import cc.alvador.lib.util.AppUtil
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.dialog_app_update_prompt.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.SharedServer
import stubserver.md5
import java.io.File

@RunWith(AppTestRunner::class)
class AppUpdateTest {
    private val server = SharedServer.server
    private val app = RuntimeEnvironment.getApplication()
    /**
     * 5000 bytes cycling through 0..96, so byte 100 is 3. A resume at the wrong offset would
     * change both the content and its md5.
     */
    private val apk = ByteArray(5000) { (it % 97).toByte() }
    /**
     * Error codes passed to onError during the latest check. check() clears the list at its start.
     */
    private val heard = ArrayList<Int>()
    /**
     * Set by every check(), so prompt() only searches the activity of the latest check.
     */
    private lateinit var host: FragmentActivity

    @Before
    fun setUp() {
        CacheProvider.globalCache.clear()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    }

    /**
     * Returns null when the check ended without attaching a prompt to this host.
     */
    private fun prompt() = host.supportFragmentManager.fragments.filterIsInstance<UpdatePromptDialog>().firstOrNull()

    /** Checks for an update from a screen, as the splash, the main screen and the settings do; returns the prompt if one shows. */
    private fun check(): UpdatePromptDialog? {
        // A new activity per check, so a dialog left over from an earlier check is never found by
        // prompt().
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        heard.clear()
        // onReset is ignored. Only the error codes are recorded, and the wait below ends on either
        // a code or a prompt.
        AppUpdateManager(host, host.supportFragmentManager, false, object : UpdateListener {
            override fun onReset() {}
            override fun onError(code: Int, message: String) { heard += code }
        }).startCheck()
        awaitMain { heard.isNotEmpty() || prompt() != null }
        return prompt()
    }

    @Test
    fun anOptionalUpdatePromptsOnceADayAForcedOneEveryTimeAndTheSameVersionNever() {
        server.setLatestVersion("9.9.1", apk, 0, "修复已知问题")
        val dialog = check()!!
        assertEquals("V9.9.1", dialog.tvVersion.text.toString())
        assertEquals("修复已知问题", dialog.tvDesc.text.toString())
        dialog.btnClose.performClick()
        // Closing the optional prompt reports 1003 to the listener.
        assertEquals(listOf(1003), heard)
        // The prompt time is stored after the close. Without this wait, the next check could run
        // before the time exists and prompt again.
        awaitMain { UpdatePromptStore.getPromptTime() != null }
        // check() clears heard, so the same 1003 in the next assertion comes from this second
        // check, which reports it without showing a prompt.
        assertNull(check())
        assertEquals(listOf(1003), heard)

        // The third argument is 1 here, and 0 for the optional release above.
        server.setLatestVersion("9.9.2", apk, 1)
        val forced = check()!!
        // The forced prompt appears despite today's stored prompt time, and the user cannot cancel
        // it.
        assertFalse(forced.isCancelable)

        // When the server offers the installed version name, no prompt appears and the only code
        // is 1002.
        server.setLatestVersion(AppUtil.getVersionName(), apk)
        assertNull(check())
        assertEquals(listOf(1002), heard)
    }

    /** Leaves [part] as the start of an earlier download cut off, confirms the prompt and waits for the download's end. */
    private fun resume(part: ByteArray): File {
        server.setLatestVersion("9.9.3", apk)
        // The file name is the md5 of the full APK plus .apk in the external cache, where the
        // download is expected to pick up its partial file.
        val file = File(app.externalCacheDir, "${md5(apk)}.apk")
        file.writeBytes(part)
        check()!!.btnUpdate.performClick()
        // Either outcome ends the wait: a started install activity on success, or a deleted file
        // after a failed check.
        awaitMain { shadowOf(app).peekNextStartedActivity() != null || !file.exists() }
        return file
    }

    @Test
    fun aCutDownloadResumesWithRangeAndIsInstalledThroughTheFileProvider() {
        // 2000 of the 5000 bytes are already on disk, so only the remaining 3000 are fetched. The
        // result must equal the whole APK byte for byte.
        val file = resume(apk.copyOf(2000))
        assertTrue(file.readBytes().contentEquals(apk))
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install URI goes through the fileprovider authority and its external_cache path name
        // instead of a file path.
        assertEquals("content://cc.alvador.chejinjia.fileprovider/external_cache/${file.name}", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun aCorruptedDownloadFailsItsCheckAndIsRemoved() {
        // 2000 bytes of value 1 make a wrong prefix, so the joined file fails its check. The file
        // is deleted, no install starts and a dialog shows the verify-fail text.
        val file = resume(ByteArray(2000) { 1 })
        assertFalse(file.exists())
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(R.string.app_update_verify_apk_fail), (ShadowDialog.getLatestDialog() as MaterialDialog).contentView!!.text.toString())
    }
}

/*
 * Tests the plate search dialog that ISearchService.getSearchView returns, shown on a bare
 * FragmentActivity after SearchTestHost.start and torn down with stop. Plates are entered by
 * clicking the dialog's own keyboard keys, so each test goes through the same views a user would.
 * Results are checked through the activity the host was asked to start, the server's store, or the
 * dialog being removed.
 */
package cc.alvador.chejinjia.search

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.ViewGroup
import android.widget.TextView
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.provider.ISearchService
import cc.alvador.chejinjia.search.improve.ImproveCustomerInfoActivity
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.view.BaseDialogFragment
import com.yanzhenjie.album.app.camera.CameraActivity
import java.io.File
import kotlinx.android.synthetic.main.dialog_search_vehicle.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.SharedServer

@RunWith(AppTestRunner::class)
class SearchVehicleDialogTest {
    /**
     * Set again in setUp for every test.
     */
    private lateinit var host: FragmentActivity
    private lateinit var dialog: BaseDialogFragment

    @After
    fun tearDown() = SearchTestHost.stop()

    @Before
    fun setUp() {
        SearchTestHost.start()
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The dialog is created through the search route, the way other packages reach it.
        dialog = RouteService.getService(ISearchService::class.java)!!.getSearchView(host)
        dialog.show(host.supportFragmentManager)
        // the shop's province is preselected
        awaitMain { dialog.tvProvince?.text.toString() == "川" }
    }

    /** Types on the dialog's plate keyboard, as the user taps its keys. */
    private fun type(plate: String) = plate.forEach { c ->
        val keys = dialog.plateNumberKeyboard.findViewById<ViewGroup>(R.id.clPlateNumber)
        (0 until keys.childCount).map { keys.getChildAt(it) }.first { it is TextView && it.text == c.toString() }.performClick()
    }

    @Test
    fun aPlateTheShopHasOpensTheVehicleIndex() {
        // A12345 is a plate the server already holds a vehicle for.
        type("A12345")
        assertEquals("A12345", dialog.etPlateNumber.text.toString())
        dialog.tvSearch.performClick()
        awaitMain { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(VehicleIndexStandIn::class.java.name, intent.component!!.className)
        // The province comes from the preselection awaited in setUp, not from typing.
        assertEquals("川", intent.getStringExtra("sf"))
        assertEquals("A12345", intent.getStringExtra("hphm"))
        // The dialog removes itself after navigating.
        awaitMain { !dialog.isAdded }
    }

    @Test
    fun aNewPlateCreatesTheVehicleFileAndOpensImproveCustomerInfo() {
        dialog.tvProvince.performClick()
        val provinces = dialog.provinceKeyboard.findViewById<ViewGroup>(R.id.clProvince)
        (0 until provinces.childCount).map { provinces.getChildAt(it) }.first { it is TextView && it.text == "粤" }.performClick()
        assertEquals("粤", dialog.tvProvince.text.toString())
        type("B9X876")
        dialog.tvSearch.performClick()
        awaitMain { shadowOf(host).peekNextStartedActivity() != null }
        // Read as a start for result, since the dialog opens the improve screen expecting a reply
        // under request code 1002.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ImproveCustomerInfoActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1002, started.requestCode)
        assertEquals("B9X876", started.intent.getStringExtra("hphm"))
        val store = SharedServer.server.store
        // The vehicle file is on the server before the improve screen is even shown.
        assertTrue(synchronized(store) { store.vehicles.any { it.sf == "粤" && it.hphm == "B9X876" } })
        // the improve screen's result, as the host forwards it, closes the dialog
        dialog.onActivityResult(started.requestCode, Activity.RESULT_OK, null)
        awaitMain { !dialog.isAdded }
    }

    @Test
    fun aPlatePhotoIsUploadedWithThePolicyAndRecognised() {
        // Without the camera permission, the photo button would not reach the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Cleared so that the wait below sees the callback the click installs, not one left from
        // an earlier test.
        CameraActivity.sResult = null
        dialog.ivTakePhoto.performClick()
        awaitMain { CameraActivity.sResult != null }
        // the camera hands back a photo that shows the plate
        val photo = File.createTempFile("plate", ".jpg").apply { writeText("plate=粤B12345") }
        // Feeds the photo path to the camera callback as if a picture had been taken.
        CameraActivity.sResult.onAction(photo.path)
        // The recognised plate is split: its first character goes to the province field and the
        // rest to the plate field.
        awaitMain { dialog.etPlateNumber.text.toString() == "B12345" }
        assertEquals("粤", dialog.tvProvince.text.toString())
    }

    @Test
    fun anIncompletePlateIsRefusedBeforeAnyRequest() {
        // Four characters, below the six or seven the check allows.
        type("A123")
        dialog.tvSearch.performClick()
        assertEquals("车牌号为6位或7位", latestToast())
        // Lets any delayed work run, so a request or a navigation would show up before the checks.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(host).peekNextStartedActivity())
        assertTrue(dialog.isAdded)
    }
}

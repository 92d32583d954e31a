/*
 * Follows the vehicle licence flow. UploadVehicleLicenseActivity takes a photo through
 * VehicleLicenseChooseDialog and the camera callback, submits it, and starts
 * VehicleLicenseInfoActivity for result with the recognised fields. Confirming there saves and
 * returns a VehicleSummary, which the upload screen passes back to its own caller. Robolectric
 * does not run started activities, so each next screen is built from the intent the previous one
 * recorded, and results are handed back with receiveResult. A second test checks that a refused
 * save still closes the loading dialog.
 */
package cc.alvador.chejinjia.search

import android.Manifest
import android.app.Activity
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.model.VehicleSummary
import cc.alvador.chejinjia.common.provider.ISearchService
import cc.alvador.chejinjia.search.model.VehicleLicense
import cc.alvador.chejinjia.search.route.SearchRoutes
import cc.alvador.chejinjia.search.vehiclelicense.UploadVehicleLicenseActivity
import cc.alvador.chejinjia.search.vehiclelicense.VehicleLicenseChooseDialog
import cc.alvador.chejinjia.search.vehiclelicense.VehicleLicenseInfoActivity
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteService
import com.yanzhenjie.album.app.camera.CameraActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.android.synthetic.main.activity_upload_vehicle_license.*
import kotlinx.android.synthetic.main.activity_vehicle_license_info.*
import kotlinx.android.synthetic.main.dialog_vehicle_license_choose.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class VehicleLicenseTest {

    @After
    fun tearDown() = SearchTestHost.stop()

    @Before
    fun setUp() = SearchTestHost.start()

    @Test
    fun aLicencePhotoFillsTheConfirmationWhichSavesAndReturnsToTheCaller() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // opened for result as the reception dialog does: update mode, back to the caller
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The caller's request code is 1001, and the upload screen later starts the info screen
        // with 1001 as well.
        RouteService.getService(ISearchService::class.java)!!.toUploadVehicleLicense("川", "A12345", false, true).navigateForResult(host, 1001)
        val upload = Robolectric.buildActivity(UploadVehicleLicenseActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The message names the plate passed in.
        assertEquals("上传川A12345的行驶证，即可更新车辆信息", upload.tvMessage.text.toString())

        upload.llUploadVehicleLicense.performClick()
        lateinit var chooser: VehicleLicenseChooseDialog
        // Waits until the chooser's view exists, since its synthetic views are looked up through
        // that view.
        awaitMain { upload.supportFragmentManager.fragments.any { (it as? VehicleLicenseChooseDialog)?.view != null } }
        chooser = upload.supportFragmentManager.fragments.first { it is VehicleLicenseChooseDialog } as VehicleLicenseChooseDialog
        CameraActivity.sResult = null
        // sResult was cleared just before the tap, so the wait below sees the callback this tap
        // installs.
        chooser.flTakePhone.performClick()
        // the camera hands back its photo
        val photo = File.createTempFile("licence", ".jpg").also { ImageIO.write(BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        awaitMain { CameraActivity.sResult != null }
        CameraActivity.sResult.onAction(photo.path)
        // Submit becomes enabled once the photo has been accepted.
        awaitMain { upload.tvSubmit.isEnabled }
        upload.tvSubmit.performClick()

        awaitMain { shadowOf(upload).peekNextStartedActivityForResult()?.requestCode == 1001 } // after the camera's own start
        // Consumes the start that was only peeked at above.
        val started = shadowOf(upload).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)
        val info = Robolectric.buildActivity(VehicleLicenseInfoActivity::class.java, started.intent).setup().get()
        // These values are what the server returns when it recognises the licence photo.
        assertEquals("川A12345", info.tvPlateNumber.text.toString())
        assertEquals("LSVNV2182E2100001", info.tvVin.text.toString())
        assertEquals("大众汽车牌SVW71612BM", info.tvBrandType.text.toString())
        assertEquals("CSS001", info.tvEngineNumber.text.toString())
        assertEquals("2016-05-20", info.tvInitialDate.text.toString())
        // The button label matches update mode.
        assertEquals("确认更新", info.tvUpdate.text.toString())

        info.tvUpdate.performClick()
        awaitMain { info.isFinishing }
        // update mode with isBack returns to the caller instead of opening the vehicle index
        assertTrue(generateSequence { shadowOf(info).nextStartedActivity }.none { it.component!!.className == VehicleIndexStandIn::class.java.name })
        val result = shadowOf(info).resultIntent
        assertEquals("张伟", (result.getSerializableExtra("vehicleInfo") as VehicleSummary).owner)

        // Delivers the info screen's result to the upload screen as the reply to the intent it
        // started; the upload screen then forwards it to its caller and finishes.
        shadowOf(upload).receiveResult(started.intent, shadowOf(info).resultCode, result)
        assertTrue(upload.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)
        assertEquals("张伟", (shadowOf(upload).resultIntent.getSerializableExtra("vehicleInfo") as VehicleSummary).owner)
    }

    @Test
    fun aFailedUpdateInAddModeClosesItsLoadingDialog() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Plate Q1 is one the server refuses, so the save started by the tap fails.
        SearchRoutes.vehicleLicenseInfoRoute(VehicleLicense().apply { sf = "川"; hphm = "Q1" }, true, false).navigate(host)
        val info = Robolectric.buildActivity(VehicleLicenseInfoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Registered before the tap, so the loading dialog's detach is caught.
        val closed = loadingClosed(info)
        info.tvUpdate.performClick()
        awaitMain(done = closed)
    }
}

/*
 * Hosts the four bottom-navigation tabs (home, vehicle, service and user) and switches between
 * them through a FragmentSwitcher driven by the rgNav radio group. On creation it builds or
 * restores the fragments, sets up a search dialog opened from a floating entry, and creates an
 * update checker. Every resume re-runs the update check and retries the province-abbreviation
 * request until it succeeds. The first resume asks for location permission, then either starts a
 * location lookup or stores a default city. The companion fields hold the fetched province
 * abbreviation and the current tab tag for other code to read, and EventBus push events refresh or
 * reset badge counts.
 */
package cc.alvador.chejinjia.main

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import cc.alvador.chejinjia.R
import cc.alvador.chejinjia.api.ApiRequests
import cc.alvador.chejinjia.appupdate.AppUpdateManager
import cc.alvador.chejinjia.common.event.push.PushResetServerBadgeCountEvent
import cc.alvador.chejinjia.common.event.push.PushShowBadgeEvent
import cc.alvador.chejinjia.common.helper.LocationProvider
import cc.alvador.chejinjia.common.provider.IHomeService
import cc.alvador.chejinjia.common.provider.ISearchService
import cc.alvador.chejinjia.common.provider.IUserService
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.session.HomeDataHolder
import cc.alvador.chejinjia.common.storage.UserPrefs
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.vehicle.VehicleFragment
import cc.alvador.lib.activity.ActivityStack
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.net.retrofit.callback.StringCallback
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AnimUtils
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.util.PermissionRequester
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import cc.alvador.lib.view.BaseDialogFragment
import cc.alvador.lib.view.BaseFragment
import cc.alvador.lib.view.FragmentSwitcher
import com.alibaba.android.arouter.facade.annotation.Route

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@Route(path = "/main/main")
class MainActivity: MyBaseActivity() {

  /**
   * Shared by every instance. province keeps its default until loadProvince parses a server value,
   * and mainTab is rewritten by the rgNav listener.
   */
  companion object {

    var province = "川"

    /**
     * 当前选中的底部Tab（fragmentTags中的tag）
     */
    var mainTab = "home"
  }

  override fun getLayoutID(): Int = R.layout.activity_main

  private lateinit var homeFragment: BaseFragment
  private lateinit var vehicleFragment: BaseFragment
  private lateinit var serviceFragment: BaseFragment
  private lateinit var userFragment: BaseFragment

  private lateinit var fragmentChangeManager: FragmentSwitcher
  private lateinit var searchVehicleDialog: BaseDialogFragment
  private var provinceFetched = false  //记录车牌省简称号是否已获取

  private lateinit var appUpdateHelper: AppUpdateManager
  // 切换回车辆页时是否需要刷新车辆数据
  private var vehicleNeedsRefresh = false

  override fun isSingleInstance(): Boolean = true

  override fun initState(savedInstanceState: Bundle?) {
    super.initState(savedInstanceState)
    // register default EventBus
    EventBus.getDefault().register(this)
    // If the route service returns no search service, !! throws.
    searchVehicleDialog = RouteService.getService(ISearchService::class.java)!!
            .getSearchView(this)
    // Must run before the FragmentSwitcher is built, because the switcher receives the fragments
    // and fragmentTags lists that this call fills.
    initFragments(savedInstanceState)
    // Positions 0 to 3 in fragments are the indices passed to selectFragment, and each tag in
    // fragmentTags matches the fragment at the same position.
    fragmentChangeManager = FragmentSwitcher(supportFragmentManager, R.id.flMain, fragments as ArrayList<Fragment>, fragmentTags)
    appUpdateHelper = AppUpdateManager(this, supportFragmentManager, false, EmptyAppUpdateCallback())
  }

  override fun initData(savedInstanceState: Bundle?) {
    super.initData(savedInstanceState)
    StatusBarUtils.setStatusBarColor(this, ResourceUtils.getColor(R.color.bgTitle))
    findViewById<RadioButton>(R.id.rbHome).isChecked = true
    // Selects index 0 directly so the home fragment is shown at start.
    fragmentChangeManager.selectFragment(0)
  }

  override fun initListener() {
    super.initListener()
    findViewById<RadioGroup>(R.id.rgNav).setOnCheckedChangeListener { group, checkedId ->
      when (checkedId) {
        R.id.rbHome -> fragmentChangeManager.selectFragment(0)
        R.id.rbVehicle -> fragmentChangeManager.selectFragment(1)
        R.id.rbService -> fragmentChangeManager.selectFragment(2)
        R.id.rbMine -> fragmentChangeManager.selectFragment(3)
      }
      // Derives the tag from the fragment now shown. For example, rbService selects index 2, the
      // current fragment is serviceFragment at position 2 of fragments, so mainTab becomes
      // "service".
      mainTab = fragmentTags[fragments.indexOf(fragmentChangeManager.getCurrentFragment())]
      // Leaving the vehicle tab arms a refresh, and returning to it runs search() once and disarms
      // it. For example, going from vehicle to home sets the flag, then going from home back to
      // vehicle calls search(). The first visit does not call search(), because the flag starts
      // false.
      if (checkedId == R.id.rbVehicle) {
        if (vehicleNeedsRefresh) {
          vehicleNeedsRefresh = false
          (vehicleFragment as VehicleFragment).search()
        }
      } else {
        vehicleNeedsRefresh = true
      }
    }
    // A throttled click opens the search dialog and hides the entry 50 ms later. The delayed
    // subscription is tied to this activity through disposeWith.
    findViewById<FrameLayout>(R.id.flSearchVehicle).onThrottledClick {
      searchVehicleDialog.show(supportFragmentManager)
      // 弹出搜索框后延迟隐藏搜索入口
      Observable.just("")
              .delay(50, TimeUnit.MILLISECONDS)
              .applySchedulers()
              .subscribe {
                invisibleViews(flSearchVehicle)
              }.disposeWith(this)
    }

    // When the dialog closes, the entry reappears, any animation on it is cleared, and the icon
    // rotates back from 90 to 0 degrees over 250 ms.
    searchVehicleDialog.setDismissAction {
      showViews(flSearchVehicle)
      flSearchVehicle.clearAnimation()
      AnimUtils.animateView(ivSearchVehicle)
              .rotation(90f, 0f).duration(250).build().start()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Pairs with the registration in initState, so push events stop reaching this activity once it
    // is destroyed.
    EventBus.getDefault().unregister(this)
  }

  /**
   * 首页 - Tab
   */
  fun selectHomeTab() {
    // Checking rbHome, when it is not already checked, also fires the rgNav listener, which
    // updates mainTab. selectFragment(0) then shows home directly.
    findViewById<RadioButton>(R.id.rbHome).isChecked = true
    fragmentChangeManager.selectFragment(0)
  }

  override fun onFirstResume() {
    super.onFirstResume()
    // Runs only on the first resume, so permission is requested once per activity instance.
    requestLocationPermission()
  }

  override fun onResumeAgain() {
    super.onResumeAgain()
    // On later resumes, the home fragment is told it is visible again, whichever tab is currently
    // selected.
    homeFragment.onHiddenChanged(false)
  }

  override fun onResumeBefore() {
    super.onResumeBefore()
    // provinceFetched stays false until a parse succeeds, so each resume retries the request.
    if (!provinceFetched) {
      loadProvince()
    }
    // The update check starts on every resume, not only the first.
    appUpdateHelper.startCheck()
  }

  override fun onPause() {
    super.onPause()
    // Saves home data each time the activity leaves the foreground.
    HomeDataHolder.getInstance().persistHomeData()
  }

  /**
   * 底部导航对应的Fragment及其tag
   */
  private val fragments = ArrayList<BaseFragment>(4)
  private val fragmentTags = ArrayList<String>(4)

  /**
   * 初始化Fragment
   */
  private fun initFragments(savedInstanceState: Bundle?) {
    // A null bundle means a fresh start, so push setup runs and the four fragments come from
    // services and a route. Otherwise the fragment manager already holds restored fragments, which
    // are found by the same tags given to FragmentSwitcher, and push setup is not repeated.
    if (savedInstanceState == null) {
      HomePushManager.startPushInit()
      homeFragment = RouteService.getService(IHomeService::class.java)!!.getHomeView(this)
      vehicleFragment = RouteService.getService(IVehicleService::class.java)!!.getVehicleView(this)
      serviceFragment = RouteBuilder("/service/service").navigate(this) as BaseFragment
      userFragment = RouteService.getService(IUserService::class.java)!!.getUserView(this)
    } else {
      homeFragment = supportFragmentManager.findFragmentByTag("home") as BaseFragment
      vehicleFragment = supportFragmentManager.findFragmentByTag("vehicle") as BaseFragment
      serviceFragment = supportFragmentManager.findFragmentByTag("service") as BaseFragment

      userFragment = supportFragmentManager.findFragmentByTag("user") as BaseFragment

    }
    // Clearing first keeps exactly four entries in each list, in matching order, even if this runs
    // again.
    fragments.clear()
    fragments.add(homeFragment)
    fragments.add(vehicleFragment)
    fragments.add(serviceFragment)
    fragments.add(userFragment)

    fragmentTags.clear()
    fragmentTags.add("home")
    fragmentTags.add("vehicle")
    fragmentTags.add("service")
    fragmentTags.add("user")

  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    val fragment = fragmentChangeManager.getCurrentFragment()
    // Back on a lazy BaseFragment is consumed with no action. Otherwise every activity in
    // ActivityStack is finished and the task moves to the background instead of the normal back
    // handling. Other keys, or a current fragment that is not a BaseFragment, fall through to the
    // default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && fragment is BaseFragment) {

      if (fragment.isLazy()) {
        return true
      } else {
        ActivityStack.getInstance().finishAll()
        moveTaskToBack(false)
        return true
      }
    }
    return super.onKeyDown(keyCode, event)
  }

  /**
   * 请求定位权限
   */
  private fun requestLocationPermission() {
    // If permission is granted, a location lookup starts. If it is denied, a fixed default city is
    // stored instead.
    PermissionRequester.with(this)
            .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
            .onGranted { requestLocation() }
            .onDenied { UserPrefs.setCity("成都市") }
            .start()
  }

  private fun requestLocation() {
    LocationProvider.baiduLocation.requestLocation(MainLocationListener())
  }

  /**
   * 获取车牌省份简称 --> 例如：川
   */
  private fun loadProvince() {
    ApiRequests.provinceShortRequest()
            .bindLifecycle(this)
            .execute(object : StringCallback() {
              override fun onSuccess(data: String?) {
                try {
                  // Expects a JSON object whose resp object holds shortForProvince. Null data,
                  // invalid JSON or a missing key all throw and are logged, which leaves province
                  // and provinceFetched unchanged so the next resume retries.
                  province = JSONObject(data!!).getJSONObject("resp").getString("shortForProvince")
                  provinceFetched = true
                } catch (e: Exception) {
                  LogUtils.printThrowable(e)
                }
              }
            })
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Every result goes to both the search dialog and the service fragment, without filtering by
    // requestCode.
    searchVehicleDialog.onActivityResult(requestCode, resultCode, data)
    serviceFragment.onActivityResult(requestCode, resultCode, data)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onPushShowBadgeEvent(event: PushShowBadgeEvent) {
    HomePushManager.refreshBadgeCount()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onPushResetBadgeCountEvent(event: PushResetServerBadgeCountEvent) {
    HomePushManager.resetBadgeCount()
  }
}

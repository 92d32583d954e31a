/*
 * Builds route requests for the vehicle module's pages and passes arguments as named extras.
 * Methods ending in Route return a RouteBuilder that has not been sent, so the caller chooses how
 * and when to navigate. searchFragment and groupFragment navigate at once and cast the result to
 * BaseFragment.
 */
package cc.alvador.chejinjia.vehicle.route

import android.app.Activity
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.view.BaseFragment

object VehicleRouter {

    /**
     * The receiving page reads these extras by the keys groupName and groupId.
     */
    fun groupDetailRoute(groupName: String, groupId: Int): RouteBuilder {
        return RouteBuilder("/vehicle/groupDetail")
            .withString("groupName", groupName)
            .withInt("groupId", groupId)
    }

    /**
     * The as cast throws if navigate returns null or anything that is not a BaseFragment.
     */
    fun searchFragment(activity: Activity, groupName: String, groupId: Int): BaseFragment {
        return RouteBuilder("/vehicle/search")
            .withString("groupName", groupName)
            .withInt("groupId", groupId)
            .navigate(activity) as BaseFragment
    }

    fun groupFragment(activity: Activity): BaseFragment {
        return RouteBuilder("/vehicle/group").navigate(activity) as BaseFragment
    }

    fun customerTagRoute(sf: String, hphm: String): RouteBuilder {
        return RouteBuilder("/vehicle/customerTag")
            .withString("sf", sf)
            .withString("hphm", hphm)
    }

    /**
     * This uses the same path as modifyOwnerAndDriverRoute. isModify is false here, and no
     * driverId is sent.
     */
    fun addOwnerAndDriverRoute(sf: String, hphm: String, isOwner: Boolean): RouteBuilder {
        return RouteBuilder("/vehicle/addOwnerAndDriver")
            .withString("sf", sf)
            .withString("hphm", hphm)
            .withBoolean("isModify", false)
            .withBoolean("isOwner", isOwner)
    }

    /**
     * isModify is true, and driverId picks the contact to edit on the shared add page.
     */
    fun modifyOwnerAndDriverRoute(
        sf: String,
        hphm: String,
        isOwner: Boolean,
        driverId: String
    ): RouteBuilder {
        return RouteBuilder("/vehicle/addOwnerAndDriver")
            .withString("sf", sf)
            .withString("hphm", hphm)
            .withBoolean("isModify", true)
            .withBoolean("isOwner", isOwner)
            .withString("driverId", driverId)
    }
}

/*
 * Keeps one shared list of activities in the order they were added, so the newest can be found and
 * all can be finished at once. currentActivity is held apart from the list and is finished after
 * it by exit.
 */
package cc.alvador.lib.activity

import android.app.Activity
import java.util.LinkedList

class ActivityStack private constructor() {

    var currentActivity: Activity? = null
    val activities = LinkedList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun getTopActivity(): Activity? {
        // When the list is empty this falls back to currentActivity, which may itself be null.
        return if (activities.size > 0) activities.last
        else currentActivity
    }

    fun finishAll() {
        for (activity in activities) {
            activity.finish()
        }
        activities.clear()
    }

    fun exit() {
        finishAll()
        currentActivity?.finish()
        currentActivity = null
    }

    companion object {

        private val instanceLazy = lazy { ActivityStack() }

        fun getInstance(): ActivityStack = instanceLazy.value
    }
}

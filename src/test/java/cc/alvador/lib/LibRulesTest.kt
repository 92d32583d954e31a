/*
 * Unit tests for library helpers under the plain Robolectric runner, with no server involved:
 * RouteParams falling back to defaults for extras and fragment arguments, CacheManager keeping
 * values on disk, the change events ObservableList reports, the whole-list change the LiveData
 * list posts, and the click throttle. Each test builds its own objects and checks their results
 * directly.
 */
package cc.alvador.lib

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import cc.alvador.lib.cache.CacheManager
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.lifecycle.livedata.ListChange
import cc.alvador.lib.observable.ObservableList
import cc.alvador.lib.route.RouteParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibRulesTest {

    @Test
    fun routeParamsFallBackToDefaults() {
        val intent = Intent().putExtra("sf", "川").putExtra("count", 3)
        val activity = Robolectric.buildActivity(Activity::class.java, intent).get()
        RouteParams(activity).run {
            assertEquals("川", getString("sf"))
            // A missing string falls back to "", or to the default given, as in the next line; a
            // missing int takes the default -1, a missing boolean false, and a missing
            // serializable null.
            assertEquals("", getString("hphm"))
            assertEquals("none", getString("hphm", "none"))
            assertEquals(3, getInt("count"))
            assertEquals(-1, getInt("missing", -1))
            assertEquals(false, getBoolean("isBack"))
            assertNull(getSerializable<java.io.Serializable?>("vehicleInfo"))
        }
        // Built the same way from a fragment, the parameters come from its arguments bundle.
        val fragment = Fragment().apply { arguments = Bundle().apply { putLong("id", 9L) } }
        assertEquals(9L, RouteParams(fragment).getLong("id"))
        assertEquals(true, RouteParams(fragment).getBoolean("flag", true))
    }

    @Test
    fun diskCacheKeepsValuesUntilCleared() {
        val dir = RuntimeEnvironment.getApplication().cacheDir.resolve("test-cache")
        val cache = CacheManager(dir)
        // With async set to false the value is written before the call returns, so a second
        // CacheManager on the same directory reads it; that read shows the value is on disk and
        // not only in this instance.
        cache.putString("token", "abc", async = false)
        assertEquals("abc", CacheManager(dir).getString("token"))
        assertNull(cache.getString("other"))
        assertNull(cache.getBitmap("advert_bitmap"))
        cache.clear()
        assertNull(cache.getString("token"))
    }

    @Test
    fun observableListReportsEachChange() {
        val events = mutableListOf<String>()
        val list = ObservableList<String>()
        list.setListener(object : ObservableList.ListChangeListener<ObservableList<String>> {
            override fun onRangeChanged(list: ObservableList<String>, positionStart: Int, itemCount: Int) { events += "changed $positionStart $itemCount" }
            override fun onRangeInserted(list: ObservableList<String>, positionStart: Int, itemCount: Int) { events += "inserted $positionStart $itemCount" }
            override fun onRangeRemoved(list: ObservableList<String>, positionStart: Int, itemCount: Int) { events += "removed $positionStart $itemCount" }
        })
        // add a gives inserted 0 1; appending b and c gives inserted 1 2; the empty addAll gives
        // nothing; setting index 1 gives changed 1 1; removing the absent x gives nothing;
        // removing a gives removed 0 1; clearing the two left gives removed 0 2; the second clear
        // gives nothing.
        list.add("a")
        list.addAll(listOf("b", "c"))
        list.addAll(emptyList())
        list[1] = "B"
        list.remove("x")
        list.remove("a")
        list.clear()
        list.clear()
        assertEquals(listOf("inserted 0 1", "inserted 1 2", "changed 1 1", "removed 0 1", "removed 0 2"), events)
    }

    @Test
    fun liveDataListPostsWholeListChange() {
        val list = cc.alvador.lib.lifecycle.livedata.ObservableList<Int>()
        val changes = mutableListOf<ListChange>()
        list.observeForever { changes += it!! }
        // Replacing an empty list with an empty one returns false and posts no change.
        assertEquals(false, list.replaceAll(emptyList()))
        list.replaceAll(listOf(1, 2))
        // Changes are posted to the main looper, so it must run before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), changes.map { it.getType() })
        assertEquals(2, list.getItems().size)
        list.replaceAll(emptyList())  // emptying a filled list is a change too
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 1), changes.map { it.getType() })
    }

    @Test
    fun clicksWithinTheThrottleAreDropped() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        // With a 1000 ms throttle the second click, made at once, is dropped; after sleeping 1100
        // ms the next click counts.
        view.onThrottledClick(1000) { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        Thread.sleep(1100)
        view.performClick()
        assertEquals(2, clicks)
    }
}

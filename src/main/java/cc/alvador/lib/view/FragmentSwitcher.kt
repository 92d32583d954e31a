/*
 * Controls which fragment of a fixed list is visible in one container by showing one and hiding
 * the rest. On construction, each fragment that is not yet added is added to containerId, with its
 * matching tag when tags is non-empty, and then hidden; after that, index 0 is selected. Each
 * fragment gets its own transaction, committed with state loss allowed.
 */
package cc.alvador.lib.view

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

/**
 * @describe 基于Fragment的切换控制器(由此类控制fragment的生命周期)
 */
internal class FragmentSwitcher(private val fragmentManager: FragmentManager,
                                private val containerId: Int,
                                private val fragments: ArrayList<Fragment>,
                                private val tags: ArrayList<String>) {
    /**
     * Holds -1 until construction selects index 0; getCurrentFragment reads this index.
     */
    var currentIndex: Int = -1
        private set

    init {
        initFragments()
    }

    fun getCurrentFragment(): Fragment {
        return fragments[currentIndex]
    }

    private fun initFragments() {
        if (tags.isEmpty()) {
            for (fragment in fragments) {
                var transaction = fragmentManager.beginTransaction()
                if (!fragment.isAdded) {
                    transaction.add(containerId, fragment)
                }
                transaction.hide(fragment).commitAllowingStateLoss()
            }
        } else {
            // Tags must match fragments one to one, e.g. three fragments need three tags.
            if (fragments.size != tags.size) {
                throw IllegalArgumentException("tag size must equal fragment size!")
            }
            fragments.forEachIndexed {
                i, fragment ->
                var transaction = fragmentManager.beginTransaction()
                if (!fragment.isAdded) {
                    transaction.add(containerId, fragment,tags[i])
                }
                transaction.hide(fragment).commitAllowingStateLoss()
            }
        }
        selectFragment(0)
    }

    fun selectFragment(index: Int) {
        // Reselecting the current index does nothing, so no transactions are committed.
        if (index == currentIndex) {
            return
        }
        val fragmentCount = fragments.size
        for (i in 0 until fragmentCount) {
            val transaction = fragmentManager.beginTransaction()
            val fragment = fragments[i]
            if (i == index) {
                transaction.show(fragment)
            } else {
                transaction.hide(fragment)
            }
            transaction.commitAllowingStateLoss()
        }
        currentIndex = index
    }
}

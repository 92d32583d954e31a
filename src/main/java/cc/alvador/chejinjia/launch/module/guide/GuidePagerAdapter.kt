/*
 * Supplies one full-size, center-cropped ImageView for each drawable id to a ViewPager. Each view
 * is created and added in instantiateItem and removed in destroyItem. The view itself is returned
 * as the page key, which is why isViewFromObject compares the key to the view directly.
 */
package cc.alvador.chejinjia.launch.module.guide

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * 导航适配器
 */
class GuidePagerAdapter(private val picList: List<Int>) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean = `object` == view

    override fun getCount(): Int = picList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(container.context)
        // Each image fills the pager in both directions.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.setImageResource(picList[position])
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem returns the ImageView it added as the key for
        // that page.
        container.removeView(`object` as View)
    }
}

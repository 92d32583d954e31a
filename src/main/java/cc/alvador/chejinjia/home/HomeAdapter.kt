/*
 * Binds each HomeInfo row of the home list. It picks the notice with the highest id and fills the
 * title and time from it. It then chooses one of two text layouts, sets the unread markers and the
 * arrival camera badge, and loads the row icon.
 */
package cc.alvador.chejinjia.home

import android.widget.ImageView
import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.labels.StatusLabels
import cc.alvador.chejinjia.common.model.HomeInfo
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.util.DateUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

/**
 * 首页的列表适配器
 */
class HomeAdapter : MyBaseAdapter<HomeInfo>(R.layout.item_home) {
  
  /**
   * Passed to loadImage together with the brand image URL.
   */
  private val placeholderRes = R.drawable.ic_common_vehicle_brand_default
  
  override fun convert(helper: BaseViewHolder, item: HomeInfo) {
    //数据预处理
    val latest = latestItem(item)
    
    //UI方法链设置
    helper.setText(R.id.tvTitle, latest.title)
      .setText(R.id.tvTime, DateFormatter.formatTimestamp(latest.created_at))
    
    // Only a row holding exactly one notice of type 200 gets this layout. It has a blank series
    // name, a red dot driven by is_read being 0, no count, and an arrival message. The when has
    // just the 200 branch because only that type reaches it.
    if (item.items.size == 1 && item.items[0].type == 200) {
      helper.setText(R.id.tvSeriesName, "")
      helper.setGone(R.id.redCircle, item.is_read == 0)
      helper.setGone(R.id.tvCount, false)
      when (item.items[0].type) {
        200 -> helper.setText(R.id.tvBusinessContent, "${latest.seriesName} 进店，请接车")
          .setText(R.id.tvBusinessName, latest.content)
      }
    } else {
      helper.setText(R.id.tvSeriesName, latest.seriesName)
        .setText(R.id.tvBusinessContent, latest.content)
        .setText(R.id.tvBusinessName, StatusLabels.getServiceShortName(latest.type))
      
      // For example, 3 unread notices show "3", while 0 hides the count.
      val unreadCount = item.getUnreadCount()
      if (unreadCount > 0) {
        helper.setText(R.id.tvCount, "$unreadCount")
        helper.setGone(R.id.tvCount, true)
      } else {
        helper.setGone(R.id.tvCount, false)
      }
      
      helper.setGone(R.id.redCircle, false)
    }
    //根据到店状态设置店标
    if (latest.arrival == 1) {
      helper.setGone(R.id.ivBusinessCamera, true)
      // The lit badge shows until the end of the day the latest notice was created. A notice
      // created yesterday shows the unlit badge.
      if (System.currentTimeMillis() <= DateUtils.endOfDay(latest.created_at)) {
        helper.getView<ImageView>(R.id.ivBusinessCamera).loadImage(R.drawable.ic_business_camera_true)
      } else {
        helper.getView<ImageView>(R.id.ivBusinessCamera).loadImage(R.drawable.ic_business_camera_false)
      }
    } else {
      helper.setGone(R.id.ivBusinessCamera, false)
    }

    loadIcon(helper, item)

  }
  
  /**
   * 获取列表中最新的Item
   */
  private fun latestItem(item: HomeInfo): HomeInfo.NoticeItem{
    // Starts from a default NoticeItem, so a notice replaces it only if its id is greater. For ids
    // 5, 9 and 7 the result is 9. Equal ids keep the earlier notice. An empty list returns the
    // default item.
    var latest = HomeInfo.NoticeItem()
    for (notice in item.items) {
      if (notice.id > latest.id){
        latest = notice
      }
    }
    return latest
  }
  

//  适配图片
  private fun loadIcon(holder:BaseViewHolder,item:HomeInfo){
    if (item.singleType != HomeInfo.SINGLE_TYPE_CAMERA){
      // Uses the last notice in the list, which need not be the one latestItem chose. An empty
      // items list makes last() throw.
      holder.getView<ImageView>(R.id.ivIcon).loadImage(item.items.last().brand_img, this.placeholderRes)
    }else{
      holder.getView<ImageView>(R.id.ivIcon).loadImage(R.drawable.ic_home_camera)
    }
  }
  
}

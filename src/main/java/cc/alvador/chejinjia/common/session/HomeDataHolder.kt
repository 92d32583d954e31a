/*
 * Keeps the home page's per-vehicle notice list and summary counts in one process-wide instance.
 * At creation it restores them from HomePrefs on a background thread, and persistHomeData saves
 * them back. Fetches go through requestHomeData, which lets one network call run at a time and
 * folds any calls made meanwhile into a single follow-up fetch. Each reply is handled off the main
 * thread: it waits for the restore, updates the counts and the last update time, merges the
 * messages into the list, posts a success or failure event on EventBus, then starts the queued
 * follow-up if there is one.
 */
package cc.alvador.chejinjia.common.session

import android.os.SystemClock
import cc.alvador.chejinjia.common.event.home.UpdateHomeBusinessFailEvent
import cc.alvador.chejinjia.common.event.home.UpdateHomeBusinessSuccessEvent
import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.CountSummary
import cc.alvador.chejinjia.common.model.HomeInfo
import cc.alvador.chejinjia.common.model.HomeSummary
import cc.alvador.chejinjia.common.storage.HomePrefs
import cc.alvador.lib.ext.disposeIfNeeded
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import java.util.LinkedList

/**
 * 管理首页业务的数据存储类
 */
class HomeDataHolder private constructor() {

    /**
     * 顺序保存车牌号， 用名称检索内部列表
     */
    private var businessList: ArrayList<HomeInfo> = ArrayList()

    /**
     * Sent as the "time" parameter of the next fetch. While it is still empty, a reply is treated
     * as the first load.
     */
    private var lastTime: String = ""

    private var counts: CountSummary = CountSummary()

    /**
     * Cache for findBusiness keyed by sf + hphm. Only findBusiness adds entries, and reset clears
     * it.
     */
    private val businessIndex: HashMap<String, HomeInfo> = hashMapOf()

    /**
     * Set when the restore in init finishes, or by reset. Reply handlers poll it before touching
     * any state.
     */
    private var loaded = false

    init {
        // Runs on a background thread, so the getters can return empty values just after the
        // instance is created.
        doAsync {
            val backups = HomePrefs.getBusinessList()
            businessList.clear()
            businessList.addAll(backups)
            lastTime = HomePrefs.getUpdateTime()
            counts = HomePrefs.getCountSummary()
            loaded = true
        }
    }

    /**
     * Handle of the in-flight homePage call, which reset disposes.
     */
    private var requestDisposable: Disposable? = null

    /**
     * Returns the holder to an empty, loaded and idle state and cancels the in-flight call, so no
     * queued follow-up survives.
     */
    fun reset() {
        counts = CountSummary()
        businessList.clear()
        lastTime = ""
        businessIndex.clear()
        loaded = true
        canRequest = true
        needRequest = false
        requestDisposable?.disposeIfNeeded()
    }

    /**
     * Synchronized so that two callers cannot both see canRequest as true and start two calls.
     * Example: three calls made while one fetch is running only set needRequest, so they still
     * lead to a single follow-up fetch.
     */
    @Synchronized
    fun requestHomeData() {
        if (canRequest) {
            requestHomeDataImpl()
        } else {
            needRequest = true
        }
    }

    /**
     * False from the moment a fetch starts until syncNext finds nothing queued.
     */
    private var canRequest: Boolean = true

    private var needRequest: Boolean = false

    private fun requestHomeDataImpl() {
        canRequest = false
        requestDisposable = NetworkManager.get("homePage")
                                                   .addParam("time", lastTime)
                                                   .setCacheOnly()
                                                   .execute(object : ModelCallback<HomeSummary>(HomeSummary::class.java) {
                                                       override fun onSuccess2(data: HomeSummary) {
                                                           // This reply has not replaced lastTime yet at this
                                                           // point, so first is true only when no earlier time
                                                           // was known.
                                                           handleHomeData(data, lastTime == "")
                                                       }

                                                       override fun onError2(code: Int, message: String) {
                                                           super.onError2(code, message)
                                                           handleFailure(code, message)
                                                       }
                                                   })
    }

    private fun handleHomeData(data: HomeSummary, first: Boolean) {
        doAsync {
            // Updating before the backup is restored would be lost, because init clears and refills
            // businessList and reloads the counts and lastTime.
            while (!loaded) {
                SystemClock.sleep(50L)
            }
            updateCounts(data)
            lastTime = data.time
            // The flag in the success event tells listeners whether the list changed.
            if (data.messages.isNotEmpty()) {
                mergeMessages(data, first)
                EventBus.getDefault().post(UpdateHomeBusinessSuccessEvent(true))
            } else {
                EventBus.getDefault().post(UpdateHomeBusinessSuccessEvent(false))
            }
            // This call must run on both the success and the failure path. Without it, canRequest
            // stays false and later requests only queue.
            syncNext()
        }
    }

    private fun handleFailure(code: Int, message: String) {
        doAsync {
            while (!loaded) {
                SystemClock.sleep(50L)
            }
            EventBus.getDefault().post(UpdateHomeBusinessFailEvent(code, message))
            syncNext()
        }
    }

    /**
     * Starts the queued follow-up, which keeps canRequest false. When nothing is queued, it marks
     * the holder idle instead.
     */
    private fun syncNext() {
        if (needRequest) {
            requestHomeDataImpl()
            needRequest = false
        } else {
            canRequest = true
        }

    }

    private fun updateCounts(data: HomeSummary) {
        counts.cameraCount.count = data.camera_count
        counts.businessCount.count = data.business_opportunity_count
        counts.quoteCount.count = data.quote_count
        counts.dealCount.count = data.finished_count
    }

    /**
     * Matches vehicles by sf + hphm. Vehicles named in this batch come first, in the order of
     * their first message, followed by the untouched ones in their old order. Example: the list
     * [A, B, C] with messages for C, A, C and D gives [C, A, D, B].
     */
    private fun mergeMessages(data: HomeSummary, first: Boolean) {
        val newList = LinkedList(businessList)
        val movedList = ArrayList<HomeInfo>()

        data.messages.forEach { msg ->
            val exists = newList.filter { it -> (it.sf + it.hphm) == (msg.sf + msg.hphm) }
            val item: HomeInfo
            if (exists.isNotEmpty()) {
                item = exists[0]
                newList.remove(item)
                movedList.add(item)
            } else {
                // A second message for a vehicle that was already moved in this batch reuses that
                // entry instead of adding a duplicate.
                val alreadyMoved = movedList.filter { 
                    it -> (it.sf + it.hphm) == (msg.sf + msg.hphm) } 
                if (alreadyMoved.isNotEmpty()) { 
                    item = alreadyMoved[0] 
                } else {
                    item = HomeInfo()
                    item.sf = msg.sf
                    item.hphm = msg.hphm
                    movedList.add(item)
                }
            }

            item.isShowInHomePage = true
            // Notice types are grouped by tens through integer division. Example: 201 and 207 both
            // map to 200 and share one NoticeItem, while 210 gets its own.
            val sameTypeItems = item.items.filter {
                (it.type / 10 * 10) == (msg.type / 10 * 10)
            }

            val info: HomeInfo.NoticeItem
            if (sameTypeItems.isEmpty()) {
                info = HomeInfo.NoticeItem()
                info.type = msg.type
                item.items.add(info)
                // Only a newly created notice whose message type is exactly 200 sets the camera
                // single type on its vehicle.
                if (msg.type == 200) {
                    item.singleType = HomeInfo.SINGLE_TYPE_CAMERA
                }
            } else {
                info = sameTypeItems[0]
            }
            // Only a newer id overwrites the notice, so repeated or older messages leave it
            // unchanged. A newer one marks both the notice and its vehicle unread.
            if (msg.id > info.id) {
                item.is_read = 0
                info.id = msg.id
                info.title = msg.title
                info.content = msg.content
                info.isRead = 0
                info.created_at = DateFormatter.parseDate(msg.created_at)
                info.report_number = msg.report_number
                info.brand_img = msg.brand_img
                info.arrival = msg.arrival
                info.seriesName = msg.seriesName
            }
        }
        businessList.clear()
        businessList.addAll(movedList)
        businessList.addAll(newList)
        // On the first load every vehicle is marked read, so the initial data does not show up as
        // new.
        if (first) {
            businessList.forEach { item -> item.is_read = 1 }
        }
    }

    fun getCounts() = this.counts

    fun getBusinessList() = this.businessList

    /**
     * Returns true only when it actually flips the flag from unread to read.
     */
    fun markBusinessRead(data: HomeInfo): Boolean {
        if (data.is_read == 1) {
            return false
        } else {
            data.is_read = 1
            return true
        }
    }

    fun markItemRead(item: HomeInfo.NoticeItem): Boolean {
        if (item.isRead == 1) {
            return false
        } else {
            item.isRead = 1
            return true
        }
    }

    /**
     * A value of -1 leaves the count untouched. While the count is unread, values add up; once it
     * is read, the next value replaces it and marks it unread. Example: unread 3 plus 2 gives 5,
     * but after resetCount a value of 2 gives 2, unread.
     */
    fun applyCount(value: Int, count: HomeInfo.CountItem) {
        if (value == -1) {
            return
        }
        if (count.is_read == 0) {
            count.count += value
        } else {
            count.count = value
            count.is_read = 0
        }
    }

    fun resetCount(count: HomeInfo.CountItem) {
        count.count = 0
        count.is_read = 1
    }

    /**
     * The lock covers only the scheduling, because the copy and the writes run on a background
     * thread. At most the first 100 entries are stored, and after a merge these start with the
     * vehicles from the latest reply.
     */
    @Synchronized
    fun persistHomeData() {
        doAsync {
            val newList = ArrayList(businessList)
            if (newList.size > 100) {
                val reduceList = ArrayList<HomeInfo>()
                for (i in 0..99) {
                    reduceList.add(newList[i])
                }
                HomePrefs.setBusinessList(reduceList)
            } else {
                HomePrefs.setBusinessList(newList)
            }
            HomePrefs.setCountSummary(this@HomeDataHolder.counts)
            HomePrefs.setUpdateTime(lastTime)
        }
    }

    /**
     * Looks in the index first, then scans the list. A single match from the list is returned
     * without being indexed; otherwise a new entry is added to both the list and the index.
     */
    fun findBusiness(sf: String, hphm: String): HomeInfo {
        val item = businessIndex[sf + hphm]
        if (item != null) {
            return item
        }
        val list = businessList.filter { it -> (it.sf + it.hphm) == (sf + hphm) }
        if (list.size == 1) {
            return list[0]
        }

        // create one and add to index and list
        val info = HomeInfo()
        info.sf = sf
        info.hphm = hphm
        businessList.add(info)
        businessIndex[sf + hphm] = info
        return info
    }

    companion object {
        /**
         * by lazy synchronizes by default, so only one instance is built, on the first getInstance
         * call.
         */
        private val manager by lazy { HomeDataHolder() }

        fun getInstance() = manager
    }
}

/*
 * Tracks the bytes moved in a transfer. At most every 300 ms, or once the count equals
 * contentLength, it recomputes the fraction and a smoothed speed and passes itself to the caller's
 * lambda.
 */
package cc.alvador.lib.net.retrofit.model

import android.os.SystemClock

/**
 * 传输进度信息
 */
class TransferProgress {

    /**
     * 比率(0 ~ 1)
     */
    var fraction: Float = 0f
        private set

    var contentLength: Long = -1

    /**
     * 已上传字节数
     */
    var bytesWritten: Long = 0
        private set

    var bytesPerSecond: Long = 0
        private set

    /**
     * The clock starts when the object is built, so the first interval is measured from creation.
     */
    private var lastTime = SystemClock.elapsedRealtime()
    private var bytesSinceLast = 0L

    /**
     * 用于计算平均每秒字节数的缓存
     */
    private val speedSamples = mutableListOf<Long>()

    /**
     * 更新上传进度
     * @param bytes Long
     * @param updateProgress Function1<TransferProgress, Unit>
     */
    fun update(bytes: Long, updateProgress: (progress: TransferProgress) -> Unit) {
        bytesWritten += bytes
        bytesSinceLast += bytes

        val time = SystemClock.elapsedRealtime()
        if (time - lastTime >= 300 || bytesWritten == contentLength) {
            var diff = time - lastTime
            // A final chunk can arrive in the same millisecond as the last report, so using 1 ms
            // keeps the division defined.
            if (diff == 0L) {
                diff = 1
            }
            fraction = bytesWritten * 1f / contentLength
            // For example, 60000 bytes in 300 ms gives 60000 * 1000 / 300 = 200000 bytes per
            // second before averaging.
            bytesPerSecond = averageSpeed(bytesSinceLast * 1000 / diff)
            lastTime = time
            bytesSinceLast = 0

            updateProgress.invoke(this)
        }
    }

    /**
     * 获取平均速度
     * @param speed Long
     * @return Long
     */
    private fun averageSpeed(speed: Long): Long {
        speedSamples.add(speed)
        // Only the 10 newest samples are kept, so the speed is a moving integer average over them.
        if (speedSamples.size > 10) {
            speedSamples.removeAt(0)
        }
        var average = 0L
        for (number in speedSamples) {
            average += number
        }
        return average / speedSamples.size
    }

    companion object

}

/*
 * Wraps another RequestBody to report upload progress: writeTo sends the wrapped body's bytes
 * through a buffered ProgressSink, which passes each chunk to a TransferProgress that decides when
 * to call onProgressEnd.
 */
package cc.alvador.lib.net.retrofit.model

import cc.alvador.lib.net.retrofit.callback.ResultCallback
import cc.alvador.lib.util.LogUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

/**
 * 包含进度返回的请求体
 * @property body RequestBody
 * @property callback ResultCallback<*>
 * @constructor
 */
class ProgressRequestBody(private val body: RequestBody, private var callback: ResultCallback<*>) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    /**
     * If the wrapped length throws, it is logged and reported as -1 (unknown), so TransferProgress
     * never sees a completed byte count and reports only on its 300 ms timer.
     */
    override fun contentLength() = try {
        body.contentLength()
    } catch (e: Exception) {
        LogUtils.printThrowable(e)
        -1L
    }

    override fun writeTo(sink: BufferedSink) {
        val progressSink = Okio.buffer(ProgressSink(sink, contentLength(), callback))
        body.writeTo(progressSink)
        // The flush pushes bytes still held in the Okio buffer into ProgressSink, so the last
        // chunk is counted before writeTo returns.
        progressSink.flush()
    }

    private class ProgressSink<T>(delegate: Sink, length: Long, val callback: ResultCallback<T>) : ForwardingSink(delegate) {

        private val progress = TransferProgress().apply { this.contentLength = length }

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            progress.update(byteCount) {
                callback.onProgressEnd(it.bytesWritten, it.contentLength, it.fraction, it.bytesPerSecond)
            }
        }
    }

}

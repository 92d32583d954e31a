/*
 * Sends logging either through the Logger library or straight to Logcat, filtered by one level
 * threshold. init registers a pretty-format adapter whose last step is LogcatStrategy, so the
 * boxed path (addSideTag true) and the plain path (false) both end in printLog. disable sets the
 * threshold to 0, which silences every level used here (5, 4 and 1).
 */
package cc.alvador.lib.util

import android.text.TextUtils
import android.util.Log
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.LogStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object LogUtils {
    /**
     * Can only be changed by init.
     */
    var tag = "alvadorLog"
        private set
    private const val JSON_INDENT = 2
    // Highest level still printed: 5 verbose, 4 debug, 1 error, 0 nothing
    private var logLevel = 5
    /**
     * printLog alternates between these two prefixes, so consecutive Logcat entries carry two
     * different tag strings: ". tag" and " .tag".
     */
    private val separators = arrayOf(". ", " .")
    private var separatorIndex = 0

    /**
     * Logger's final output step, which falls back to LogUtils.tag when Logger passes no tag.
     */
    class LogcatStrategy : LogStrategy {
        override fun log(priority: Int, tag: String?, message: String) {
            printLog(priority, tag ?: LogUtils.tag, message)
        }
    }

    /**
     * Each call registers one more adapter with Logger. Three stack frames are shown, after an
     * offset of two frames.
     */
    fun init(tag: String = this.tag) {
        this.tag = tag
        val formatStrategy: FormatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .methodCount(3)
                .methodOffset(2)
                .logStrategy(LogcatStrategy())
                .tag(tag)
                .build()
        val logAdapter = AndroidLogAdapter(formatStrategy)
        Logger.addLogAdapter(logAdapter)
    }

    fun disable() {
        logLevel = 0
    }

    /**
     * With logLevel 5, the levels 5, 4 and 1 all pass. After disable sets it to 0, even level 1
     * fails.
     */
    private fun isLoggable(level: Int): Boolean {
        return level <= logLevel
    }

    fun verbose(msg: Any, addSideTag: Boolean = true) {
        if (!isLoggable(5)) {
            return
        }
        if (addSideTag) {
            Logger.v(msg.toString())
        } else {
            printLog(Log.VERBOSE, tag, msg.toString())
        }
    }

    fun debug(msg: Any, addSideTag: Boolean = true) {
        if (!isLoggable(4)) {
            return
        }
        if (addSideTag) {
            Logger.d(msg.toString())
        } else {
            printLog(Log.DEBUG, tag, msg.toString())
        }
    }

    fun error(msg: Any, addSideTag: Boolean = true) {
        if (!isLoggable(1)) {
            return
        }
        if (addSideTag) {
            Logger.e(msg.toString())
        } else {
            printLog(Log.ERROR, tag, msg.toString())
        }
    }

    /**
     * Gated at level 4 but printed through verbose, so output also needs verbose's level 5 to
     * pass.
     */
    fun printJson(jsonStr: String, addSideTag: Boolean = true) {
        if (!isLoggable(4)) {
            return
        }
        if (TextUtils.isEmpty(jsonStr)) {
            verbose("Empty/Null json content", addSideTag)
            return
        }

        try {
            // Trims spaces and control characters, then re-indents objects and arrays by
            // JSON_INDENT. Text that starts with neither bracket, or that fails to parse, is
            // printed untrimmed, as given.
            val trimmedJson = jsonStr.trim { it <= ' ' }
            when {
                trimmedJson.startsWith("{") -> {
                    verbose(JSONObject(trimmedJson).toString(LogUtils.JSON_INDENT), addSideTag)
                }
                trimmedJson.startsWith("[") -> {
                    verbose(JSONArray(trimmedJson).toString(LogUtils.JSON_INDENT), addSideTag)
                }
                else -> verbose(jsonStr, addSideTag)
            }
        } catch (e: JSONException) {
            verbose(jsonStr, addSideTag)
        }

    }

    /**
     * Writes the full stack trace to stderr. error(t) then logs only t.toString(), which gives the
     * class and the message.
     */
    fun printThrowable(t: Throwable) {
        if (!isLoggable(1)) {
            return
        }
        t.printStackTrace()
        error(t)
    }

    private fun printLog(type: Int, tag: String, body: String) {
        // XOR with 1 flips the index 0→1→0 on each call.
        separatorIndex = separatorIndex xor 1

        val separator = separators[separatorIndex]
        Log.println(type, separator + tag, body)
    }
}

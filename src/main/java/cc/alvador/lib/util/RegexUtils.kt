/*
 * Whole-string checks through Pattern.matches, which must match the entire input. Every pattern
 * needs at least one character, so each method returns false on "".
 */
package cc.alvador.lib.util

import java.util.regex.Pattern

object RegexUtils {
    private fun matches(pattern: String, input: String) = Pattern.matches(pattern, input)

    fun isLetters(content: String): Boolean {
        return matches("^[a-zA-Z]+$", content)
    }

    fun isChinese(content: String): Boolean {
        return matches("^[\\u4e00-\\u9fa5]+$", content)
    }

    fun isPhoneNumber(content: String): Boolean {
        // Eleven digits: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine more. "13912345678"
        // passes; "12912345678" fails.
        return matches("^1(3|4|5|7|8|9)\\d{9}$", content)
    }

    fun isNumeric(content: String): Boolean {
        // "12." and "3.5" pass; ".5" and "-1" fail.
        return matches("^[0-9]+\\.?[0-9]*$", content)
    }
}

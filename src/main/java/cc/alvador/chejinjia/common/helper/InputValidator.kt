/*
 * Checks plate and phone strings, stopping at the first failed rule after a short toast gives the
 * reason. Each method returns true only when every rule passes.
 */
package cc.alvador.chejinjia.common.helper

import android.text.TextUtils
import cc.alvador.lib.util.RegexUtils
import cc.alvador.lib.util.ToastUtils

object InputValidator {

  private fun showToast(str: String) {
    ToastUtils.showShortToast(str)
  }

  /**
   * An empty string counts as all digits, but callers reject empty input first.
   */
  private fun String.isAllDigits(): Boolean = count { it in '0'..'9' } == this.length

  private fun String.isAllLetters(): Boolean = countLetters() == this.length

  /**
   * Only ASCII A–Z and a–z count, so other characters are neither digits nor letters.
   */
  private fun String.countLetters(): Int  = count { it in 'A'..'Z' || it in 'a'..'z' }

  fun validatePlateNumber(plateNum: String): Boolean {
    if (TextUtils.isEmpty(plateNum)) {
      showToast("请输入车牌号")
      return false
    }
    // Only the minimum is enforced, so strings longer than 7 pass this check.
    if (plateNum.length<6) {
      showToast("车牌号为6位或7位")
      return false
    }
    if (plateNum.isAllDigits()) {
      showToast("车牌号不能都为数字")
      return false

    }
    if (plateNum.isAllLetters()) {
      showToast("车牌号不能都为字母")
      return false
    }
    // Example: ABCD12 has four letters and is rejected, while AB1234 passes.
    if (plateNum.countLetters()>3) {
      showToast("车牌号错误，请重新输入")
      return false
    }
    return true
  }

  fun validatePhone(phone: String): Boolean {
    if (TextUtils.isEmpty(phone)) {
      showToast("手机号码不能为空")
      return false
    }
    if (11 != phone.length) {
      showToast("手机号码为11位！")
      return false
    }
    if (!RegexUtils.isPhoneNumber(phone)) {
      showToast("手机号码错误，请重新输入")
      return false
    }
    return true
  }

}

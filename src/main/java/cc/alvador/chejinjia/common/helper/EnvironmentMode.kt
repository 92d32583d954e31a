package cc.alvador.chejinjia.common.helper

object EnvironmentMode{

  /**
   * Defaults to 1. Any value outside 1 to 3 makes all three checks false.
   */
  private var mode: Int = 1

  fun setMode(mode: Int) {
    this.mode = mode
  }

  fun isModeOne(): Boolean = mode == 1

  fun isModeTwo(): Boolean = mode == 2

  fun isModeThree(): Boolean = mode == 3

}

/*
 * Wraps the view animation library with fixed presets: an endless spin, fade out, fade in and a
 * two-step press bounce. Spin and the fades clear the view's current animation first and return
 * the started animator, so callers can stop it later.
 */
package cc.alvador.lib.util

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.github.florent37.viewanimator.AnimationBuilder
import com.github.florent37.viewanimator.ViewAnimator

object AnimUtils {

    fun animateView(view: View): AnimationBuilder {
        return ViewAnimator.animate(view)
    }

    fun spin(view: View): ViewAnimator {
        view.clearAnimation()
        return animateView(view)
            .duration(400L)
            .rotation(0f, 359f)
            .repeatCount(-1)
            .interpolator(LinearInterpolator())
            .start()
    }

    fun fadeOut(view: View): ViewAnimator {
        view.clearAnimation()
        return animateView(view)
            .duration(150L)
            .alpha(1f, 0f)
            .interpolator(LinearInterpolator())
            .start()
    }

    fun fadeIn(view: View): ViewAnimator {
        view.clearAnimation()
        return animateView(view)
            .duration(500L)
            .alpha(0f, 1f)
            .interpolator(LinearInterpolator())
            .start()
    }

    /**
     * The view grows from zero to 110% over 200 ms, and thenAnimate starts the second step after
     * the first, settling back to 100% over 80 ms.
     */
    fun pressBounce(view: View) {
        view.run {
            animateView(this)
                .scale(0f, 1.1f)
                .duration(200L)
                .interpolator(AccelerateDecelerateInterpolator())
                .thenAnimate(view)
                .duration(80L)
                .scale(1.1f, 1.0f)
                .interpolator(AccelerateDecelerateInterpolator())
                .start()
        }
    }
}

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
        // Clears any view Animation still attached before a new one is built.
        view.clearAnimation()
        return animateView(view)
            .a(400L)
            .g(0f, 359f)
            .a(-1)
            .a(LinearInterpolator())
            .start()
    }

    /**
     * All three fade and spin helpers return the started animator, so callers can keep or cancel
     * it.
     */
    fun fadeOut(view: View): ViewAnimator {
        view.clearAnimation()
        return animateView(view)
            .a(150L)
            .c(1f, 0f)
            .a(LinearInterpolator())
            .start()
    }

    fun fadeIn(view: View): ViewAnimator {
        view.clearAnimation()
        return animateView(view)
            .a(500L)
            .c(0f, 1f)
            .a(LinearInterpolator())
            .start()
    }

    /**
     * Runs two chained steps on the same view, each with its own interpolator.
     */
    fun pressBounce(view: View) {
        view.run {
            animateView(this)
                .f(0f, 1.1f)
                .a(200L)
                .a(AccelerateDecelerateInterpolator())
                .b(view)
                .a(80L)
                .f(1.1f, 1.0f)
                .a(AccelerateDecelerateInterpolator())
                .start()
        }
    }
}

// Stand-in for ViewAnimator (com.github.florent37.viewanimator), which no registry serves; it hands on to android.animation.
package com.github.florent37.viewanimator;

public final class AnimationListener {
    private AnimationListener() {
    }

    /** Called when an animation step ends (or is cancelled). */
    public interface Stop {
        void onStop();
    }
}

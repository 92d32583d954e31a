// Stand-in for android.arch.lifecycle:common-java8 (DefaultLifecycleObserver), which no registry serves.
package android.arch.lifecycle;

import android.support.annotation.NonNull;

/**
 * A lifecycle observer with one no-op default method per event. It extends the package-private
 * FullLifecycleObserver of android.arch.lifecycle:common, which Lifecycling adapts, so
 * {@code lifecycle.addObserver(observer)} calls these methods.
 */
public interface DefaultLifecycleObserver extends FullLifecycleObserver {

    @Override
    default void onCreate(@NonNull LifecycleOwner owner) {
    }

    @Override
    default void onStart(@NonNull LifecycleOwner owner) {
    }

    @Override
    default void onResume(@NonNull LifecycleOwner owner) {
    }

    @Override
    default void onPause(@NonNull LifecycleOwner owner) {
    }

    @Override
    default void onStop(@NonNull LifecycleOwner owner) {
    }

    @Override
    default void onDestroy(@NonNull LifecycleOwner owner) {
    }
}

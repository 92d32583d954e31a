// Stand-in for Banner 1.4.x (com.youth.banner), which no registry serves in its support-library form.
package com.youth.banner;

public final class BannerConfig {
    /** Banner style without an indicator (the only style this stand-in draws). */
    public static final int NOT_INDICATOR = 0;

    private BannerConfig() {
    }
}

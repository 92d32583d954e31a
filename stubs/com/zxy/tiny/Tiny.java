// Stand-in for Tiny (com.zxy.tiny, image compressor), which no registry serves.
package com.zxy.tiny;

import com.zxy.tiny.core.CompressEngine;

/** Entry point: Tiny.getInstance().source(path).asFile().compress(callback). */
public final class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    private Tiny() {
    }

    public static Tiny getInstance() {
        return INSTANCE;
    }

    /** The image file to compress. */
    public CompressEngine source(String path) {
        return new CompressEngine(path);
    }
}

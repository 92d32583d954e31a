// Stand-in for Tiny (com.zxy.tiny, image compressor), which no registry serves.
package com.zxy.tiny.core;

/** A compression of one source image, before its output kind is chosen. */
public class CompressEngine {

    private final String path;

    public CompressEngine(String path) {
        this.path = path;
    }

    /** Compresses into a new JPEG file. */
    public FileCompressEngine asFile() {
        return new FileCompressEngine(path);
    }
}

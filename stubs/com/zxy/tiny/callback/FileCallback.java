// Stand-in for Tiny (com.zxy.tiny, image compressor), which no registry serves.
package com.zxy.tiny.callback;

/** The result of a compression to a file: the file's path on success, the cause on failure. */
public interface FileCallback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}

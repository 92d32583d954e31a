/*
 * Reads a whole file into one byte array.
 */
package cc.alvador.lib.util

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

object FileReader {

    @Throws(IOException::class)
    fun readBytes(file: File): ByteArray {

        RandomAccessFile(file, "r").use {
            val length = it.length()
            // Casting to Int and back changes any length above Int.MAX_VALUE, which is how files
            // too large for one array are caught.
            if (length.toInt().toLong() != length) throw IOException("File size >= 2 GB")

            val data = ByteArray(length.toInt())
            it.readFully(data)
            return data
        }
    }

}

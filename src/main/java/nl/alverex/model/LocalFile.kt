package nl.alverex.model

import java.io.File

/**
 * A picked file and its bytes for an upload; byteArray is null when the file could not be read.
 */
class LocalFile(var path: String, var byteArray: ByteArray?) {
    val fileName: String get() = File(path).name
}

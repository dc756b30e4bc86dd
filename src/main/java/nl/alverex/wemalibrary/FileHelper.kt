package nl.alverex.wemalibrary

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream

object FileHelper {

    /**
     * The image file as JPEG bytes, or null when it is no image.
     */
    fun getByteArrayFromBitmap(path: String): ByteArray? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        return stream.toByteArray()
    }
}

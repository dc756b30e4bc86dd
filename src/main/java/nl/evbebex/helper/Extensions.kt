/*
 * Shared UI helpers that work on the activity behind globalContext. They switch the toolbar from
 * its image to a text title and build image pickers, and they expose a top-level navController
 * that must be set before it is read.
 */
package nl.evbebex.helper

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.NavController

import nl.evbebex.R

import nl.alverex.wemalibrary.globalContext

import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Being lateinit, reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var navController: NavController

// Hides the toolbar image and shows the given text as toolbar title
fun setupTitle(title: String) {
    globalContext.findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.toolbar_img).visibility = View.GONE
    globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
    globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).text = title
}

/**
 * Returns a new picker on each call that offers camera and gallery, accepts one image and keeps
 * copies out of the public gallery folder.
 */
fun getSingleImagePicker():EasyImage {
    val easyImageBuilder = EasyImage.Builder(globalContext)
        .setCopyImagesToPublicGalleryFolder(false)
        .setChooserType(ChooserType.CAMERA_AND_GALLERY)
        .allowMultiple(false)
    return easyImageBuilder.build()
}

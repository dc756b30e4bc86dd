/*
 * Runs a form for reporting a malfunction: a title, a description with a live count of characters
 * left, and up to five images. The EasyImage chooser supplies the images. onActivityResult appends
 * each picked file to selectedImages and to image_slider at the same time. setupSlider then
 * refreshes the image counter, shows or hides the slider and rebinds the delete button. Sending
 * needs a title, a description and at least one image. It runs Api.addMalfunction behind a
 * progress dialog and closes the screen in that call's callback.
 */
package nl.evbebex.controller.home.malfunction

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.glide.slider.library.tricks.ViewPagerEx

import kotlinx.android.synthetic.main.malfunction_add_screen.*
import kotlinx.android.synthetic.main.toolbar.view.*

import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.getSingleImagePicker
import nl.alverex.model.LocalFile
import nl.alverex.view.CustomSlider
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.FileHelper
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.SUCCESS
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.isNotEmpty
import nl.alverex.wemalibrary.showDelayedSnackbar
import nl.alverex.wemalibrary.showSnackbar

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class MalfunctionAddScreen : ApplicationActivity() {

    /**
     * Picker shared by the img_btn handler, which opens the chooser, and by onActivityResult,
     * which handles the result of that same instance.
     */
    var easyImage: EasyImage = getSingleImagePicker()
    /**
     * Images to upload, kept in the same order as the slider pages; the img_btn handler stops
     * adding once five are held.
     */
    var selectedImages = mutableListOf<LocalFile>()
    // The slider's one page listener, replaced on every setupSlider.
    private var pageChangeListener: ViewPagerEx.OnPageChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.malfunction_add_screen)

        setupToolbar(toolbar as Toolbar)
        toolbar.toolbar_img.visibility = View.GONE
        showBackButton()

        // Shows the characters left out of 500 under the description, e.g. "(500/500)" while the
        // field is empty.
        addLiveTextUpdater(description, comment, DataStorage.translations["malfunction_description_label"].toString())

        // Called once before any image is picked, so the button reads "(0/5)" and the empty slider
        // is hidden.
        setupSlider()

        img_btn.setOnClickListener {
            // The chooser opens only when all three permissions are granted; a denial does
            // nothing.
            checkPersmissions(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) { granted ->
                if(granted){
                    // At five images a warning replaces the chooser, so this button never adds a
                    // sixth.
                    if(selectedImages.size == 5) showSnackbar(DataStorage.translations["malfunction_image_warning"].toString(), INFO)
                    else easyImage.openChooser(this)
                }
            }
        }

        problem_btn.setOnClickListener {
            // All three are required; if any is missing, only the info snackbar is shown and
            // nothing is sent.
            if(malfunction_title.isNotEmpty() && description.isNotEmpty() && selectedImages.isNotEmpty()) {
                DialogHelper.showProgressDialog()

                // The progress dialog is hidden only in this callback, after which finish() closes
                // the screen.
                Api.addMalfunction(malfunction_title.text.toString(), description.text.toString(), selectedImages) {
                    DialogHelper.hideProgressDialog()
                    showDelayedSnackbar(DataStorage.translations["malfunction_send_snackbar"].toString(), SUCCESS)
                    finish()
                }
            } else
                showSnackbar(DataStorage.translations["malfunction_fill_in_snackbar"].toString(), INFO)
        }
    }

    fun setupSlider() {
        // Counter of held images out of five, e.g. two images give "(2/5)".
        img_btn.text = "${DataStorage.translations["malfunction_image_btn"]} (${selectedImages.size}/5)"
        if(selectedImages.isEmpty()) {
            image_slider.visibility = View.GONE
            // No image is left to delete.
            delete_btn.setOnClickListener(null)
            return
        } else
            image_slider.visibility = View.VISIBLE

        // Every add or delete resets the slider to the first page without animation, so the page
        // shown matches index 0, which the delete button is bound to below.
        image_slider.setCurrentPosition(0, false)

        // Drops the previous listener so only one stays attached; otherwise each call would stack
        // another.
        pageChangeListener?.let { image_slider.removeOnPageChangeListener(it) }
        val listener = object: ViewPagerEx.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The delete button removes the image that is currently shown
            override fun onPageSelected(position: Int) {
                // The listener is rebound on every page change, and for the first image in
                // setupSlider, so that it captures the index of the image now shown. That index is
                // valid for both selectedImages and the slider only because images are always
                // added to both in the same order.
                delete_btn.setOnClickListener {
                    // Removes the list entry first, then the slider page at the same index, and
                    // setupSlider resets to page 0. Deleting page 1 of 3 leaves two images and the
                    // label "(2/5)".
                    selectedImages.removeAt(position)
                    image_slider.removeSliderAt(position)
                    setupSlider()
                }
            }

        }
        pageChangeListener = listener
        image_slider.addOnPageChangeListener(listener)
        // The first image now shows without a page change, so the delete button is bound to it here.
        listener.onPageSelected(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // EasyImage interprets the result; only the picked-media callback is overridden, so a
        // cancelled pick leaves everything unchanged.
        easyImage.handleActivityResult(requestCode, resultCode, data, globalContext, object: DefaultCallback(){
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                if(imageFiles.isNotEmpty()) {
                    // Only the first file is used, since the picker returns one image.
                    val path =  imageFiles[0].file.path
                    val byteArray = FileHelper.getByteArrayFromBitmap(path)
                    // The file's bytes are read now and stored with its path; the list and the
                    // slider are appended together to keep their indices aligned.
                    selectedImages.add(LocalFile(path, byteArray))
                    image_slider.addSlider(CustomSlider().image(path))
                    setupSlider()
                }
            }
        })
    }

    fun addLiveTextUpdater(textfield: EditText, updatefield: TextView, title: String) {
        // Remaining count is 500 minus the current length, e.g. 120 typed characters give
        // "(380/500)".
        updatefield.text = "$title (${500 - textfield.text.length}/500)"
        textfield.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Recomputed from the new text on every change.
                updatefield.text = "$title (${500 - s!!.length}/500)"
            }

        })
    }


}

/*
 * Shows a zoomable facility map image with a pin for each facility that has map coordinates, and
 * opens that facility's detail screen when its pin is tapped. On view creation it sets the title
 * and image, then either fetches facilities behind a progress dialog or uses the stored list; both
 * routes end in setupPinPoints. That method fills pointList, places the pins and installs a
 * gesture detector. The detector turns confirmed single taps into image source coordinates, and
 * getClickedLocation matches them against pointList.
 */
package nl.evbebex.controller.map

import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.map.*
import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.facility.FacilityDetail
import nl.evbebex.helper.DataStorage
import nl.evbebex.model.Facility
import nl.evbebex.model.MapCoordinates
import nl.evbebex.model.PinPoint
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.globalContext

class MapScreen : Fragment() {

    /**
     * Filled by setupPinPoints from DataStorage.allFacilities; each entry pairs a
     * source-coordinate point with its facility, and getClickedLocation searches only this list.
     */
    var pointList: MutableList<PinPoint> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (globalContext as Dashboard).setupTitle(DataStorage.translations["map_title"].toString())
        map.setImage(ImageSource.resource(R.drawable.map_legenda))

        // An empty stored list triggers a network fetch; its callback may run after the fragment
        // is detached, which setupPinPoints checks for.
        if (DataStorage.allFacilities.isEmpty()) {
            DialogHelper.showProgressDialog()
            Api.getAllFacilities {
                DialogHelper.hideProgressDialog()
                setupPinPoints()
            }
        } else {
            setupPinPoints()
        }

        map.setOnImageEventListener(object : SubsamplingScaleImageView.OnImageEventListener {
            override fun onReady() {

                // onReady can fire after the fragment has left its activity, so the view is
                // animated only while still added; it animates to scale 1 around the current
                // centre.
                if (isAdded) {
                    map.animateScaleAndCenter(1f, map.center)!!.start()
                }
            }

            override fun onImageLoaded() {

            }

            override fun onPreviewLoadError(e: Exception) {

            }

            override fun onImageLoadError(e: Exception) {

            }

            override fun onPreviewReleased() {

            }

            override fun onTileLoadError(e: Exception) {

            }
        })


    }

    private fun setupPinPoints() {

        if (!isAdded) {
            return
        }

        DataStorage.allFacilities
            .forEach {
                // A facility whose x or y is 0 gets no pin: coordinates (0, 350) are skipped,
                // while (120, 350) become a pin.
                val mapCoordinate = it.map_location.getData(MapCoordinates::class.java)

                if (mapCoordinate.x != 0f && mapCoordinate.y != 0f) {
                    pointList.add(PinPoint(PointF(mapCoordinate.x, mapCoordinate.y), it))
                }
            }

        pointList.forEach { map.setPin(it.point) }

        map.initialise()


        val detector = GestureDetector(context, object :
            GestureDetector.SimpleOnGestureListener() {

            override fun onLongPress(e: MotionEvent) {

            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (isAdded) {
                    if (map.isReady()) {
                        // The tap is converted from view pixels to image source coordinates, the
                        // same space as the pin points. isReady is checked first because that
                        // conversion needs a loaded image. A match opens FacilityDetail with the
                        // facility as JSON under the "facility" extra.
                        getClickedLocation(map.viewToSourceCoord(e.x, e.y)!!)
                            ?.let {
                                startActivity(
                                    Intent(globalContext, FacilityDetail::class.java).putExtra(
                                        "facility",
                                        Gson().toJson(it)
                                    )
                                )
                            }
                    }
                }

                return true
            }
        })

        map.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {


                // Every touch on the map is passed to the detector, and the detector's return
                // value decides whether this listener reports the event as consumed.
                return detector.onTouchEvent(event!!)
            }

        })
    }

    // Hit area around a pin in source coordinates: ±40 horizontally, -40..80 vertically
    private fun getClickedLocation(pointClicked: PointF): Facility? {

        // Pins are checked in list order and the first hit wins, so overlapping pins resolve to
        // the earlier facility. The vertical test uses pin y minus tap y, so a tap may be up to 80
        // above the pin but only 40 below it. With a pin at (500, 300), a tap at (510, 240) gives
        // -10 and 60, which is a hit. A tap at (510, 345) gives -45 vertically, which is a miss.
        pointList.forEach {
            if (it.point.x - pointClicked.x < 40 && it.point.x - pointClicked.x > -40) {
                if (it.point.y - pointClicked.y < 80 && it.point.y - pointClicked.y > -40) {
                    return it.facility
                }
            }
        }

        // No pin is near the tap, so the caller opens nothing.
        return null
    }

}

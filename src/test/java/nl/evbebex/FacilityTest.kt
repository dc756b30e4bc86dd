/*
 * Robolectric tests, on a 1000x1600 dp screen, of the facilities tab, the facility detail and the
 * park map, using the data the app receives in these tests. Helpers open a bottom-navigation tab
 * on a new dashboard, read the shown categories as "name: facilities" keys with their row views,
 * and tap a facility to get the detail screen it starts. The tests check the grouping, the image
 * of a recycled row, a detail's single image, menu and link, the slider and menu choice for a
 * facility with several of each, and pin taps on the map.
 */
package nl.evbebex

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import nl.alverex.controller.FullImageScreen
import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.WebViewScreen
import nl.evbebex.controller.facility.FacilityDetail
import nl.evbebex.controller.facility.FacilityDetailedAdapter
import nl.evbebex.helper.DataStorage
import nl.evbebex.controller.map.MapScreen
import nl.evbebex.controller.map.PinView
import nl.evbebex.model.Facility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1600dp")
class FacilityTest {
    private lateinit var dashboard: Dashboard
    private val media = "http://127.0.0.1:8089/v3/apps/evbebex/media/"
    /**
     * Prefix for documents shown through an online viewer; the document's url follows it, encoded.
     */
    private val viewer = "https://drive.google.com/viewerng/viewer?embedded=true&url="

    /**
     * Replaces dashboard on each call with the activity startApp returns, then switches tabs by
     * setting the selected item id.
     */
    private fun open(destination: Int) {
        dashboard = startApp() as Dashboard
        dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = destination
    }

    /**
     * The screen now shown is the primary navigation fragment of the host in main_fragment. Both
     * !! throw if either one is missing.
     */
    private val fragment get() = dashboard.supportFragmentManager.findFragmentById(R.id.main_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!

    /** Each category as shown, "name: facility names", with the row views of its facilities. */
    private fun categories(): Map<String, List<View>> = rows(fragment.requireView().findViewById(R.id.facility_list)).associate { row ->
        val facilities = rows(row!!.findViewById(R.id.facility_detailed_list)).map { it!! }
        // Gives keys such as "Zwemmen en ontspannen: Zwembad De Golf", with joinToString putting
        // ", " between facility names.
        row.findViewById<TextView>(R.id.section_title).text.toString() + ": " +
            facilities.joinToString { it.findViewById<TextView>(R.id.facility_name).text } to facilities
    }

    /**
     * Waits for all three categories before tapping; the tap must start FacilityDetail, which
     * startNext returns.
     */
    private fun openFacility(category: Int, position: Int): FacilityDetail {
        open(R.id.facilityOverview)
        waitFor("the facilities") { categories().size == 3 }
        // category indexes the map in insertion order, which associate keeps, so it follows the
        // order of the rows on screen.
        categories().values.elementAt(category)[position].performClick()
        return startNext(dashboard, FacilityDetail::class.java)
    }

    @Test
    fun categoriesShowTheirFacilitiesAndADetailShowsImageMenuAndLink() {
        open(R.id.facilityOverview)
        waitFor("the facilities") { categories().size == 3 }
        assertEquals(listOf("Eten en drinken: Restaurant De Beekhoeve, Brasserie Het Bruggetje, Parkwinkel",
            "Zwemmen en ontspannen: Zwembad De Golf", "Spelen en sporten: Speeltuin, Sportveld"), categories().keys.toList())
        // a row bound again to a facility without images shows no image of another
        val adapter = FacilityDetailedAdapter(listOf(DataStorage.facilities[0].facilities[0], Facility()))
        // Built apart from the list, so the same holder can be bound again to the second facility.
        val row = adapter.createViewHolder(fragment.requireView().findViewById(R.id.facility_list), 0)
        val image = row.itemView.findViewById<ImageView>(R.id.imageView4)
        adapter.bindViewHolder(row, 0)
        waitFor("the facility's image") { image.drawable != null }
        // The first facility's image arrived before this, so a null drawable afterwards shows that
        // rebinding cleared it, not that it never loaded.
        adapter.bindViewHolder(row, 1)
        assertNull(image.drawable)

        val detail = openFacility(0, 0)
        assertEquals("Restaurant De Beekhoeve", detail.findViewById<TextView>(R.id.facility_name).text.toString())
        assertEquals("Streekgerechten aan het water.", detail.findViewById<TextView>(R.id.intro).text.toString())
        // With one image, the plain image shows and the multiple-image view stays gone.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.multiple_img).visibility)
        detail.findViewById<View>(R.id.single_img).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is FullImageScreen)

        // One menu entry: the PDF opens at once, through the viewer.
        detail.findViewById<Button>(R.id.menu_btn).performClick()
        val menu = startNext(detail, WebViewScreen::class.java)
        assertEquals(viewer + Uri.encode(media + "menu_restaurant.pdf"), shadowOf(menu.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        detail.findViewById<Button>(R.id.cta_btn).performClick()
        // The call-to-action button opens the facility's link as the data of an intent.
        assertEquals("https://evenbeek.example/restaurant", shadowOf(detail).nextStartedActivity.dataString)
    }

    @Test
    fun severalImagesGiveASliderAndSeveralMenusAChoiceOpeningPdfsThroughTheViewer() {
        // The second facility of the first category has several images and three menus.
        val detail = openFacility(0, 1)
        assertEquals("Brasserie Het Bruggetje", detail.findViewById<TextView>(R.id.facility_name).text.toString())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.single_img).visibility)
        detail.findViewById<View>(R.id.multiple_img).performClick()
        val full = ShadowDialog.getLatestDialog() as FullImageScreen
        assertEquals(View.VISIBLE, full.findViewById<View>(R.id.slider).visibility)

        // Each pair holds the choice index to tap and the url the page must load. An image opens
        // as it is, and a PDF opens through the viewer.
        val pages = listOf(2 to media + "ijskaart.png", 0 to viewer + Uri.encode(media + "menu_restaurant.pdf"))
        for ((entry, url) in pages) {
            detail.findViewById<Button>(R.id.menu_btn).performClick()
            // The choice dialog appears again on each tap and must list the three menus in this
            // order.
            val choice = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals(listOf("Lunchkaart", "Drankenkaart", "IJskaart"), (0 until choice.listView.adapter.count).map { choice.listView.adapter.getItem(it).toString() })
            shadowOf(choice).clickOnItem(entry)
            val page = startNext(detail, WebViewScreen::class.java)
            assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        }
    }

    @Test
    fun mapHasAPinPerPlacedFacilityAndATapOnAPinOpensThatFacility() {
        open(R.id.mapScreen)
        // Waits until the shown screen is the map screen before reading its view.
        waitFor("the map screen") { fragment is MapScreen }
        val map = fragment.requireView().findViewById<PinView>(R.id.map)
        // Nothing draws the window here: draw the map as the screen would, until it is ready and has settled.
        fun draw() = map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
        // Each try draws once more. The wait ends only once the map reports it is ready and the
        // screen has its points.
        waitFor("the map with its pins") { draw(); map.isReady && (fragment as MapScreen).pointList.isNotEmpty() }
        settle(600)
        draw()
        // Sportveld is absent, since only placed facilities get a point.
        assertEquals(listOf("Restaurant De Beekhoeve", "Brasserie Het Bruggetje", "Parkwinkel", "Zwembad De Golf", "Speeltuin"),
            (fragment as MapScreen).pointList.map { it.facility.title.string })

        fun tap(x: Float, y: Float) {
            // sourceToViewCoord turns image pixels into view pixels, so each tap hits the same
            // spot on the map whatever its scale.
            val at = map.sourceToViewCoord(PointF(x, y))!!
            val time = SystemClock.uptimeMillis()
            // A down and an up 50 ms apart at one point make a tap, not a drag.
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
            map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.x, at.y, 0))
            settle(500)
        }
        // Positions are pixels of the 1200x900 map image; a pin's tip is at its facility's position.
        tap(560f, 300f)
        // 560,300 hits no pin, so nothing starts.
        assertNull(shadowOf(dashboard).nextStartedActivity)
        tap(640f, 410f)
        // The started intent carries the facility as JSON in the "facility" extra; 640,410 is on
        // the pin of Brasserie Het Bruggetje.
        val facility = Gson().fromJson(shadowOf(dashboard).nextStartedActivity.getStringExtra("facility"), Facility::class.java)
        assertEquals("Brasserie Het Bruggetje", facility.title.string)
    }
}

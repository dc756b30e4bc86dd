/*
 * Checks the opening-times screen, which has a row of seven day buttons and a list of facility
 * times for the selected day. The first day is selected on open. Selection is read from pixels:
 * selected draws each day button into a bitmap and compares one pixel with colorPrimary, which is
 * why native graphics mode is on. The second test finishes the screen with day 6 chosen and opens
 * it again. It then expects day 0 selected and each tap to move the single selection.
 */
package nl.evbebex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.evbebex.controller.home.openingtimes.OpeningTimeOverview
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp") // all seven week days in view
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OpeningTimesTest {

    private fun open(): OpeningTimeOverview {
        val screen = Robolectric.buildActivity(OpeningTimeOverview::class.java).setup().get()
        // Seven adapter items must be present, then the settle lets the rows lay out so their view
        // holders exist.
        waitFor("the week days") { screen.findViewById<RecyclerView>(R.id.week_list).adapter?.itemCount == 7 }
        settle(200)
        return screen
    }

    private fun day(screen: OpeningTimeOverview, i: Int) =
        screen.findViewById<RecyclerView>(R.id.week_list).findViewHolderForAdapterPosition(i)!!.itemView.findViewById<Button>(R.id.day)

    /** The days drawn in the selected colour (primary; the others are orange). */
    private fun selected(screen: OpeningTimeOverview) = (0 until 7).filter {
        val button = day(screen, it)
        val bitmap = Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888)
        button.draw(Canvas(bitmap))
        // The pixel is sampled 2 px below the top edge at the horizontal centre. The result
        // depends on the button's background covering that point.
        val pixel = bitmap.getPixel(button.width / 2, 2)
        // This is exact ARGB equality with the resolved colour, so any tint or alpha on the drawn
        // background would make no day count as selected.
        pixel == screen.getColor(R.color.colorPrimary)
    }

    /** Facility name and time of each row shown for the selected day. */
    private fun times(screen: OpeningTimeOverview): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.opening_time_list)
        settle(100)
        return (0 until list.adapter!!.itemCount).map { i ->
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            // Each row gives the facility name, a space and then the time text, e.g. "Parkwinkel
            // 08:00 - 18:00".
            row.findViewById<TextView>(R.id.facility_name).text.toString() + " " + row.findViewById<TextView>(R.id.opening_time).text
        }
    }

    @Test
    fun theFirstDayIsSelectedAndATapOnAnotherShowsItsTimes() {
        startApp()
        val screen = open()
        assertEquals("Openingstijden", screen.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(listOf("Maandag", "Dinsdag", "Woensdag", "Donderdag", "Vrijdag", "Zaterdag", "Zondag"),
            (0 until 7).map { day(screen, it).text.toString() })
        // Exactly one day is selected, and it is index 0.
        assertEquals(listOf(0), selected(screen))
        assertEquals(listOf("Restaurant De Beekhoeve 08:00 - 22:00", "Brasserie Het Bruggetje 11:00 - 20:00",
            "Parkwinkel 08:00 - 18:00", "Zwembad De Golf 09:00 - 18:00"), times(screen))

        day(screen, 2).performClick()
        settle(200)
        assertEquals(listOf(2), selected(screen))
        // On index 2 the brasserie row shows "Gesloten" instead of hours, while the other rows
        // stay the same.
        assertEquals(listOf("Restaurant De Beekhoeve 08:00 - 22:00", "Brasserie Het Bruggetje Gesloten",
            "Parkwinkel 08:00 - 18:00", "Zwembad De Golf 09:00 - 18:00"), times(screen))
    }

    @Test
    fun reopeningFromTheCacheSelectsTheFirstDayAgainAndTapsMoveTheSelection() {
        startApp()
        val first = open()
        day(first, 6).performClick()
        settle(200)
        first.finish()

        val again = open()
        assertEquals(listOf(0), selected(again))
        assertEquals("Restaurant De Beekhoeve 08:00 - 22:00", times(again)[0])
        // The taps go back and forth over 6, 5 and then 0, and each time exactly one day is
        // selected. The last list read again starts with day 0's first row.
        for (i in listOf(6, 5, 0)) {
            day(again, i).performClick()
            settle(200)
            assertEquals(listOf(i), selected(again))
        }
        assertEquals("Restaurant De Beekhoeve 08:00 - 22:00", times(again)[0])
    }
}

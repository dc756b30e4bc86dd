/*
 * Checks the program tab end to end. Each test starts the app, switches the bottom navigation to
 * the program tab and waits until every day row is laid out. shown() then reads the screen back as
 * one "label: titles" string per day, which is compared with the fixed lists below. choose() taps
 * a filter button, picks an entry in the latest dialog and runs the main looper briefly so the
 * list can redraw. sentRequests() is hooked after the first load, so the tests can count which
 * filter changes reach the server and which are handled in the app.
 */
package nl.evbebex

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import nl.evbebex.controller.Dashboard
import nl.evbebex.controller.animation.AnimationDetail
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The tall screen lets RecyclerView lay out every row; shown() dereferences each row with !!,
 * which fails for a row that is not laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1600dp")
class ProgramTest {
    /**
     * Assigned by openProgram(), so every test must call that first or the view getter throws.
     */
    private lateinit var dashboard: Dashboard
    /**
     * Resolved again on each read. It follows the main fragment's child fragment manager to the
     * fragment on screen, so it keeps up after a tab switch.
     */
    private val view: View get() = dashboard.supportFragmentManager.findFragmentById(R.id.main_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!.requireView()

    /** Each day as shown: "label: item titles". */
    private fun shown(): List<String> = rows(view.findViewById(R.id.animation_list)).map { day ->
        day!!.findViewById<TextView>(R.id.section_title).text.toString() + ": " +
            rows(day.findViewById(R.id.animation_detailed_list)).joinToString { it!!.findViewById<TextView>(R.id.title).text }
    }

    private fun openProgram() {
        dashboard = startApp() as Dashboard
        dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.animationOverview
        // Requires a non-empty list with no null rows, so the first shown() call cannot hit a
        // missing row.
        waitFor("the program") { rows(view.findViewById(R.id.animation_list)).run { isNotEmpty() && all { it != null } } }
    }

    /**
     * button is a view id and entry an index in the dialog's list; settle(200) lets the list
     * redraw before the caller asserts.
     */
    private fun choose(button: Int, entry: Int) {
        view.findViewById<Button>(button).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(entry)
        settle(200)
    }

    /**
     * Expected rendering with no filter: three days with their item titles in display order.
     */
    private val allAges = listOf("Maandag 14-07: Voetbaltoernooi, Bevers knutselen, Kindershow",
        "Dinsdag 15-07: Mountainbiketocht, Vliegers maken", "Woensdag 16-07: Bingo, Peuterzwemmen")
    /**
     * Expected after the first age entry; the middle day is absent because none of its items
     * match, so a day with no matching items is not listed.
     */
    private val toddlers = listOf("Maandag 14-07: Bevers knutselen, Kindershow", "Woensdag 16-07: Peuterzwemmen")

    @Test
    fun programShowsItsDaysAndAnItemOpensWithDateTimeAndRegisterLink() {
        openProgram()
        assertEquals(allAges, shown())

        // The item list is nested inside the day row's view, so the first day's holder is fetched
        // before its first item.
        val day = view.findViewById<RecyclerView>(R.id.animation_list).findViewHolderForAdapterPosition(0)!!.itemView
        day.findViewById<RecyclerView>(R.id.animation_detailed_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // startNext() fails unless the tap asked for AnimationDetail, then builds that screen from
        // the intent.
        val detail = startNext(dashboard, AnimationDetail::class.java)
        assertEquals("Voetbaltoernooi", detail.findViewById<TextView>(R.id.news_title).text.toString())
        // The date line joins the day label with the item's start time.
        assertEquals("Maandag 14-07 om 10:00", detail.findViewById<TextView>(R.id.date).text.toString())
        detail.findViewById<Button>(R.id.cta_btn).performClick()
        // The call-to-action button starts an intent whose data is the item's registration link;
        // the shadow records it without launching anything.
        assertEquals("https://evenbeek.example/inschrijven/a-1", shadowOf(detail).nextStartedActivity.dataString)
    }

    @Test
    fun ageFilterRefetchesProgramFilterFiltersLocallyAndTheResetEntryRestores() {
        openProgram()
        // Recording starts after openProgram(), so the initial program fetch is not counted.
        val sent = sentRequests()
        choose(R.id.age_btn, 1)
        waitFor("the program for 0 to 5 years") { shown() == toddlers }
        assertEquals("0 t/m 5 jaar", view.findViewById<Button>(R.id.age_btn).text)
        // Exactly one program request carries the age parameter, which shows that the age filter
        // is applied by the server.
        assertEquals(1, sent.count { "ageFilter=0-5" in it && "getAnimationProgram" in it })

        // The assertion follows without waitFor, which works only because the program filter is
        // applied in the app.
        choose(R.id.program_btn, 1)
        assertEquals(listOf("Woensdag 16-07: Peuterzwemmen"), shown())
        assertEquals("Sport", view.findViewById<Button>(R.id.program_btn).text)

        // Entry 0 resets: the list returns to all toddler items and the button shows its prompt
        // again.
        choose(R.id.program_btn, 0)
        assertEquals(toddlers, shown())
        assertEquals("Kies programma", view.findViewById<Button>(R.id.program_btn).text)
        // Still one program request in total, so neither program choice nor the reset triggered a
        // refetch.
        assertEquals(1, sent.count { "getAnimationProgram" in it })

        // After the reset, a new age shows all its items; a program without items shows the placeholder;
        // a chosen program stays applied when the age changes.
        choose(R.id.age_btn, 3)
        waitFor("the program from 13 years") { shown() == listOf("Maandag 14-07: Voetbaltoernooi, Kindershow",
            "Dinsdag 15-07: Mountainbiketocht", "Woensdag 16-07: Bingo") }
        // Entry 2 matches no item for this age, so the list is empty and the placeholder becomes
        // visible.
        choose(R.id.program_btn, 2)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.placeholder).visibility)
        // Sport is chosen first and the age changes afterwards, so the refetched data must have
        // the kept program filter applied.
        choose(R.id.program_btn, 1)
        choose(R.id.age_btn, 1)
        waitFor("the sport program for 0 to 5 years") { shown() == listOf("Woensdag 16-07: Peuterzwemmen") }
        assertEquals("Sport", view.findViewById<Button>(R.id.program_btn).text)
    }
}

/*
 * Opens each DialogHelper dialog over a WelcomeScreen that is set up before every test, then
 * answers it through Robolectric's shadows. Each test records what the listeners were told in
 * clicks and checks the recorded order. alert() reads the latest alert dialog on each call, so
 * every check looks at the dialog that the preceding helper call opened. The tests cover the ok,
 * yes/no and phone dialogs, choice dialogs, the progress dialog, and the date and time pickers.
 * The choice dialogs either report to a listener, fill a field or filter a search list, and the
 * pickers write formatted text into a field or callback.
 */
package nl.evbebex.alverex

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.R
import nl.evbebex.controller.WelcomeScreen
import nl.evbebex.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Job 22: the library's dialogs as a screen shows them, answered as a user answers them. */
@RunWith(RobolectricTestRunner::class)
class DialogHelperTest {
    private lateinit var screen: WelcomeScreen
    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test
     * and only collects that test's taps.
     */
    private val clicks = mutableListOf<String>()

    @Before
    fun open() {
        screen = Robolectric.buildActivity(WelcomeScreen::class.java).setup().get()
    }

    private fun alert() = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Looks up the latest alert at the moment of the tap, so it always acts on the dialog that is
     * open right now.
     */
    private fun tap(button: Int) {
        alert().getButton(button).performClick()
        settle(100)
    }

    @Test
    fun okYesNoAndPhoneDialogsCallTheirListeners() {
        DialogHelper.showOkDialog("Opgeslagen") { _, _ -> clicks += "ok" }
        assertEquals("Opgeslagen", shadowOf(alert()).message)
        assertEquals("Ok", alert().getButton(BUTTON_POSITIVE).text)
        tap(BUTTON_POSITIVE)

        // The negative listener is null here, yet the No button still closes the dialog and
        // nothing is recorded.
        DialogHelper.showAlertDialog("Verwijderen?", { _, _ -> clicks += "ja" }, null)
        assertEquals(listOf("Ja", "Nee"), listOf(BUTTON_POSITIVE, BUTTON_NEGATIVE).map { alert().getButton(it).text })
        val first = alert()
        tap(BUTTON_NEGATIVE)
        assertFalse(first.isShowing)
        DialogHelper.showAlertDialog("Verwijderen?", { _, _ -> clicks += "ja" }, { _, _ -> clicks += "nee" })
        tap(BUTTON_NEGATIVE)
        DialogHelper.showAlertDialog("Verwijderen?", { _, _ -> clicks += "ja" }, null)
        tap(BUTTON_POSITIVE)

        DialogHelper.showPhoneDialog("Receptie bellen?", { _, _ -> clicks += "bel" }, null)
        assertEquals(listOf("Bel nu", "Annuleren"), listOf(BUTTON_POSITIVE, BUTTON_NEGATIVE).map { alert().getButton(it).text })
        tap(BUTTON_POSITIVE)
        DialogHelper.showPhoneDialog("Receptie bellen?", { _, _ -> clicks += "bel" }, { _, _ -> clicks += "annuleren" })
        tap(BUTTON_NEGATIVE)
        // Six taps give five entries, because the No tap with a null listener added none.
        assertEquals(listOf("ok", "nee", "ja", "bel", "annuleren"), clicks)
    }

    @Test
    fun choicesGoToTheListenerTheFieldOrTheSearchHandler() {
        DialogHelper.showChoiceDialog(listOf("Zwembad", "Restaurant"), { _, which -> clicks += "$which" }, "Kies")
        assertEquals("Kies", shadowOf(alert()).title.toString().trim())
        // Taps the second item, and the listener receives its index as which, recorded as "1".
        shadowOf(alert()).clickOnItem(1)
        val shown = alert()
        // An empty list opens no dialog, so the latest alert is still the earlier one.
        DialogHelper.showChoiceDialog(listOf(), { _, which -> clicks += "$which" })
        assertSame(shown, alert())

        val field = EditText(screen)
        DialogHelper.showChoiceDialog(listOf("Zwembad", "Restaurant"), field)
        // Choosing an item writes its text into the field.
        shadowOf(alert()).clickOnItem(1)
        assertEquals("Restaurant", field.text.toString())

        DialogHelper.showChoiceDialogWithSearchBar(listOf("Jan", "Piet", "ANNA")) { item, position -> clicks += "$item@$position" }
        val search = ShadowDialog.getLatestDialog()
        // The filter matches substrings and ignores case: "an" keeps the first and the third name,
        // even though the third is written in capitals.
        search.findViewById<EditText>(R.id.search_bar).setText("an")
        settle(200)
        val list = search.findViewById<RecyclerView>(R.id.list)
        val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView as TextView }
        assertEquals(listOf("Jan", "ANNA"), rows.map { it.text.toString() })
        // Tapping a filtered row closes the dialog and reports the item and its position as
        // "item@position".
        rows[0].performClick()
        assertFalse(search.isShowing)
        assertEquals(listOf("1", "Jan@0"), clicks)
    }

    @Test
    fun progressDialogShowsAndHides() {
        DialogHelper.showProgressDialog()
        // The helper keeps the shown dialog in its progressDialog field, which is how the test
        // gets hold of it.
        val progress = DialogHelper.progressDialog!!
        assertTrue(progress.isShowing)
        assertSame(progress, ShadowDialog.getLatestDialog())
        DialogHelper.hideProgressDialog()
        settle(300)
        assertFalse(progress.isShowing)
    }

    @Test
    fun pickersWriteTheChosenDateAndTime() {
        fun pickDate(year: Int, month: Int, day: Int) = (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(year, month, day)
            getButton(BUTTON_POSITIVE).performClick()
            settle(50)
        }
        fun pickTime(hour: Int, minute: Int) = (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(hour, minute)
            getButton(BUTTON_POSITIVE).performClick()
            settle(50)
        }
        val field = EditText(screen)
        DialogHelper.showDatePickerView(field)
        // The picker's month counts from 0, so 2 is March. The date is written as 05-03-2026, with
        // the day and month padded to two digits.
        pickDate(2026, 2, 5)
        assertEquals("05-03-2026", field.text.toString())

        DialogHelper.showTimePickerView(field)
        pickTime(9, 5)
        // The time is written as zero-padded hours and minutes, so 9 and 5 become 09:05.
        assertEquals("09:05", field.text.toString())

        DialogHelper.showDateTimePickerView(field)
        pickDate(2026, 2, 5)
        pickTime(9, 5)
        // The combined picker asks for the date first and then the time. It writes the time before
        // the date and pads nothing, so the same values give 9:05 5-3-2026.
        assertEquals("9:05 5-3-2026", field.text.toString())

        val chosen = mutableListOf<String>()
        // Month 6 is July. The calendar given to the picker sets the date the picker opens on.
        val calendar = Calendar.getInstance().apply { set(2026, 6, 17) }
        DialogHelper.showDatePickerView(calendar) { chosen += it }
        val picker = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker
        assertEquals(listOf(2026, 6, 17), listOf(picker.year, picker.month, picker.dayOfMonth))
        pickDate(2026, 7, 1)
        // The chosen date is written back into the calendar that was passed in, so its month is
        // now 7.
        assertEquals(7, calendar.get(Calendar.MONTH))
        val today = Calendar.getInstance()
        // With no calendar the picker opens on today, so accepting at once reports today's date.
        // The first entry is the earlier pick: month 7 plus 1 gives 1-8-2026, in day-month-year
        // form without padding.
        DialogHelper.showDatePickerView(null) { chosen += it }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(BUTTON_POSITIVE).performClick()
        settle(50)
        assertEquals(listOf("1-8-2026", "${today.get(Calendar.DAY_OF_MONTH)}-${today.get(Calendar.MONTH) + 1}-${today.get(Calendar.YEAR)}"), chosen)
    }
}

/*
 * Renders four content blocks, as the server would send them, through DynamicContentAdapter in a
 * RecyclerView set as the screen's content. It then checks each row: the text block shows as a
 * title, and the media block's image view gets a drawable loaded from the test backend. The
 * wysiwyg block's HTML shows as plain text, and the unknown type still gets a row.
 */
package nl.evbebex.alverex

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.DynamicContentAdapter
import nl.evbebex.Backend
import nl.evbebex.controller.WelcomeScreen
import nl.evbebex.settle
import nl.evbebex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 19: content blocks as the server sends them, rendered in a screen's list. */
@RunWith(RobolectricTestRunner::class)
class DynamicContentTest {

    @Test
    fun rendersTitleImageAndTextBlocksAndAnEmptyBlockForAnUnknownType() {
        Backend.start()
        val screen = Robolectric.buildActivity(WelcomeScreen::class.java).setup().get()
        val blocks = Gson().fromJson("""[{"type":"text","data":"Zwembad"},{"type":"media","data":["zwembad.png","park.png"]},
            {"type":"wysiwyg","data":"<p>Open <b>dagelijks</b></p>"},{"type":"quote","data":"x"}]""", Array<DefaultData>::class.java)
        val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen) }
        screen.setContentView(list)
        list.adapter = DynamicContentAdapter(blocks.toList())
        // The backend is started first because the media block's image is fetched from it.
        settle(200)

        // Rows are looked up by adapter position. childCount of 4 confirms that all four rows were
        // laid out.
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("Zwembad", row(0).findViewById<TextView>(nl.alverex.wemalibrary.R.id.content_block_title).text.toString())
        val image = row(1).findViewById<ImageView>(nl.alverex.wemalibrary.R.id.content_block_image)
        waitFor("the block's image from the server") { image.drawable != null }
        // The HTML tags are dropped from the shown text, and trim() removes whitespace around the
        // result before the comparison.
        assertEquals("Open dagelijks", row(2).findViewById<TextView>(nl.alverex.wemalibrary.R.id.content_block_text).text.toString().trim())
        // An unknown type still gets a row, but as a plain view rather than a view group, and it
        // is not skipped.
        assertFalse(row(3) is ViewGroup)
        assertEquals(4, list.childCount)
    }
}

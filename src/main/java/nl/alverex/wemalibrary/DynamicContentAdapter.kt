/*
 * Shows a list of DefaultData blocks in a RecyclerView, choosing a view per block from its type
 * string. getItemViewType maps the type to its index in ALL_TYPES, onCreateViewHolder creates the
 * class at that same index in TYPE_CLASSES by reflection, and onBindViewHolder casts the held view
 * back to give it the block.
 */
package nl.alverex.wemalibrary

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import nl.alverex.model.DefaultData
import nl.alverex.view.ContentBlockImage
import nl.alverex.view.ContentBlockText
import nl.alverex.view.ContentBlockTitle

class DynamicContentAdapter(var contentBlocks: List<DefaultData>) : RecyclerView.Adapter<DynamicContentAdapter.ContentBlockViewHolder>() {

    val TYPE_CLASS_PREFIX = "nl.alverex.view."
    val ALL_TYPES = listOf("text", "media", "wysiwyg", "external_link")
    /**
     * Index-aligned with ALL_TYPES, e.g. "wysiwyg" is index 2, so it loads
     * nl.alverex.view.ContentBlockText.
     */
    val TYPE_CLASSES = listOf(
        "ContentBlockTitle",
        "ContentBlockImage",
        "ContentBlockText",
        "ContentBlockLink"
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentBlockViewHolder {
        try {
            // Needs a public no-argument constructor. An unknown type gives -1, so this indexing
            // throws and is caught below.
            val contentBlock = Class.forName(TYPE_CLASS_PREFIX + TYPE_CLASSES[viewType]).getConstructor().newInstance()
            return ContentBlockViewHolder(contentBlock)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // An empty View, so a failed lookup still returns a holder.
        return ContentBlockViewHolder(View(globalContext))
    }

    override fun getItemCount(): Int {
        return contentBlocks.size
    }

    override fun onBindViewHolder(holder: ContentBlockViewHolder, position: Int) {
        val contentBlockKey = ALL_TYPES.indexOf(contentBlocks[position].type)

        // Index 3 and unknown types have no branch, so those views get no data.
        when (contentBlockKey) {
            0 -> (holder.contentBlock as ContentBlockTitle).setData(contentBlocks[holder.adapterPosition])
            1 -> (holder.contentBlock as ContentBlockImage).setData(contentBlocks[holder.adapterPosition])
            2 -> (holder.contentBlock as ContentBlockText).setData(contentBlocks[holder.adapterPosition])
        }
    }

    override fun getItemViewType(position: Int): Int {
        return ALL_TYPES.indexOf(contentBlocks[position].type)
    }

    /**
     * Keeps the view as Any so onBindViewHolder can cast it to its block class.
     */
    class ContentBlockViewHolder(v: Any) : RecyclerView.ViewHolder(v as View) {
        var contentBlock = v
    }
}

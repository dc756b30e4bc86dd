/*
 * Shows one TV item received as JSON: its title, its HTML description and its YouTube thumbnail.
 * Tapping the thumbnail plays the video in the standalone YouTube player. tvItem must be parsed
 * before the views are filled, because each view and the click handler read it.
 */
package nl.evbebex.controller.tv

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeStandalonePlayer
import com.google.gson.Gson
import kotlinx.android.synthetic.main.tv_detail.*
import nl.evbebex.R
import nl.evbebex.model.TvItem
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.fromHtml
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class TvDetail : ApplicationActivity() {

    lateinit var tvItem : TvItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_detail)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setupToolbar(toolbar)
        showBackButton()

        // Clears the toolbar title; the item's title is shown in news_title instead.
        setTitle("")

        tvItem = Gson().fromJson(intent.getStringExtra("tvItem"), TvItem::class.java)

        single_img.setOnClickListener {
            // Builds a player intent for the item's video id that starts at 0 ms, with autoplay on
            // and lightbox mode off.
            val intent = YouTubeStandalonePlayer.createVideoIntent(
                globalContext, "YOUR_YOUTUBE_API_KEY",
                tvItem.youtube.string, 0, true, false
            )
            if (intent != null) {
                // When no installed activity can handle the intent, the player library's
                // missing-service error dialog is shown instead, using the same request code 100.
                if (canResolveIntent(intent)) {
                    globalContext.startActivityForResult(intent, 100)
                } else {
                    YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(globalContext, 100).show()
                }
            }
        }

        news_title.text = tvItem.title.string
        description.text = fromHtml(tvItem.description.string)

        single_img.loadImage("https://img.youtube.com/vi/" + tvItem.youtube.string + "/sddefault.jpg")
    }

    private fun canResolveIntent(intent: Intent): Boolean {
        // Asks the package manager for activities that match the intent; a null or empty result
        // means nothing can play the video.
        val resolveInfo = globalContext.packageManager.queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }
}

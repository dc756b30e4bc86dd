/*
 * Describes one news item: title, publish date and time, content, overview image and cta fields,
 * each a DefaultData.
 */
package nl.evbebex.model

import nl.alverex.model.DefaultData

class News {
    var _id = ""
    var title = DefaultData()
    var publish_date_time = DefaultData()
    var dynamic_content = DefaultData()
    var overview_image = DefaultData()
    var cta_link = DefaultData()
    var cta_label = DefaultData()
}

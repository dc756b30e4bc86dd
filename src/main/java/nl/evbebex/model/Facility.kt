/*
 * Describes one facility through DefaultData fields for images, category, texts, cta label and
 * link, map location and has_opening_times, plus a menu list that starts empty.
 */
package nl.evbebex.model

import nl.alverex.model.DefaultData

class Facility {
    var _id = ""
    var has_opening_times = DefaultData()
    var overview_image = DefaultData()
    var category = DefaultData()
    var title = DefaultData()
    var intro = DefaultData()
    var between_image = DefaultData()
    var description = DefaultData()
    var cta_label = DefaultData()
    var cta_link = DefaultData()
    var map_location = DefaultData()
    var menu = emptyList<FacilityMenu>()
}

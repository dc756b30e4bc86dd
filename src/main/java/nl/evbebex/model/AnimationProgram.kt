/*
 * Groups one program entry's title, filter, location, description, date and start and end times as
 * DefaultData, plus icon strings; only register_url starts null.
 */
package nl.evbebex.model

import nl.alverex.model.DefaultData

class AnimationProgram {
    var _id = ""
    var title = DefaultData()
    var programFilter = DefaultData()
    var location = DefaultData()
    var description = DefaultData()
    var date = DefaultData()
    var start_time = DefaultData()
    var end_time = DefaultData()
    var icons = emptyList<String>()
    var register_url : DefaultData? = null
}

/*
 * Names a facility category and holds its facilities, a list that starts empty.
 */
package nl.evbebex.model

import nl.alverex.model.DefaultData

class FacilityCategory {
    var _id = ""
    var name = DefaultData()
    var facilities = emptyList<Facility>()
}

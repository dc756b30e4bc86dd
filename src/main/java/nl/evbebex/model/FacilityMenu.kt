/*
 * One facility menu entry: title, highlighted and attachment values, each a DefaultData.
 */
package nl.evbebex.model

import nl.alverex.model.DefaultData

class FacilityMenu {
    var _id = ""
    var highlighted = DefaultData()
    var title = DefaultData()
    var attachment = DefaultData()
}

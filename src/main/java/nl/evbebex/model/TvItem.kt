/*
 * TV entry with a string id and DefaultData-typed highlighted, title, description and youtube
 * fields.
 */
package nl.evbebex.model

import nl.alverex.model.DefaultData

class TvItem {
    var _id: String = ""
    var highlighted: DefaultData = DefaultData()
    var title: DefaultData = DefaultData()
    var description: DefaultData = DefaultData()
    var youtube: DefaultData = DefaultData()
}

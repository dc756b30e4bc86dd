/*
 * Category record holding an integer id and a DefaultData name, both defaulted.
 */
package nl.evbebex.model

import nl.alverex.model.DefaultData

class ProductCategory {
    var _id: Int = 0
    var name: DefaultData = DefaultData()
}

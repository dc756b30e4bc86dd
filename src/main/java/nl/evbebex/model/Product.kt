/*
 * Catalog product with integer id, category and count, and DefaultData-typed name, price and image
 * fields.
 */
package nl.evbebex.model

import nl.alverex.model.DefaultData

class Product {
    var _id: Int = 0
    var category: Int = 0
    var count: Int = 0
    var name: DefaultData = DefaultData()
    var price: DefaultData = DefaultData()
    var image: DefaultData = DefaultData()
}

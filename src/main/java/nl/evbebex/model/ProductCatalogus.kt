/*
 * Pairs category and product lists, both empty by default, with optional nested data.
 */
package nl.evbebex.model

class ProductCatalogus {
    var category: List<ProductCategory> = emptyList()
    var product: List<Product> = emptyList()
    var data: ProductCatalogus? = null
}

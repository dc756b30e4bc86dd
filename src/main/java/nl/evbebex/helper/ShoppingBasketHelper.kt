/*
 * Stores the shopping basket as a JSON array of Product under the BASKET preference key. Every
 * change reads, edits and rewrites the whole array, and products are matched by _id. A missing key
 * reads as an empty array.
 */
package nl.evbebex.helper

import com.google.gson.Gson

import nl.evbebex.model.Product
import nl.alverex.wemalibrary.SharedPreferenceHelper

object ShoppingBasketHelper {

    var BASKET = "basket";

    fun addProductToBasket(product: Product) {
        val products = Gson().fromJson(SharedPreferenceHelper.getPreferenceString(BASKET, "[]"), Array<Product>::class.java).toMutableList()

        // A product whose _id is already present replaces the stored copy and moves to the end:
        // with basket [A, B], adding a newer A gives [B, A].
        val current = products.find { p -> p._id == product._id }

        if(current == null) {
            products.add(product);
        } else {
            products.remove(current)
            products.add(product);
        }

        val json = Gson().toJson(products)

        SharedPreferenceHelper.savePreferenceString(BASKET, json)
    }

    fun removeFromBasket(product: Product) {
        val products = Gson().fromJson(SharedPreferenceHelper.getPreferenceString(BASKET, "[]"), Array<Product>::class.java).toMutableList()

        val current = products.find { p -> p._id == product._id }

        if(current != null) {
            products.remove(current)
        }

        val json = Gson().toJson(products)

        SharedPreferenceHelper.savePreferenceString(BASKET, json)
    }

    /**
     * Each read parses a new list, so changing the returned list does not change the stored
     * basket.
     */
    val basket: List<Product> get() {
        return Gson().fromJson(SharedPreferenceHelper.getPreferenceString(BASKET, "[]"), Array<Product>::class.java).toMutableList()
    }

    fun clearBasket() {
        SharedPreferenceHelper.savePreferenceString(BASKET, "[]")
    }
}

/*
 * Holds app-wide data in one process-wide singleton whose mutable fields any code can read or
 * replace directly. Every field except reservation starts as an empty list, an empty map or a
 * default-constructed model, so readers get empty data rather than null before anything is
 * assigned.
 */
package nl.evbebex.helper

import nl.evbebex.model.Day
import nl.evbebex.model.Facility
import nl.evbebex.model.FacilityCategory
import nl.evbebex.model.FilterModel
import nl.evbebex.model.FinalPaymentResponse
import nl.evbebex.model.GeneralValue
import nl.evbebex.model.HomeResponse
import nl.evbebex.model.MalfunctionResponse
import nl.evbebex.model.News
import nl.evbebex.model.OpeningTime
import nl.evbebex.model.PaymentMethodResponse
import nl.evbebex.model.ProductCatalogus
import nl.evbebex.model.Reservation
import nl.evbebex.model.ShippingMethodResponse
import nl.evbebex.model.TvItem

object DataStorage {
    /**
     * The only nullable field: null means no reservation is stored, so callers must check it
     * before use.
     */
    var reservation: Reservation? = null
    var generalData: GeneralValue = GeneralValue()
    /**
     * Typed as a read-only Map, so changing the translations means assigning a whole new map.
     */
    var translations: Map<String, Any> = HashMap<String, Any>()
    var homeResponse: HomeResponse = HomeResponse()
    var tvItems: List<TvItem> = listOf()
    var openingTimes: List<OpeningTime> = listOf()
    var facilities: List<FacilityCategory> = listOf()
    var allFacilities: List<Facility> = listOf()
    var news: List<News> = listOf()
    var animationProgram: List<Day> = listOf()
    var programFilter: List<String> = listOf()
    var ageFilter: List<FilterModel> = listOf()
    var productCatalogus: ProductCatalogus = ProductCatalogus()
    var shipping_methods: ShippingMethodResponse = ShippingMethodResponse()
    var payment_methods: PaymentMethodResponse = PaymentMethodResponse()
    var finalPaymentUrl: FinalPaymentResponse = FinalPaymentResponse()
    var malfunctionResponse: MalfunctionResponse.Data.Items = MalfunctionResponse.Data.Items()
}

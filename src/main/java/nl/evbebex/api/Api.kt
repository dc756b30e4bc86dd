/*
 * Sends each backend action as a POST to Router.url, with form params that name a module and an
 * action, usually the current language, and for reservation and task calls the device push
 * profile. Each GsonRequest carries the same two header values read from string resources and
 * parses the body into a model class. Its listener writes the result into DataStorage and then
 * calls the caller's completionHandler, so callers read DataStorage rather than a return value;
 * getBooking also passes the Reservation itself. Error handling differs: some listeners show
 * response.error or a fixed message in a snackbar and return without calling the handler, while
 * others act only when data is non-null and otherwise do nothing. Only addMalfunction builds a
 * multipart request, and it uses a separate queue.
 */
package nl.evbebex.api

import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import nl.evbebex.R
import nl.evbebex.helper.DataStorage
import nl.evbebex.helper.LanguageHelper
import nl.evbebex.model.ExtraBookingItem
import nl.evbebex.model.Facility
import nl.evbebex.model.FacilityCategory
import nl.evbebex.model.FinalPaymentResponse
import nl.evbebex.model.GeneralValue
import nl.evbebex.model.HomeResponse
import nl.evbebex.model.MalfunctionResponse
import nl.evbebex.model.News
import nl.evbebex.model.OpeningTime
import nl.evbebex.model.OrderModel
import nl.evbebex.model.PaymentMethodResponse
import nl.evbebex.model.ProductCatalogus
import nl.evbebex.model.Reservation
import nl.evbebex.model.ShippingMethodResponse
import nl.evbebex.model.TvItem
import nl.alverex.api.ApiHelper
import nl.alverex.model.DefaultModel
import nl.alverex.model.LocalFile
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.GsonRequest
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.MultipartRequest
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.VolleyHelper
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.showSnackbar
import nl.cylevan.model.AnimationProgramResponse

/**
 * A singleton, so the volleyHelper field is shared by every caller in the process.
 */
object Api {

    /**
     * Every GsonRequest method reads this field when it is called, so a helper set later applies
     * only to calls made after that; requests already added stay on the helper they were given to.
     */
    private var volleyHelper = VolleyHelper()

    fun getVolleyHelper(): VolleyHelper {
        return volleyHelper
    }

    fun setVolleyHelper(volleyHelper: VolleyHelper) {
        this.volleyHelper = volleyHelper
    }

    /**
     * On a response with data, stores the general values and their translations, then calls the
     * handler. Without data it shows the error snackbar and the handler is never called, so a
     * caller waiting on the handler goes no further.
     */
    fun getTranslations(completionHandler: () -> Unit) {

        val getParams = HashMap<String, String>()
        // The module and action pair picks the backend operation; every method here follows this
        // pattern against the same URL.
        getParams["module"] = "GeneralValue"
        getParams["action"] = "get"
        // The language is read when the call is made, so calling again after a language switch
        // fetches the texts for the new language.
        getParams["language"] = LanguageHelper.currentLanguage

        // The GsonRequest arguments are, in order: HTTP method, URL, response class, form params,
        // headers and listener; the headers are the same in every call in this object.
        volleyHelper.addToRequestQueue(GsonRequest<GeneralValue>(
                Request.Method.POST,
                Router.url,
                GeneralValue::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    DialogHelper.hideProgressDialog()
                    // The progress dialog is already hidden at this point, so it closes whether or
                    // not data arrived.
                    response.data?.let {
                        DataStorage.generalData = it
                        // Serializes translations back to JSON and parses it into the runtime
                        // class of the value DataStorage currently holds, so the existing object
                        // decides the target type; this needs DataStorage.translations to be
                        // non-null before the first call.
                        DataStorage.translations = Gson().fromJson(Gson().toJson(it.translations), DataStorage.translations.javaClass)
                        completionHandler.invoke()
                    } ?: run {
                        // Reached only when data is null; the handler is not called on this path.
                        showSnackbar("Er is iets fout gegaan", INFO)
                    }
                })
        )
    }

    /**
     * Stores the whole HomeResponse data and then calls the handler; without data it shows the
     * same fixed snackbar as getTranslations.
     */
    fun getAllHome(completionHandler: () -> Unit) {

        val getParams = HashMap<String, String>()
        getParams["module"] = "GeneralPage"
        getParams["action"] = "getHomePage"
        getParams["language"] = LanguageHelper.currentLanguage

        volleyHelper.addToRequestQueue(GsonRequest<HomeResponse>(
                Request.Method.POST,
                Router.url,
                HomeResponse::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    DialogHelper.hideProgressDialog()
                    // As in getTranslations, the dialog is already hidden before data is checked.
                    response.data?.let {
                        DataStorage.homeResponse = it
                        completionHandler.invoke()
                    } ?: run {
                        showSnackbar("Er is iets fout gegaan", INFO)
                    }
                })
        )
    }
    
    /**
     * Replaces DataStorage.news with the full list from the server, keeping the server's order.
     */
    fun getAllNews(completionHandler: () -> Unit) {

        val getParams = HashMap<String, String>()
        getParams["module"] = "News"
        getParams["action"] = "getAllForApp"
        getParams["language"] = LanguageHelper.currentLanguage

        volleyHelper.addToRequestQueue(GsonRequest<DefaultModel>(
                Request.Method.POST,
                Router.url,
                DefaultModel::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    DialogHelper.hideProgressDialog()
                    // A non-null error is shown as the server's own text, and the listener
                    // returns, so neither the stored news nor the handler is touched.
                    response.error?.let {
                        showSnackbar(it, INFO)
                        return@Listener
                    }
                    // getItems converts the generic data into a typed News array; toList keeps its
                    // order.
                    DataStorage.news = response.data.getItems(Array<News>::class.java).toList()
                    completionHandler.invoke()
                })
        )
    }

    /**
     * Same flow as getAllNews, but it fills DataStorage.tvItems from the EvbebexTV module.
     */
    fun getAllTvItems(completionHandler: () -> Unit) {

        val getParams = HashMap<String, String>()
        getParams["module"] = "EvbebexTV"
        getParams["action"] = "getAllForApp"
        getParams["language"] = LanguageHelper.currentLanguage

        volleyHelper.addToRequestQueue(GsonRequest<DefaultModel>(
                Request.Method.POST,
                Router.url,
                DefaultModel::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    DialogHelper.hideProgressDialog()
                    response.error?.let {
                        showSnackbar(it, INFO)
                        return@Listener
                    }
                    DataStorage.tvItems = response.data.getItems(Array<TvItem>::class.java).toList()
                    completionHandler.invoke()
                })
        )
    }

    /**
     * Same flow as getAllNews, but it fills DataStorage.openingTimes.
     */
    fun getAllOpeningTimes(completionHandler: () -> Unit) {

        val getParams = HashMap<String, String>()
        getParams["module"] = "OpeningTime"
        getParams["action"] = "getOpeningTimes"
        getParams["language"] = LanguageHelper.currentLanguage

        volleyHelper.addToRequestQueue(GsonRequest<DefaultModel>(
                Request.Method.POST,
                Router.url,
                DefaultModel::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    DialogHelper.hideProgressDialog()
                    response.error?.let {
                        showSnackbar(it, INFO)
                        return@Listener
                    }
                    DataStorage.openingTimes = response.data.getItems(Array<OpeningTime>::class.java).toList()
                    completionHandler.invoke()
                })
        )
    }

    /**
     * Sends the given reservation and zipcode along with the device push profile; only the error
     * field of the response is used, and the handler takes no result.
     */
    fun requestBooking(reservation: String, zipcode: String, completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Reservation"
        getParams["action"] = "requestReservation"
        // The push profile is read from shared preferences under DEVICE_TOKEN_ID. Every
        // Reservation call and addMalfunction pass this same literal as the second argument, while
        // getAllTasks passes an empty string.
        getParams["push_profile"] = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "12345678901")
        getParams["reservation_id"] = reservation
        getParams["zipcode"] = zipcode
        getParams["language"] = LanguageHelper.currentLanguage

        volleyHelper.addToRequestQueue(GsonRequest<DefaultModel>(
                Request.Method.POST,
                Router.url,
                DefaultModel::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    DialogHelper.hideProgressDialog()
                    response.error?.let {
                        showSnackbar(it, INFO)
                        return@Listener
                    }
                    completionHandler.invoke()
                })
        )
    }

    /**
     * Sends no reservation id; only the push profile and language go with the action.
     * DataStorage.reservation is not changed here.
     */
    fun unLinkBooking(completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Reservation"
        getParams["action"] = "unlinkReservation"
        getParams["push_profile"] = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "12345678901")
        getParams["language"] = LanguageHelper.currentLanguage

        volleyHelper.addToRequestQueue(GsonRequest<DefaultModel>(
                Request.Method.POST,
                Router.url,
                DefaultModel::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    DialogHelper.hideProgressDialog()
                    response.error?.let {
                        showSnackbar(it, INFO)
                        return@Listener
                    }
                    completionHandler.invoke()
                })
        )
    }

    /**
     * Unlike the other fetches, this one hands its result to the handler as well as storing it,
     * and it shows no snackbar on any outcome.
     */
    fun getBooking(completionHandler: (Reservation?) -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Reservation"
        getParams["action"] = "getForApp"
        getParams["push_profile"] = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "12345678901")
        getParams["language"] = LanguageHelper.currentLanguage

        volleyHelper.addToRequestQueue(GsonRequest<Reservation>(
                Request.Method.POST,
                Router.url,
                Reservation::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    // Only a linked booking replaces the stored one; an answer without data keeps it.
                    if (response.data != null && response.data?.booking_nr != "") {
                        // Example: with a stored booking A, a response whose booking_nr is ""
                        // leaves A in place, and a response with data null also leaves it.
                        DataStorage.reservation = response.data
                    }
                    DialogHelper.hideProgressDialog()
                    // The handler receives response.data even when it was not stored, so it may
                    // get null or a Reservation with an empty booking_nr while DataStorage still
                    // holds the earlier one.
                    completionHandler.invoke(response.data)
                })
        )
    }

    /**
     * Sends the chosen extras with the push profile and no language param.
     */
    fun bookExtras(listOfExtras: List<ExtraBookingItem>, completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Reservation"
        getParams["action"] = "bookExtras"
        getParams["push_profile"] = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "12345678901")
        // The whole list becomes one JSON string in a single form field; two items, for example,
        // become a JSON array of two objects.
        getParams["extras"] = Gson().toJson(listOfExtras)

        volleyHelper.addToRequestQueue(GsonRequest<Reservation>(
                Request.Method.POST,
                Router.url,
                Reservation::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    completionHandler.invoke()
                    // The handler runs before the dialog is hidden. The parsed Reservation and any
                    // error are ignored, so the handler runs for any response that parses.
                    DialogHelper.hideProgressDialog()
                })
        )
    }

    /**
     * Fills DataStorage.allFacilities with a flat Facility list, while getFacilities fills
     * DataStorage.facilities with FacilityCategory items from a different action.
     */
    fun getAllFacilities(completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Facility"
        getParams["action"] = "getAllForApp"
        getParams["language"] = LanguageHelper.currentLanguage

        volleyHelper.addToRequestQueue(GsonRequest<DefaultModel>(
                Request.Method.POST,
                Router.url,
                DefaultModel::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    DataStorage.allFacilities = response.data.getItems(Array<Facility>::class.java).toList()
                    // No error check is made before the handler, and the dialog is hidden after
                    // the handler returns.
                    completionHandler.invoke()
                    DialogHelper.hideProgressDialog()
                })
        )
    }

    /**
     * Same request shape as getAllFacilities; only the action and the target type and field
     * differ.
     */
    fun getFacilities(completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Facility"
        getParams["action"] = "getFacilities"
        getParams["language"] = LanguageHelper.currentLanguage

        volleyHelper.addToRequestQueue(GsonRequest<DefaultModel>(
                Request.Method.POST,
                Router.url,
                DefaultModel::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    DataStorage.facilities = response.data.getItems(Array<FacilityCategory>::class.java).toList()
                    // As in getAllFacilities, the handler runs before the dialog is hidden.
                    completionHandler.invoke()
                    DialogHelper.hideProgressDialog()
                })
        )
    }

    /**
     * Both filters default to empty strings and are always sent, even when the caller leaves them
     * out.
     */
    fun getAllAnimationProgram(age: String = "", week: String = "", completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "AnimationProgram"
        getParams["action"] = "getAnimationProgram"
        getParams["language"] = LanguageHelper.currentLanguage
        getParams["week"] = week
        getParams["ageFilter"] = age

        volleyHelper.addToRequestQueue(GsonRequest<AnimationProgramResponse>(
                Request.Method.POST,
                Router.url,
                AnimationProgramResponse::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    response.data?.let {
                        // One response fills three DataStorage fields: the days of the program and
                        // the two filter lists, the latter being updated with each call.
                        DataStorage.animationProgram = it.day
                        DataStorage.ageFilter = it.ageFilter
                        DataStorage.programFilter = it.programFilter
                        completionHandler.invoke()
                        // The handler and the dialog hiding are both inside let, so when data is
                        // null neither happens.
                        DialogHelper.hideProgressDialog()
                    }
                }))
    }

    /**
     * Sends no language param, and reads the push profile with a different second argument than
     * the Reservation calls.
     */
    fun getAllTasks(completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Task"
        getParams["action"] = "getForApp"
        getParams["push_profile"] = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "")

        volleyHelper.addToRequestQueue(GsonRequest<MalfunctionResponse>(
                Request.Method.POST,
                Router.url,
                MalfunctionResponse::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    response.data?.let {
                        // Only the items list of the response is stored, not the whole response.
                        DataStorage.malfunctionResponse = it.items
                        completionHandler.invoke()
                        DialogHelper.hideProgressDialog()
                    }
                }))
    }

    /**
     * Stores the entire catalog response data. As in the other let-only listeners, nothing happens
     * when data is null.
     */
    fun getAllProducts(completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Lightspeed"
        getParams["action"] = "getProductCatelog"
        getParams["language"] = LanguageHelper.currentLanguage

        volleyHelper.addToRequestQueue(GsonRequest<ProductCatalogus>(
                Request.Method.POST,
                Router.url,
                ProductCatalogus::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { catalogus ->
                    catalogus.data?.let {
                        DataStorage.productCatalogus = it
                        completionHandler.invoke()
                        DialogHelper.hideProgressDialog()
                    }
                }))
    }

    /**
     * The first checkout call: the OrderModel is serialized into one JSON form field, and the
     * shipping methods that come back are stored for the next step.
     */
    fun requestShoppingBasket(order: OrderModel, completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Lightspeed"
        getParams["action"] = "proceedToCheckOut"
        getParams["order"] = Gson().toJson(order)

        volleyHelper.addToRequestQueue(GsonRequest<ShippingMethodResponse>(
                Request.Method.POST,
                Router.url,
                ShippingMethodResponse::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    response.data?.let {
                        // DataStorage.shipping_methods holds the whole response data, replacing
                        // any earlier one.
                        DataStorage.shipping_methods = it
                        completionHandler.invoke()
                        DialogHelper.hideProgressDialog()
                    }
                }))
    }

    /**
     * Takes the chosen shipment method and an order id from the caller and stores the payment
     * methods the server returns.
     */
    fun setShipmentMethod(shipmentMethod: String, id: String, completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Lightspeed"
        getParams["action"] = "setShipmentMethod"
        getParams["id"] = id
        getParams["method"] = shipmentMethod

        volleyHelper.addToRequestQueue(GsonRequest<PaymentMethodResponse>(
                Request.Method.POST,
                Router.url,
                PaymentMethodResponse::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    response.data?.let {
                        // Replaces DataStorage.payment_methods with this response's data.
                        DataStorage.payment_methods = it
                        completionHandler.invoke()
                        DialogHelper.hideProgressDialog()
                    }
                }))
    }

    /**
     * Sends the order id, payment id, method and optional issuer. The response data is checked for
     * presence but not stored.
     */
    fun setPaymentMethod(id: String, payment_id: String, method: String, issuer: String?, completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Lightspeed"
        getParams["action"] = "setPaymentMethod"
        getParams["id"] = id
        getParams["payment_id"] = payment_id
        getParams["method"] = method
        // The params map holds only non-null strings, so a null issuer is sent as an empty string.
        getParams["issuer"] = issuer.orEmpty()

        volleyHelper.addToRequestQueue(GsonRequest<FinalPaymentResponse>(
                Request.Method.POST,
                Router.url,
                FinalPaymentResponse::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    response.data?.let {
                        // The handler runs only when the response has data; the
                        // FinalPaymentResponse itself is discarded.
                        completionHandler.invoke()
                        DialogHelper.hideProgressDialog()
                    }
                }))
    }

    /**
     * Places the order with the caller's comment and stores the FinalPaymentResponse data in
     * DataStorage.finalPaymentUrl for the caller to read.
     */
    fun sendOrder(comment: String, id: String, completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Lightspeed"
        getParams["action"] = "placeOrder"
        getParams["id"] = id
        getParams["comment"] = comment


        volleyHelper.addToRequestQueue(GsonRequest<FinalPaymentResponse>(
                Request.Method.POST,
                Router.url,
                FinalPaymentResponse::class.java,
                getParams,
                hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token),
                        "X-App-Session-Token" to globalContext.getString(R.string.default_session)),
                Response.Listener { response ->
                    response.data?.let {
                        // Stored before the handler runs, so the handler can read it right away.
                        DataStorage.finalPaymentUrl = it
                        completionHandler.invoke()
                        DialogHelper.hideProgressDialog()
                    }
                }))
    }

    /**
     * Creates a task from a title, description and image files as one multipart POST; the text
     * fields travel as a JSON string in the content param, and each image as a separate file part.
     */
    fun addMalfunction(title: String, description: String, images: List<LocalFile>, completionHandler: () -> Unit) {
        val getParams = HashMap<String, String>()
        getParams["module"] = "Task"
        getParams["action"] = "createTask"
        // User-entered description and title are JSON-encoded so quotes cannot break the content
        val content = "{  " +
                "\"push_profile\": \"${SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "12345678901")}\",  " +
                "\"reservation_id\": \"${DataStorage.reservation!!.reservation_id}\",  \"description\": ${Gson().toJson(description)},  \"title\": ${Gson().toJson(title)},  " +
                "\"status\": \"open\"}"
        // The content param is the only text form field besides module and action; there is no
        // language param.
        getParams["content"] = content

        // An anonymous MultipartRequest subclass, so the params and files captured from this call
        // are supplied through the two overrides below.
        val multipartRequest = object : MultipartRequest(
                Request.Method.POST,
                nl.alverex.api.Router.url,
                Response.Listener { response ->
                    val resultResponse = String(response.data, Charsets.UTF_8)
                    Log.e("response", resultResponse)
                    // Success is detected by the substring SUCCESS anywhere in the body. On
                    // success, only the handler runs; this listener hides the progress dialog only
                    // on the failure path.
                    if (resultResponse.contains("SUCCESS")) {
                        completionHandler.invoke()
                    } else {
                        DialogHelper.hideProgressDialog()
                        showSnackbar("Er is iets fout gegaan", INFO)
                    }
                }) {

            override fun getParams(): MutableMap<String, String> {

                // Returns the map built above, so module, action and content are sent as form
                // fields next to the files.
                return getParams

            }

            override fun getByteData(): MutableMap<String, DataPart> {

                // Keys are numbered by list position, e.g. three images become attachment_0,
                // attachment_1 and attachment_2; with an empty list the map is empty and only the
                // text fields are sent.
                val params = HashMap<String, DataPart>()
                if (images.isNotEmpty()) {
                    for ((index, item) in images.withIndex()) {
                        // Each LocalFile must have a non-null byteArray, or the !! throws when the
                        // request body is built.
                        params["attachment_$index"] = DataPart(item.fileName, item.byteArray!!)
                    }
                }
                return params

            }
        }
        // Volley's DefaultRetryPolicy here means a 100000 ms (100 second) timeout and zero
        // retries, so a slow upload is waited for but never resent.
        multipartRequest.retryPolicy = DefaultRetryPolicy(100000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // This request goes to ApiHelper.volleyHelper and nl.alverex.api.Router.url, not to
        // this object's queue and Router.url. Calling setVolleyHelper therefore does not affect
        // it.
        ApiHelper.volleyHelper.addToRequestQueue(multipartRequest)
    }

}

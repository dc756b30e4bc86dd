package nl.alverex.model

import com.google.gson.Gson

class DefaultData {
    var type: String? = null
    var data: Any? = null
    var dataOptions: Any? =null
        /**
         * Only code in this class or Gson's reflective field setting can fill this field and
         * display_value.
         */
        private set
    var display_value: Any? =null
        private set

    constructor(){//niks
    }
    constructor(type: String, data: String){
        this.type = type
        this.data = data
    }
    constructor(type: String, data: Credentials){
        this.type = type
        this.data = data
    }
    constructor(type: String, data: Boolean){
        this.type = type
        this.data = data
    }
    constructor(type: String, data: Any){
        this.type = type
        this.data = data
    }
    /**
     * data is read as an index into dataOptions. For example, data "1" with options ["a","b"]
     * returns "b". A non-numeric data, an out-of-range index or a non-string option all return "".
     */
    fun getDataFromOptions():String{
        if(dataOptions is List<*>){
            try {
                // data holds the index of the selected option as a string
                val ret = (dataOptions as List<*>)[(this.data as String).toInt()] as? String
                return ret ?: ""
            }
            catch (e: Exception) { }
        }
        return ""
    }
    /**
     * Serialises data back to JSON and parses it as classOf, so a map or list Gson produced for
     * Any becomes the requested type. On failure it returns a bare Any, which fails the cast in
     * each typed caller below and sends it to its catch.
     */
    fun <T> getData(classOf: Class<T>): T{
        try {
            return Gson().fromJson(Gson().toJson(data), classOf)
        } catch (e: Exception) {
            @Suppress("UNCHECKED_CAST")
            return Any() as T
        }
    }
    val string: String get(){
        var ret = ""
        try {
            // Null data serialises to JSON null and parses back as null, so the empty default
            // stays.
            if(getData(String::class.java) != null)
                ret = this.getData(String::class.java)
        }
        catch (e: Exception) { }
        return ret
    }
    fun getBoolean(): Boolean{
        var ret = false
        try {
            if(getData(Boolean::class.java) != null)
                ret = this.getData(Boolean::class.java)
        }
        catch (e: Exception) { }
        return ret
    }
    fun getInt(): Int{
        var ret = 0
        try {
            // A number Gson parsed into Any arrives as a Double. For example, 3.0 serialises as
            // "3.0" and parses back as 3, while 3.5 fails in Gson and ends here with 0.
            if(getData(Int::class.java) != null)
                ret = this.getData(Int::class.java)
        }
        catch (e: Exception) { }
        return ret
    }
    /**
     * Only a JSON array of strings converts; any other data yields an empty list.
     */
    val stringarray: List<String> get(){
        try {
            if(getData(Array<String>::class.java) == null)
                return emptyList<String>()
            else
                return this.getData(Array<String>::class.java).asList()
        }
        catch (e: Exception) {
            return emptyList<String>()
        }
    }
    /**
     * Each nested element is parsed as a DefaultData, so it can be read with the same typed
     * accessors.
     */
    fun getContent(): List<DefaultData>{
        try {
            if(getData(Array<DefaultData>::class.java) == null)
                return emptyList<DefaultData>()
            else
                return this.getData(Array<DefaultData>::class.java).asList()
        }
        catch (e: Exception) {
            return emptyList<DefaultData>()
        }
    }
    fun getCredentials(): Credentials{
        try {
            if(getData(Credentials::class.java) == null)
                return Credentials()
            else
                return this.getData(Credentials::class.java)
        }
        catch (e: Exception) {
            return Credentials()
        }
    }
    fun getExternallink(): ExternalLink{
        try {
            if(getData(ExternalLink::class.java) == null)
                return ExternalLink()
            else
                return this.getData(ExternalLink::class.java)
        }
        catch (e: Exception) {
            return ExternalLink()
        }
    }
}

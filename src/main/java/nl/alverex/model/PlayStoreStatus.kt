package nl.alverex.model

/**
 * A setting of the platform; for "play_store_version" the value is the version in the Play Store.
 */
class PlayStoreStatus {
    var data: Setting? = null

    class Setting {
        var key = ""
        var value = ""
    }
}

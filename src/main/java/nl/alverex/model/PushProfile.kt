package nl.alverex.model

/**
 * The device's push profile as the platform stores it.
 */
class PushProfile(var user_id: String = "")

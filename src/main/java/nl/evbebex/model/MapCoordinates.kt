package nl.evbebex.model

/**
 * A position on the park map, in pixels of the map image.
 */
class MapCoordinates {
    var x = 0f
    var y = 0f
}

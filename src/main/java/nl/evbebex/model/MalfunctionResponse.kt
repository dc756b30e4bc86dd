/*
 * Nests open and resolved malfunction lists under data.items; each level starts already built, so
 * none of it is null by default.
 */
package nl.evbebex.model

class MalfunctionResponse {
    var data = Data()

    class Data {
        var items = Items()

        class Items {
            var open = emptyList<Malfunction>()
            var resolved = emptyList<Malfunction>()
        }
    }
}

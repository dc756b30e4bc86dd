/*
 * Lists news, program and facility entries, optionally inside a nested same-type data field.
 */
package nl.evbebex.model

class HomeResponse {
    var data : HomeResponse? = null
    var news = emptyList<News>()
    var animation = emptyList<AnimationProgram>()
    var facilities = emptyList<Facility>()
}

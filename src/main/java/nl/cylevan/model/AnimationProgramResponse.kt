/*
 * Holds parsed animation program data: age and program filters, the days, and a nested response of
 * the same type.
 */
package nl.cylevan.model

import nl.evbebex.model.Day
import nl.evbebex.model.FilterModel

class AnimationProgramResponse {
    var data : AnimationProgramResponse? = null
    var ageFilter : List<FilterModel> = listOf()
    var programFilter : List<String> = listOf()
    var day : List<Day> = listOf()
}

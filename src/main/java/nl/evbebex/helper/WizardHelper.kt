/*
 * Tracks the activities opened in a wizard flow, so that finishWizard can close them all at once.
 */
package nl.evbebex.helper

import nl.alverex.wemalibrary.ApplicationActivity

object WizardHelper {

    var wizardActivities: MutableList<ApplicationActivity> = mutableListOf()

    fun addActivity(activity: ApplicationActivity) {
        wizardActivities.add(activity)
    }

    fun removeSingleActivity(activity: ApplicationActivity) {
        if(wizardActivities.contains(activity))
            wizardActivities.remove(activity)
    }

    fun finishWizard() {
        for (activity in wizardActivities) {
            activity.finish()
        }
        // The list is cleared after the loop rather than inside it, so it is not changed while
        // being iterated.
        wizardActivities.clear()
    }
}

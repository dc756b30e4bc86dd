/*
 * Pairs a PointF with a Facility, both references fixed at construction.
 */
package nl.evbebex.model

import android.graphics.PointF

class PinPoint(val point: PointF, val facility: Facility)

package dev.ipf.whitenoise.android.ui.conversation.share

import java.util.Locale

/** A location to share, in degrees. */
data class SharedLocation(val latitude: Double, val longitude: Double)

/** The text a location is sent as: its coordinates, and a geo link that maps apps open. */
fun formatLocationShareText(location: SharedLocation): String {
    val coordinates = String.format(Locale.US, "%.5f,%.5f", location.latitude, location.longitude)
    return "📍 $coordinates\ngeo:$coordinates"
}

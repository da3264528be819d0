/*
 * Supplies icons drawn as single solid shapes, each built on first use and cached by name in a
 * shared map. Each extension property passes a name and a shape lambda to placeholder. On the
 * first request for a name, placeholder builds a 24 by 24 vector filled with one dark colour;
 * after that it returns the cached vector. The polygon and circle helpers turn coordinates into
 * closed paths for those lambdas.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

// Placeholder art: icons the program names but has no drawing for, one solid shape each.
private val cache = HashMap<String, ImageVector>()

/**
 * getOrPut runs the builder only on a cache miss. Two properties using the same name would
 * therefore share whichever drawing was built first.
 */
private fun placeholder(name: String, shape: PathBuilder.() -> Unit): ImageVector = cache.getOrPut(name) {
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .path(fill = SolidColor(Color(0xFF19191C)), pathBuilder = shape)
        .build()
}

/**
 * xy holds x,y pairs: the first pair is the start point, each later pair adds a line, and close
 * joins back to the start. An odd count throws at xy[i + 1].
 */
private fun PathBuilder.polygon(vararg xy: Float) {
    moveTo(xy[0], xy[1])
    for (i in 2 until xy.size step 2) lineTo(xy[i], xy[i + 1])
    close()
}

/**
 * A single arc cannot end where it starts, so the circle is two half-circle arcs. Example:
 * circle(12, 12, 8) starts at (4, 12), arcs +16 to (20, 12), then -16 back.
 */
private fun PathBuilder.circle(cx: Float, cy: Float, r: Float) {
    moveTo(cx - r, cy)
    arcToRelative(r, r, 0f, true, true, 2 * r, 0f)
    arcToRelative(r, r, 0f, true, true, -2 * r, 0f)
    close()
}

/**
 * Each read goes through the cache lookup; the shape lambda runs only on the first read of that
 * name.
 */
val Icon.ExternalLink: ImageVector get() = placeholder("ExternalLink") { polygon(6f, 18f, 6f, 10f, 14f, 10f, 14f, 6f, 20f, 12f, 14f, 18f) }
val Icon.Space: ImageVector get() = placeholder("Space") { polygon(4f, 4f, 20f, 4f, 20f, 20f, 4f, 20f) }
val Icon.Settings: ImageVector get() = placeholder("Settings") { circle(12f, 12f, 8f) }
val Icon.Lock: ImageVector get() = placeholder("Lock") { polygon(5f, 10f, 19f, 10f, 19f, 21f, 5f, 21f) }
val Icon.Home: ImageVector get() = placeholder("Home") { polygon(12f, 3f, 21f, 11f, 18f, 11f, 18f, 21f, 6f, 21f, 6f, 11f, 3f, 11f) }
val Icon.Slack: ImageVector get() = placeholder("Slack") { polygon(12f, 2f, 22f, 12f, 12f, 22f, 2f, 12f) }
val Icon.Twitter: ImageVector get() = placeholder("Twitter") { polygon(12f, 3f, 21f, 20f, 3f, 20f) }
val Icon.YouTube: ImageVector get() = placeholder("YouTube") { polygon(6f, 4f, 20f, 12f, 6f, 20f) }
val Icon.Feedback: ImageVector get() = placeholder("Feedback") { polygon(3f, 4f, 21f, 4f, 21f, 16f, 10f, 16f, 5f, 21f, 5f, 16f, 3f, 16f) }
val Icon.IssueTracker: ImageVector get() = placeholder("IssueTracker") { polygon(9f, 3f, 15f, 3f, 15f, 9f, 21f, 9f, 21f, 15f, 15f, 15f, 15f, 21f, 9f, 21f, 9f, 15f, 3f, 15f, 3f, 9f, 9f, 9f) }
val Icon.WhatsNew: ImageVector get() = placeholder("WhatsNew") { polygon(12f, 2f, 14.5f, 9f, 22f, 9f, 16f, 13.5f, 18f, 21f, 12f, 16.5f, 6f, 21f, 8f, 13.5f, 2f, 9f, 9.5f, 9f) }
val Icon.Link: ImageVector get() = placeholder("Link") { polygon(2f, 10f, 22f, 10f, 22f, 14f, 2f, 14f) }

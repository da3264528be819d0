/*
 * Draws a round avatar with centred white initials from Avatars.initials, sized to 40% of the
 * disc, so a 30 dp disc gets 12 sp text. The disc colour is picked from a fixed palette by hashing
 * the email, else the url, else the name.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import jewel.unit

/**
 * Six opaque ARGB colours. The avatar's index is the hash taken with floorMod by this list's size,
 * which keeps it in 0..5 even for a negative hash code; adding or removing a colour changes which
 * colour most people get.
 */
private val avatarColors = listOf(0xFF3574F0, 0xFF5FB865, 0xFFE08855, 0xFFA571E6, 0xFFD6507A, 0xFF2FA5A5).map(::Color)

/** A disc with the initials of [name], its colour chosen by [email] (or [url], or the name). */
@Composable
fun Avatar(name: String, email: String? = null, url: String? = null, size: Dp = 4.unit) =
    Box(
        Modifier.size(size).background(avatarColors[Math.floorMod((email ?: url ?: name).hashCode(), avatarColors.size)], CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(Avatars.initials(name), color = Color.White, fontSize = TextUnit(size.value * 0.4f, TextUnitType.Sp))
    }

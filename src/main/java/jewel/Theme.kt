/*
 * Defines the light and dark material palettes and a fixed type scale. JewelTheme picks one
 * palette by isDark and installs it with the type scale. It also sets the content colour and text
 * style that plain Text falls back to.
 */
package jewel

import androidx.compose.material.Colors
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * onError is used across this package as the error accent for destructive buttons and error input
 * borders.
 */
val lightTheme: Colors = lightColors(
    primary = Color(0xFF1264CC),
    secondary = Color(0xFF1264CC),
    background = Color.White,
    surface = Color.White,
    onBackground = Color(0xFF19191C),
    onSurface = Color(0xFF19191C),
    onError = Color(0xFFDB3B4B),
)

val darkTheme: Colors = darkColors(
    primary = Color(0xFF3574F0),
    secondary = Color(0xFF7CBAF7),
    background = Color(0xFF27282C),
    surface = Color(0xFF27282C),
    onBackground = Color(0xFFDFE1E5),
    onSurface = Color(0xFFDFE1E5),
    onError = Color(0xFFF75464),
)

/**
 * Only these styles are set; the other Typography slots keep their material defaults.
 */
private val typography = Typography(
    h1 = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold),
    h5 = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
    subtitle1 = TextStyle(fontSize = 14.sp),
    body1 = TextStyle(fontSize = 13.sp),
    body2 = TextStyle(fontSize = 12.sp),
    overline = TextStyle(fontSize = 10.sp),
)

/** The app's theme: material colours and type, content colour and text style set for plain text. */
@Composable
fun JewelTheme(isDark: Boolean, content: @Composable () -> Unit) {
    val colors = if (isDark) darkTheme else lightTheme
    MaterialTheme(colors = colors, typography = typography) {
        // Without these, Text outside a Surface would use the material default content colour and
        // style instead of onBackground and body1.
        CompositionLocalProvider(
            LocalContentColor provides colors.onBackground,
            LocalTextStyle provides typography.body1,
            content = content,
        )
    }
}

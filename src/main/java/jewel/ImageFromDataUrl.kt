/*
 * Turns a data URL into a Compose painter and draws it, decoding once per url and density pair.
 */
package jewel

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadSvgPainter
import androidx.compose.ui.unit.Density
import java.util.Base64
import org.jetbrains.skia.Image as SkiaImage

/** Draws a `data:` URL image (SVG or raster, base64 or plain); an empty or broken URL draws nothing. */
@Composable
fun ImageFromDataUrl(url: String, contentDescription: String?, modifier: Modifier = Modifier, alpha: Float = 1f) {
    val density = LocalDensity.current
    // Remembering avoids decoding on every recomposition. Density is a key because the SVG painter
    // depends on it. A null result returns before Image, so nothing is laid out.
    val painter = remember(url, density) { decodeDataUrl(url, density) } ?: return
    Image(painter, contentDescription, modifier, alpha = alpha)
}

/**
 * Splits at the first comma. A header ending in ;base64 gets MIME base64 decoding; otherwise the
 * payload is URL-decoded as UTF-8. A header containing svg picks the SVG loader, and anything else
 * goes to Skia's encoded-image decoder. Any exception yields null.
 */
private fun decodeDataUrl(url: String, density: Density): Painter? = runCatching {
    val header = url.substringBefore(',')
    val payload = url.substringAfter(',')
    val bytes = if (header.endsWith(";base64")) Base64.getMimeDecoder().decode(payload)
    else java.net.URLDecoder.decode(payload, Charsets.UTF_8).toByteArray()
    if (header.contains("svg")) loadSvgPainter(bytes.inputStream(), density)
    else BitmapPainter(SkiaImage.makeFromEncoded(bytes).toComposeImageBitmap())
}.getOrNull()

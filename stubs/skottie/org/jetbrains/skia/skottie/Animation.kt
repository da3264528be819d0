// Stand-in for org.jetbrains.skia.skottie.Animation (Lottie player of Skia), which the skiko that
// Compose 1.12 uses does not ship. It reads the animation's size and timing from its JSON and draws a
// plain placeholder disc in place of the animation's frames; it renders no Lottie layers.
package org.jetbrains.skia.skottie

import org.jetbrains.skia.Canvas
import org.jetbrains.skia.Paint
import org.jetbrains.skia.Rect

class Animation private constructor(
    val width: Float,
    val height: Float,
    /** Length in seconds. */
    val duration: Float,
) {
    private var progress = 0f

    /** Moves to [t] seconds from the start (clamped to the animation's length). */
    fun seekFrameTime(t: Float): Animation = apply { progress = if (duration > 0f) (t / duration).coerceIn(0f, 1f) else 1f }

    /** Draws the placeholder into [dst]; it grows with the playback position. */
    fun render(canvas: Canvas, dst: Rect): Animation = apply {
        val r = minOf(dst.width, dst.height) / 2 * (0.5f + progress / 2)
        canvas.drawCircle(dst.left + dst.width / 2, dst.top + dst.height / 2, r, Paint().apply { color = 0xFF808080.toInt() })
    }

    companion object {
        private fun number(json: String, key: String): Float? =
            Regex("\"$key\"\\s*:\\s*(-?[0-9.]+)").find(json)?.groupValues?.get(1)?.toFloatOrNull()

        /** Reads width `w`, height `h`, frame rate `fr` and in/out frames `ip`/`op` of a Lottie JSON document. */
        fun makeFromString(data: String): Animation {
            // A missing size or frame rate gives zero here, where Skia rejects such a document.
            // Each key matches its first occurrence at any depth, not only at the top level.
            val fps = number(data, "fr") ?: 0f
            val frames = (number(data, "op") ?: 0f) - (number(data, "ip") ?: 0f)
            return Animation(number(data, "w") ?: 0f, number(data, "h") ?: 0f, if (fps > 0f) frames / fps else 0f)
        }
    }
}

package compose.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.Pair

/**
 * A custom [Shape] implementation that creates a triangular arrow shape.
 *
 * The shape is defined by a set of points based on the specified direction, and it scales to fit the
 * size provided during layout.
 *
 * @property direction The direction the arrow should point (to right or bottom)
 */
internal class ArrowShape(private val direction: ArrowDirection) : Shape {
    /**
     * Generates a list of (x, y) coordinate pairs defining the path of the triangular arrow.
     *
     * The points are calculated based on the width and height of the given [size] and the specified arrow [direction].
     * These points define a triangle suitable for use in a [Path].
     *
     * @param size The size of the arrow shape to be drawn.
     * @return A list of (x, y) coordinate pairs defining the arrow's triangular shape.
     */
    private fun getPathPoints(size: Size): List<Pair<Float, Float>> {
        val points = when (direction) {
            ArrowDirection.ToRight -> listOf<Pair<Float, Float>>(
                0f to 0f,
                size.width to size.height / 2,
                0f to size.height
            )

            ArrowDirection.ToBottom -> listOf(
                0f to 0f,
                size.width / 2 to size.height,
                size.width to 0f
            )
        }

        return points
    }

    /**
     * Creates an outline for the arrow shape based on the provided size, layout direction, and density.
     *
     * @param size The size of the shape to be drawn. Defines the width and height for the arrow.
     * @param layoutDirection The direction of layout for the shape.
     * @param density The density of the screen, used for pixel conversion.
     * @return An [Outline] object representing the triangular arrow shape.
     */
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val path = Path().apply {
            getPathPoints(size).forEachIndexed { index, (x, y) ->
                if (index == 0) moveTo(x, y) else lineTo(x, y)
            }
        }
        return Outline.Generic(path)
    }
}

internal enum class ArrowDirection { ToRight, ToBottom }

/*
 * Provides a single-line text field with an optional label, a placeholder and a border that
 * reflects focus and error. The String overload wraps the text in a TextFieldValue and forwards to
 * the TextFieldValue overload, which does all the drawing. Focus is read from an interaction
 * source shared with the field.
 */
package jewel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import unnamed.BORDER_COLOR
import unnamed.INPUT_PLACEHOLDER_COLOR

/** A single-line text field with an optional [label] above it and a [placeholder] while empty. */
@Composable
fun Input(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) = Input(
    TextFieldValue(value, TextRange(value.length)), { onValueChange(it.text) },
    modifier, enabled, readOnly, label, placeholder, isError, visualTransformation,
)

/**
 * Full overload for callers that keep their own selection. The String overload builds a new value
 * with the cursor at the end of the text on every recomposition.
 */
@Composable
fun Input(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val colors = MaterialTheme.colors
    // Error outranks focus, so an erroneous field keeps the onError border even while focused.
    val borderColor = when {
        isError -> colors.onError
        focused -> colors.primary
        else -> BORDER_COLOR.current()
    }
    // Alpha goes on the column, dimming label and field together. The caller's modifier goes to
    // the field itself, not to the column.
    Column(Modifier.alpha(if (enabled) 1f else 0.4f)) {
        if (label != null) Label(label, Modifier.padding(bottom = 0.5.unit), enabled)
        BasicTextField(
            value, onValueChange,
            modifier.border(BorderStroke(1.dp, borderColor), RoundedCornerShape(4.dp)),
            enabled = enabled,
            readOnly = readOnly,
            singleLine = true,
            textStyle = LocalTextStyle.current.copy(color = LocalContentColor.current),
            cursorBrush = SolidColor(colors.primary),
            visualTransformation = visualTransformation,
            interactionSource = interaction,
            decorationBox = { field ->
                Box(Modifier.padding(horizontal = 1.unit, vertical = 0.75.unit)) {
                    // The placeholder sits under the field in the same box and shows only while
                    // value.text is empty, so it disappears with the first typed character. It
                    // tests the raw text, not the visually transformed one.
                    if (value.text.isEmpty() && placeholder != null) {
                        Text(placeholder, color = INPUT_PLACEHOLDER_COLOR.current())
                    }
                    field()
                }
            },
        )
    }
}

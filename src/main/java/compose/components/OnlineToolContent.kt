/*
 * Shows the online tool label with the theme's onError color as the content color, so the Text
 * drawn by OnlineToolText inherits that color.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import org.xnap.commons.i18n.I18n

internal class OnlineToolContent(private val i18n: I18n) {

  @Composable
  operator fun invoke(scope: RowScope) {
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.onError) {
      OnlineToolText(i18n)()
    }
  }
}

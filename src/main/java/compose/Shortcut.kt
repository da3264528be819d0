/*
 * Holds one registered hotkey, whether it fires on the preview pass, and its action.
 */
package compose

import compose.navigation.Hotkey

class Shortcut(val hotkey: Hotkey, val isOnPreviewEvent: Boolean, val action: () -> Unit)

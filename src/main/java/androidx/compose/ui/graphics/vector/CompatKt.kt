/*
 * Holds a top-level, nullable, reassignable three-element IntArray that starts zero-filled.
 */
package androidx.compose.ui.graphics.vector

var cachedIntArray: IntArray? = IntArray(3)

/*
 * Fetches resource bytes on the IO dispatcher, keeping the caller's thread free.
 */
package com.jetbrains.toolbox

import java.net.URI
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads images and other resources named by URL (`data:` URLs decoded in place). */
class ExternalResourceLoaderImpl : ExternalResourceLoader {
    override suspend fun load(src: String): ByteArray = withContext(Dispatchers.IO) {
        // Everything after "base64," is decoded; when that marker is missing, the whole string is
        // decoded.
        if (src.startsWith("data:")) Base64.getDecoder().decode(src.substringAfter("base64,"))
        else URI(src).toURL().openStream().use { it.readBytes() }
    }
}

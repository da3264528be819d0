/*
 * Computes SHA-256 digests and formats bytes as colon-separated two-digit upper-case hex, so bytes
 * 10 and 255 give "0A:FF".
 */
package com.jetbrains.toolbox.util

import java.security.MessageDigest

fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

/** Colon-separated upper-case hex, as certificate fingerprints are shown. */
fun fingerprint(data: ByteArray): String = data.joinToString(":") { "%02X".format(it) }

/*
 * Gives code outside composition one translator for the default locale, created on first use, and
 * a helper that fills named placeholders into a translated text.
 */
package com.jetbrains.toolbox.i18n

import java.util.Locale
import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory

/** Translator for code outside composition. */
val i18n: I18n by lazy {
    I18nFactory.getI18n(I18n::class.java, Locale.getDefault(), I18nFactory.READ_PROPERTIES or I18nFactory.FALLBACK)
}

/** Translates [key] and puts each value in place of its `{name}`. */
fun I18n.tra(key: String, vararg args: Pair<String, Any?>): String =
    args.fold(tr(key)) { text, (name, value) -> text.replace("{$name}", value.toString()) }

/**
 * Both tra functions would compile to the same static JVM signature, so JvmName renames this one.
 * It forwards to the extension, which turns "{n} tools" with "n" to 3 into "3 tools" and inserts a
 * null value as "null".
 */
@JvmName("traOf")
fun tra(i18n: I18n, key: String, vararg args: Pair<String, Any?>): String = i18n.tra(key, *args)

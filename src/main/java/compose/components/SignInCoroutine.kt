/*
 * Handles a sign-in click using shared Compose state. It checks that the URL state is not blank
 * and that its host is not already among the logged-in accounts, then asks the service manager to
 * connect. Progress, errors and login start are reported back through the mutable states. The
 * signing-in flag and error are cleared first, the flag is set to true only after validation
 * passes, and it is reset when the URL is rejected. Message texts and the connect argument come
 * from a table that SignInStrings builds once.
 */
package compose.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.InvalidUrlException
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ServiceConfig
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.manager.ServiceManager
import kotlinx.coroutines.CoroutineScope
import org.xnap.commons.i18n.I18n

/**
 * Built once when the file's top-level properties initialize; invoke reads indices 0, 1 and 3.
 */
private val i18nStrings: Array<String> = SignInStrings.unpack()

/**
 * Masked strings used by [SignInCoroutine].
 */
private object SignInStrings {

    // Each source holds length-prefixed segments; the first segment's length is given separately.
    @Suppress("UNCHECKED_CAST")
    fun unpack(): Array<String> {
        // Slots are filled in order across both sources, so count carries over from the first
        // source to the second.
        val strings = arrayOfNulls<String>(4)
        var count = 0
        // Each triple gives the packed text, the length of its first segment, and the key used for
        // every segment of that source.
        for ((source, firstLength, key) in listOf(Triple("", 12, 31), Triple("", 47, 100))) {
            // An empty source makes the whole result four empty strings and drops any slots
            // already filled.
            if (source.isEmpty()) return Array(4) { "" }
            var length = firstLength
            var start = 0
            while (true) {
                strings[count++] = decode(key, unmask(source.substring(start, start + length)))
                val next = start + length
                if (next >= source.length) break
                // The char after a segment holds the next segment's length. For example, a first
                // segment of 12 covers chars 0 to 11, char 12 gives the next length, and that
                // segment starts at 13.
                length = source[next].code
                start = next + 1
            }
        }
        // The cast relies on all four slots having been filled.
        return strings as Array<String>
    }

    private fun unmask(segment: String): CharArray {
        val chars = segment.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x27).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The salt cycles through seven values by position, and each char is XORed with key
            // xor salt, so applying the same step again gives back the input.
            val salt = when (i % 7) {
                0 -> 125
                1 -> 52
                2 -> 42
                3 -> 10
                4 -> 48
                5 -> 127
                else -> 39
            }
            chars[i] = (chars[i].code xor (key xor salt)).toChar()
        }
        // Interning shares one instance among equal strings.
        return String(chars).intern()
    }
}

/**
 * Functional type to define a coroutine with a [CoroutineScope] receiver.
 */
private typealias SignInButtonCoroutine = suspend CoroutineScope.() -> Unit

/**
 * Coroutine containing a SignIn button click handler.
 */
internal class SignInCoroutine(
        private val i18n: I18n,
        private val loggedAccounts: State<List<SpaceServiceInstance>>,
        private val serviceManager: ServiceManager,
        private val onSignIn: (eventGenerator: EventGenerator) -> Unit,
        private val eventGenerator: EventGenerator,
        private val signingInState: MutableState<Boolean>,
        private val errorMessageState: MutableState<String?>,
        private val urlState: MutableState<String>,
        private val loginStarted: MutableState<Boolean>
)
{

    suspend operator fun invoke(scope: CoroutineScope) {
        // Clears the previous attempt's flag and message before validating.
        signingInState.value = false
        errorMessageState.value = null

        if (urlState.value.isBlank()) {
            errorMessageState.value = i18n.tr(i18nStrings[0])
            return
        }

        if (loggedAccounts.value.any { it.instanceUrl.substringAfter("://").equals(urlState.value.substringAfter("://"), ignoreCase = true) }) {
            errorMessageState.value = i18n.tr(i18nStrings[3])
            return
        }

        // Set only here, so the early returns above leave it false.
        signingInState.value = true

        // An InvalidUrlException from config creation or connect skips onSignIn and loginStarted.
        try {
            val config: ServiceConfig = SpaceServiceConfig(urlState.value)
            serviceManager.connect(i18nStrings[1], config)
            onSignIn(eventGenerator)
            loginStarted.value = true
            errorMessageState.value = null
        }
        catch (e: InvalidUrlException) {
            // Stops the signing-in indicator and shows the exception's error text.
            signingInState.value = false
            errorMessageState.value = e.error.text
        }
    }
}

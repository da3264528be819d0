/*
 * Shows a full-screen prompt that offers a suggested enterprise machine configuration and lets the
 * user accept or dismiss it. The composable reads the navigator, config manager, account manager
 * and i18n from composition locals. It then lays out a title, the suggested company logo and name,
 * an optional certificate popup, the server link and two buttons. Accepting launches work on the
 * config manager that logs out the active enterprise account, applies the suggestion and starts a
 * login, while the screen pops back at once; dismissing only pops back. Texts come from three
 * label arrays built by decodeStrings, which unpacks chunked strings through unmask and decode.
 */
package compose.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.util.fingerprint
import com.jetbrains.toolbox.util.sha256

import components.layout.ViewTopSpacer
import components.layout.defaultViewContentPaddings

import compose.components.Link
import compose.components.TaggedText
import compose.components.form.ContextHelp
import compose.components.layout.Zebra
import compose.jewel.NavigateBackHotkeyEffect

import jewel.Button
import jewel.Icon
import jewel.ImageFromDataUrl
import jewel.Label
import jewel.icons.Icon
import jewel.icons.icon.Lock
import jewel.unit

import kotlinx.coroutines.launch

import navigation.LocalNavigator

/**
 * The suggestion is the only parameter; every other dependency is read from composition locals.
 */
@Suppress("SpellCheckingInspection")
@Composable
fun ProposeEnterpriseConfig(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
    val navigator = LocalNavigator.current
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current
    val accountsManager = LocalAccountManager.current
    val i18n = LocalI18n.current
    val layoutDirection = LocalLayoutDirection.current
    val enterpriseAccounts = accountsManager.enterprise
    // collectAsState makes the screen recompose when the active account changes, so the accept
    // handler logs out the account seen at the latest recomposition.
    val activeAccount = enterpriseAccounts.activeAccount.collectAsState().value

    NavigateBackHotkeyEffect()

    // Start and end padding are resolved for the current layout direction, so they swap in
    // right-to-left layouts; top padding is zero and ViewTopSpacer is placed first instead.
    Column(
        modifier = Modifier.fillMaxSize().padding(
            start = defaultViewContentPaddings.calculateStartPadding(layoutDirection),
            top = 0.unit,
            end = defaultViewContentPaddings.calculateEndPadding(layoutDirection),
            bottom = defaultViewContentPaddings.calculateBottomPadding(),
        )
    ) {
        ViewTopSpacer(MaterialTheme.colors.background)
        // Children are centred on both axes with one unit between each pair.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(1.unit, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(text = i18n.tr(labels[22]), style = MaterialTheme.typography.h1)

            ImageFromDataUrl(
                url = suggestion.config.companyLogoUrl,
                contentDescription = "",
                modifier = Modifier.size(16.unit)
            )

            // The translation of labels[4] gets labels[12] bound to the suggested company name
            // before TaggedText renders it.
            TaggedText(
                tra(
                    i18n,
                    labels[4],
                    labels[12] to (suggestion.config.companyName)
                )
            )


            Row(verticalAlignment = Alignment.Bottom) {
                // The lock icon and its popup appear only when the suggested config holds at least
                // one trust-store certificate; otherwise the row has just the spacer and the link.
                if (suggestion.config.httpsTrustStore.any()) {
                    var expanded by remember { mutableStateOf(false) }
                    ContextHelp(
                        expanded,
                        { expanded = true },
                        { expanded = false },
                        {
                            Zebra(1.unit) {
                                // Each certificate shows a heading, subject and issuer names,
                                // validity start and end as ISO-8601 instants from
                                // Instant.toString, and a fingerprint of the SHA-256 of its
                                // encoded bytes.
                                suggestion.config.httpsTrustStore.forEach {
                                    Text(
                                        i18n.tr(TrustStoreLabels.labels[7]),
                                        style = MaterialTheme.typography.h5
                                    )

                                    Label(i18n.tr(TrustStoreLabels.labels[11], it.subjectDN.name))
                                    Label(i18n.tr(TrustStoreLabels.labels[4], it.issuerDN.name))
                                    @Suppress("ForbiddenMethodCall")
                                    Label(
                                        i18n.tr(TrustStoreLabels.labels[8], it.notBefore.toInstant().toString())
                                    )
                                    @Suppress("ForbiddenMethodCall")
                                    Label(
                                        i18n.tr(
                                            TrustStoreLabels.labels[10],
                                            it.notAfter.toInstant().toString()
                                        )
                                    )
                                    @Suppress("ForbiddenMethodCall")
                                    Label(
                                        i18n.tr(
                                            TrustStoreLabels.labels[2],
                                            fingerprint(sha256(it.encoded))
                                        )
                                    )
                                }
                            }
                        },
                        Modifier.width(396.dp),
                        openButton = {
                            Icon(
                                Icon.Lock, i18n.tr(IconLabels.labels[0]), size = 2.unit,
                                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                                    .clickable() {
                                        // Clicking toggles the state, so a second click closes the
                                        // popup the first one opened.
                                        expanded = !expanded
                                    }
                            )
                        })


                }
                Spacer(Modifier.width(0.5.unit))
                // The same server URL is both the link target and its visible text.
                Link(
                    target = suggestion.config.tbeServerUrl,
                    text = suggestion.config.tbeServerUrl,
                    external = true
                )
            }

            // labels[23] is shown as is, without going through i18n.tr like the other texts.
            Label(
                labels[23],
                modifier = Modifier.padding(vertical = 2.unit)
            )

            Button(i18n.tr(labels[11]), {
                // launch runs on the config manager's coroutine scope rather than the
                // composition's, so these steps keep running after navigator.back() removes this
                // screen.
                enterpriseConfigManager.launch {
                    // Log out of the current account before applying the new config and starting the login
                    when {
                        // With no active account the logout step is skipped.
                        activeAccount != null -> enterpriseAccounts.logout(activeAccount.id)
                    }
                    // The config is accepted before initiateLogin is called with the same
                    // suggested config, so the steps run strictly in this order inside the
                    // coroutine.
                    enterpriseConfigManager.acceptConfigFromLink(suggestion)
                    enterpriseAccounts.initiateLogin(suggestion.config)
                }
                // Navigation back happens immediately, without waiting for the launched steps to
                // finish.
                navigator.back()
            }, primary = true)

            // Dismissing leaves both the stored config and the accounts untouched.
            Button(i18n.tr(labels[0]), { navigator.back() })
        }
    }
}

/**
 * Holds the screen texts for indexes 0 to 23, built once when the file's top-level properties are
 * initialised.
 */
private val labels: Array<String> = decodeStrings(
    24,
    0x4c,
    intArrayOf(4, 27, 20, 39, 51, 78, 76),
    Triple("", 6, 91),
    Triple("", 0x1d, 1),
)

private object IconLabels {
    // Built on first access to the object, like TrustStoreLabels.labels.
    val labels = decodeStrings(
        2,
        0x11,
        intArrayOf(18, 7, 55, 64, 94, 15, 17),
        Triple("", 16, 54),
    )
}

private object TrustStoreLabels {
    val labels = decodeStrings(
        13,
        0x79,
        intArrayOf(44, 111, 2, 50, 31, 16, 121),
        Triple("", 27, 126),
        Triple("", 14, 27),
    )
}

// Each part is a packed text of length-prefixed chunks, its first chunk length and its XOR key.
private fun decodeStrings(
    size: Int,
    bits: Int,
    pattern: IntArray,
    vararg parts: Triple<String, Int, Int>,
): Array<String> {
    // When every part's packed text is empty, the result is size empty strings and no decoding
    // runs.
    if (parts.all { it.first.isEmpty() }) return Array(size) { "" }
    // All parts fill one array in order, so their chunks together must number exactly size: more
    // throws ArrayIndexOutOfBoundsException, fewer leave null slots.
    val result = arrayOfNulls<String>(size)
    var count = 0
    for ((packed, firstChunk, key) in parts) {
        var chunk = firstChunk
        // Example: packed length 10 with firstChunk 3; position becomes 0, chars 0 to 2 are
        // decoded, position moves to 3, and packed[3].code gives the next chunk length.
        var position = -1
        while (true) {
            // The increment steps past the length character that precedes every chunk after the
            // first, which is why position starts at -1.
            position++
            result[count++] = decode(key, unmask(packed.substring(position, position + chunk), bits), pattern)
            position += chunk
            // A part ends when the last chunk reaches the end of packed; a stray length character
            // would index past the text.
            if (position >= packed.length) break
            chunk = packed[position].code
        }
    }
    // The cast only holds if every slot was filled.
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

/**
 * Only a chunk of exactly one character is changed, its character XORed with bits; longer chunks
 * are returned unchanged.
 */
private fun unmask(text: String, bits: Int): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor bits).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray, pattern: IntArray): String {
    for (index in chars.indices) {
        // Each character is XORed with key XOR pattern[index % 7], so pattern needs seven entries;
        // for example, with key 5 and pattern[0] equal to 4, the first character is XORed with 1.
        chars[index] = (chars[index].code xor (key xor pattern[index % 7])).toChar()
    }
    // intern returns the pooled instance, so equal decoded labels share one String object.
    return String(chars).intern()
}

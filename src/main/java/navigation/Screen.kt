/*
 * Defines every screen the app can navigate to as one sealed hierarchy, where each subtype
 * supplies a string id and a composable title. Parameterless screens are objects or classes with
 * fixed ids, and parameterised screens build ids by joining entries from a private string table
 * with their constructor values. Titles are read during composition, either directly from the
 * table, through LocalI18n, or from state held by LocalApplicationManager and LocalServiceManager.
 * Most subtypes own a string table that is filled once, when the object or companion is first
 * initialized, by splitting a blob into length-prefixed chunks and passing each chunk through mask
 * and then decode. The allowNavigation flag in the constructor is true by default and is switched
 * off by the three screens that pass false.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.i18n.tra
import compose.views.settings.SettingsFields
import compose.views.settings.SettingsTabs

/**
 * Every screen is one of the subtypes declared in this class, so a when over Screen can be
 * exhaustive without an else branch. allowNavigation defaults to true, and only EndUserAgreement,
 * ModalAction and Onboarding pass false.
 */
sealed class Screen(val allowNavigation: Boolean = true) {
    /**
     * Parameterless screens return a fixed table entry here, and parameterised ones join table
     * entries with their constructor values. Two instances built from equal arguments therefore
     * yield equal ids.
     */
    abstract val id: String

    /**
     * The getter is composable so that implementations can read CompositionLocals such as
     * LocalI18n, which means it can only be read while composing.
     */
    @get:Composable
    abstract val title: String

    /**
     * Singleton screen whose id and title both come straight from its own table, with no lookup
     * through LocalI18n.
     */
    object Main : Screen() {
        // encoded string table, decoded when the object is initialized
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = run {
            // The slot count must match the number of chunks in the blob. Each chunk fills the
            // next slot, and one chunk too many throws ArrayIndexOutOfBoundsException at
            // result[count++].
            val result = arrayOfNulls<String>(2)
            val blob = ""
            // Without input the chunk loop is skipped and every slot is filled, so no slot stays
            // null and the unchecked cast to Array<String> still holds.
            if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
            // count is the next slot to fill. chunk is the length of the first string, which is
            // given here because no length character precedes the first chunk.
            var count = 0
            var chunk = 4
            // pos starts one before the data so that the increment at the top of the loop lands on
            // index 0 on the first pass. On later passes the same increment steps over the length
            // character.
            var pos = -1
            while (true) {
                pos++
                result[count++] = decode(106, mask(blob.substring(pos, pos + chunk)))
                // After this step pos points at the character just past the chunk. A chunk that
                // would run past the end of the blob has already thrown
                // StringIndexOutOfBoundsException from substring.
                pos += chunk
                if (pos >= blob.length) break
                // The code of the character after a chunk is the next chunk's length. Example:
                // with a first chunk of 4, characters 0 to 3 form string one. If character 4 has
                // code 6, the next pass moves pos to 5 and reads characters 5 to 10 as string two,
                // then pos lands on 11.
                chunk = blob[pos].code
            }
            // The cast is sound only when every slot was written, which holds when the number of
            // chunks equals the array size.
            result as Array<String>
        }

        /**
         * Fixed id read from slot 1 on every access. The array itself is built only once.
         */
        override val id: String
            get() = strings[1]

        /**
         * The title is slot 0 as stored, not a localization key.
         */
        override val title: String
            @Composable
            get() = strings[0]

        /**
         * Only a one-character chunk is altered: its single character is XORed with 0x1a before
         * decode runs. Longer chunks come back as a plain copy. A zero-length chunk throws here,
         * because index 0 does not exist.
         */
        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x1a).toChar()
            return chars
        }

        /**
         * Each character is XORed with key xor salt, where salt cycles through seven values by
         * index modulo 7. The array is changed in place and then wrapped in a String. Example:
         * with key 106, the characters at indices 0, 7 and 14 are each XORed with 106 xor 33 = 75.
         * Running the routine twice with the same key restores the input, because XOR with a fixed
         * value undoes itself.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 33
                    1 -> 47
                    2 -> 101
                    3 -> 111
                    4 -> 80
                    5 -> 67
                    else -> 26
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            // intern returns the JVM's pooled instance, so equal strings coming from different
            // tables share one object.
            return String(chars).intern()
        }
    }

    /**
     * The constructor values choose where the settings view opens, but neither id nor title reads
     * them, so Settings instances with different tabs or fields share one id.
     */
    class Settings(
        val selectedTab: SettingsTabs = SettingsTabs.Settings,
        val scrollToField: SettingsFields? = null,
        val navigateBackOnLogin: Boolean = false,
    ) : Screen() {
        override val id: String
            get() = strings[2]

        /**
         * Title is slot 0 as stored, without translation.
         */
        override val title: String
            @Composable
            get() = strings[0]

        /**
         * Kept in the companion so the table is built once per class, not once per Settings
         * instance. It uses Main's chunk scheme with a first chunk of 11, key 48, its own salts
         * and mask constant 0x5a.
         */
        companion object {
            // encoded string table, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Three slots, of which the getters read index 2 for the id and index 0 for the
                // title.
                val result = arrayOfNulls<String>(3)
                val blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                var chunk = 11
                var pos = -1
                while (true) {
                    pos++
                    result[count++] = decode(48, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos >= blob.length) break
                    chunk = blob[pos].code
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x5a).toChar()
                return chars
            }

            /**
             * Same formula as Main's decode, so the table only reads back correctly when key 48 is
             * paired with these seven salts.
             */
            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 56
                        1 -> 2
                        2 -> 38
                        3 -> 111
                        4 -> 107
                        5 -> 89
                        else -> 90
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * A class rather than an object, so each navigation creates a fresh instance, yet every
     * instance reports the same fixed id from slot 3.
     */
    class TestWhatsNew : Screen() {
        override val id: String
            get() = strings[3]

        override val title: String
            /**
             * Slot 1 is passed to tr on the current localization, so the title shown depends on
             * the active LocalI18n and is not the stored text.
             */
            @Composable
            get() = LocalI18n.current.tr(strings[1])

        companion object {
            // encoded string table in two blocks, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Four slots filled across two blocks. The strings from the second block land
                // after those from the first, because count is never reset.
                val result = arrayOfNulls<String>(4)
                var blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                // The first block starts with a 28-character chunk under key 114. These values are
                // replaced when the loop switches blocks.
                var chunk = 28
                var key = 114
                var pos = -1
                var secondPart = false
                while (true) {
                    pos++
                    result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    // While characters remain, the next one is a length prefix, exactly as in the
                    // single-block tables.
                    if (pos < blob.length) {
                        chunk = blob[pos].code
                    } else if (!secondPart) {
                        // Once the first block is used up, the loop restarts at position -1 on the
                        // second block with a first chunk of 43 and key 29. count keeps running,
                        // so the remaining slots are filled in order.
                        blob = ""
                        chunk = 43
                        key = 29
                        pos = -1
                        // Marks the switch, so that running out of the second block leaves the
                        // loop instead of switching a second time.
                        secondPart = true
                    } else {
                        break
                    }
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                // One-character chunks are flipped with 0x34 here. Each table has its own
                // constant, so mask routines cannot be swapped between classes.
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x34).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 124
                        1 -> 107
                        2 -> 57
                        3 -> 22
                        4 -> 96
                        5 -> 60
                        else -> 52
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * Settings screen for one installed tool, identified by application and channel.
     * installedViaLink picks which list of the application manager's state the title is looked up
     * in.
     */
    class InstalledToolSettings(val idAndChannel: ApplicationIdAndChannel, val installedViaLink: Boolean = false) :
        Screen() {
        /**
         * Application id and channel id are joined with no separator. For example, ids X and Y
         * give XY.
         */
        override val id: String
            get() = idAndChannel.applicationId + idAndChannel.channelId

        override val title: String
            @Composable
            get() {
                // collectAsState subscribes to the application manager's state while this title is
                // composed and recomposes the caller whenever a new value arrives.
                val state = LocalApplicationManager.current.state.collectAsState()
                // Tools installed via a link are looked up in the auto list, and all others in the
                // local list.
                val list = if (installedViaLink) state.value.auto else state.value.local
                // derivedStateOf wraps the name lookup for the chosen list and this screen.
                // Reading value evaluates that calculation at once and returns the resulting name.
                val name = derivedStateOf(InstalledToolSettingsTitleName(list, this)).value
                return name
            }
    }

    /**
     * Screen for a tool that can be installed, keyed by application id and display name.
     */
    class AvailableTool(val applicationId: String, val name: String) : Screen() {
        /**
         * Example: with prefix P, applicationId A and name N, the id is P followed by "A N". The
         * space keeps the two values apart.
         */
        override val id: String
            get() = strings[2] + applicationId + " " + name

        override val title: String
            /**
             * The display name passed in is shown as the title verbatim, with no translation.
             */
            @Composable
            get() = name

        companion object {
            // encoded string table, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Single-block table with a first chunk of 13 and key 124. Of its three slots,
                // only slot 2 is read, as the id prefix.
                val result = arrayOfNulls<String>(3)
                val blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                var chunk = 13
                var pos = -1
                while (true) {
                    pos++
                    result[count++] = decode(124, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos >= blob.length) break
                    chunk = blob[pos].code
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x41).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 43
                        1 -> 25
                        2 -> 21
                        3 -> 32
                        4 -> 100
                        5 -> 34
                        else -> 65
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * Version list for one tool. It takes the same arguments as AvailableTool but uses its own id
     * prefix, slot 3, so the two screens get distinct ids for the same tool.
     */
    class ToolVersions(val applicationId: String, val name: String) : Screen() {
        override val id: String
            get() = strings[3] + applicationId + " " + name

        override val title: String
            /**
             * tra receives the current localization, slot 2, and a pair linking slot 0 to the tool
             * name. The name therefore reaches the title only through that call.
             */
            @Composable
            get() = tra(LocalI18n.current, strings[2], strings[0] to name)

        companion object {
            // encoded string table in two blocks, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Six slots across two blocks, of which the getters read indices 0, 2 and 3.
                val result = arrayOfNulls<String>(6)
                var blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                // The first block starts with a 7-character chunk under key 67. When it runs out,
                // the loop switches to a first chunk of 13 and key 79.
                var chunk = 7
                var key = 67
                var pos = -1
                var secondPart = false
                while (true) {
                    pos++
                    result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos < blob.length) {
                        chunk = blob[pos].code
                    } else if (!secondPart) {
                        blob = ""
                        chunk = 13
                        key = 79
                        pos = -1
                        secondPart = true
                    } else {
                        break
                    }
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x2f).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 39
                        1 -> 29
                        2 -> 7
                        3 -> 27
                        4 -> 97
                        5 -> 78
                        else -> 47
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * Singleton whose table is a property of the object itself, built when the object is first
     * initialized rather than in a companion.
     */
    object ThirdParty : Screen() {
        // encoded string table in two blocks, decoded when the object is initialized
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = run {
            val result = arrayOfNulls<String>(4)
            var blob = ""
            if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
            var count = 0
            // Two blocks, with first chunks of 28 and then 49 and keys 24 and then 3. Four slots
            // in total, of which 1 and 3 are read.
            var chunk = 28
            var key = 24
            var pos = -1
            var secondPart = false
            while (true) {
                pos++
                result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                pos += chunk
                if (pos < blob.length) {
                    chunk = blob[pos].code
                } else if (!secondPart) {
                    blob = ""
                    chunk = 49
                    key = 3
                    pos = -1
                    secondPart = true
                } else {
                    break
                }
            }
            result as Array<String>
        }

        override val id: String
            get() = strings[3]

        override val title: String
            /**
             * Title is slot 1 translated through the current LocalI18n.
             */
            @Composable
            get() = LocalI18n.current.tr(strings[1])

        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x66).toChar()
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 36
                    1 -> 4
                    2 -> 103
                    3 -> 96
                    4 -> 85
                    5 -> 118
                    else -> 102
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }

    /**
     * Like Main, it has a fixed id from slot 1 and a title from slot 0 that is not translated. It
     * has its own key 42, first chunk 12, salts, and mask constant 0x57.
     */
    object KitchenSink : Screen() {
        // encoded string table, decoded when the object is initialized
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = run {
            val result = arrayOfNulls<String>(2)
            val blob = ""
            if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
            var count = 0
            var chunk = 12
            var pos = -1
            while (true) {
                pos++
                result[count++] = decode(42, mask(blob.substring(pos, pos + chunk)))
                pos += chunk
                if (pos >= blob.length) break
                chunk = blob[pos].code
            }
            result as Array<String>
        }

        override val id: String
            get() = strings[1]

        override val title: String
            @Composable
            get() = strings[0]

        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x57).toChar()
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 58
                    1 -> 110
                    2 -> 21
                    3 -> 27
                    4 -> 114
                    5 -> 116
                    else -> 87
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }

    /**
     * Unlike Main, this screen passes allowNavigation = false. Its slots are also used the other
     * way round: the id reads slot 0 and the title reads slot 1.
     */
    object EndUserAgreement : Screen(allowNavigation = false) {
        // encoded string table, decoded when the object is initialized
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = run {
            val result = arrayOfNulls<String>(2)
            val blob = ""
            if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
            var count = 0
            // Single block: the first chunk is 24 characters, each chunk is decoded with key 105,
            // and one-character chunks are flipped with 0x46.
            var chunk = 24
            var pos = -1
            while (true) {
                pos++
                result[count++] = decode(105, mask(blob.substring(pos, pos + chunk)))
                pos += chunk
                if (pos >= blob.length) break
                chunk = blob[pos].code
            }
            result as Array<String>
        }

        override val id: String
            get() = strings[0]

        override val title: String
            @Composable
            get() = strings[1]

        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x46).toChar()
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 119
                    1 -> 33
                    2 -> 75
                    3 -> 117
                    4 -> 99
                    5 -> 60
                    else -> 70
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }

    /**
     * The id appends toolAndItem.item.presentableFullNameAndVersionAndBuild to the slot 4 prefix,
     * so each item gets its own license screen id.
     */
    class LicenseAgreement(val toolAndItem: ToolAndItem) : Screen() {
        override val id: String
            get() = strings[4] + toolAndItem.item.presentableFullNameAndVersionAndBuild
        override val title: String
            /**
             * Title is slot 3 translated through the current LocalI18n, the same for every item.
             */
            @Composable
            get() = LocalI18n.current.tr(strings[3])

        companion object {
            // encoded string table in two blocks, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Five slots across two blocks: first chunk 41 with key 19, then first chunk 17
                // with key 63.
                val result = arrayOfNulls<String>(5)
                var blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                var chunk = 41
                var key = 19
                var pos = -1
                var secondPart = false
                while (true) {
                    pos++
                    result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos < blob.length) {
                        chunk = blob[pos].code
                    } else if (!secondPart) {
                        blob = ""
                        chunk = 17
                        key = 63
                        pos = -1
                        secondPart = true
                    } else {
                        break
                    }
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x38).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 35
                        1 -> 123
                        2 -> 19
                        3 -> 21
                        4 -> 76
                        5 -> 119
                        else -> 56
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * The id joins the slot 0 prefix with the feed item's presentableFullNameAndVersionAndBuild.
     * The title is one translated entry that does not depend on the item.
     */
    class ProposeInstall(val feedItem: RemoteFeedItem) : Screen() {
        override val id: String
            get() = strings[0] + feedItem.presentableFullNameAndVersionAndBuild
        override val title: String
            @Composable
            get() = LocalI18n.current.tr(strings[3])

        companion object {
            // encoded string table in two blocks, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Five slots across two blocks: first chunk 8 with key 26, then first chunk 7 with
                // key 66. Only slots 0 and 3 are read.
                val result = arrayOfNulls<String>(5)
                var blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                var chunk = 8
                var key = 26
                var pos = -1
                var secondPart = false
                while (true) {
                    pos++
                    result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos < blob.length) {
                        chunk = blob[pos].code
                    } else if (!secondPart) {
                        blob = ""
                        chunk = 7
                        key = 66
                        pos = -1
                        secondPart = true
                    } else {
                        break
                    }
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x68).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 58
                        1 -> 17
                        2 -> 68
                        3 -> 101
                        4 -> 76
                        5 -> 35
                        else -> 104
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * The id is the slot 3 prefix plus machineConfig.config.companyName, so suggestions with the
     * same company name share an id.
     */
    class ProposeEnterpriseConfig(val machineConfig: ToolboxEnterpriseMachineConfigSuggestion) :
        Screen() {
        override val id: String
            get() = strings[3] + machineConfig.config.companyName
        override val title: String
            @Composable
            get() = LocalI18n.current.tr(strings[2])

        companion object {
            // encoded string table in two blocks, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Five slots across two blocks: first chunk 13 with key 41, then first chunk 26
                // with key 52.
                val result = arrayOfNulls<String>(5)
                var blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                var chunk = 13
                var key = 41
                var pos = -1
                var secondPart = false
                while (true) {
                    pos++
                    result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos < blob.length) {
                        chunk = blob[pos].code
                    } else if (!secondPart) {
                        blob = ""
                        chunk = 26
                        key = 52
                        pos = -1
                        secondPart = true
                    } else {
                        break
                    }
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x51).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 58
                        1 -> 73
                        2 -> 3
                        3 -> 90
                        4 -> 108
                        5 -> 125
                        else -> 81
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * Only toolVersion feeds the id and title. applicationIdAndChannel, isDetected and
     * installedViaLink are kept as properties but are not part of either.
     */
    class WhatsNewInInstalledTool(
        val toolVersion: ApplicationManagerModelRemoteFeedItem,
        val applicationIdAndChannel: ApplicationIdAndChannel,
        val isDetected: Boolean = false,
        val installedViaLink: Boolean = false,
    ) : Screen() {
        /**
         * Two table entries are interleaved with the version fields. For example, nameAndVersion N
         * and build B give slot 0, N, slot 1, B in that order, so builds of the same named version
         * stay apart.
         */
        override val id: String
            get() = strings[0] + toolVersion.nameAndVersion + strings[1] + toolVersion.build
        override val title: String
            @Composable
            get() = tra(LocalI18n.current, strings[4], strings[3] to toolVersion.nameAndVersion)

        companion object {
            // encoded string table in two blocks, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Seven slots across two blocks: first chunk 24 with key 52, then first chunk 28
                // with key 121.
                val result = arrayOfNulls<String>(7)
                var blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                var chunk = 24
                var key = 52
                var pos = -1
                var secondPart = false
                while (true) {
                    pos++
                    result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos < blob.length) {
                        chunk = blob[pos].code
                    } else if (!secondPart) {
                        blob = ""
                        chunk = 28
                        key = 121
                        pos = -1
                        secondPart = true
                    } else {
                        break
                    }
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 6).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 63
                        1 -> 29
                        2 -> 127
                        3 -> 46
                        4 -> 33
                        5 -> 53
                        else -> 6
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * Same id shape as WhatsNewInInstalledTool, but it uses slots 2 and 3 around nameAndVersion
     * and build. applicationId is not read by id or title.
     */
    class WhatsNewInAvailableTool(val toolVersion: ApplicationManagerModelRemoteFeedItem, val applicationId: String) :
        Screen() {
        override val id: String
            get() = strings[2] + toolVersion.nameAndVersion + strings[3] + toolVersion.build
        override val title: String
            @Composable
            get() = tra(LocalI18n.current, strings[4], strings[0] to toolVersion.nameAndVersion)

        companion object {
            // encoded string table in two blocks, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Seven slots across two blocks: first chunk 7 with key 9, then first chunk 13
                // with key 58.
                val result = arrayOfNulls<String>(7)
                var blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                var chunk = 7
                var key = 9
                var pos = -1
                var secondPart = false
                while (true) {
                    pos++
                    result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos < blob.length) {
                        chunk = blob[pos].code
                    } else if (!secondPart) {
                        blob = ""
                        chunk = 13
                        key = 58
                        pos = -1
                        secondPart = true
                    } else {
                        break
                    }
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x53).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 39
                        1 -> 27
                        2 -> 62
                        3 -> 56
                        4 -> 10
                        5 -> 9
                        else -> 83
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * The id is the slot 2 prefix plus updateInfo.nameAndVersion. The title passes that same value
     * to tra, paired with slot 1.
     */
    class WhatsNewInApp(val updateInfo: UpdateInfo) : Screen() {
        override val id: String
            get() = strings[2] + updateInfo.nameAndVersion
        override val title: String
            @Composable
            get() = tra(LocalI18n.current, strings[4], strings[1] to updateInfo.nameAndVersion)

        companion object {
            // encoded string table in two blocks, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Five slots across two blocks: first chunk 28 with key 33, then first chunk 10
                // with key 84.
                val result = arrayOfNulls<String>(5)
                var blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                var chunk = 28
                var key = 33
                var pos = -1
                var secondPart = false
                while (true) {
                    pos++
                    result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos < blob.length) {
                        chunk = blob[pos].code
                    } else if (!secondPart) {
                        blob = ""
                        chunk = 10
                        key = 84
                        pos = -1
                        secondPart = true
                    } else {
                        break
                    }
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x58).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 20
                        1 -> 88
                        2 -> 54
                        3 -> 75
                        4 -> 53
                        5 -> 75
                        else -> 88
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * Screen built from a feed item. It formats the item's name and version itself instead of
     * reading a combined field.
     */
    class WhatsNewInCurrentApp(val currentFeedItem: RemoteFeedItem) :
        Screen() {
        /**
         * Computed once when the screen is constructed, so later reads of id and title reuse it.
         * For example, name X and version 1.2 give "X 1.2".
         */
        private val nameAndVersion = "${currentFeedItem.name} ${currentFeedItem.version}"
        override val id: String
            get() = strings[2] + nameAndVersion
        override val title: String
            /**
             * tra receives slot 0 and a pair linking slot 3 to the value formatted at
             * construction.
             */
            @Composable
            get() = tra(LocalI18n.current, strings[0], strings[3] to nameAndVersion)

        companion object {
            // encoded string table in two blocks, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Five slots across two blocks: first chunk 25 with key 89, then first chunk 7
                // with key 62.
                val result = arrayOfNulls<String>(5)
                var blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                var chunk = 25
                var key = 89
                var pos = -1
                var secondPart = false
                while (true) {
                    pos++
                    result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos < blob.length) {
                        chunk = blob[pos].code
                    } else if (!secondPart) {
                        blob = ""
                        chunk = 7
                        key = 62
                        pos = -1
                        secondPart = true
                    } else {
                        break
                    }
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x29).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 102
                        1 -> 73
                        2 -> 81
                        3 -> 19
                        4 -> 122
                        5 -> 54
                        else -> 41
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * Class with no constructor values. Every instance reports the id from slot 3 and a title
     * translated from slot 0.
     */
    class LeftoverIDEDirectories : Screen() {
        override val id: String
            get() = strings[3]
        override val title: String
            @Composable
            get() = LocalI18n.current.tr(strings[0])

        companion object {
            // encoded string table in two blocks, decoded when the class is initialized
            @Suppress("UNCHECKED_CAST")
            private val strings: Array<String> = run {
                // Four slots across two blocks: first chunk 20 with key 118, then first chunk 44
                // with key 28.
                val result = arrayOfNulls<String>(4)
                var blob = ""
                if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
                var count = 0
                var chunk = 20
                var key = 118
                var pos = -1
                var secondPart = false
                while (true) {
                    pos++
                    result[count++] = decode(key, mask(blob.substring(pos, pos + chunk)))
                    pos += chunk
                    if (pos < blob.length) {
                        chunk = blob[pos].code
                    } else if (!secondPart) {
                        blob = ""
                        chunk = 44
                        key = 28
                        pos = -1
                        secondPart = true
                    } else {
                        break
                    }
                }
                result as Array<String>
            }

            private fun mask(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) chars[0] = (chars[0].code xor 0x60).toChar()
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val salt = when (index % 7) {
                        0 -> 27
                        1 -> 58
                        2 -> 93
                        3 -> 77
                        4 -> 106
                        5 -> 115
                        else -> 96
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * The id is serviceId itself, with no prefix. Two overviews of the same service therefore
     * compare equal by id.
     */
    class ServiceOverview(val serviceId: String) : Screen() {
        override val id: String
            get() = serviceId
        override val title: String
            @Composable
            get() {
                // The service is looked up through LocalServiceManager every time the title is
                // read during composition.
                val service = LocalServiceManager.current.getService(serviceId)
                // Falls back to serviceId when the service is not found or when info, its value or
                // name is null, so the title is never null.
                return service?.info?.value?.name ?: serviceId
            }
    }

    /**
     * Blocks navigation like EndUserAgreement. The message doubles as the id, so two modal actions
     * with the same message have equal ids.
     */
    class ModalAction(val message: String) : Screen(allowNavigation = false) {
        override val id: String
            get() = message
        override val title: String
            @Composable
            get() = ""
    }

    /**
     * One of the three screens that pass allowNavigation = false. Its id comes from slot 0 and its
     * title from slot 1, with no translation.
     */
    object Onboarding : Screen(allowNavigation = false) {
        // encoded string table, decoded when the object is initialized
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = run {
            val result = arrayOfNulls<String>(2)
            val blob = ""
            if (blob.isEmpty()) return@run result.apply { fill("") } as Array<String>
            var count = 0
            // Single block: the first chunk is 10 characters, the key is 70, and one-character
            // chunks are flipped with 0x2e.
            var chunk = 10
            var pos = -1
            while (true) {
                pos++
                result[count++] = decode(70, mask(blob.substring(pos, pos + chunk)))
                pos += chunk
                if (pos >= blob.length) break
                chunk = blob[pos].code
            }
            result as Array<String>
        }

        override val id: String
            get() = strings[0]

        override val title: String
            @Composable
            get() = strings[1]

        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x2e).toChar()
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 105
                    1 -> 82
                    2 -> 20
                    3 -> 122
                    4 -> 13
                    5 -> 88
                    else -> 46
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }

}

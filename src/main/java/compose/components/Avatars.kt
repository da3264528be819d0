package compose.components

import java.util.Locale

internal object Avatars {

    // Main method - split and process
    fun initials(text: String): String {
        val clean = text.filter {
            !(it.isHighSurrogate() || it.isLowSurrogate())
        }.trim()

        val words = clean
            .split(' ', ',', '`', '\'', '"')
            .filter { it.isNotBlank() }

        val selectedWords = if (words.size > 2) listOf(words.first(), words.last()) else words

        return selectedWords
            .take(2)
            .let { initials ->
                // Handle case where only one word available - try to extract meaningful chars
                if (initials.size == 1) {
                    // Single word: first char plus following capital letters, at most 2
                    val word = initials.first()
                    generateFromCamelCase(word)
                } else {
                    // Multiple words: get first characters
                    initials.map { it.first() }.joinToString("").uppercase(Locale.getDefault())
                }
            }
    }

    // Generate meaningful initials from CamelCase words
    private fun generateFromCamelCase(word: String): String {
        // Extract capital letters: "FooBar" -> F, B -> "FB"
        val capitals = word.filterIndexed { index, char ->
            index == 0 || char.isUpperCase()
        }

        return capitals.take(2).uppercase(Locale.getDefault())
    }

    fun initials(firstName: String, lastName: String): String {
        return listOf(firstName, lastName)
            .joinToString("") { it.take(1) }
    }
}

/*
 * Lays out a select box and an overflow dropdown side by side in a row with 2.unit spacing,
 * aligned to the top. The select's options are remembered so the same item objects survive
 * recomposition. The chosen item is held in remembered state, starting with the first option. The
 * dropdown's items are rebuilt on every composition and are shown behind a one-glyph trigger. The
 * display texts come from a fixed sixteen-entry array indexed directly.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Select
import jewel.unit

internal data object SelectAndDropdownRow {
    /**
     * Indices used here are 0, 1, 4, 8, 12, 13, 14 and 15. The remaining entries are never read in
     * this object.
     */
    private val strings: Array<String> = arrayOf(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
    )

    @Composable
    operator fun invoke(scope: RowScope) {
        with(scope) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(2.unit),
                verticalAlignment = Alignment.Top,
            ) {
                // Remembering the list keeps the same DropdownItem instances across
                // recompositions, so the stored selection keeps pointing at one of them.
                val select = remember { listOf(
                    DropdownItem(
                        displayText = strings[13],
                        value = strings[1],
                    ),
                    DropdownItem(
                        displayText = strings[12],
                        value = "",
                    ),
                    DropdownItem(
                        displayText = strings[4],
                        value = "",
                    ),
                    DropdownItem(
                        displayText = strings[14],
                        value = "",
                    )
                ) }
                var selectedValueState by remember { mutableStateOf(select[0]) }
                // Each option is wrapped so that its value is the original DropdownItem. The state
                // therefore holds a whole item, and selectedValue can be matched against the
                // wrapped values.
                Select(items = select.map { DropdownItem(it.displayText, it) }, selectedValue = selectedValueState, onValueChange = { selectedValueState = it })

                // This list is not remembered and is recreated on each recomposition.
                val dropdown = listOf(
                    DropdownItem(
                        displayText = strings[15],
                        value = "",
                    ),
                    DropdownItem(
                        displayText = strings[0],
                        value = "",
                    ),
                    DropdownItem(
                        displayText = strings[8],
                        value = "",
                    )
                )
                // The trigger is a single glyph in h5 style with 1.unit horizontal padding.
                Dropdown(items = dropdown, onItemClicked = ::onDropdownItemClicked, content = {
                    Text("\u22EE", Modifier.padding(horizontal = 1.unit), style = MaterialTheme.typography.h5)
                })
            }
        }
    }

    private fun onDropdownItemClicked(value: String) {
    }
}

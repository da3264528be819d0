/*
 * Composes the main page and the header pieces around screens. MainPage shows a tab switch over
 * the Tab values, with the main menu pinned to the top end. BackRow draws the back link and title
 * above other screens. MainMenu builds a dropdown whose entries are small item classes, each
 * invoked as row content. Tab selection and back navigation go through the navigator from
 * LocalNavigator. The menu's first entry depends on whether the stored active account id matches a
 * known account.
 */
package views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.Avatar
import compose.components.ProjectsList
import compose.components.ServicesList
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.ToolsList
import compose.navigation.Hotkey
import jewel.DropdownItem
import jewel.Dropdown
import jewel.Icon
import jewel.icons.icon.Expand
import jewel.unit
import navigation.LocalNavigator
import navigation.Screen
import navigation.getBackLabel
import navigation.getTitle
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.SECONDARY_TEXT_COLOR
import jewel.icons.Icon as Icons

/** The main page: the tab bar over [Tab] with the main menu at its right, and the selected tab below. */
@Composable
fun MainPage() {
    val navigator = LocalNavigator.current
    Box(Modifier.fillMaxSize()) {
        // Tabs are built in Tab.values() order and the selected index is the navigator tab's
        // ordinal. The callback maps an index back with Tab.values()[index], which only works
        // while both follow declaration order.
        TabSwitch(
            Tab.values().map { tab ->
                TabSwitchItemTitleImpl(tab.getTitle(), scrollable = false) {
                    when (tab) {
                        Tab.Tools -> ToolsList()
                        Tab.Projects -> ProjectsList()
                        Tab.Services -> ServicesList()
                    }
                }
            },
            navigator.mainPageTab.ordinal,
        ) { index, _ -> navigator.changeTab(Tab.values()[index]) }
        // Declared after TabSwitch inside the same Box, so the menu is drawn over the tab bar at
        // its top end.
        Box(Modifier.align(Alignment.TopEnd).padding(top = 0.5.unit, end = APP_HORIZONTAL_PADDING)) { MainMenu() }
    }
}

/** The top of every screen but the main page: a back link labelled with where it leads, and the screen's title. */
@Composable
fun BackRow(screen: Screen) {
    // Main and screens with navigation disallowed get no back row at all.
    if (screen == Screen.Main || !screen.allowNavigation) return
    val navigator = LocalNavigator.current
    Column(Modifier.padding(start = APP_HORIZONTAL_PADDING, end = APP_HORIZONTAL_PADDING, top = APP_VERTICAL_PADDING)) {
        Row(Modifier.clickable { navigator.back() }, verticalAlignment = Alignment.CenterVertically) {
            // The Expand chevron points right; rotating it 180 degrees makes it point back.
            Icon(Icons.Expand, null, 1.5.unit, modifier = Modifier.rotate(180f), tint = MaterialTheme.colors.secondary)
            Text(navigator.getBackLabel(), color = MaterialTheme.colors.secondary)
        }
        Text(screen.title, style = MaterialTheme.typography.h6)
    }
}

/** The gear at the right of the main page's header and its menu. */
@Composable
fun MainMenu() {
    val i18n = LocalI18n.current
    val jba = LocalAccountManager.current.jba
    val settings by LocalSettingsManager.current.settings.collectAsState()
    val accounts by jba.accounts.collectAsState()
    // Null both when no account is marked active and when the stored id matches no account; either
    // way the log-in entry replaces the account entry.
    val activeAccount = accounts.firstOrNull { it.id == settings.jba.active }
    // Rebuilt on every recomposition, but with a remembered coroutine scope, so launched work
    // outlives the rebuild.
    val action = MainMenuAction(
        rememberCoroutineScope(), jba, LocalNavigator.current, LocalApplicationManager.current,
        LocalStatisticsManager.current, LocalApplicationWindow.current, LocalOsIntegration.current,
    )
    // Each entry's lambda invokes a small item class with its receiver as the row scope, so the
    // class composes the row's content.
    Dropdown(
        listOf(
            if (activeAccount != null) DropdownItem(0) { MainMenuActiveAccountItem(activeAccount)(this) }
            else DropdownItem(4) { MainMenuLogInItem(i18n)(this) },
            DropdownItem.Delimiter,
            DropdownItem(6) { MainMenuCheckForUpdatesItem(i18n)(this) },
            DropdownItem(5) { MainMenuSettingsItem(i18n)(this) },
            DropdownItem("", 7),
            DropdownItem(8) { MainMenuWebsiteItem(i18n)(this) },
            DropdownItem.Delimiter,
            DropdownItem(9) { MainMenuQuitItem(i18n)(this) },
        ),
        action,
    ) { MainMenuTooltip(i18n)() }
}

/** A menu entry with its hotkey at the right. */
@Composable
fun RowScope.MenuItemWithHotkey(text: String, hotkey: Hotkey) {
    Text(text)
    // The weighted spacer takes all free width, pushing the hotkey text to the row's end.
    Spacer(Modifier.weight(1f))
    Text(hotkey.toString(), Modifier.padding(start = 2.unit), color = SECONDARY_TEXT_COLOR.current())
}

/**
 * Both overloads compile to a JVM method taking (RowScope, String, Hotkey), so one needs another
 * JVM name to avoid a signature clash.
 */
@Composable @JvmName("menuItemWithHotkeyIn")
fun MenuItemWithHotkey(scope: RowScope, text: String, hotkey: Hotkey) = scope.MenuItemWithHotkey(text, hotkey)

/** The signed-in account: its avatar, name and e-mail. */
@Composable
fun AccountDropdownItem(account: JetBrainsAccount?) {
    // A null account draws nothing, leaving the row empty.
    if (account == null) return
    // The avatar falls back to the e-mail when the account has no full name.
    Avatar(account.fullName ?: account.email, account.email, size = 3.unit)
    Spacer(Modifier.width(1.unit))
    Column {
        account.fullName?.let { Text(it) }
        Text(account.email, color = SECONDARY_TEXT_COLOR.current(), style = MaterialTheme.typography.body2)
    }
}

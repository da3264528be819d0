@file:JvmName("MainKt")

package com.jetbrains.toolbox.demo

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.manager.OnboardingManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager

import compose.ApplicationWindow

import org.xnap.commons.i18n.I18n

val LocalApplicationWindow: ProvidableCompositionLocal<ApplicationWindow> = compositionLocalOf(defaultFactory = LocalApplicationWindowDefault)
val LocalApplicationManager: ProvidableCompositionLocal<ApplicationManager> = compositionLocalOf(defaultFactory = LocalApplicationManagerDefault)
val LocalProjectsManager: ProvidableCompositionLocal<ProjectsManager<ApplicationManagerModelProjectEntry>> = compositionLocalOf(defaultFactory = LocalProjectsManagerDefault)
val LocalAccountManager: ProvidableCompositionLocal<AccountManager> = compositionLocalOf(defaultFactory = LocalAccountManagerDefault)
val LocalOsIntegration: ProvidableCompositionLocal<OSIntegrationManager> = compositionLocalOf(defaultFactory = LocalOsIntegrationDefault)
val LocalSettingsManager: ProvidableCompositionLocal<SettingsManager> = compositionLocalOf(defaultFactory = LocalSettingsManagerDefault)
val LocalStorageManager: ProvidableCompositionLocal<StorageManager> = compositionLocalOf(defaultFactory = LocalStorageManagerDefault)
val LocalUpdateManager: ProvidableCompositionLocal<UpdateManager> = compositionLocalOf(defaultFactory = LocalUpdateManagerDefault)
val LocalDiskUsage: ProvidableCompositionLocal<ApplicationDiskUsage> = compositionLocalOf(defaultFactory = LocalDiskUsageDefault)
val LocalFeedjetManager: ProvidableCompositionLocal<FeedjetManager> = compositionLocalOf(defaultFactory = LocalFeedjetManagerDefault)
val LocalThemeManager: ProvidableCompositionLocal<ThemeManager> = compositionLocalOf(defaultFactory = LocalThemeManagerDefault)
val LocalI18n: ProvidableCompositionLocal<I18n> = compositionLocalOf(defaultFactory = LocalI18nDefault)
val LocalSnackbarManager: ProvidableCompositionLocal<SnackbarManager> = compositionLocalOf(defaultFactory = LocalSnackbarManagerDefault)
val LocalExternalResourceLoader: ProvidableCompositionLocal<ExternalResourceLoader> = compositionLocalOf(defaultFactory = LocalExternalResourceLoaderDefault)
val LocalStatisticsManager: ProvidableCompositionLocal<StatisticsManager> = compositionLocalOf(defaultFactory = LocalStatisticsManagerDefault)
val LocalEnterpriseConfigManager: ProvidableCompositionLocal<EnterpriseConfigManager> = compositionLocalOf(defaultFactory = LocalEnterpriseConfigManagerDefault)
val LocalEnterpriseInviteManager: ProvidableCompositionLocal<EnterpriseInvitationManager> = compositionLocalOf(defaultFactory = LocalEnterpriseInviteManagerDefault)
val LocalServiceManager: ProvidableCompositionLocal<ServiceManager> = compositionLocalOf(defaultFactory = LocalServiceManagerDefault)
val LocalEndUserAgreementManager: ProvidableCompositionLocal<EndUserAgreementManager> = compositionLocalOf(defaultFactory = LocalEndUserAgreementManagerDefault)
val LocalOnboardingManager: ProvidableCompositionLocal<OnboardingManager> = compositionLocalOf(defaultFactory = LocalOnboardingManagerDefault)

var xmlUtilFlag = false
fun isXmlUtilFlagUnset(): Boolean {
    if (xmlUtilFlag) return false
    return true
}

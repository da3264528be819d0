/*
 * Shows one service's screen: its icon and name in a header row, then one entry per connected
 * instance of that service. Both the service info and the full instance list are collected as
 * Compose state, so the screen recomposes whenever either flow emits.
 */
package compose.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.demo.LocalServiceManager

import jewel.ImageFromDataUrl
import jewel.unit

/** Screen.ServiceOverview: the service's icon and name, then its connected instances. */
@Composable
fun ServiceOverview(serviceId: String) {
    val serviceManager = LocalServiceManager.current
    // For an unknown id the composable returns early and draws nothing.
    val service = serviceManager.getService(serviceId) ?: return
    val info by service.info.collectAsState()
    // This is every instance from every service. The list below keeps only this service's
    // instances.
    val instances by serviceManager.serviceInstances.collectAsState()
    Column(Modifier.padding(horizontal = 3.unit, vertical = 2.unit)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ImageFromDataUrl(info.iconUrl, info.name, Modifier.size(6.unit))
            Spacer(Modifier.width(2.unit))
            Text(info.name, style = MaterialTheme.typography.h6)
        }
        // Instances are matched by reference (===), not by equals, so only the very service object
        // from the manager counts as the parent.
        instances.filter { it.parent === service }.forEach { instance ->
            Text(instance.name, Modifier.padding(top = 2.unit))
            // Only Space instances add a caption with their instance URL. Other instances show
            // their name alone.
            if (instance is SpaceServiceInstance) Text(instance.instanceUrl, style = MaterialTheme.typography.caption)
        }
    }
}

package jewel.icons

import androidx.compose.ui.graphics.vector.ImageVector
import jewel.icons.icon.*

/** Receiver of the icon vectors in [jewel.icons.icon]. */
object Icon

/** Every icon, for the kitchen sink gallery. */
val Icon.allIcons: List<ImageVector>
    get() = listOf(
        Blog, Checkmark, Clear, ContextHelp, Copy, Delete, Directory, Documentation, Download, Drag, Error, Expand,
        ExternalLink, Feedback, Home, IssueTracker, Link, Lock, Settings, Slack, Space, Twitter, WhatsNew, YouTube,
    )

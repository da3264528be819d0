package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

/**
 * Used for sorting of the provided projects.
 */
public val SortSpaceProjectsByDisplayPath =
    { entry: ApplicationManagerModelProjectEntry -> entry.project.displayPath }

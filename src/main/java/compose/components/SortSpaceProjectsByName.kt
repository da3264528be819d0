package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

/**
 * Used for sorting of the provided projects.
 */
public val SortSpaceProjectsByName =
    { entry: ApplicationManagerModelProjectEntry -> entry.project.name }

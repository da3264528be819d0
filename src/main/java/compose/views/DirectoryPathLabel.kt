/*
 * Maps a leftover directory entry to its absolute path, for use as the joinToString transform when
 * the handler logs deletions.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo

object DirectoryPathLabel : (LeftoverIDEDirectoryInfo) -> CharSequence {
    override fun invoke(info: LeftoverIDEDirectoryInfo): CharSequence {
        return info.directory.absolutePath
    }
}

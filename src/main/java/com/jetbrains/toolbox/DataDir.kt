/*
 * Locates the data directory and reads and writes the properties files kept in it.
 */
package com.jetbrains.toolbox

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Properties

/** The one directory the program keeps its data in: `-Dapp.data.dir`, else `$APP_DATA_DIR`, else `~/.tools-app`. */
object DataDir {
    /**
     * A getter, so every access re-reads the property and environment and creates the directory.
     */
    val path: Path
        get() = Paths.get(
            System.getProperty("app.data.dir")
                ?: System.getenv("APP_DATA_DIR")
                ?: Paths.get(System.getProperty("user.home"), ".tools-app").toString()
        ).also { Files.createDirectories(it) }
}

fun loadProperties(file: Path): Properties = Properties().apply {
    // A missing file gives empty Properties.
    if (Files.exists(file)) Files.newBufferedReader(file).use { load(it) }
}

fun Properties.store(file: Path) {
    Files.createDirectories(file.parent)
    // Overwrites the whole file, so only the keys in this Properties remain.
    Files.newBufferedWriter(file).use { store(it, null) }
}

package code.jobs.other.findMemoryForClean

import java.io.File

/**
 * Find cache file io folder app
 */
class CacheFind : TrashFind() {

    /**
     * Найти папки с кешом и вернуть их в формате списка
     */
    override fun findTrashPaths(filePath: String): List<String>?
    {
        val cacheFile = File("$filePath/cache/")

        // Only an existing cache folder is reported; otherwise the result is empty, never null.
        return if (cacheFile.exists())
            listOf(cacheFile.absolutePath)
        else emptyList()
    }
}

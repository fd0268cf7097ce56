package app.image.request

import java.io.File

/**
 * Utility class for file deletion operations.
 */
object RecursiveFileDeleter {

    /**
     * Recursively deletes a file or directory.
     * 
     * If the given file is a directory, recursively deletes all contents.
     * The directory itself is then deleted as well.
     * 
     * @param fileOrDirectory The file or directory to delete.
     * @return true if the deletion was successful, false otherwise.
     */
    fun deleteRecursively(fileOrDirectory: File): Boolean {
        if (fileOrDirectory.isDirectory) {
            // list() returns null on an I/O error, so the !! throws instead of returning false.
            for (child in fileOrDirectory.list()!!) {
                if (!deleteRecursively(File(fileOrDirectory, child))) {
                    // Stops at the first failing child, which leaves the rest of the children and
                    // this directory in place.
                    return false
                }
            }
        }
        return fileOrDirectory.delete()
    }
}

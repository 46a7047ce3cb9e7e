/*
 * Lists the valid projects in the projects directory, newest first.
 */
package net.elrenix.project

import java.io.File

object ProjectList {

	// Newest first
	object FileAgeComparator : Comparator<File> {
		override fun compare(f1: File, f2: File) = when {
			f1.lastModified() > f2.lastModified() -> -1
			f1.lastModified() == f2.lastModified() -> 0
			else -> 1
		}
	}

	/**
	 * Returns null when listFiles does; invalid entries are dropped after sorting.
	 */
	fun listProjects(): List<ProjectInfo>? =
		ProjectStorage.getProjectsDir().listFiles()?.also { files ->
			files.sortWith(
				FileAgeComparator
			)
		}?.run {
			map {
				ProjectInfo(it)
			}.filter { it.isValid() }
		}
}

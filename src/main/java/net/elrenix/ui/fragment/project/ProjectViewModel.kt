/*
 * Copies the project list once, when the model is made, and uses an empty list if ProjectList
 * returns null. Later changes show only after projects is set again.
 */
package net.elrenix.ui.fragment.project

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.elrenix.project.ProjectInfo
import net.elrenix.project.ProjectList

/**
 * The project list of the projects page, newest first; loaded when the model is made, so the value
 * is never null.
 */
class ProjectViewModel : ViewModel() {
    val projects = MutableLiveData(ArrayList<ProjectInfo>(ProjectList.listProjects() ?: emptyList()))
}

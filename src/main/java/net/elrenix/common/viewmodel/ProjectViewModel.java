/*
 * Holds the editor's shared state as LiveData, so the activity and each fragment observe the same
 * values. Setters replace whole values and notify observers.
 */
package net.elrenix.common.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import net.elrenix.editor.bean.FileBean;
import net.elrenix.project.ProjectInfo;

/**
 * The editor's state, shared by the editor activity and its fragments: the open project, the
 * titles of the host's tabs, the open files and the current file.
 */
public class ProjectViewModel extends ViewModel {
    private final MutableLiveData<ProjectInfo> project = new MutableLiveData<>();
    private final MutableLiveData<String[]> moduleTitles = new MutableLiveData<>();
    private final MutableLiveData<List<FileBean>> openFiles = new MutableLiveData<>();
    private final MutableLiveData<String> currentFile = new MutableLiveData<>();

    public MutableLiveData<ProjectInfo> getProject() {
        return project;
    }

    public void updateProjectInfo(ProjectInfo info) {
        // setValue must be called on the main thread and notifies active observers at once.
        project.setValue(info);
    }

    /** Titles for the host's tab strip, which observes them. */
    public MutableLiveData<String[]> getModuleTitles() {
        return moduleTitles;
    }

    public void setModuleTitles(String[] titles) {
        moduleTitles.setValue(titles);
    }

    /**
     * There is no setter for this list; callers update it through the returned LiveData.
     */
    public MutableLiveData<List<FileBean>> getOpenFiles() {
        return openFiles;
    }

    public MutableLiveData<String> getCurrentFile() {
        return currentFile;
    }

    /**
     * A path string, not a FileBean; observers receive each new value.
     */
    public void setCurrentFile(String path) {
        currentFile.setValue(path);
    }
}

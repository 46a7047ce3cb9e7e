/*
 * Shares the page editor's state as LiveData and writes the edited config back as JSON.
 */
package net.elrenix.common.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;

import java.io.File;

import net.elrenix.core.config.ViewConfig;
import net.elrenix.core.util.FileUtil;
import net.elrenix.project.ProjectPageInfo;

/**
 * The page being edited and its view.json, shared by the page editor's tabs. Saving writes the
 * file.
 */
public class ViewConfigViewModel extends ViewModel {
    private final MutableLiveData<ViewConfig> viewConfig = new MutableLiveData<>();
    private final MutableLiveData<ProjectPageInfo> pageInfo = new MutableLiveData<>();
    /**
     * A plain field that nothing observes; it must be set before saveViewConfig, which writes to
     * it.
     */
    private File configFile;

    public void setConfigFile(File file) {
        configFile = file;
    }

    public void setViewConfig(ViewConfig config) {
        viewConfig.setValue(config);
    }

    public MutableLiveData<ViewConfig> getViewConfig() {
        return viewConfig;
    }

    public void setPageInfo(ProjectPageInfo info) {
        pageInfo.setValue(info);
    }

    public MutableLiveData<ProjectPageInfo> getPageInfo() {
        return pageInfo;
    }

    public void saveViewConfig(ViewConfig config) {
        // Observers see the new config before the file is written, and the write runs on the
        // calling main thread.
        viewConfig.setValue(config);
        // Serialized with a fresh Gson each time.
        FileUtil.write(configFile, new Gson().toJson(config));
    }
}

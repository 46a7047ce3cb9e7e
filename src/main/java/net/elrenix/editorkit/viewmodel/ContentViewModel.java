/*
 * Holds one LiveData of text with no value until something sets it, and keeps it for as long as
 * the ViewModel's owner lives.
 */
package net.elrenix.editorkit.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The text of the file open in a code editor, kept across the editor's view being rebuilt.
 */
public class ContentViewModel extends ViewModel {
    private final MutableLiveData<String> content = new MutableLiveData<>();

    public MutableLiveData<String> getContent() {
        return content;
    }
}

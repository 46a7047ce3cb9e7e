/*
 * LuaEditor calls this once for each user edit it records; undo, redo and setText are not
 * reported.
 */
package net.elrenix.ui.view.luaeditor.widget.text.event;

/**
 * Told of each edit of the code editor's text: an insertion (isInsertAction) of the chars between
 * startIndex and endIndex, or a deletion of that range.
 */
public interface TextChangeListener {
    void onTextChanged(boolean isInsertAction, int startIndex, int endIndex);
}

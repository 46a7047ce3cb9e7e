/*
 * Turns an AppCompatEditText into a Lua editor. A text watcher records each user edit on an undo
 * stack, merging runs of typing, then tells the TextChangeListeners, refreshes the completion
 * panel and schedules highlighting 200 ms after the last change. setText, undo and redo change the
 * text under the silent flag, so they are neither recorded nor reported. Highlighting colours
 * tokens by the Language from setLanguage and the dark flag from applyConfig. Formatting, search
 * and go to line work on the whole text as one string.
 */
package net.elrenix.ui.view.luaeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elrenix.R;
import net.elrenix.ui.view.luaeditor.myopicmobile.textwarrior.common.Language;
import net.elrenix.ui.view.luaeditor.widget.text.event.TextChangeListener;
import net.elrenix.util.ToastUtils;

/**
 * A code editor: highlighted text with undo and redo, Lua formatting, search, go to line and a
 * completion panel of the language's words and the words already in the text.
 */
public class LuaEditor extends AppCompatEditText {

    /** What the host asks of the editor: text size in sp and the dark colour set. */
    public static class Config {
        public final float textSize;
        public final boolean dark;

        public Config(float textSize, boolean dark) {
            this.textSize = textSize;
            this.dark = dark;
        }
    }

    /**
     * Order matters: long comments are tried before line comments, and long strings after quoted
     * ones. The backreference closes a long bracket only with as many = signs as it opened with,
     * so --[==[ a ]] b ]==] is one comment. A string without its closing quote runs to the line
     * end.
     */
    private static final Pattern TOKENS = Pattern.compile("--\\[(=*)\\[[\\s\\S]*?]\\1]|--[^\\n]*"
            + "|\"(?:\\\\.|[^\"\\\\\\n])*\"?|'(?:\\\\.|[^'\\\\\\n])*'?|\\[(=*)\\[[\\s\\S]*?]\\2]"
            + "|\\b\\d+(?:\\.\\d+)?\\b|[A-Za-z_]\\w*");
    private static final Pattern WORD = Pattern.compile("[A-Za-z_]\\w*");
    private static final Pattern OPEN = Pattern.compile("\\b(function|then|do|repeat|else)\\b|[{(]");
    private static final Pattern CLOSE = Pattern.compile("\\b(end|until|elseif|else)\\b|[})]");
    private static final Pattern LEADING_CLOSE = Pattern.compile("\\s*(\\b(end|until|elseif|else)\\b|[})])");
    /**
     * Strings and comments are blanked before counting, so print("end") changes no depth.
     */
    private static final Pattern STRING_OR_COMMENT = Pattern.compile("\"(\\\\.|[^\"\\\\])*\"|'(\\\\.|[^'\\\\])*'|--.*$");
    /**
     * (?m) lets ^ and $ match at every line, so each import or require line, indented or not, is a
     * match.
     */
    private static final Pattern IMPORT_LINE = Pattern.compile("(?m)^[ \\t]*(import|require)\\b.*$");

    private List<TextChangeListener> listeners;
    private ArrayList<Edit> undoStack;
    private ArrayList<Edit> redoStack;
    private Language language;
    /**
     * True while the editor changes its own text, so the watcher neither records nor reports those
     * changes.
     */
    private boolean silent;
    private boolean dark;
    /**
     * Text about to be replaced, caught in beforeTextChanged because onTextChanged only sees the
     * new text.
     */
    private String removed = "";
    private String lastSearch = "";
    private ListPopupWindow completionPanel;
    /**
     * A single Runnable instance lets removeCallbacks cancel the pending run, so five keys typed
     * within 200 ms lead to one highlight pass.
     */
    private final Runnable highlighter = this::highlight;

    private static class Edit {
        final int start;
        String removed;
        /**
         * Mutable because a run of typing grows the last edit's added text.
         */
        String added;

        Edit(int start, String removed, String added) {
            this.start = start;
            this.removed = removed;
            this.added = added;
        }
    }

    /**
     * A span type of its own lets highlight remove only the colours it set, leaving other spans on
     * the text alone.
     */
    private static class Highlight extends ForegroundColorSpan {
        Highlight(int color) {
            super(color);
        }
    }

    public LuaEditor(Context context) {
        this(context, null);
    }

    public LuaEditor(Context context, AttributeSet attrs) {
        // The super constructor may call setText before these fields exist; setText checks
        // undoStack for null for that case.
        super(context, attrs);
        listeners = new ArrayList<>();
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
        setTypeface(Typeface.MONOSPACE);
        setGravity(Gravity.TOP | Gravity.START);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setHorizontallyScrolling(true);
        setBackground(null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!silent) removed = s.subSequence(start, start + count).toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!silent) onEdit(start, s.subSequence(start, start + count).toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs for silent changes too, so undo, redo and setText are recoloured as
                // well.
                removeCallbacks(highlighter);
                postDelayed(highlighter, 200);
                if (!silent) setCompletionPanelVisible(true);
            }
        });
    }

    private void onEdit(int start, String added) {
        // Typing a, b and c at offset 10 makes Edit(10, "", "a") and then grows it to "abc", one
        // undo step. A deletion, a newline or a jump elsewhere starts a new edit.
        Edit last = undoStack.isEmpty() ? null : undoStack.get(undoStack.size() - 1);
        // typing on, char by char, is one step to undo
        if (last != null && removed.isEmpty() && last.removed.isEmpty() && !added.contains("\n")
                && last.start + last.added.length() == start && !last.added.endsWith("\n")) {
            last.added += added;
        } else {
            undoStack.add(new Edit(start, removed, added));
        }
        // A new edit makes the redo history meaningless, so it is dropped.
        redoStack.clear();
        // A copy is iterated so a listener may add listeners while being told. A replacement that
        // both removes and adds is reported only as an insertion of the added range.
        for (TextChangeListener listener : new ArrayList<>(listeners)) {
            if (!added.isEmpty()) listener.onTextChanged(true, start, start + added.length());
            else if (!removed.isEmpty()) listener.onTextChanged(false, start, start + removed.length());
        }
    }

    /** Loading a text starts a new history and is not reported to the change listeners. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (undoStack == null) {
            super.setText(text, type);
            return;
        }
        // The load stays out of the history and the listeners, and the stacks are then emptied so
        // undo cannot go back past it.
        silent = true;
        super.setText(text, type);
        silent = false;
        undoStack.clear();
        redoStack.clear();
    }

    public void setLanguage(Language language) {
        this.language = language;
        highlight();
    }

    public void applyConfig(Object config) {
        // Takes Object, so any value can be passed; anything that is not a Config is ignored.
        if (!(config instanceof Config)) return;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Config) config).textSize);
        dark = ((Config) config).dark;
        highlight();
    }

    public void addTextChangeListener(TextChangeListener listener) {
        listeners.add(listener);
    }

    private void replaceSilently(Edit edit, String from, String to) {
        silent = true;
        // Undoing Edit(10, "", "abc") replaces 10..13 with nothing and leaves the caret at 10, and
        // redoing puts "abc" back with the caret at 13. This only lines up because edits are
        // undone newest first and redone in reverse.
        getText().replace(edit.start, edit.start + from.length(), to);
        silent = false;
        setSelection(edit.start + to.length());
    }

    public void undo() {
        if (undoStack.isEmpty()) return;
        Edit edit = undoStack.remove(undoStack.size() - 1);
        replaceSilently(edit, edit.added, edit.removed);
        redoStack.add(edit);
    }

    public void redo() {
        if (redoStack.isEmpty()) return;
        Edit edit = redoStack.remove(redoStack.size() - 1);
        replaceSilently(edit, edit.removed, edit.added);
        undoStack.add(edit);
    }

    /** Inserts at the caret, over the selection. */
    public void insertText(String text) {
        // Puts a backwards selection in order and turns -1 (no selection) into 0. This edit goes
        // through the text watcher and is recorded for undo.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        getText().replace(start, end, text);
        setSelection(start + text.length());
    }

    /** Inserts at index; -1 is the end of the last import or require line, or else of line 1. */
    public void insertAt(int index, String text) {
        if (index < 0) {
            String content = getText().toString();
            index = content.indexOf('\n') < 0 ? content.length() : content.indexOf('\n');
            Matcher matcher = IMPORT_LINE.matcher(content);
            while (matcher.find()) index = matcher.end();
        }
        getText().insert(index, text);
    }

    /** Indents every line by its depth in Lua blocks and brackets, two spaces a level. */
    public void formatCode() {
        // The limit -1 keeps trailing empty lines, so the line count does not change.
        String[] lines = getText().toString().split("\n", -1);
        StringBuilder out = new StringBuilder();
        int level = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            String code = STRING_OR_COMMENT.matcher(line).replaceAll(" ");
            // A line starting with a closer such as end, else or } sits one level out from the
            // block it closes.
            int indent = Math.max(0, level - (LEADING_CLOSE.matcher(code).lookingAt() ? 1 : 0));
            // Empty lines get no indent.
            for (int j = 0; !line.isEmpty() && j < indent; j++) out.append("  ");
            out.append(line).append(i < lines.length - 1 ? "\n" : "");
            // else is both an opener and a closer, so it leaves the depth unchanged; the lines if
            // x then, print(x), else and end get indents 0, 2, 0 and 0. The depth never drops
            // below 0.
            level = Math.max(0, level + count(OPEN, code) - count(CLOSE, code));
        }
        int caret = getSelectionStart();
        // The whole text is replaced in one call, so formatting is a single undo step. The caret
        // keeps its offset, clamped to the new length, not its place in the code.
        getText().replace(0, getText().length(), out);
        setSelection(Math.min(Math.max(caret, 0), getText().length()));
    }

    private static int count(Pattern pattern, String text) {
        int n = 0;
        // Counts non-overlapping matches.
        for (Matcher m = pattern.matcher(text); m.find(); ) n++;
        return n;
    }

    public void showSearch() {
        EditText input = new EditText(getContext());
        input.setSingleLine();
        input.setText(lastSearch);
        new MaterialAlertDialogBuilder(getContext()).setTitle(R.string.editor_menu_search).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> find(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Selects the next match after the selection, from the top once the end is passed. */
    private void find(String query) {
        lastSearch = query;
        String content = getText().toString();
        // Starting at the selection end skips the match that is selected now, so pressing OK again
        // with the same text moves on; in abab with 0..2 selected, ab is found at 2. An empty
        // query finds nothing.
        int index = query.isEmpty() ? -1 : content.indexOf(query, getSelectionEnd());
        if (index < 0 && !query.isEmpty()) index = content.indexOf(query);
        if (index < 0) {
            ToastUtils.showShortToastRes(getContext(), R.string.message_no_result);
            return;
        }
        requestFocus();
        setSelection(index, index + query.length());
    }

    public void showGotoLine() {
        EditText input = new EditText(getContext());
        input.setSingleLine();
        // Digits only, so number holds no sign.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new MaterialAlertDialogBuilder(getContext()).setTitle(R.string.editor_menu_jump).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> gotoLine(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Puts the caret at the start of the line (1 is the first), kept within the text's lines. */
    private void gotoLine(String number) {
        if (number.isEmpty()) return;
        String[] lines = getText().toString().split("\n", -1);
        // More than 9 digits could overflow int, so such input goes to the last line. Smaller
        // numbers are capped at the line count, and 0 becomes 1.
        int line = Math.max(1, number.length() > 9 ? lines.length : Math.min(lines.length, Integer.parseInt(number)));
        int offset = 0;
        for (int i = 0; i < line - 1; i++) offset += lines[i].length() + 1;
        requestFocus();
        setSelection(offset);
    }

    /** Shows the words that complete the word before the caret, or hides them. */
    public void setCompletionPanelVisible(boolean visible) {
        // Hiding, a missing language, no focus or a detached view all yield an empty prefix and so
        // an empty list, which dismisses the panel.
        String prefix = visible && language != null && isFocused() && isAttachedToWindow() ? wordBeforeCaret() : "";
        TreeSet<String> words = new TreeSet<>();
        // A prefix needs two characters. The TreeSet sorts the words and merges those found in
        // both the language and the text, and the prefix itself is removed because the word being
        // typed is also found in the text.
        if (prefix.length() >= 2) {
            for (String word : language.getWords()) if (word.startsWith(prefix)) words.add(word);
            for (Matcher m = WORD.matcher(getText()); m.find(); ) if (m.group().startsWith(prefix)) words.add(m.group());
            words.remove(prefix);
        }
        if (words.isEmpty()) {
            if (completionPanel != null) completionPanel.dismiss();
            return;
        }
        // The panel is made once and reused; INPUT_METHOD_NEEDED keeps the keyboard up while it
        // shows.
        if (completionPanel == null) {
            completionPanel = new ListPopupWindow(getContext());
            completionPanel.setAnchorView(this);
            completionPanel.setWidth((int) (getResources().getDisplayMetrics().density * 200));
            completionPanel.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        }
        List<String> list = new ArrayList<>(words);
        completionPanel.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, list));
        // The listener reads the same list the adapter shows, so positions match.
        completionPanel.setOnItemClickListener((parent, view, position, id) -> complete(list.get(position)));
        Layout layout = getLayout();
        if (layout != null) {
            int caretLine = layout.getLineForOffset(getSelectionStart());
            completionPanel.setHorizontalOffset((int) layout.getPrimaryHorizontal(getSelectionStart()) - getScrollX());
            // The popup opens below the whole view by default. Subtracting the view height moves
            // it up to just below the caret's line, and the scroll offsets follow the text when it
            // is scrolled.
            completionPanel.setVerticalOffset(layout.getLineBottom(caretLine) + getPaddingTop() - getScrollY() - getHeight());
        }
        completionPanel.show();
    }

    private String wordBeforeCaret() {
        int end = Math.max(0, getSelectionStart());
        int start = end;
        while (start > 0 && (Character.isLetterOrDigit(getText().charAt(start - 1)) || getText().charAt(start - 1) == '_')) start--;
        return getText().subSequence(start, end).toString();
    }

    private void complete(String word) {
        int end = getSelectionStart();
        // The replace passes through the text watcher, so it is recorded for undo and may reopen
        // the panel for the completed word; the dismiss after it closes the panel again.
        getText().replace(end - wordBeforeCaret().length(), end, word);
        if (completionPanel != null) completionPanel.dismiss();
    }

    private void highlight() {
        Editable text = getText();
        if (text == null) return;
        // Old highlight colours go first, so with no language the text is left plain.
        for (Highlight span : text.getSpans(0, text.length(), Highlight.class)) text.removeSpan(span);
        if (language == null) return;
        for (Matcher m = TOKENS.matcher(text); m.find(); ) {
            String token = m.group();
            int color;
            // A token starting with [ here is a long string, since long comments start with -- and
            // are matched first. Words that are neither keywords nor names stay uncoloured, and
            // each kind has one colour for light and one for dark.
            if (token.startsWith("--")) color = dark ? 0xFF808080 : 0xFF8C8C8C;
            else if (token.startsWith("\"") || token.startsWith("'") || token.startsWith("[")) color = dark ? 0xFF6A8759 : 0xFF067D17;
            else if (Character.isDigit(token.charAt(0))) color = dark ? 0xFF6897BB : 0xFF1750EB;
            else if (language.isKeyword(token)) color = dark ? 0xFFCC7832 : 0xFF0033B3;
            else if (language.isName(token)) color = dark ? 0xFF9876AA : 0xFF871094;
            else continue;
            text.setSpan(new Highlight(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}

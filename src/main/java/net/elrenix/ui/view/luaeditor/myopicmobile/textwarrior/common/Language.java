/*
 * Holds two word sets copied from the arrays a subclass passes in: keywords and built-in names,
 * which the editor colours differently. Both also feed the completion list, and lookups are exact
 * and case-sensitive.
 */
package net.elrenix.ui.view.luaeditor.myopicmobile.textwarrior.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The words a programming language gives the code editor: keywords to highlight and, with the
 * built-in names, words to complete.
 */
public class Language {
    private final Set<String> keywords;
    private final Set<String> names;

    protected Language(String[] keywords, String[] names) {
        this.keywords = new HashSet<>(Arrays.asList(keywords));
        this.names = new HashSet<>(Arrays.asList(names));
    }

    public boolean isKeyword(String word) {
        return keywords.contains(word);
    }

    public boolean isName(String word) {
        return names.contains(word);
    }

    /** Keywords and built-in names, the fixed part of the completion list. */
    public Set<String> getWords() {
        // Builds a new set on each call, so callers may change it without touching the language.
        Set<String> words = new HashSet<>(keywords);
        words.addAll(names);
        return words;
    }

    /** The text that starts a comment running to the end of the line. */
    public String getLineComment() {
        return "--";
    }
}

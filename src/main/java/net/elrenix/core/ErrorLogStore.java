/*
 * A process-wide, synchronized list of level-and-message entries that any code may append to and
 * that readers get as a copy.
 */
package net.elrenix.core;

import java.util.ArrayList;

/** The log of the Lua code the IDE ran: level 1 entries are errors. The editor reads it on resume. */
public class ErrorLogStore {
    private static final ErrorLogStore instance = new ErrorLogStore();
    /**
     * Grows without limit until clear is called.
     */
    private final ArrayList<LogEntry> entries = new ArrayList<>();

    public static ErrorLogStore getInstance() {
        return instance;
    }

    public synchronized ArrayList<LogEntry> getEntries() {
        // A copy, so callers can iterate while others keep adding.
        return new ArrayList<>(entries);
    }

    public synchronized void add(int level, CharSequence message) {
        entries.add(new LogEntry(level, message));
    }

    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Immutable once built.
     */
    public static class LogEntry {
        public final int level;
        public final CharSequence message;

        public LogEntry(int level, CharSequence message) {
            this.level = level;
            this.message = message;
        }
    }
}

/*
 * The task set through setRunnable runs on a fresh thread each time start is called, and passes
 * work back to the main thread through call.
 */
package net.elrenix.core.util;

import android.os.Handler;
import android.os.Looper;

/** Runs a task on a new thread; the task posts its UI work back through call. */
public class ThreadSupport {
    public interface Task {
        void run(ThreadSupport support, Object[] params);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Task task;
    /**
     * Nothing here sets params, so the task always gets this empty array.
     */
    private Object[] params = new Object[0];

    public ThreadSupport setRunnable(Task task) {
        this.task = task;
        return this;
    }

    public void start() {
        new Thread(() -> task.run(this, params)).start();
    }

    /** Runs the runnable on the main thread. */
    public void call(Runnable runnable) {
        handler.post(runnable);
    }
}

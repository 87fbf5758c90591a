/*
 * Declares access to a main-thread executor and a background HighScores executor.
 */
package app.executor;

import app.tasks.HighScores;

import java.util.concurrent.Executor;

public interface AppExecutors {
    Executor getMainExecutor();

    void executeInBackground(Runnable runnable);

    HighScores getBackgroundExecutor();
}

/*
 * Wraps a supplied background executor in HighScores and builds a main executor that hands each
 * runnable to postToMainThread. executeInBackground sends work to the wrapper. Both getters return
 * the same instances on every call.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import app.tasks.HighScores;

import java.util.concurrent.Executor;

public class AppExecutorsImpl implements AppExecutors {
    public final HighScores backgroundExecutor;
    public final Executor mainExecutor;
    /**
     * The Handler is bound to the main looper when it is created, so posted runnables run on the
     * main thread whichever thread calls post.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppExecutorsImpl(Executor backgroundExecutor) {
        this.backgroundExecutor = new HighScores(backgroundExecutor);

        this.mainExecutor = (new Executor() {
            @Override
            public void execute(Runnable runnable) {
                AppExecutorsImpl.this.postToMainThread(runnable);
            }
        });
    }

    @Override
    public Executor getMainExecutor() {
        return this.mainExecutor;
    }

    @Override
    public void executeInBackground(Runnable runnable) {
        this.backgroundExecutor.execute(runnable);
    }

    @Override
    public HighScores getBackgroundExecutor() {
        return this.backgroundExecutor;
    }

    public void postToMainThread(Runnable runnable) {
        this.mainHandler.post(runnable);
    }
}

/*
 * Lets the game thread request a fullscreen or orientation change and block until the UI thread
 * has applied it.
 */
package app.engine;

/**
 * UI スレッドへ画面回転やフルスクリーン変更を依頼し、反映を同期する。
 */
public class ScreenSync {
	
    public DisplayController display;

    public ScreenSync(DisplayController display) {
        this.display = display;
    }

    /** フルスクリーン状態の変更を UI スレッドへ依頼し、反映完了を待つ。 */
    public synchronized void requestFullscreen(final GameView view, final boolean full) {
        // Set before posting, so waitForUi cannot see a flag cleared by an earlier change and
        // return early.
        display.markPending();
        display.activity.runOnUiThread(new Runnable() {
            public void run() { display.applyFullscreen(full, false); }
        });
        waitForUi(view);
    }

    /** 画面回転の変更を UI スレッドへ依頼し、反映完了を待つ。 */
    public synchronized void requestOrientation(final GameView view, final int wanted, final boolean force) {
        display.markPending();
        display.activity.runOnUiThread(new Runnable() {
            public void run() { display.applyOrientation(wanted, force); }
        });
        waitForUi(view);
    }

    /** UI スレッド側の処理完了を待つ。 */
    public synchronized void waitForUi(GameView view) {
        // Polls every 25 ms until an apply method clears pending. It stops waiting if the view is
        // stopped, and an interrupted sleep clears GameView.gameThread.
        while (display.isPending()) {
            try { Thread.sleep(25); }
            catch (Exception e) { GameView.gameThread = null; }
            if (view.isStopped()) break;
        }
    }
}

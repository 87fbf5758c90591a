/*
 * Shows a dialog on the UI thread, blocks the calling thread until the dialog is answered, then
 * returns the code DialogBuilder left. Each show method fills the builder's fields and dialogType.
 * postDialog marks the builder as awaiting and posts showDialog(dialogType) to the activity, and
 * waitForDismiss polls the flag. Calls must come from a worker thread, because the UI thread runs
 * the listeners.
 */
package app.engine;

public class DialogTask {

    public int dialogType;

    public DialogBuilder builder;

    public DialogTask(DialogBuilder dialogBuilder) {
        builder = dialogBuilder;
    }

    public static int getDialogType(DialogTask task) {
        return task.dialogType;
    }

    /**
     * awaiting is set before the dialog is posted, so waitForDismiss blocks until a listener
     * clears it.
     */
    public final void postDialog() {
        // -1 remains the result if the view stops before any listener answers.
        builder.setResult(-1);
        builder.markAwaiting();
        DialogActivity activity = (DialogActivity) builder.getHost().context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogActivity activity = (DialogActivity) builder.getHost().context;
                activity.showDialog(getDialogType(DialogTask.this));
            }
        });
    }

    public String getInputText() {
        return builder.getInputText();
    }

    public int showMessage(int iconRes, String titleText, String bodyText, String okText) {
        dialogType = 0;
        builder.iconRes = iconRes;
        builder.title = titleText;
        builder.message = bodyText;
        builder.positiveLabel = okText;

        postDialog();
        // Blocks until a button or cancel clears awaiting. It must not run on the UI thread, where
        // those listeners run.
        waitForDismiss(builder.getHost());

        return builder.getResult();
    }

    public int showInput(String defaultText, String confirmText, String cancelText, int inputType) {
        dialogType = 2;
        builder.defaultText = defaultText;
        builder.refreshText(defaultText);
        builder.positiveLabel = confirmText;
        builder.negativeLabel = cancelText;
        builder.inputType = inputType;
        // Cleared so that getInputText returns null after a cancel or negative answer, neither of
        // which writes inputText.
        builder.setInputText(null);
        builder.setResult(-1);
        builder.markAwaiting();
        postDialog();
        waitForDismiss(builder.getHost());

        return builder.getResult();
    }

    public int showOptions(int iconRes, String titleText, String bodyText, String confirmText, String cancelText) {
        dialogType = 1;
        builder.iconRes = iconRes;
        builder.title = titleText;
        builder.message = bodyText;
        builder.positiveLabel = confirmText;
        builder.negativeLabel = cancelText;
        builder.setResult(-1);
        builder.markAwaiting();
        postDialog();
        waitForDismiss(builder.getHost());

        return builder.getResult();
    }

    public final void waitForDismiss(GameView view) {
        while (builder.isAwaiting()) {
            try {
                // Polls every 25 ms; an interruption sets GameView.gameThread to null and the loop
                // keeps polling.
                Thread.sleep(25L);
            } catch (Exception e) {
                GameView.gameThread = null;
            }

            // A stopped view ends the wait even while awaiting is still true, leaving result at -1
            // unless a listener already ran.
            if (view.isStopped()) {
                break;
            }
        }
    }
}

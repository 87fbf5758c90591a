package app.engine;

public class DialogTask {

    /**
     * Dialog type handed to showDialog: 0 message, 1 confirm, 2 input.
     */
    public int resultCode;

    public DialogBuilder builder;

    public DialogTask(DialogBuilder dialogBuilder) {
        builder = dialogBuilder;
    }

    public static int getResultCode(DialogTask task) {
        return task.resultCode;
    }

    /**
     * finished is set before the dialog is posted, so waitForDismiss blocks until a listener
     * clears it.
     */
    public final void showErrorDialog() {
        builder.setResult(-1);
        builder.markFinished();
        DialogActivity activity = (DialogActivity) builder.getHost().context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogActivity activity = (DialogActivity) builder.getHost().context;
                activity.showDialog(getResultCode(DialogTask.this));
            }
        });
    }

    public String getInputText() {
        return builder.getInputText();
    }

    public int showMessage(int iconRes, String titleText, String bodyText, String okText) {
        resultCode = 0;
        builder.iconRes = iconRes;
        builder.title = titleText;
        builder.message = bodyText;
        builder.positiveLabel = okText;

        showErrorDialog();
        // Blocks until a button or cancel clears finished. It must not run on the UI thread, where
        // those listeners run.
        waitForDismiss(builder.getHost());

        return builder.getResult();
    }

    public int showInput(String defaultText, String title, String message, int inputType) {
        resultCode = 2;
        builder.defaultText = defaultText;
        builder.refreshText(defaultText);
        // title and message become the positive and negative button labels.
        builder.positiveLabel = title;
        builder.negativeLabel = message;
        builder.inputType = inputType;
        // Cleared so a cancel leaves getInputText null.
        builder.setInputText(null);
        builder.setResult(-1);
        builder.markFinished();
        showErrorDialog();
        waitForDismiss(builder.getHost());

        return builder.getResult();
    }

    public int showOptions(int iconRes, String titleText, String bodyText, String confirmText, String cancelText) {
        resultCode = 1;
        builder.iconRes = iconRes;
        builder.title = titleText;
        builder.message = bodyText;
        builder.positiveLabel = confirmText;
        builder.negativeLabel = cancelText;
        builder.setResult(-1);
        builder.markFinished();
        showErrorDialog();
        waitForDismiss(builder.getHost());

        return builder.getResult();
    }

    public final void waitForDismiss(GameView view) {
        // Polls every 25 ms. If the view stops first, the result stays -1.
        while (builder.isFinished()) {
            try {
                Thread.sleep(25L);
            } catch (Exception e) {
                GameView.gameThread = null;
            }

            if (view.isStopped()) {
                break;
            }
        }
    }
}

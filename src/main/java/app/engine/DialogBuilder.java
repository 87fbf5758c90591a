/*
 * Builds three Android alert dialogs from public fields that a caller fills in first: a one-button
 * message, a two-button confirm and a text-input prompt. The outcome is recorded in result and
 * inputText. Each button, cancel and editor listener sets result and then clears the volatile
 * awaiting flag, which another thread polls to learn that the dialog was answered. Every builder
 * method reads host.context, so host must be set before createDialog runs. Result codes are 0 for
 * the positive action and 1 for the negative action or cancel, except the message dialog, which
 * reports 0 either way.
 */
package app.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class DialogBuilder {

    public GameView host;

    public AlertDialog.Builder dialogBuilder;

    public AlertDialog dialog;

    public String title;

    public String message;

    public String positiveLabel;

    public String negativeLabel;

    /**
     * Answer code written by the listeners; DialogTask sets it to -1 before showing a dialog, so
     * an unanswered dialog can be told apart.
     */
    public int result;

    /**
     * Text from the input dialog, stored only on the positive button or the keyboard's Done
     * action; cancel and the negative button leave it as it was.
     */
    public String inputText;

    public String defaultText;

    public EditText inputField;

    /**
     * Picks the keyboard for the input dialog: 1 gives e-mail text, 2 gives phone digits, and any
     * other value gives plain text.
     */
    public int inputType;

    public int iconRes;

    /**
     * Written on the UI thread by the listeners and read in a polling loop on another thread.
     * Being volatile, the write is seen by that loop, and so are the result and inputText values
     * written before it.
     */
    public volatile boolean awaiting;

    public DialogBuilder(GameView gameView) {
        host = gameView;
        awaiting = false;
    }

    /**
     * Type matches DialogTask.dialogType. Any other value returns the previously built dialog, or
     * null.
     */
    public Dialog createDialog(int type) {
        switch (type) {
            case 0:
                buildMessageDialog();
                break;
            case 1:
                buildConfirmDialog();
                break;
            case 2:
                buildInputDialog();
                break;
        }

        return this.dialog;
    }

    public final void buildMessageDialog() {
        dialogBuilder = new AlertDialog.Builder(host.context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // iconRes is passed as a drawable resource id; title, message and icon are shared with the
        // confirm dialog and keep whatever the last caller set.
        dialogBuilder.setIcon(iconRes);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel reports the same code 0 as the OK button, so a caller cannot tell the two
                // apart.
                setResult(0);
                clearAwaiting();
            }
        });
        dialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(0);
                clearAwaiting();
            }
        });
        dialog = dialogBuilder.create();
    }

    public final void buildConfirmDialog() {
        dialogBuilder = new AlertDialog.Builder(host.context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setIcon(iconRes);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel reports 1, the same code as the negative button.
                setResult(1);
                clearAwaiting();
            }
        });
        dialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(0);
                clearAwaiting();
            }
        });
        dialogBuilder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(1);
                clearAwaiting();
            }
        });
        dialog = dialogBuilder.create();
    }

    public final void buildInputDialog() {
        dialogBuilder = new AlertDialog.Builder(host.context);
        // No title, message or icon is set here; the dialog shows only the input field attached
        // after create().
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(1);
                clearAwaiting();
            }
        });
        dialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(0);
                // Text is stored before clearAwaiting so it is in place when the waiting thread
                // resumes.
                inputText = inputField.getText().toString();
                clearAwaiting();
            }
        });
        dialogBuilder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(1);
                clearAwaiting();
            }
        });
        dialog = dialogBuilder.create();
        // Example: inputType 1 gives TYPE_CLASS_TEXT combined with the e-mail variation, while 0
        // or 5 falls through to plain text.
        int inputMode = InputType.TYPE_CLASS_TEXT;
        if (inputType == 1) {
            inputMode = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
        } else if (inputType == 2) {
            inputMode = InputType.TYPE_CLASS_PHONE;
        }
        // A new EditText is made on every build, replacing the one read by the positive button and
        // by refreshText; its text starts as defaultText.
        inputField = new EditText(host.context);
        inputField.setText(defaultText);
        inputField.setInputType(inputMode);
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Other editor actions are consumed and do not close the dialog.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return true;
                }
                // Done acts like the positive button but closes the dialog itself. The activity's
                // managed dialog 2 is removed and this instance is dismissed and dropped, so a
                // later showDialog(2) has the activity create it again.
                setResult(0);
                inputText = inputField.getText().toString();
                ((DialogActivity) host.context).removeDialog(2);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                clearAwaiting();

                // Returning false leaves the Done action unconsumed, so the editor's default
                // handling also runs.
                return false;
            }
        });
        dialog.setView(inputField);
        // When the dialog appears, the soft keyboard is requested for the field, so the user can
        // type without tapping it first.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager inputMethodManager = (InputMethodManager) host.context.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(inputField, 0);
            }
        });
    }

    public GameView getHost() {
        return host;
    }

    public int getResult() {
        return result;
    }

    public String getInputText() {
        return inputText;
    }

    public boolean isAwaiting() {
        return awaiting;
    }

    public void markAwaiting() {
        awaiting = true;
    }

    public void setHost(GameView value) {
        this.host = value;
    }

    /**
     * Resets the current input field to defaultText; before the first input dialog is built there
     * is no field and nothing happens.
     */
    public void refreshText(String value) {
        if (inputField != null) {
            inputField.setText(defaultText);
        }
    }

    public void setResult(int value) {
        this.result = value;
    }

    public void setInputText(String value) {
        this.inputText = value;
    }

    public void clearAwaiting() {
        awaiting = false;
    }
}

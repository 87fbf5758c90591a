/*
 * Shows a supplied Dialog through a DialogFragment so that the fragment manager controls its
 * display. newInstance clears the dialog's own cancel and dismiss listeners and stores an optional
 * cancel listener, which onCancel forwards to. onCreateDialog returns the stored dialog. When none
 * is stored, it returns an empty AlertDialog built once, with dialog display turned off.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A fragment that hosts a dialog.
 *
 */
public class DialogHostFragment extends DialogFragment {
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public Dialog defaultDialog;

    public DialogHostFragment() {
    }

    public static DialogHostFragment newInstance(Dialog dialog,
            DialogInterface.OnCancelListener cancelListener) {
        DialogHostFragment fragment = new DialogHostFragment();
        // A null dialog fails here, before any fragment state is set.
        Preconditions.checkNotNull(dialog,
                "Cannot display null dialog");
        // The dialog's own listeners are dropped, so cancellation reaches the caller only through
        // onCancel and the stored listener.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        fragment.dialog = dialog;
        if (cancelListener != null) {
            fragment.cancelListener = cancelListener;
        }
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null)
            this.cancelListener.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.dialog == null) {
            // The dialog field is null when the fragment was built through the no-argument
            // constructor, such as on recreation; turning off dialog display keeps the placeholder
            // from appearing.
            setShowsDialog(false);
            if (this.defaultDialog == null)
                this.defaultDialog = new AlertDialog.Builder(Preconditions
                        .checkNotNull(getActivity())).create();
            return this.defaultDialog;
        }
        return this.dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}

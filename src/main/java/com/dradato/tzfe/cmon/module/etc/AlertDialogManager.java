/*
 * Wraps AlertDialog.Builder. The setters configure the builder and must come before show, because
 * show builds the dialog from what the builder holds at that moment.
 */
package com.dradato.tzfe.cmon.module.etc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A question with two answers. The positive button runs its listener; the negative button only
 * dismisses.
 */
public class AlertDialogManager {

    private final AlertDialog.Builder builder;
    /**
     * Null until show runs; the positive handler and dismiss both read it.
     */
    private AlertDialog dialog;
    private View.OnClickListener positiveListener;

    public AlertDialogManager(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setContent(String content) {
        builder.setMessage(content);
    }

    public void setPositiveButton(String name, View.OnClickListener listener) {
        positiveListener = listener;
        // Adapts the View listener to the dialog callback, passing the positive button view found
        // through the dialog built by show.
        builder.setPositiveButton(name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                positiveListener.onClick(dialog.getButton(which));
            }
        });
    }

    public void setNegativeButtonName(String name) {
        builder.setNegativeButton(name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dismiss();
            }
        });
    }

    /**
     * Keeps the built dialog so dismiss and the positive handler can reach it; a second call
     * replaces it.
     */
    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        // Does nothing when show was never called.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

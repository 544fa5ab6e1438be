/*
 * Builds the app's standard dialogs: a modal wait dialog and an alert with up to two buttons,
 * shown at once. showMessage routes through showDialog with one button that just dismisses.
 */
package com.belmenex.android.globalMenkul.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogHelper {
    /**
     * Neither back nor an outside touch cancels it, so the caller must show it and later dismiss
     * it, or the screen stays blocked.
     */
    public static ProgressDialog createWaitDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Lütfen bekleyiniz.");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public static void showDialog(Activity activity, String title, String message, String leftButtonText,
                                  String rightButtonText, DialogInterface.OnClickListener leftClick,
                                  DialogInterface.OnClickListener rightClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null label omits that button, so both null gives a dialog without buttons; the left
        // label becomes the positive button and the right one the negative.
        if (leftButtonText != null) {
            builder.setPositiveButton(leftButtonText, leftClick);
        }
        if (rightButtonText != null) {
            builder.setNegativeButton(rightButtonText, rightClick);
        }
        // The dialog is shown here and no handle is returned, so callers cannot dismiss it from
        // outside.
        builder.show();
    }

    public static void showMessage(Activity activity, String title, String message) {
        showDialog(activity, title, message, "Tamam", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null);
    }
}

/*
 * Builds Russian-titled alert dialogs: errors and messages get one OK button, and confirmations
 * get Yes and No. Every public method funnels into one private builder, which posts the work to
 * the activity's UI thread.
 */
package gw.raskleyka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message boxes; each is shown on the UI thread of the activity given as context, so background
 * tasks may call them too.
 */
public class DialogHelper {

    public static void ShowError(Context context, String message) {
        Show(context, "Ошибка", message, null);
    }

    public static void ShowError(Context context, int resId) {
        ShowError(context, context.getString(resId));
    }

    /**
     * A string "Request failed" with code 401 shows as "Request failed (код 401)".
     */
    public static void ShowErrorWithCode(Context context, int resId, int code) {
        ShowError(context, context.getString(resId) + " (код " + code + ")");
    }

    public static void ShowMsg(Context context, String message) {
        Show(context, "Сообщение", message, null);
    }

    /**
     * Both the positive and the negative button reach the listener.
     */
    public static void ShowCancellableMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        // The listener tells the two buttons apart by its which argument,
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        Show(context, "Подтверждение", message, listener);
    }

    /**
     * The context must be an Activity, because it is cast to one to reach runOnUiThread.
     */
    private static void Show(final Context context, final String title, final String message,
                             final DialogInterface.OnClickListener listener) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message);
                if (listener != null) {
                    builder.setPositiveButton("Да", listener);
                    builder.setNegativeButton("Нет", listener);
                } else {
                    // With no listener, the single OK button only closes the dialog.
                    builder.setPositiveButton("OK", null);
                }
                builder.show();
            }
        });
    }
}

/*
 * Shows alert dialogs that cannot be cancelled, on the Activity last passed to
 * getInstance(Activity). The dialog is built on that Activity's UI thread, so callers may be on
 * any thread. The two short forms fill in the title and button text, then call the full
 * showDialog. showDialog needs the Activity to be set first, because it calls runOnUiThread on it
 * directly.
 */
package tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 系统对话框，显示在最近的Activity上
 */
public class SystemDialog {
    private static SystemDialog ourInstance = null;
    private static Activity s_Activity = null;

    public interface SystemDialogInterface {
        void onClick();
    }

    public static SystemDialog getInstance(Activity activity) {
        // Replaced on every call, so dialogs go to the most recently registered Activity.
        s_Activity = activity;
        return getInstance();
    }

    public static SystemDialog getInstance() {
        if (ourInstance == null) {
            ourInstance = new SystemDialog();
        }
        return ourInstance;
    }

    private SystemDialog() {
    }

    public void showDialog(final String message, final String title, final String positiveText,
                           final DialogInterface.OnClickListener positiveListener, final String negativeText,
                           final DialogInterface.OnClickListener negativeListener) {
        // Read once here, so a later getInstance does not redirect a dialog that was already
        // requested.
        final Activity activity = s_Activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelable false means Back and taps outside cannot dismiss the dialog; only its
                // buttons can.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(positiveText, positiveListener);
                // A null negativeText leaves only the positive button, which is how both short
                // forms show their dialogs.
                if (negativeText != null) {
                    builder.setNegativeButton(negativeText, negativeListener);
                }
                builder.show();
            }
        });
    }

    /**
     * 只有一个确定按钮的提示
     */
    public void showDialog(String message) {
        // A null listener on the positive button just dismisses the dialog.
        showDialog(message, "温馨提示", "确定", null, null, null);
    }

    /**
     * 错误提示，确定后回调
     */
    public void showErrorDialog(String message, final SystemDialogInterface callBack) {
        // callBack runs when the button is pressed, after the dialog closes; a null callBack would
        // throw at that point.
        showDialog(message, "错误", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.onClick();
            }
        }, null, null);
    }
}

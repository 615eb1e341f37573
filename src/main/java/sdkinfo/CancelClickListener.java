/*
 * Dialog button handler that only dismisses the dialog; QuitRunnable uses it as the cancel choice
 * of its quit confirmation.
 */
package sdkinfo;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

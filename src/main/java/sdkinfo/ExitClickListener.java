/*
 * Dialog button handler that asks the Quick SDK to exit, using SDKInterfaces.s_ParentActivity,
 * which must be set before the button can be clicked.
 */
package sdkinfo;

import android.content.DialogInterface;

import com.quicksdk.Sdk;

class ExitClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Sdk.getInstance().exit(SDKInterfaces.s_ParentActivity);
    }
}

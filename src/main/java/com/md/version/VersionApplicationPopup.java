/*
 * Shows an update prompt with no window title as soon as the activity is created. Confirming opens
 * the update URL from VersionManager in a viewing activity and closes this one, while declining
 * just closes it, so the activity only hosts the dialog.
 */
package com.md.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.shared.resources.R;

public class VersionApplicationPopup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added to the window, so it comes
        // right after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        showUpdateDialog(VersionApplicationPopup.this);
    }

    public void showUpdateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back cannot dismiss the dialog, so the user must pick a button, and both buttons finish
        // the activity.
        builder.setCancelable(false);
        builder.setTitle(R.string.alert_dialog_update_title);
        builder.setMessage(R.string.alert_dialog_message);
        builder.setIcon(R.drawable.icon);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionManager.getInstance().getUpdateUrl()));
                startActivity(intent);
                finish();
            }
        });

        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}

/*
 * Shows push messages as stacked dialogs and closes itself once every dialog it opened is gone.
 * Each launch or new intent reads a PushMessage under "info" and an int under "id" from the
 * extras, opens a PushDialog and increments mCount. Each dismissal decrements the count, and
 * finish runs when it returns to zero.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.briroza.nuskin.model.PushMessage;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.dialog.PushDialog;

public class PushDialogActivity extends NuskinActivity implements DialogInterface.OnDismissListener
{
    private static final String TAG = "PushDialogActivity";

    private int mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCount = 0;
        showDialog(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        showDialog(intent);
    }

    /**
     * Back does nothing here, so the dismiss count in onDismiss is the only path in this class
     * that ends the activity.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    private void showDialog(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras no dialog is shown and mCount is not touched.
        if (bundle == null) {
            Log.i(TAG, "showDialog: bundle is null");
        }
        else {
            PushMessage info = (PushMessage) bundle.get("info");
            int notifiactionId = bundle.getInt("id");
            PushDialog dialog = new PushDialog(this, info, notifiactionId);
            dialog.setOnDismissListener(this);
            dialog.show();
            ++ mCount;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With two dialogs open, the first dismissal leaves mCount at 1 and the activity stays
        // open; the second brings it to 0 and finishes it.
        -- mCount;
        if (mCount == 0) {
            finish();
        }
    }
}

/*
 * Base for the agreement steps of the start chain; subclasses only pick the title and message
 * resources, and the node either skips, waits for a button, or ends the activity.
 */
package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.chain.Chain;

/**
 * Shows an agreement with agree and disagree, unless the bundle says the agreements were approved
 * before. Agree goes on; disagree closes the launcher, so the game does not start.
 */
abstract class AgreementDialogNode implements Chain.Node {
    private final Activity activity;
    private final int titleRes;
    private final int messageRes;

    AgreementDialogNode(Activity activity, int titleRes, int messageRes) {
        this.activity = activity;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    @Override
    public void run(final Chain.Controller controller) {
        // The flag is put into the shared bundle by CheckPreferencesNode when an earlier launch
        // was approved.
        if (controller.getBundle().getBoolean("agreements_approved", false)) {
            controller.next();
            return;
        }
        // The chain pauses here: next is called only from the agree button, and the dialog is not
        // cancelable, so back or a touch outside cannot dismiss it and leave the chain waiting.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(R.string.gala_agreement_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controller.next();
                    }
                })
                .setNegativeButton(R.string.gala_agreement_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No next call here, so the remaining nodes never run.
                        activity.finish();
                    }
                })
                .show();
    }
}

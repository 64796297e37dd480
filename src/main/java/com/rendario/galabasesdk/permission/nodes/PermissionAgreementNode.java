/*
 * An agreement step showing the permission agreement title and message, with the shared skip,
 * agree and disagree handling.
 */
package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;

import com.rendario.galabasesdk.R;

public class PermissionAgreementNode extends AgreementDialogNode {
    public PermissionAgreementNode(Activity activity) {
        super(activity, R.string.gala_permission_agreement_title, R.string.gala_permission_agreement_message);
    }
}

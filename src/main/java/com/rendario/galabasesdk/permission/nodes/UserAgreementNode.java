/*
 * The same agreement step, showing the user agreement title and message resources instead.
 */
package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;

import com.rendario.galabasesdk.R;

public class UserAgreementNode extends AgreementDialogNode {
    public UserAgreementNode(Activity activity) {
        super(activity, R.string.gala_user_agreement_title, R.string.gala_user_agreement_message);
    }
}

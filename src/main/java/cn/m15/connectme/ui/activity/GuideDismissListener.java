/*
 * Clears the activity's progressDialog reference when the dialog is dismissed, so afterwards the
 * activity sees no dialog as open.
 */
package cn.m15.connectme.ui.activity;

import android.content.DialogInterface;

class GuideDismissListener implements DialogInterface.OnDismissListener {
    final GuideAnimationActivity activity;

    GuideDismissListener(GuideAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.progressDialog = null;
    }
}

package app.account;

import android.app.Activity;
import android.content.Context;

import dialog.LoadingDialog;

public class LoadingDialogHelper {

    /**
     * Returns null unless show is set and context is an Activity. If show() throws, the unshown
     * dialog is still returned.
     */
    public static LoadingDialog showLoading(Context context, boolean show) {
        LoadingDialog loadingDialog = null;
        if (show && context instanceof Activity) {
            try {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loadingDialog;
    }

    /**
     * Accepts null or hidden dialogs, so callers can call it on every path.
     */
    public static void dismissLoading(LoadingDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

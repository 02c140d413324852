/*
 * Copies the dialog layout ids of the generated R class into constants. The class is abstract and
 * holds nothing else.
 */
package app.res;

import com.sf.sdk.R;

/**
 * Layout resource ids of the SDK dialogs.
 */
public abstract class LayoutIds {

    public static final int loadingDialog = R.layout.loading_dialog;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int stepDialog = R.layout.step_dialog;
    public static final int deleteAccountDialog = R.layout.delete_account_dialog;
    public static final int privacyDialog = R.layout.privacy_dialog;
    public static final int updateDialog = R.layout.update_dialog;
}

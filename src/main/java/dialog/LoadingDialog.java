/*
 * Dialog that only shows the loading layout. The one-argument constructor passes true, so it uses
 * the loading theme, and the two-argument form can switch to the plain dialog theme.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import app.res.ErrorResIds;
import app.res.LayoutIds;

public class LoadingDialog extends Dialog
{
    public LoadingDialog(final Context context) {
        this(context, true);
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(LayoutIds.loadingDialog);
    }
    
    public LoadingDialog(final Context context, final boolean loadingTheme) {
        // true uses loadingDialogTheme as the theme, false uses dialogTheme.
        super(context, loadingTheme ? ErrorResIds.loadingDialogTheme : ErrorResIds.dialogTheme);
    }
}

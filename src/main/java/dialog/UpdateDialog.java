/*
 * Shows the version name from the remote config and opens its URL. The force flag read in onCreate
 * decides three things: whether the back key closes the dialog, whether the later button shows,
 * and whether the update button also dismisses it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.account.AppInfo;
import app.account.WindowHelper;
import app.remoteconfig.RemoteConfig;
import app.res.AppStrings;
import app.res.ErrorResIds;
import app.res.LayoutIds;
import app.res.ViewIds;

/**
 * Offers the new version named in the remote config; the update button opens its URL. A forced
 * update has no later button and cannot be closed, so the game waits for the update.
 */
public class UpdateDialog extends Dialog
{
    private final RemoteConfig.VersionInfo versionInfo;
    
    public UpdateDialog(final Context context, final RemoteConfig.VersionInfo versionInfo) {
        super(context, ErrorResIds.dialogTheme);
        this.versionInfo = versionInfo;
    }
    
    /**
     * versionInfo must not be null, since onCreate reads it directly.
     */
    public static void show(final Context context, final RemoteConfig.VersionInfo versionInfo) {
        new UpdateDialog(context, versionInfo).show();
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Window window = this.getWindow();
        if (window == null) {
            return;
        }
        WindowHelper.setupWindow(window);
        this.setContentView(LayoutIds.updateDialog);
        final boolean forceUpdate = this.versionInfo.isForceUpdate();
        // The back key closes only an optional update; outside touches never close the dialog.
        this.setCancelable(!forceUpdate);
        this.setCanceledOnTouchOutside(false);
        ((TextView)window.findViewById(ViewIds.updateMessage)).setText(this.getContext().getString(AppStrings.updateMessageFormat, this.versionInfo.getVersionName()));
        final View laterButton = window.findViewById(ViewIds.updateLaterButton);
        // GONE also takes the button out of the layout, so the update button keeps the row to
        // itself.
        laterButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                UpdateDialog.this.dismiss();
            }
        });
        window.findViewById(ViewIds.updateConfirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppInfo.openUrl(UpdateDialog.this.getContext(), UpdateDialog.this.versionInfo.getUrl());
                // A forced update keeps the dialog open after the URL opens, so it is still there
                // when the user comes back.
                if (!forceUpdate) {
                    UpdateDialog.this.dismiss();
                }
            }
        });
    }
}

/*
 * A dialog that must be accepted before going on. show checks the activity and builds it, and
 * onCreate fills in the view when it first appears. The message comes from one format string with
 * both link texts inserted, and addLink then finds each text in it and makes that range clickable.
 * Tapping the agree button dismisses the dialog and then notifies the callback.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.account.AppInfo;
import app.account.WindowHelper;
import app.device.UiUtils;
import app.res.AppStrings;
import app.res.ErrorResIds;
import app.res.LayoutIds;
import app.res.StringResIds;
import app.res.ViewIds;

/**
 * The user agreement and privacy policy, each a link that opens its URL. Only the agree button
 * closes it, and then AgreeCallback hears onAgree.
 */
public class PrivacyDialog extends Dialog
{
    private final String userProtocolUrl;
    private final String privacyProtocolUrl;
    /**
     * May be null; then the agree button only dismisses the dialog.
     */
    private final AgreeCallback callback;
    
    public PrivacyDialog(final Context context, final String userProtocolUrl, final String privacyProtocolUrl, final AgreeCallback callback) {
        super(context, ErrorResIds.dialogTheme);
        this.userProtocolUrl = userProtocolUrl;
        this.privacyProtocolUrl = privacyProtocolUrl;
        this.callback = callback;
    }
    
    public static void show(final Activity activity, final String userProtocolUrl, final String privacyProtocolUrl, final AgreeCallback callback) {
        // Skips a null or finishing activity, whose window can no longer host a new dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new PrivacyDialog(activity, userProtocolUrl, privacyProtocolUrl, callback).show();
    }
    
    private void addLink(final SpannableString text, final String linkText, final String url) {
        final Context context = this.getContext();
        // Finds the first occurrence only, so the link text must appear in the message: a -1 index
        // would give setSpan an invalid range. Example: in "Read A and B", the link text "A" is at
        // index 5 and gets the span 5 to 6.
        final int index = text.toString().indexOf(linkText);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                AppInfo.openUrl(context, url);
            }
            
            @Override
            public void updateDrawState(final TextPaint textPaint) {
                // Set before super, because ClickableSpan's default drawing colours the text with
                // linkColor and underlines it.
                textPaint.linkColor = UiUtils.getColorCompat(context, StringResIds.linkColor);
                super.updateDrawState(textPaint);
            }
        }, index, index + linkText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Window window = this.getWindow();
        // Without a window there is nothing to fill, so the dialog stays empty.
        if (window == null) {
            return;
        }
        WindowHelper.setupWindow(window);
        this.setContentView(LayoutIds.privacyDialog);
        // Together these keep back presses and outside touches from closing the dialog.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        final Context context = this.getContext();
        final String userText = context.getString(AppStrings.userProtocolText);
        final String privacyText = context.getString(AppStrings.privacyProtocolText);
        // The link texts are the format's arguments, so addLink can find the same strings again in
        // the result.
        final SpannableString text = new SpannableString(context.getString(AppStrings.privacyMessageFormat, userText, privacyText));
        this.addLink(text, userText, this.userProtocolUrl);
        this.addLink(text, privacyText, this.privacyProtocolUrl);
        final TextView messageView = window.findViewById(ViewIds.privacyMessage);
        messageView.setText(text);
        // A transparent highlight hides the tint drawn on a link while it is pressed.
        messageView.setHighlightColor(Color.TRANSPARENT);
        // Taps reach the ClickableSpans only through LinkMovementMethod; without it the links do
        // nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        window.findViewById(ViewIds.privacyAgreeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Dismissed first, so the dialog is already closing when onAgree runs.
                PrivacyDialog.this.dismiss();
                if (PrivacyDialog.this.callback != null) {
                    PrivacyDialog.this.callback.onAgree();
                }
            }
        });
    }
    
    public interface AgreeCallback
    {
        void onAgree();
    }
}

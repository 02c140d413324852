/*
 * Message dialog with an optional title, a close button, an optional cancel button and a confirm
 * button, reporting clicks through MessageCallback. showDialog stores the cancel-button and
 * dismiss-on-click choices before showing, and the plain show() uses true for both. onCreate
 * builds the layout once, on the first show, from the stored text and flags. A one-shot layout
 * listener then caps or grows the message area to fit the screen. The close button, back-cancel
 * and the cancel button all end in onCancel, and the confirm button ends in onConfirm.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import app.account.WindowHelper;
import app.device.DensityUtils;
import app.res.ErrorResIds;
import app.res.LayoutIds;
import app.res.ViewIds;

public class MessageDialog extends Dialog
{
    /**
     * May be null or empty. The layout's own title is kept in that case.
     */
    private final CharSequence titleText;
    private final CharSequence messageText;
    /**
     * Used only when non-empty. The layout's default label is kept otherwise.
     */
    private CharSequence cancelText;
    private CharSequence confirmText;
    private boolean showCancelButton;
    /**
     * Read on each click, so the latest showDialog call decides whether cancel and confirm close
     * the dialog.
     */
    private boolean dismissOnClick;
    private MessageCallback callback;
    
    public MessageDialog(final Context context, final CharSequence messageText) {
        this(context, null, messageText);
    }
    
    public MessageDialog(final Context context, final CharSequence titleText, final CharSequence messageText) {
        super(context, ErrorResIds.dialogTheme);
        this.titleText = titleText;
        this.messageText = messageText;
    }
    
    public void setCallback(final MessageCallback callback) {
        this.callback = callback;
    }
    
    public void setConfirmText(final CharSequence confirmText) {
        this.confirmText = confirmText;
    }
    
    @Override
    public void dismiss() {
        try {
            // Exceptions from super.dismiss are printed and swallowed, so the click handlers still
            // go on to invoke the callback.
            super.dismiss();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Does nothing while already showing. showCancelButton is read in onCreate, which runs only on
     * the first show. dismissOnClick is read on every click.
     */
    public void showDialog(final boolean showCancelButton, final boolean dismissOnClick) {
        // Returning early keeps the stored flags unchanged while the dialog is visible.
        if (this.isShowing()) {
            return;
        }
        this.showCancelButton = showCancelButton;
        this.dismissOnClick = dismissOnClick;
        // Calls Dialog.show directly, because this class's show() calls back into showDialog.
        super.show();
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Window window = this.getWindow();
        if (window == null) {
            return;
        }
        WindowHelper.setupWindow(window);
        this.setContentView(LayoutIds.messageDialog);
        // Back can cancel only when the cancel button is shown.
        this.setCancelable(this.showCancelButton);
        this.setCanceledOnTouchOutside(false);
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                if (MessageDialog.this.callback != null) {
                    MessageDialog.this.callback.onCancel();
                }
            }
        });
        final TextView titleView = window.findViewById(ViewIds.messageTitle);
        if (!TextUtils.isEmpty(this.titleText)) {
            titleView.setText(this.titleText);
        }
        final TextView messageView = window.findViewById(ViewIds.messageText);
        // Must be set before the layout pass, so the listener below measures the final text.
        messageView.setText(this.messageText);
        final ViewGroup messageContainer = (ViewGroup)messageView.getParent();
        // Limits the message area to 90% of the screen height minus 120dp
        messageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Resources resources = MessageDialog.this.getContext().getResources();
                // Example: 2,000 px screen height and 120 dp = 360 px at density 3 give a cap of
                // 1,800 − 360 = 1,440. A 1,600 px message sets the container to 1,440, and an 800
                // px message in a 600 px container grows it to 800.
                final int measuredHeight = messageView.getMeasuredHeight();
                final float screenHeight = resources.getDisplayMetrics().heightPixels;
                final float dpToPx = DensityUtils.dpToPx(resources, 120.0f);
                final int maxHeight = (int)(screenHeight * 0.9f - dpToPx);
                final ViewGroup.LayoutParams layoutParams = messageContainer.getLayoutParams();
                if (measuredHeight > maxHeight) {
                    layoutParams.height = maxHeight;
                }
                else if (messageContainer.getMeasuredHeight() < measuredHeight) {
                    layoutParams.height = measuredHeight;
                }
                messageContainer.setLayoutParams(layoutParams);
                // Removed after the first pass, so the size is fixed once and later layouts do not
                // run it again.
                messageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        window.findViewById(ViewIds.messageCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Unlike the cancel button, close always dismisses, whatever dismissOnClick is.
                MessageDialog.this.dismiss();
                if (MessageDialog.this.callback != null) {
                    MessageDialog.this.callback.onCancel();
                }
            }
        });
        final TextView cancelButton = window.findViewById(ViewIds.messageCancelButton);
        if (!TextUtils.isEmpty(this.cancelText)) {
            cancelButton.setText(this.cancelText);
        }
        final TextView confirmButton = window.findViewById(ViewIds.messageConfirmButton);
        if (!TextUtils.isEmpty(this.confirmText)) {
            confirmButton.setText(this.confirmText);
        }
        // Read only here, so a later showDialog with a different flag does not change the
        // visibility on an existing dialog.
        if (this.showCancelButton) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        else {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (MessageDialog.this.dismissOnClick) {
                    MessageDialog.this.dismiss();
                }
                if (MessageDialog.this.callback != null) {
                    MessageDialog.this.callback.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (MessageDialog.this.dismissOnClick) {
                    MessageDialog.this.dismiss();
                }
                if (MessageDialog.this.callback != null) {
                    MessageDialog.this.callback.onConfirm();
                }
            }
        });
    }
    
    @Override
    public void show() {
        // Defaults to showing the cancel button and dismissing on either button.
        this.showDialog(true, true);
    }
    
    public interface MessageCallback
    {
        void onConfirm();
        
        void onCancel();
    }
}

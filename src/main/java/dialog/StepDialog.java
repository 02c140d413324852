/*
 * Three-step confirmation dialog whose current step sits in the step field and is drawn by
 * updateStep. In steps 1 and 2, the confirm button advances the step and is enabled only while the
 * agreement box is ticked. Step 3 hides the content area, shows a cancel button and enables
 * confirm directly. Within this class, each exit goes through dismissWith: close and cancel pass
 * false, and confirm in step 3 passes true. The link in step 2 calls the callback's onConfirm
 * without closing. show resets to step 1, and the bound flag keeps updateStep from touching views
 * before onCreate has looked them up.
 */
package dialog;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.account.WindowHelper;
import app.device.UiUtils;
import app.res.AppStrings;
import app.res.ErrorResIds;
import app.res.LayoutIds;
import app.res.StringResIds;
import app.res.ViewIds;

public class StepDialog extends Dialog
{
    /**
     * Holds 1, 2 or 3. Any other value draws nothing in updateStep, and confirm treats it like
     * step 3.
     */
    private int step;
    private TextView titleView;
    private TextView messageView;
    private CheckBox agreeCheckBox;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;
    private StepCallback callback;
    /**
     * Set once bindViews has found the views. Before that, show must not call updateStep.
     */
    private boolean bound;
    
    public StepDialog(@NonNull final Context context) {
        super(context, ErrorResIds.dialogTheme);
        this.step = 1;
        this.bound = false;
    }
    
    private void updateStep() {
        final Context context = this.getContext();
        // Unticking the box on each step change makes the user agree again on the next step. The
        // step-3 branch ignores the change in the listener.
        this.agreeCheckBox.setChecked(false);
        switch (this.step) {
            case 1: {
                this.confirmButton.setEnabled(false);
                this.titleView.setText(context.getString(AppStrings.stepOneTitle));
                this.messageView.setText(context.getString(AppStrings.stepOneMessage));
                this.contentView.setText(context.getString(AppStrings.stepAgreement));
                this.confirmButton.setText(context.getString(AppStrings.stepNextButton));
                this.cancelButton.setVisibility(View.GONE);
                ((ViewGroup)this.contentView.getParent()).setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                this.confirmButton.setEnabled(false);
                this.titleView.setText(context.getString(AppStrings.stepTwoTitle));
                this.messageView.setText(context.getString(AppStrings.stepTwoMessage));
                this.contentView.setText(context.getString(AppStrings.stepAgreement));
                final String linkFormat = context.getString(AppStrings.stepTwoLinkFormat);
                final String linkText = context.getString(AppStrings.linkText);
                this.confirmButton.setText(context.getString(AppStrings.stepNextButton));
                final String message = String.format(linkFormat, linkText);
                // linkText must appear in the formatted message, otherwise index is -1 and setSpan
                // throws.
                final int index = message.indexOf(linkText);
                final SpannableString text = new SpannableString(message);
                // The link part runs from the link text to the end of the message
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(final View view) {
                        final StepCallback callback = StepDialog.this.callback;
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                    
                    @Override
                    public void updateDrawState(final TextPaint textPaint) {
                        // linkColor is set before super, which paints and underlines the link in
                        // that color.
                        textPaint.linkColor = UiUtils.getColorCompat(context, StringResIds.linkColor);
                        super.updateDrawState(textPaint);
                    }
                }, index, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.contentView.setText(text);
                // A transparent highlight, so tapping the link leaves no colored box behind.
                this.contentView.setHighlightColor(Color.TRANSPARENT);
                this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                this.cancelButton.setVisibility(View.GONE);
                ((ViewGroup)this.contentView.getParent()).setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                // No agreement box is shown here, so confirm is enabled without it.
                this.confirmButton.setEnabled(true);
                this.titleView.setText(context.getString(AppStrings.stepThreeTitle));
                this.messageView.setText(context.getString(AppStrings.stepThreeMessage));
                // Step 3 gives the cancel and confirm buttons their own labels. Earlier steps hide
                // cancel.
                this.cancelButton.setText(context.getString(AppStrings.stepThreeCancelButton));
                this.confirmButton.setText(context.getString(AppStrings.stepThreeConfirmButton));
                this.cancelButton.setVisibility(View.VISIBLE);
                ((ViewGroup)this.contentView.getParent()).setVisibility(View.GONE);
                break;
            }
            default: {}
        }
    }
    
    private void bindViews(final Window window) {
        // With no window, nothing is bound and bound stays false.
        if (window == null) {
            return;
        }
        WindowHelper.setupWindow(window);
        this.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                StepDialog.this.dismissWith(false);
            }
        });
        this.titleView = this.findViewById(ViewIds.stepTitle);
        this.messageView = this.findViewById(ViewIds.stepMessage);
        this.agreeCheckBox = this.findViewById(ViewIds.stepAgreeCheckBox);
        this.contentView = this.findViewById(ViewIds.stepContent);
        this.cancelButton = this.findViewById(ViewIds.stepCancelButton);
        this.confirmButton = this.findViewById(ViewIds.stepConfirmButton);
        this.agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                // In steps 1 and 2 the box alone decides whether confirm is enabled. Step 3 leaves
                // confirm enabled.
                if (StepDialog.this.step != 3) {
                    StepDialog.this.confirmButton.setEnabled(checked);
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                StepDialog.this.dismissWith(false);
            }
        });
        // Steps 1 and 2 advance to the next step, the last step confirms
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switch (StepDialog.this.step) {
                    // Step 3, and any value not handled by a case, confirms and closes.
                    default: {
                        StepDialog.this.dismissWith(true);
                        break;
                    }
                    case 2: {
                        StepDialog.this.step = 3;
                        StepDialog.this.updateStep();
                        break;
                    }
                    case 1: {
                        StepDialog.this.step = 2;
                        StepDialog.this.updateStep();
                        break;
                    }
                }
            }
        });
        this.bound = true;
        // Runs the first setup with whatever step show set, which is 1.
        this.updateStep();
    }
    
    public void setCallback(final StepCallback callback) {
        this.callback = callback;
    }
    
    public void dismissWith(final boolean confirmed) {
        // Dismisses before notifying, so the callback sees the dialog already closed.
        super.dismiss();
        final StepCallback callback = this.callback;
        if (callback != null) {
            callback.onDismissed(confirmed);
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(LayoutIds.stepDialog);
        this.bindViews(this.getWindow());
        // Back and outside taps do nothing, so only the buttons can close it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
    
    @Override
    public void show() {
        // Reset before showing, so reopening always starts at step 1. On the first show, onCreate
        // draws it, and later shows draw it here because onCreate does not run again.
        this.step = 1;
        if (this.bound) {
            this.updateStep();
        }
        super.show();
    }
    
    public interface StepCallback
    {
        /**
         * Called from the link in step 2, while the dialog stays open.
         */
        void onConfirm();
        
        /**
         * Called once per exit through dismissWith, with true only for confirm in step 3.
         */
        void onDismissed(final boolean confirmed);
    }
}

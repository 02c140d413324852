/*
 * Dialog that deletes the current account after email verification. Tapping get-code checks the
 * email and the agreement box, then sendDeleteCode requests a code, and on success the button is
 * disabled for a 60-second countdown. Submit checks the inputs and agreement again, then
 * submitVerification sends the current user, email and code to UserApi.cancelAccount. On success a
 * message shows the deletion start and end times and analytics are notified. Dismissing that
 * message, or failing to build it, dismisses this dialog and reports the deletion to GameSdk. The
 * agreement link opens a StepDialog, whose callbacks come back through onConfirm and onDismissed.
 * A single loading dialog covers each network call and is hidden on the UI thread when the call
 * returns.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import app.GameSdk;
import app.account.InputValidator;
import app.account.WindowHelper;
import app.api.ResultCallback;
import app.api2.UserApi;
import app.device.ClickUtils;
import app.device.DateFormatter;
import app.device.ErrorMessages;
import app.device.UiUtils;
import app.res.AppStrings;
import app.res.ErrorResIds;
import app.res.LayoutIds;
import app.res.StringResIds;
import app.res.ViewIds;
import model.DeleteResult;
import app.thread.ThreadUtils;
import entity.User;

import analytics2.AnalyticsManager;

import log.Logger;

import java.util.TimeZone;

public class EmailCodeDialog extends Dialog implements View.OnClickListener, StepDialog.StepCallback
{
    /**
     * Counts 60 seconds in 1-second ticks. onTick shows whole seconds left, so 59,500 ms remaining
     * shows 59. When it finishes, the button is re-enabled.
     */
    private final CountDownTimer countdownTimer;
    private EditText emailInput;
    private EditText codeInput;
    private CheckBox agreeCheckBox;
    /**
     * Serves both as the get-code button and as the countdown display.
     */
    private TextView getCodeButton;
    private TextView linkView;
    /**
     * Holds at most one loading dialog at a time. It is null when none is showing.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created on first use and reused afterwards.
     */
    private StepDialog stepDialog;
    private final Context context;
    
    /**
     * The timer is created here, but it only starts after a code is sent successfully.
     */
    public EmailCodeDialog(@NonNull final Context context) {
        super(context, ErrorResIds.dialogTheme);
        this.countdownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(final long millisUntilFinished) {
                EmailCodeDialog.this.getCodeButton.setText(String.format(EmailCodeDialog.this.getString(AppStrings.resendCountdownFormat), millisUntilFinished / 1000L));
            }
            
            @Override
            public void onFinish() {
                EmailCodeDialog.this.resetSendButton();
            }
        };
        this.context = context;
    }
    
    private String getString(final int resId) {
        return this.context.getString(resId);
    }
    
    public static void show(final Context context) {
        new EmailCodeDialog(context).show();
    }
    
    /**
     * Both times are formatted in the device's default time zone, such as "2024-01-31 18:05".
     * After the HTML is rendered, each string is found in the plain text and colored.
     */
    private void showSuccessDialog(final DeleteResult deleteResult) {
        try {
            final int linkColor = UiUtils.getColorCompat(this.context, StringResIds.linkColor);
            final String startText = DateFormatter.format(TimeZone.getDefault(), "yyyy-MM-dd HH:mm", deleteResult.getStartTime());
            final String endText = DateFormatter.format(TimeZone.getDefault(), "yyyy-MM-dd HH:mm", deleteResult.getEndTime());
            final String title = this.getString(AppStrings.deletionResultTitle);
            final String message = String.format(this.getString(AppStrings.deletionResultFormat), startText, endText);
            // The spans are set on the rendered text, so the indexes found below refer to the text
            // without HTML tags.
            final Spannable text = new SpannableString(HtmlCompat.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            if (startText != null && !startText.isEmpty()) {
                final int startIndex = text.toString().indexOf(startText);
                text.setSpan(new ForegroundColorSpan(linkColor), startIndex, startIndex + startText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (endText != null && !endText.isEmpty()) {
                final int endIndex = text.toString().indexOf(endText);
                text.setSpan(new ForegroundColorSpan(linkColor), endIndex, endIndex + endText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Shown with no cancel button and with dismiss-on-click. Every way of closing it ends
            // in dismissAndLogout through the dismiss listener.
            final MessageDialog messageDialog = new MessageDialog(this.context, title, text);
            messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialogInterface) {
                    EmailCodeDialog.this.dismissAndLogout();
                }
            });
            messageDialog.showDialog(false, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.dismissAndLogout();
        }
    }
    
    private void submitVerification(final String email, final String code) {
        // Without a logged-in user, only a toast is shown and no request is made.
        final User currentUser = GameSdk.getInstance().getCurrentUser();
        if (currentUser == null) {
            UiUtils.showToast(this.context, this.getString(AppStrings.noCurrentUser));
            return;
        }
        this.showLoading();
        UserApi.cancelAccount(currentUser, email, code, new ResultCallback() {
            @Override
            public void onSuccess(final Object o) {
                // The result object is cast to DeleteResult. All UI work runs in handleResult on
                // the UI thread.
                this.handleResult((DeleteResult)o);
            }
            
            @Override
            public void onFailed(final int code, final String message) {
                // Network callbacks may arrive off the UI thread, so every view change and toast
                // is posted to it.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EmailCodeDialog.this.hideLoading();
                        // The server code and message are turned into the text shown to the user.
                        final String errorMessage = ErrorMessages.getErrorMessage(code, message);
                        UiUtils.showToast(EmailCodeDialog.this.context, errorMessage);
                    }
                });
            }
            
            public void handleResult(final DeleteResult deleteResult) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EmailCodeDialog.this.hideLoading();
                        EmailCodeDialog.this.showSuccessDialog(deleteResult);
                        // Analytics hear about the deletion only after the success dialog has been
                        // started.
                        AnalyticsManager.getInstance().notifyDeleted(deleteResult);
                    }
                });
            }
        });
    }
    
    private void dismissAndLogout() {
        // dismiss fires the dismiss listener set in onCreate, which stops the countdown before
        // GameSdk is told the account was deleted.
        this.dismiss();
        GameSdk.getInstance().onAccountDeleted();
    }
    
    private void sendDeleteCode() {
        this.showLoading();
        // The email is read here, when the request starts, and reused in the success callback for
        // analytics.
        final String email = this.emailInput.getText().toString();
        UserApi.requestEmailCode(email, "0", new ResultCallback() {
            @Override
            public void onFailed(final int code, final String message) {
                Logger.info("SFSDK", "Email verification code sent failed. code:" + code + "; message:" + message);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EmailCodeDialog.this.hideLoading();
                        UiUtils.showToast(EmailCodeDialog.this.context, ErrorMessages.getErrorMessage(code, message));
                    }
                });
            }
            
            @Override
            public void onSuccess(final Object o) {
                Logger.info("SFSDK", "Email verification code sent successfully");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EmailCodeDialog.this.hideLoading();
                        // The countdown starts only after the server accepts the request. A
                        // failure leaves the button enabled for a retry.
                        EmailCodeDialog.this.startTimer();
                        UiUtils.showToast(EmailCodeDialog.this.context, EmailCodeDialog.this.getString(AppStrings.codeSent));
                        AnalyticsManager.getInstance().notifyEmailVerify(email, "delete_account");
                    }
                });
            }
        });
    }
    
    /**
     * Runs when the countdown finishes and on each dismiss. Cancelling stops further ticks from
     * writing to the button after the dialog closes.
     */
    private void resetSendButton() {
        this.getCodeButton.setEnabled(true);
        this.getCodeButton.setText(this.getString(AppStrings.getCode));
        this.countdownTimer.cancel();
    }
    
    /**
     * Must run after setContentView, because all views are looked up in that layout.
     */
    private void bindViews() {
        this.emailInput = this.findViewById(ViewIds.deleteEmailInput);
        this.codeInput = this.findViewById(ViewIds.deleteCodeInput);
        (this.getCodeButton = this.findViewById(ViewIds.deleteGetCodeButton)).setOnClickListener(this);
        this.agreeCheckBox = this.findViewById(ViewIds.deleteAgreeCheckBox);
        this.linkView = this.findViewById(ViewIds.deleteLinkText);
        this.findViewById(ViewIds.closeButton).setOnClickListener(this);
        this.findViewById(ViewIds.deleteSubmitButton).setOnClickListener(this);
        this.setupLinks();
    }
    
    private void showStepDialog() {
        if (this.stepDialog == null) {
            (this.stepDialog = new StepDialog(this.context)).setCallback(this);
        }
        // StepDialog.show resets it to its first step on each opening.
        this.stepDialog.show();
    }
    
    private void startTimer() {
        this.getCodeButton.setEnabled(false);
        this.countdownTimer.start();
    }
    
    /**
     * The clickable span runs from the start of the link text to the end of the message. The
     * formatted message must contain linkText, otherwise index is -1 and setSpan throws.
     */
    private void setupLinks() {
        final String linkFormat = this.getString(AppStrings.agreementLinkFormat);
        final String linkText = this.getString(AppStrings.linkText);
        final String message = String.format(linkFormat, linkText);
        final int index = message.indexOf(linkText);
        final SpannableString text = new SpannableString(message);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                EmailCodeDialog.this.showStepDialog();
            }
            
            @Override
            public void updateDrawState(final TextPaint textPaint) {
                // linkColor is set before super, which paints the text in that color and
                // underlines it.
                textPaint.linkColor = UiUtils.getColorCompat(EmailCodeDialog.this.context, StringResIds.linkColor);
                super.updateDrawState(textPaint);
            }
        }, index, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.linkView.setText(text);
        // A transparent highlight, so tapping the link leaves no colored box behind.
        this.linkView.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod, taps on the span would not reach onClick.
        this.linkView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        // Repeated taps on the same view within ClickUtils' interval are ignored.
        if (ClickUtils.isFastClick(id)) {
            return;
        }
        if (id == ViewIds.closeButton) {
            this.dismiss();
            return;
        }
        if (id == ViewIds.deleteGetCodeButton) {
            // Each validator returns true when the input fails its check, so either failure stops
            // here. The empty check runs first, so a blank field shows only the empty message.
            if (InputValidator.validateNotEmpty(this.context, this.emailInput, this.getString(AppStrings.emailEmpty)) || InputValidator.validateEmail(this.context, this.emailInput, this.getString(AppStrings.emailInvalid))) {
                return;
            }
            if (!this.agreeCheckBox.isChecked()) {
                UiUtils.showToast(this.context, this.getString(AppStrings.agreementRequired));
                return;
            }
            this.sendDeleteCode();
        }
        else if (id == ViewIds.deleteSubmitButton && !InputValidator.validateNotEmpty(this.context, this.emailInput, this.getString(AppStrings.emailEmpty)) && !InputValidator.validateNotEmpty(this.context, this.codeInput, this.getString(AppStrings.codeEmpty))) {
            if (!this.agreeCheckBox.isChecked()) {
                UiUtils.showToast(this.context, this.getString(AppStrings.agreementRequired));
                return;
            }
            // Both values are trimmed before they are sent.
            this.submitVerification(this.emailInput.getText().toString().trim(), this.codeInput.getText().toString().trim());
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Window window = this.getWindow();
        // With no window, setup stops here. The layout, views and dismiss listener are then never
        // set up.
        if (window == null) {
            return;
        }
        WindowHelper.setupWindow(window);
        this.setContentView(LayoutIds.deleteAccountDialog);
        this.setCancelable(true);
        // Back can close the dialog, but a touch outside cannot.
        this.setCanceledOnTouchOutside(false);
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                EmailCodeDialog.this.resetSendButton();
            }
        });
        // The window resizes around the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.bindViews();
    }
    
    @Override
    public void onConfirm() {
        new MessageDialog(this.context, this.getString(AppStrings.noticeTitle), this.getString(AppStrings.noticeMessage)).showDialog(false, true);
    }
    
    @Override
    public void onDismissed(final boolean confirmed) {
    }
    
    protected void hideLoading() {
        try {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            // Cleared even if the dialog was not showing, so the next showLoading starts fresh.
            this.loadingDialog = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    protected void showLoading() {
        try {
            // Any earlier dialog is dismissed first, so two loading dialogs never stack from this
            // class.
            if (this.loadingDialog != null) {
                this.hideLoading();
            }
            (this.loadingDialog = new LoadingDialog(this.context, true)).show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

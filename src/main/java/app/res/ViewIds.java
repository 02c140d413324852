/*
 * Copies view ids from the generated R class into constants, grouped by name prefix to match the
 * dialogs in LayoutIds: message, step, delete (the delete-account dialog), privacy and update.
 * closeButton carries no dialog prefix.
 */
package app.res;

import com.sf.sdk.R;

/**
 * View ids of the SDK dialog layouts.
 */
public abstract class ViewIds {

    public static final int closeButton = R.id.closeButton;
    public static final int messageTitle = R.id.messageTitle;
    public static final int messageText = R.id.messageText;
    public static final int messageCloseButton = R.id.messageCloseButton;
    public static final int messageCancelButton = R.id.messageCancelButton;
    public static final int messageConfirmButton = R.id.messageConfirmButton;
    public static final int stepTitle = R.id.stepTitle;
    public static final int stepMessage = R.id.stepMessage;
    /**
     * The step dialog has an agree box beside its message and content views, as the delete-account
     * dialog has deleteAgreeCheckBox beside its inputs.
     */
    public static final int stepAgreeCheckBox = R.id.stepAgreeCheckBox;
    public static final int stepContent = R.id.stepContent;
    public static final int stepCancelButton = R.id.stepCancelButton;
    public static final int stepConfirmButton = R.id.stepConfirmButton;
    /**
     * The delete-account group: email and code inputs, a button that asks for the code, an agree
     * box, a link text and a submit button.
     */
    public static final int deleteEmailInput = R.id.deleteEmailInput;
    public static final int deleteCodeInput = R.id.deleteCodeInput;
    public static final int deleteGetCodeButton = R.id.deleteGetCodeButton;
    public static final int deleteAgreeCheckBox = R.id.deleteAgreeCheckBox;
    public static final int deleteLinkText = R.id.deleteLinkText;
    public static final int deleteSubmitButton = R.id.deleteSubmitButton;
    public static final int privacyMessage = R.id.privacyMessage;
    public static final int privacyAgreeButton = R.id.privacyAgreeButton;
    public static final int updateMessage = R.id.updateMessage;
    public static final int updateLaterButton = R.id.updateLaterButton;
    public static final int updateConfirmButton = R.id.updateConfirmButton;
}

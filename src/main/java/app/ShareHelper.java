package app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import api.EventCallback;
import entity.ShareContent;
import log.Logger;

/**
 * Opens the system share sheet with the content's title, text and link.
 */
public class ShareHelper {

    /**
     * False when there is nothing to share or the sheet cannot open. The system does not report
     * what the user picks, so the callback hears success once the sheet is open.
     */
    public boolean share(Activity activity, ShareContent content, EventCallback callback) {
        if (activity == null || content == null || (TextUtils.isEmpty(content.getText()) && TextUtils.isEmpty(content.getUrl()))) {
            return false;
        }
        String text = TextUtils.isEmpty(content.getUrl()) ? content.getText()
                : TextUtils.isEmpty(content.getText()) ? content.getUrl() : content.getText() + " " + content.getUrl();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(intent, content.getTitle()));
        } catch (Exception e) {
            Logger.error("SFSDK", "Share failed.", e);
            return false;
        }
        if (callback != null) {
            callback.onSuccess();
        }
        return true;
    }
}

/*
 * Checks the text of a TextView against a rule and, on failure, shows the given message as a
 * toast. Both checks return true when the input failed.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import app.device.UiUtils;

import java.util.regex.Pattern;

public class InputValidator {

    private static final Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9._-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");

    /**
     * 验证邮箱格式
     */
    public static boolean validateEmail(Context context, TextView view, String errorMsg) {

        CharSequence text = view.getText();
        boolean result = emailPattern.matcher(text).matches();
        if (!result) {
            UiUtils.showToast(context, errorMsg);

            // True here means the text did not match, and it is returned after the toast is shown.
            return true;
        }

        return false;
    }

    /**
     * 验证输入内容是不是为空
     */
    public static boolean validateNotEmpty(Context context, TextView view, String errorMsg) {

        if (view == null) {
            // A null view counts as a failure but shows no toast.
            return true;
        }

        if (TextUtils.isEmpty(view.getText())) {
            UiUtils.showToast(context, errorMsg);

            return true;
        }

        return false;
    }
}

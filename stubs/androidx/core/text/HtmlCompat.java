// Stand-in for androidx.core.text.HtmlCompat (androidx.core is served only as an AAR): hands on to android.text.Html.
package androidx.core.text;

import android.text.Html;
import android.text.Spanned;

public final class HtmlCompat {
    private HtmlCompat() {
    }

    public static Spanned fromHtml(String source, int flags) {
        return Html.fromHtml(source, flags);
    }
}

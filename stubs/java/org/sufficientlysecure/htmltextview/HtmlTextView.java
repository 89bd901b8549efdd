/*
 * Stand-in for the HtmlTextView library (org.sufficientlysecure:html-textview), which no registry
 * here serves: a text view that shows HTML through the platform's Html.fromHtml, links clickable.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the HTML text. */
    public void setHtml(String html) {
        // No tag handler here, unlike the library's setHtml, which also renders lists and code.
        setText(Html.fromHtml(html));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

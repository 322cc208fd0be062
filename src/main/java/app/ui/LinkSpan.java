/*
 * Clickable text span that passes its URL to a callback when tapped. It draws the linked text in a
 * fixed colour with no underline.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
    public final ViewCallback callback;
    public final String url;

    public LinkSpan(ViewCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View widget) {
        this.callback.invoke(this.url);
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint ds) {
        ds.setColor(-13730826);
        ds.setUnderlineText(false);
    }
}

package com.common.tang.custom;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.common.tang.activity.WebPageShowActivity;

/**
 * A link in a text: drawn in the given colour, it opens its page in WebPageShowActivity.
 */
public class ClickText extends ClickableSpan {

    private final Context context;
    private final String url;
    private final String title;
    private final int color;

    public ClickText(Context context, String url, String title, int color) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, WebPageShowActivity.class);
        intent.putExtra("key_WEB_url", url);
        intent.putExtra("key_web_title", title);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}

/*
 * Frame that inflates image_or_textview into itself and shows either its image or its text, never
 * both. It starts in image mode. initView must run before any setter, since the setters use the
 * child views it finds.
 */
package com.welvobex.secmobi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvobex.sslvpn.R;

public class ImageOrTextView extends FrameLayout {

    private ImageView image = null;
    private TextView text = null;
    private String text_value = "";
    private Drawable src = null;

    public ImageOrTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageOrTextView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // Index 0 of StyleImageOrText is read as the drawable and index 1 as the text; an unset
        // text gives null.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.StyleImageOrText);
        text_value = a.getString(1);
        src = a.getDrawable(0);
        setText(text_value);
        image.setImageDrawable(src);
    }

    /**
     * This constructor reads no XML attributes, so the image and the text stay empty until they
     * are set.
     */
    public ImageOrTextView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.image_or_textview, this,
                true);
        image = findViewById(R.id.image);
        text = findViewById(android.support.v4.R.id.text);
        setTextMode(false);
    }

    public void setTextMode(boolean enabled) {
        if (!enabled) {
            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }
    }

    public void setImage(int resid) {
        image.setImageResource(resid);
    }

    public void setText(String v) {
        text.setText(v);
    }

    /**
     * Treats width as dp and converts it to pixels with rounding. 100 dp at density 2.0 gives
     * 100*2+0.5 = 200.5, cast to 200 px; 33 dp at density 1.5 gives 50.
     */
    public void setTextWidth(Context context, float width) {
        final float scale = context.getApplicationContext().getResources()
                .getDisplayMetrics().density;
        int temp = (int) (width * scale + 0.5f);
        text.setWidth(temp);
    }

}

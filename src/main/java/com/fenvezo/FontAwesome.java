/*
 * A TextView that draws its text with the FontAwesome icon font from app assets; each constructor
 * applies the font after the superclass is set up, whether the view is created in code or inflated
 * from XML.
 */
package com.fenvezo;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontAwesome extends TextView {

    public FontAwesome(Context context) {
        super(context);
        applyFont();
    }

    public FontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontAwesome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/fontawesome_webfont.ttf");
        setTypeface(tf);
    }

}

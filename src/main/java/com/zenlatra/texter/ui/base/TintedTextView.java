/*
 * Text view that reads a drawableTint color state list from its XML attributes and applies it to
 * its compound drawables. The constructor passes the attributes to init, which looks up the tint.
 * When a tint is present, init hands it to tintDrawables, which wraps and tints each drawable and
 * sets them back on the view.
 */
package com.zenlatra.texter.ui.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenlatra.texter.R;

/**
 * A TextView extension that supports tinting the drawables with a color state list
 */
public class TintedTextView extends AppCompatTextView {

    public TintedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // buttonStyle is the default style attribute used to resolve the tint when the XML itself
        // does not set it.
        init(attrs, R.attr.buttonStyle);
    }

    private void init(AttributeSet attrs, @AttrRes int defStyle) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TintedTextView, defStyle, 0);
        try {
            ColorStateList colorStateList = array.getColorStateList(R.styleable.TintedTextView_drawableTint);
            if (colorStateList != null) tintDrawables(colorStateList);
        } finally {
            // Recycling in finally returns the TypedArray even when reading the tint throws.
            array.recycle();
        }
    }

    private void tintDrawables(ColorStateList colorStateList) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Relative drawables are used when a start or end drawable is set
        final boolean isRtl = ((drawables[0] != null) || (drawables[2] != null));
        if (!isRtl) drawables = getCompoundDrawables();

        boolean updated = false;
        for (int index = 0; index < drawables.length; index++) {
            Drawable drawable = drawables[index];

            if (drawable != null) {
                // mutate keeps the tint from reaching other views that share the same drawable
                // state.
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTintList(wrappedDrawable, colorStateList);
                drawables[index] = wrappedDrawable;
                // When wrapping returns the same object, the tint was applied in place, so the
                // drawables are set again only if at least one was replaced.
                updated |= (drawable != wrappedDrawable);
            }
        }

        if (updated) {
            if (isRtl)
                setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
            else
                setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

}

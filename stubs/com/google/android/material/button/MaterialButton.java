// Stand-in for Material's button: a framework Button with an icon at its start.
package com.google.android.material.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    private Drawable icon;

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    public Drawable getIcon() {
        return icon;
    }
}

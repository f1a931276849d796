/*
 * CheckBox that can tint its button with colors derived from three theme attributes. The tint list
 * is built on first use and then reused. setUseMaterialThemeColors applies or clears it, and
 * attaching to a window applies it again only when the flag is set and no tint is present.
 */
package app.ui;

import com.google.android.material.color.MaterialColors;

import androidx.core.widget.CompoundButtonCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class ThemedCheckBox extends AppCompatCheckBox
{

    /**
     * The four state sets match the four colors built below by position, and ColorStateList uses
     * the first set that matches the current state. Negative entries require that state to be
     * absent.
     */
    public static final int[][] STATE_COLORS = new int[][] {
        new int[] {
            0x101009e, 0x10100a0
        }, new int[] {
            0x101009e, -16842912
        }, new int[] {
            -16842910, 0x10100a0
        }, new int[] {
            -16842910, -16842912
        }
    };
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    private ColorStateList getMaterialThemeColorsTintList()
    {
        // The list is built once per view and then reused, so later changes to the theme
        // attributes do not change it.
        if (tintList == null)
        {
            int ai[] = new int[4];
            // theme color attributes, resolved against this view
            int checkedColor = MaterialColors.getColor(this, 2130903266);
            int uncheckedColor = MaterialColors.getColor(this, 2130903285);
            int baseColor = MaterialColors.getColor(this, 2130903308);
            // Each color layers an attribute color over the base color at a set alpha: 1 for the
            // first state set, 0.54 for the second and 0.38 for the last two.
            ai[0] = MaterialColors.layer(baseColor, checkedColor, 1F);
            ai[1] = MaterialColors.layer(baseColor, uncheckedColor, 0.54F);
            ai[2] = MaterialColors.layer(baseColor, uncheckedColor, 0.38F);
            ai[3] = MaterialColors.layer(baseColor, uncheckedColor, 0.38F);
            tintList = new ColorStateList(STATE_COLORS, ai);
        }
        return tintList;
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A tint that is already set is left alone when the view is attached.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null)
        {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean flag)
    {
        useMaterialThemeColors = flag;
        if (flag)
        {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else
        {
            // Turning the flag off clears the button tint to null, including a tint that was set
            // by other code.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    public ThemedCheckBox(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }
}

/*
 * Supplies one fixed look by overriding ThemeManager's getters with constant colors, drawable
 * resources and text sizes. Several getters delegate to others and follow them: background follows
 * getLightColor, secondary text follows primary text, and the default, title, compact and small
 * sizes resolve to one of two methods that return 15. Colors are packed ARGB ints, made with Color
 * helpers or written as literals such as -1 (0xFFFFFFFF, opaque white) and -16777216 (0xFF000000,
 * opaque black). Context arguments to the size getters are ignored.
 */
package com.belmenex.android.globalMenkul.theme;

import android.content.Context;
import android.graphics.Color;

import com.belmenex.android.globalMenkul.R;

public class DefaultTheme extends ThemeManager {
    @Override
    public int getAccentColor() {
        // Same value as getDarkRedColor; changing one leaves the other as is.
        return Color.argb(255, 146, 10, 0);
    }

    @Override
    public int getAlternateRowDrawable() {
        return R.drawable.list_row_bg2;
    }

    @Override
    public int getAskColor() {
        // Same value as getBidColor.
        return Color.rgb(255, 60, 60);
    }

    @Override
    public int getBackgroundColor() {
        // Delegates, so changing getLightColor in a subclass also changes the background.
        return getLightColor();
    }

    @Override
    public int getBaseTextSize(Context context) {
        // Root of getDefaultTextSize and, through it, getTitleTextSize.
        return 15;
    }

    @Override
    public int getBidColor() {
        return Color.rgb(255, 60, 60);
    }

    @Override
    public int getButtonTextColor() {
        return -1;
    }

    @Override
    public int[] getChartColors() {
        // A new array on each call, so a caller may change its copy freely; all eight entries come
        // from Color.rgb and are fully opaque.
        return new int[]{Color.rgb(232, 79, 79), Color.rgb(252, 79, 79), Color.rgb(251, 0, 0), Color.rgb(218, 0, 0),
                Color.rgb(174, 224, 58), Color.rgb(155, 207, 33), Color.rgb(83, 111, 17), Color.rgb(109, 147, 23)};
    }

    @Override
    public int getCompactBaseSize(Context context) {
        // Root of getCompactTextSize and, through it, getSmallTextSize.
        return 15;
    }

    @Override
    public int getCompactTextSize(Context context) {
        return getCompactBaseSize(context);
    }

    @Override
    public int getDarkColor() {
        return -16777216;
    }

    @Override
    public int getDarkRedColor() {
        return Color.argb(255, 146, 10, 0);
    }

    @Override
    public int getDefaultLogo() {
        return R.drawable.global_mini;
    }

    @Override
    public int getDefaultTextSize(Context context) {
        return getBaseTextSize(context);
    }

    @Override
    public int getDividerColor() {
        return Color.rgb(214, 214, 214);
    }

    @Override
    public int getDividerDrawable() {
        return android.R.drawable.divider_horizontal_bright;
    }

    @Override
    public int getDownArrowDrawable() {
        return R.drawable.down;
    }

    @Override
    public int getGridColor() {
        return -1;
    }

    @Override
    public int getGridTextColor() {
        return -16777216;
    }

    @Override
    public int getHeaderTextColor() {
        return -1;
    }

    @Override
    public int getHintColor() {
        return -16777216;
    }

    @Override
    public int getIconTint() {
        return -1;
    }

    @Override
    public int getInfoTextColor() {
        return -1;
    }

    @Override
    public int getInverseTextColor() {
        return -1;
    }

    @Override
    public int getLabelColor() {
        return -1;
    }

    @Override
    public int getLightColor() {
        return -1;
    }

    @Override
    public int getLineDrawable() {
        return R.drawable.line;
    }

    @Override
    public int getListTextColor() {
        return -1;
    }

    @Override
    public int getMiniLogoDrawable() {
        return R.drawable.global_mini;
    }

    @Override
    public int getNavyColor() {
        return Color.rgb(0, 0, 128);
    }

    @Override
    public int getNegativeColor() {
        return Color.rgb(230, 66, 59);
    }

    @Override
    public int getNegativeValueColor() {
        // -65536 is 0xFFFF0000, opaque red.
        return -65536;
    }

    @Override
    public int getPositiveValueColor() {
        // -16711936 is 0xFF00FF00, opaque green.
        return -16711936;
    }

    @Override
    public int getPrimaryTextColor() {
        return -16777216;
    }

    @Override
    public int getRowBackground(int row) {
        // Only row 0 gets list_row_bg; every other row number, negative included, gets the second
        // drawable.
        if (row == 0) {
            return R.drawable.list_row_bg;
        }
        return R.drawable.derinlik_title_bg;
    }

    @Override
    public int getRowTextColor() {
        return -16777216;
    }

    @Override
    public int getSecondaryTextColor() {
        return getPrimaryTextColor();
    }

    @Override
    public int getSelectionBackground() {
        return -16777216;
    }

    @Override
    public int getSelectionTextColor() {
        return -1;
    }

    @Override
    public int getSeparatorColor() {
        return -16777216;
    }

    @Override
    public int getSmallTextSize(Context context) {
        return getCompactTextSize(context);
    }

    @Override
    public int getSubtitleColor() {
        return -16777216;
    }

    @Override
    public int getTabBackground() {
        return R.drawable.tab_background;
    }

    @Override
    public int getTabIcon(boolean isActive) {
        // Active tabs reuse the mini logo drawable that getDefaultLogo and getMiniLogoDrawable
        // also return.
        if (isActive) {
            return R.drawable.global_mini;
        }
        return R.drawable.kurum_tab_icon_passive;
    }

    @Override
    public int getTableTextColor() {
        return -16777216;
    }

    @Override
    public int getTextColor() {
        return -16777216;
    }

    @Override
    public int getTextFieldDividerDrawable() {
        return android.R.drawable.divider_horizontal_textfield;
    }

    @Override
    public int getTitleColor() {
        return -1;
    }

    @Override
    public int getTitleTextSize(Context context) {
        return getDefaultTextSize(context);
    }

    @Override
    public int getToolbarIconColor() {
        return -1;
    }

    @Override
    public int getToolbarTextColor() {
        return -16777216;
    }

    @Override
    public int getUpArrowDrawable() {
        return R.drawable.up;
    }

    @Override
    public boolean shouldUseDarkIcons() {
        return true;
    }
}

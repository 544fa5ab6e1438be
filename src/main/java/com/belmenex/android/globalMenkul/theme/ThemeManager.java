/*
 * Supplies every screen colour, drawable id and text size through one shared theme object created
 * on first use. Subclasses implement the abstract getters, and the concrete methods further down
 * are aliases that forward to them, so many screen-level names share one underlying value.
 * Changing an abstract getter in the subclass changes every alias that forwards to it, while
 * overriding a single alias changes only that name.
 */
package com.belmenex.android.globalMenkul.theme;

import android.content.Context;

/**
 * Colors, drawables and text sizes of the screens. The theme in use is the one DefaultTheme.
 */
public abstract class ThemeManager {
    /**
     * Private and assigned only in getInstance, so after the first call every caller shares the
     * same DefaultTheme.
     */
    private static ThemeManager current;

    /**
     * Synchronized so that the null check and the creation happen as one step; two threads calling
     * at once still create only one theme.
     */
    public static synchronized ThemeManager getInstance() {
        if (current == null) {
            current = new DefaultTheme();
        }
        return current;
    }

    /**
     * Returns the same object as getInstance, and a first call through either method creates it.
     */
    public static ThemeManager getCurrent() {
        return getInstance();
    }

    /**
     * The int results are colour values or resource ids, and the aliases below pass them through
     * unchanged, so a caller gets exactly what the subclass returns.
     */
    public abstract int getAccentColor();
    public abstract int getAlternateRowDrawable();
    public abstract int getAskColor();
    public abstract int getBackgroundColor();
    public abstract int getBaseTextSize(Context context);
    public abstract int getBidColor();
    public abstract int getButtonTextColor();
    public abstract int[] getChartColors();
    public abstract int getCompactBaseSize(Context context);
    public abstract int getCompactTextSize(Context context);
    public abstract int getDarkColor();
    public abstract int getDarkRedColor();
    public abstract int getDefaultLogo();
    public abstract int getDefaultTextSize(Context context);
    public abstract int getDividerColor();
    public abstract int getDividerDrawable();
    public abstract int getDownArrowDrawable();
    public abstract int getGridColor();
    public abstract int getGridTextColor();
    public abstract int getHeaderTextColor();
    public abstract int getHintColor();
    public abstract int getIconTint();
    public abstract int getInfoTextColor();
    public abstract int getInverseTextColor();
    public abstract int getLabelColor();
    public abstract int getLightColor();
    public abstract int getLineDrawable();
    public abstract int getListTextColor();
    public abstract int getMiniLogoDrawable();
    public abstract int getNavyColor();
    public abstract int getNegativeColor();
    public abstract int getNegativeValueColor();
    public abstract int getPositiveValueColor();
    public abstract int getPrimaryTextColor();
    /**
     * Row 0 feeds getFirstColumnColor and getPrimaryColor, and row 1 feeds getHeaderColor; which
     * row values are valid is up to the subclass.
     */
    public abstract int getRowBackground(int row);
    public abstract int getRowTextColor();
    public abstract int getSecondaryTextColor();
    public abstract int getSelectionBackground();
    public abstract int getSelectionTextColor();
    public abstract int getSeparatorColor();
    public abstract int getSmallTextSize(Context context);
    public abstract int getSubtitleColor();
    public abstract int getTabBackground();
    public abstract int getTabIcon(boolean isActive);
    public abstract int getTableTextColor();
    public abstract int getTextColor();
    public abstract int getTextFieldDividerDrawable();
    public abstract int getTitleColor();
    public abstract int getTitleTextSize(Context context);
    public abstract int getToolbarIconColor();
    public abstract int getToolbarTextColor();
    public abstract int getUpArrowDrawable();
    public abstract boolean shouldUseDarkIcons();

    // The names the screens call these getters by
    public int getActivityBackgroundColor() {
        return getBackgroundColor();
    }

    public int getBackgroundDrawableId() {
        return getAlternateRowDrawable();
    }

    /**
     * getCellColor, getColumnIcon, getMenuIconResource and getSortIconResId all return
     * getLineDrawable, so changing that one drawable changes all four.
     */
    public int getCellColor() {
        return getLineDrawable();
    }

    public int getChartGradientColor() {
        return getDividerColor();
    }

    /**
     * Most text-colour aliases, from here to getValueTextColor, end in getTextColor. To give one
     * screen element its own colour, override just that alias rather than getTextColor, which
     * feeds all of them.
     */
    public int getCheckBoxTextColor() {
        return getTextColor();
    }

    public int getColumnIcon() {
        return getLineDrawable();
    }

    public int getContentTextColor() {
        return getTextColor();
    }

    public int getDetailBackgroundColor() {
        return getBackgroundColor();
    }

    public int getDetailTextColor() {
        return getTextColor();
    }

    public int getDetailValueColor() {
        return getTextColor();
    }

    /**
     * getDividerResId and getDividerResource are two names for the same divider drawable.
     */
    public int getDividerResId() {
        return getDividerDrawable();
    }

    public int getDividerResource() {
        return getDividerDrawable();
    }

    public int getDownArrowIcon() {
        return getDownArrowDrawable();
    }

    /**
     * The down colour comes from getNegativeValueColor, but getPositiveColor does not use
     * getPositiveValueColor; it reads the chart colour array instead.
     */
    public int getDownColor() {
        return getNegativeValueColor();
    }

    public int getFirstColumnColor() {
        return getRowBackground(0);
    }

    /**
     * Header, header-background and section-background all use the selection background, so they
     * always match.
     */
    public int getHeaderBackground() {
        return getSelectionBackground();
    }

    public int getHeaderBackgroundColor() {
        return getSelectionBackground();
    }

    public int getIconRes() {
        return getDefaultLogo();
    }

    public int getIconResId() {
        return getDefaultLogo();
    }

    public int getItemTextColor() {
        return getTextColor();
    }

    public int getLabelTextColor() {
        return getTextColor();
    }

    public int getLeftTextColor() {
        return getTextColor();
    }

    public int getListBackground() {
        return getBackgroundColor();
    }

    public int getListBackgroundColor() {
        return getBackgroundColor();
    }

    public int getMenuIconResource() {
        return getLineDrawable();
    }

    public int getPanelColor() {
        return getLightColor();
    }

    public int getPanelTextColor() {
        return getTextColor();
    }

    /**
     * Needs getChartColors to return at least seven entries; a shorter array throws
     * ArrayIndexOutOfBoundsException here.
     */
    public int getPositiveColor() {
        // the tables' up colour on their light rows: the theme's dark green
        return getChartColors()[6];
    }

    public int getPrimaryColor() {
        return getRowBackground(0);
    }

    public int getRightTextColor() {
        return getTextColor();
    }

    public int getRowBackgroundColor() {
        return getBackgroundColor();
    }

    /**
     * Goes through getRowBackgroundColor rather than straight to getBackgroundColor, so an
     * override of getRowBackgroundColor changes getRowColor as well.
     */
    public int getRowColor() {
        return getRowBackgroundColor();
    }

    public int getRowLabelColor() {
        return getTextColor();
    }

    public int getRowValueColor() {
        return getTextColor();
    }

    public int getSecondaryColor() {
        return getSecondaryTextColor();
    }

    public int getSectionBackgroundColor() {
        return getSelectionBackground();
    }

    public int getSectionTextColor() {
        return getSelectionTextColor();
    }

    public int getSmallChartGradientColor() {
        return getDividerColor();
    }

    public int getSortIconResId() {
        return getLineDrawable();
    }

    /**
     * Status icon A is the down arrow and status icon B is the up arrow.
     */
    public int getStatusIconAId() {
        return getDownArrowDrawable();
    }

    public int getStatusIconBId() {
        return getUpArrowDrawable();
    }

    public int getTradeIcon() {
        return getMiniLogoDrawable();
    }

    public int getUpArrowIcon() {
        return getUpArrowDrawable();
    }

    public int getValueColor() {
        return getTextColor();
    }

    public int getValueTextColor() {
        return getTextColor();
    }

    /**
     * Text sizes fall into groups: values, inputs and right-hand text use the base size; labels,
     * headers and rows use the small size; getLargeTextSize uses the title size; and only
     * getTextSize uses the default size.
     */
    public int getContentTextSize(Context context) {
        return getBaseTextSize(context);
    }

    public int getDetailLabelTextSize(Context context) {
        return getSmallTextSize(context);
    }

    public int getDetailValueTextSize(Context context) {
        return getBaseTextSize(context);
    }

    public int getHeaderTextSize(Context context) {
        return getSmallTextSize(context);
    }

    public int getInputTextSize(Context context) {
        return getBaseTextSize(context);
    }

    public int getLabelTextSize(Context context) {
        return getSmallTextSize(context);
    }

    public int getLargeTextSize(Context context) {
        return getTitleTextSize(context);
    }

    public int getLeftTextSize(Context context) {
        return getSmallTextSize(context);
    }

    public int getPriceInputSize(Context context) {
        return getBaseTextSize(context);
    }

    public int getPriceLabelSize(Context context) {
        return getSmallTextSize(context);
    }

    public int getRightTextSize(Context context) {
        return getBaseTextSize(context);
    }

    public int getRowLabelSize(Context context) {
        return getSmallTextSize(context);
    }

    public int getRowTextSize(Context context) {
        return getSmallTextSize(context);
    }

    public int getRowValueSize(Context context) {
        return getBaseTextSize(context);
    }

    public int getTextSize(Context context) {
        return getDefaultTextSize(context);
    }

    public int getValueTextSize(Context context) {
        return getBaseTextSize(context);
    }

    /**
     * The result does not depend on index; every index gives getRowBackground(1).
     */
    public int getHeaderColor(int index) {
        return getRowBackground(1);
    }

    /**
     * Returns the same array getChartColors gives, so both names see the same entries.
     */
    public int[] getGradientColors() {
        return getChartColors();
    }

    /**
     * False here; subclasses may override it because the method is not final.
     */
    public boolean usesDefaultDivider() {
        return false;
    }
}

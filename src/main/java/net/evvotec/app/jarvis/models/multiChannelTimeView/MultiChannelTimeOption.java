/*
 * Carries the look of the multi-channel time grid as a plain bean of nullable values. Every field
 * has a getter and some also have a setter. @Parcel marks the class for Parceler, and its
 * $$Parcelable wrapper carries it between components. The fields can be read back at any time; no
 * call order is needed.
 */
package net.evvotec.app.jarvis.models.multiChannelTimeView;

import org.parceler.Parcel;

import java.util.List;

/**
 * Look of MultiChannelTimeFragment's grid. Every option is boxed: an option left null keeps the
 * fragment's own default. Sizes are in pixels, colours are ARGB ints and fonts are asset paths.
 */
@Parcel
public class MultiChannelTimeOption {
    String inputDateFormat;
    /**
     * This is an Integer, so unboxing it into an int when no value was set throws
     * NullPointerException. Test for null before unboxing, as for every Integer option here.
     */
    Integer hourWidth;
    Integer timeMenuHeight;
    String timeMenuFont;
    Integer timeMenuFontSize;
    Integer timeMenuTextColor;
    String timeMenuFormat;
    Integer menuItemWidth;
    Integer menuItemHeight;
    Integer menuItemXMargin;
    Integer menuItemYMargin;
    /**
     * The list is stored as given. The setter keeps the caller's list and the getter hands back
     * that same list, so changing the list later changes the option.
     */
    List<Integer> rowColorArray;
    Integer menuHorizontalSeparatorWidth;
    Integer menuHorizontalSeparatorColor;
    String contentTextFont;
    Integer contentTextFontSize;
    Integer contentTextColor;
    Integer contentEdgeMargin;
    /**
     * This Boolean may be null. Using getContentSeparatorEnable() directly in an if unboxes it and
     * throws NullPointerException when it is unset, so compare with Boolean.TRUE instead.
     */
    Boolean contentSeparatorEnable;
    Integer contentSeparatorWidth;
    /**
     * This list is held by reference, like rowColorArray, and may be null.
     */
    List<Integer> contentSeparatorColorArray;
    Integer currentTimeIndicatorWidth;
    Integer currentTimeIndicatorColor;
    /**
     * This may be null, with the same unboxing risk as contentSeparatorEnable.
     */
    Boolean currentTimeIndicatorEnable;

    public MultiChannelTimeOption() {
    }

    public String getInputDateFormat() {
        return inputDateFormat;
    }

    public void setInputDateFormat(String inputDateFormat) {
        this.inputDateFormat = inputDateFormat;
    }

    public Integer getHourWidth() {
        return hourWidth;
    }

    public void setHourWidth(Integer hourWidth) {
        this.hourWidth = hourWidth;
    }

    public Integer getTimeMenuHeight() {
        return timeMenuHeight;
    }

    public String getTimeMenuFont() {
        return timeMenuFont;
    }

    public void setTimeMenuFont(String timeMenuFont) {
        this.timeMenuFont = timeMenuFont;
    }

    public Integer getTimeMenuFontSize() {
        return timeMenuFontSize;
    }

    public void setTimeMenuFontSize(Integer timeMenuFontSize) {
        this.timeMenuFontSize = timeMenuFontSize;
    }

    public Integer getTimeMenuTextColor() {
        return timeMenuTextColor;
    }

    public String getTimeMenuFormat() {
        return timeMenuFormat;
    }

    public Integer getMenuItemWidth() {
        return menuItemWidth;
    }

    public void setMenuItemWidth(Integer menuItemWidth) {
        this.menuItemWidth = menuItemWidth;
    }

    public Integer getMenuItemHeight() {
        return menuItemHeight;
    }

    public void setMenuItemHeight(Integer menuItemHeight) {
        this.menuItemHeight = menuItemHeight;
    }

    public Integer getMenuItemXMargin() {
        return menuItemXMargin;
    }

    public void setMenuItemXMargin(Integer menuItemXMargin) {
        this.menuItemXMargin = menuItemXMargin;
    }

    public Integer getMenuItemYMargin() {
        return menuItemYMargin;
    }

    public void setMenuItemYMargin(Integer menuItemYMargin) {
        this.menuItemYMargin = menuItemYMargin;
    }

    /**
     * Returns the stored list itself, not a copy, or null when none was set.
     */
    public List<Integer> getRowColorArray() {
        return rowColorArray;
    }

    /**
     * Null is accepted and clears the option back to the fragment's default.
     */
    public void setRowColorArray(List<Integer> rowColorArray) {
        this.rowColorArray = rowColorArray;
    }

    public Integer getMenuHorizontalSeparatorWidth() {
        return menuHorizontalSeparatorWidth;
    }

    public Integer getMenuHorizontalSeparatorColor() {
        return menuHorizontalSeparatorColor;
    }

    public String getContentTextFont() {
        return contentTextFont;
    }

    public void setContentTextFont(String contentTextFont) {
        this.contentTextFont = contentTextFont;
    }

    public Integer getContentTextFontSize() {
        return contentTextFontSize;
    }

    public void setContentTextFontSize(Integer contentTextFontSize) {
        this.contentTextFontSize = contentTextFontSize;
    }

    public Integer getContentTextColor() {
        return contentTextColor;
    }

    public Integer getContentEdgeMargin() {
        return contentEdgeMargin;
    }

    public Boolean getContentSeparatorEnable() {
        return contentSeparatorEnable;
    }

    public Integer getContentSeparatorWidth() {
        return contentSeparatorWidth;
    }

    /**
     * Returns the stored list itself, so edits by the caller reach this option.
     */
    public List<Integer> getContentSeparatorColorArray() {
        return contentSeparatorColorArray;
    }

    public Integer getCurrentTimeIndicatorWidth() {
        return currentTimeIndicatorWidth;
    }

    public Integer getCurrentTimeIndicatorColor() {
        return currentTimeIndicatorColor;
    }

    /**
     * Returns null when unset, so unboxing it straight into a boolean throws.
     */
    public Boolean getCurrentTimeIndicatorEnable() {
        return currentTimeIndicatorEnable;
    }
}

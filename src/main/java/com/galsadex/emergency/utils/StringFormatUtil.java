/*
 * Holds the text, the part to color and a color resource id, and builds a spannable when fillColor
 * runs; getResult returns null until fillColor has run.
 */
package com.galsadex.emergency.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 给一段文字中的某一部分着色: fillColor()之后用getResult()取结果
 */
public class StringFormatUtil {
    private Context context;
    private String wholeStr;
    private String highlightStr;
    private int color;
    private SpannableStringBuilder spBuilder;

    /**
     * @param wholeStr     全部文字
     * @param highlightStr 要着色的文字
     * @param color        颜色资源id
     */
    public StringFormatUtil(Context context, String wholeStr, String highlightStr, int color) {
        this.context = context;
        this.wholeStr = wholeStr;
        this.highlightStr = highlightStr;
        this.color = color;
    }

    /**
     * 着色第一处出现的highlightStr,找不到时文字不变
     */
    public StringFormatUtil fillColor() {
        spBuilder = new SpannableStringBuilder(wholeStr);
        // For example, whole text "共3条" with highlight "3" gives start 1 and a span over [1, 2);
        // an empty highlightStr matches at 0 and gives an empty span.
        int start = wholeStr.indexOf(highlightStr);
        if (start >= 0) {
            // The resource id is resolved to a color here; EXCLUSIVE_EXCLUSIVE leaves uncolored
            // any text later inserted at either edge of the span.
            spBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)),
                    start, start + highlightStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder getResult() {
        return spBuilder;
    }
}

/*
 * An EditText whose setMaxByteLegth appends an input filter that caps the UTF-8 byte length of the
 * whole text, keeping any filters already installed ahead of it.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

/**
 * 按字节数(UTF-8)限制输入长度的EditText,超出部分不能输入
 */
public class MaxByteLengthEditText extends EditText {

    public MaxByteLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在已有的过滤器后面加上字节数限制
     */
    public void setMaxByteLegth(final int maxBytes) {
        InputFilter byteFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Budget for the incoming text is the limit minus the bytes before and after the
                // replaced range, e.g. a limit of 10 with 6 bytes kept leaves 4, room for one
                // 3-byte Chinese character but not two.
                int keep = maxBytes - byteLength(dest.subSequence(0, dstart))
                        - byteLength(dest.subSequence(dend, dest.length()));
                int i = start;
                while (i < end) {
                    // Steps by whole code points, so a surrogate pair is never split.
                    int next = i + Character.charCount(Character.codePointAt(source, i));
                    int len = byteLength(source.subSequence(i, Math.min(next, end)));
                    if (len > keep) {
                        break;
                    }
                    keep -= len;
                    i = next;
                }
                // Returning null accepts the input unchanged; otherwise only the prefix that fits
                // is inserted, which is empty when nothing fits.
                if (i >= end) {
                    return null;
                }
                return source.subSequence(start, i);
            }
        };
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = byteFilter;
        setFilters(filters);
    }

    private static int byteLength(CharSequence s) {
        return s.toString().getBytes(StandardCharsets.UTF_8).length;
    }
}

package com.lorvavo.tbb_vip.init;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Refuses an edit when the text it would give is not empty and does not match the pattern.
 */
public class PartialRegexInputFilter implements InputFilter {

    private final Pattern mPattern;

    public PartialRegexInputFilter(String regex) {
        mPattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String textToCheck = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (textToCheck.length() > 0 && !mPattern.matcher(textToCheck).matches()) {
            return "";
        }
        return null;
    }
}

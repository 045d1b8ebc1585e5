/*
 * Builds styled text in two ways. Span-based builders wrap the text in a SpannableStringBuilder
 * and add color or size spans over a range or keyword matches. HTML-based builders wrap parts in
 * font tags and parse the result with Html.fromHtml. Array variants pair entries by index, so an
 * entry past the end of its colors array gets no style.
 */
package com.ralberen.core.util;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class SpannableCompat {
    /**
     * 着色文字
     *
     * @param text  文案
     * @param color 着色
     */
    public static SpannableStringBuilder builder(String text, int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // An empty or out-of-range span is skipped and the plain text is returned; for example,
        // "hello" with 1..3 colors "el", while an end of 6 adds nothing.
        if (start >= 0 && end > start && end <= text.length()) {
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            builder.setSpan(span, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static SpannableStringBuilder builder(String text, String[] keywords, int[] colors) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (keywords == null) return builder;
        for (int i = 0; i < keywords.length; i++) {
            String keyword = keywords[i];
            if (TextUtils.isEmpty(keyword)) continue;
            // Only the first occurrence is colored, because indexOf finds the earliest match; in
            // "a-b-a" the keyword "a" colors index 0 only.
            if (!text.contains(keyword)) continue;
            if (colors != null && colors.length > i) {
                int indexOf = text.indexOf(keyword);
                int indexEnd = indexOf + keyword.length();
                if (indexEnd > indexOf && indexEnd <= text.length()) {
                    ForegroundColorSpan span = new ForegroundColorSpan(colors[i]);
                    builder.setSpan(span, indexOf, indexEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }


    /**
     * Uses the same first-match keyword rules, but each match also gets an AbsoluteSizeSpan; false
     * means textSize is in pixels, not dip.
     */
    public static SpannableStringBuilder builder(String text, String[] keywords, int[] colors, int textSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (keywords == null) return builder;
        for (int i = 0; i < keywords.length; i++) {
            String keyword = keywords[i];
            if (TextUtils.isEmpty(keyword)) continue;
            if (!text.contains(keyword)) continue;
            if (colors != null && colors.length > i) {
                int indexOf = text.indexOf(keyword);
                int indexEnd = indexOf + keyword.length();
                if (indexEnd > indexOf && indexEnd <= text.length()) {
                    ForegroundColorSpan span = new ForegroundColorSpan(colors[i]);
                    builder.setSpan(span, indexOf, indexEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

                    AbsoluteSizeSpan absoluteSizeSpanAll = new AbsoluteSizeSpan(textSize, false);
                    builder.setSpan(absoluteSizeSpanAll, indexOf, indexEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    public static SpannableStringBuilder builder(String[] texts, int[] colors) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (texts == null) return builder;
        for (int i = 0; i < texts.length; i++) {
            // Records the start before appending so the span covers exactly this piece; for
            // example, {"ab","cd"} gets spans 0..2 and 2..4.
            int indexOf = builder.length();
            builder.append(texts[i]);
            if (colors != null && colors.length > i) {
                ForegroundColorSpan span = new ForegroundColorSpan(colors[i]);
                builder.setSpan(span, indexOf, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    public static Spanned builder(String text, String color, String target) {
        // Every occurrence of color is wrapped in a font tag whose color attribute is target. The
        // whole string is then parsed as HTML, so any markup already in text is interpreted too.
        text = text.replace(color, "<font color=" + target + ">" + color + "</font>");
        return Html.fromHtml(text);
    }

    public static Spanned builder(String header, String[] color, String[] target) {
        if (color != null && target != null) {
            for (int i = 0; i < color.length; i++) {
                if (target.length > i) {
                    // Replacements run in array order on the already rewritten header, so later
                    // entries also match inside tags inserted earlier.
                    header = header.replace(color[i], "<font color=" + target[i] + ">" + color[i] + "</font>");
                }
            }
        }
        return Html.fromHtml(header);
    }

    public static Spanned builder(String[] strs, String[] color) {
        StringBuffer sb = new StringBuffer();
        if (strs != null && color != null) {
            for (int i = 0; i < strs.length; i++) {
                // Pieces with no matching color entry are dropped entirely, unlike the span-based
                // array variant, which keeps them unstyled.
                if (color.length > i) {
                    sb.append("<font color=" + color[i] + ">" + strs[i] + "</font>");
                }
            }
        }
        return Html.fromHtml(sb.toString());
    }
}

/*
 * Turns chat text containing bracketed emoticon tokens into styled Android text. The constructor
 * fills images with thirty tokens, each mapped to an HTML img tag whose src is a drawable resource
 * id. The setBrowText family and setChatDraftText swap tokens for those tags and parse the result
 * with Html.fromHtml. The ImageGetter from getImageGetterInstance turns each numeric src back into
 * a drawable sized to the line height. The coloured variants then lay ForegroundColorSpans over
 * the parsed text, at offsets found by searching the shown text for a name. filterExpression and
 * replaceHtml strip the tokens instead, getHtmlToString maps tag strings back to tokens, and
 * getInstance shares one instance per application context.
 */
package com.lantavel.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.lantavel.view.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextBrowUtils {
    /**
     * Instances are keyed by the application context, so every Context of one app gets the same
     * instance. Because the map is static, it holds that instance for as long as this class stays
     * loaded.
     */
    private static Map<Context, TextBrowUtils> sMap = new HashMap<>();
    /**
     * Token to img-tag table. Each key is wrapped in brackets, so no key is a substring of
     * another, and no value contains a bracket, so the replacement order cannot change a result.
     * The field is public and mutable, so entries a caller adds take part in every method below.
     */
    public Map<String, String> images = new LinkedHashMap<>();

    public static TextBrowUtils getInstance(Context context) {
        TextBrowUtils instance;
        // A null context, or one without an application context, gets a new unshared instance on
        // each call, still filled with the full table.
        if (context == null || context.getApplicationContext() == null) {
            instance = new TextBrowUtils();
        } else {
            Context application = context.getApplicationContext();
            if (!sMap.containsKey(application)) {
                sMap.put(application, new TextBrowUtils());
            }
            instance = sMap.get(application);
        }
        return instance;
    }

    public TextBrowUtils() {
        // The src holds the resource id as decimal digits, e.g. an id of 12345 gives <img src
        // ='12345'/>. The ImageGetter parses those digits back, which is why it accepts only
        // all-digit sources.
        images.put("[bexp_0001]", "<img src ='" + R.drawable.bexp_0001 + "'/>");
        images.put("[bexp_0002]", "<img src ='" + R.drawable.bexp_0002 + "'/>");
        images.put("[bexp_0003]", "<img src ='" + R.drawable.bexp_0003 + "'/>");
        images.put("[bexp_0004]", "<img src ='" + R.drawable.bexp_0004 + "'/>");
        images.put("[bexp_0005]", "<img src ='" + R.drawable.bexp_0005 + "'/>");
        images.put("[bexp_0006]", "<img src ='" + R.drawable.bexp_0006 + "'/>");
        images.put("[bexp_0007]", "<img src ='" + R.drawable.bexp_0007 + "'/>");
        images.put("[bexp_0008]", "<img src ='" + R.drawable.bexp_0008 + "'/>");
        images.put("[bexp_0009]", "<img src ='" + R.drawable.bexp_0009 + "'/>");
        images.put("[bexp_0010]", "<img src ='" + R.drawable.bexp_0010 + "'/>");
        images.put("[bexp_0011]", "<img src ='" + R.drawable.bexp_0011 + "'/>");
        images.put("[bexp_0012]", "<img src ='" + R.drawable.bexp_0012 + "'/>");
        images.put("[bexp_0013]", "<img src ='" + R.drawable.bexp_0013 + "'/>");
        images.put("[bexp_0014]", "<img src ='" + R.drawable.bexp_0014 + "'/>");
        images.put("[bexp_0015]", "<img src ='" + R.drawable.bexp_0015 + "'/>");
        images.put("[bexp_0016]", "<img src ='" + R.drawable.bexp_0016 + "'/>");
        images.put("[bexp_0017]", "<img src ='" + R.drawable.bexp_0017 + "'/>");
        images.put("[bexp_0018]", "<img src ='" + R.drawable.bexp_0018 + "'/>");
        images.put("[bexp_0019]", "<img src ='" + R.drawable.bexp_0019 + "'/>");
        images.put("[bexp_0020]", "<img src ='" + R.drawable.bexp_0020 + "'/>");
        images.put("[bexp_0021]", "<img src ='" + R.drawable.bexp_0021 + "'/>");
        images.put("[bexp_0022]", "<img src ='" + R.drawable.bexp_0022 + "'/>");
        images.put("[bexp_0023]", "<img src ='" + R.drawable.bexp_0023 + "'/>");
        images.put("[bexp_0024]", "<img src ='" + R.drawable.bexp_0024 + "'/>");
        images.put("[bexp_0025]", "<img src ='" + R.drawable.bexp_0025 + "'/>");
        images.put("[bexp_0026]", "<img src ='" + R.drawable.bexp_0026 + "'/>");
        images.put("[bexp_0027]", "<img src ='" + R.drawable.bexp_0027 + "'/>");
        images.put("[bexp_0028]", "<img src ='" + R.drawable.bexp_0028 + "'/>");
        images.put("[bexp_0029]", "<img src ='" + R.drawable.bexp_0029 + "'/>");
        images.put("[bexp_0030]", "<img src ='" + R.drawable.bexp_0030 + "'/>");
    }

    /**
     * Removes every known token and returns the remaining text untouched. A null input gives an
     * empty string, whereas replaceHtml returns null and also trims.
     */
    public String filterExpression(String text) {
        String rs = "";
        if (text != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                // The contains check only skips the replace call; replace alone would give the
                // same result.
                if (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), "");
                }
            }
            rs = text;
        }
        return rs;
    }

    /**
     * Shows text in tv with each token drawn as its emoticon image and no colour spans.
     */
    public void setBrowText(TextView tv, String text) {
        if (text != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                if (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), entry.getValue());
                }
            }
            // Newlines are turned into breaks because Html.fromHtml collapses raw "\n" into
            // spaces. The EditText overload below does the same.
            text = text.replace("\n", "<br />");
            // Any other tags or entities already in text are parsed as HTML too, not shown
            // literally.
            Spanned span = Html.fromHtml(text,
                    getImageGetterInstance(tv), null);

            tv.setText(span);
        }
    }

    /**
     * Same steps as the TextView overload. An EditText is a TextView, so the same ImageGetter
     * serves it and the spanned result becomes the editable content.
     */
    public void setBrowText(EditText tv, String text) {
        if (text != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                if (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), entry.getValue());
                }
            }
            text = text.replace("\n", "<br />");
            Spanned span = Html.fromHtml(text,
                    getImageGetterInstance(tv), null);
            tv.setText(span);
        }
    }

    /**
     * Strips tokens and then trims, so a message made only of emoticons, such as "[bexp_0001]
     * [bexp_0002]", becomes " " and then "". A null input is returned as null.
     */
    public String replaceHtml(String text) {
        if (text != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                if (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), "");
                }
            }
            text = text.trim();
        }
        return text;
    }

    /**
     * Colours all shown text with color, which must be a string Color.parseColor accepts, such as
     * "#576b95"; otherwise parseColor throws IllegalArgumentException before anything is set.
     * Unlike the plain overloads, newlines are not turned into breaks here.
     */
    public void setBrowText(final String color, TextView tv, String text) {
        if (text != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                if (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), entry.getValue());
                }
            }
            // The builder holds the parsed text, so each img tag shows as its emoticon image and
            // the colour covers the shown text.
            Spanned span = Html.fromHtml(text, getImageGetterInstance(tv), null);
            SpannableStringBuilder ssb = new SpannableStringBuilder(span);
            // The subclass sets the colour again and clears underline on the paint each time the
            // covered text is drawn, parsing the colour string again on every draw.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor(color)) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor(color));
                    ds.setUnderlineText(false);
                }
            }, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ssb);
        }
    }


    /**
     * The first match of name gets the first colour and all text after it the second. Text before
     * the match gets no span from this method, e.g. with "Re: Tom hi" and name "Tom", offsets 0 to
     * 3 keep the view's default colour.
     */
    public void setBrowText2color(TextView tv, String text, String name) {
        if (text != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                if (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), entry.getValue());
                }
            }
            Spanned span = Html.fromHtml(text, getImageGetterInstance(tv), null);
            SpannableStringBuilder ssb = new SpannableStringBuilder(span);
            // The name is looked up in the shown text, where each emoticon is one character. For
            // example, with text "Tom: hi" and name "Tom", fstart is 0 and fend is 3, and the
            // second span covers offsets 3 to the end. A missing name gives 0 and 0, so all of the
            // text takes the second colour.
            int found = ssb.toString().indexOf(name);
            int fstart = Math.max(0, found);
            int fend = found < 0 ? 0 : found + name.length();
            // 角色
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7a809b")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#7a809b"));
                    ds.setUnderlineText(false);
                }
            }, fstart, fend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 内容
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#666666"));
                    ds.setUnderlineText(false);
                }
            }, fend, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ssb);
        }
    }

    /**
     * Same layout as setBrowText2color, with #576b95 for the name and #666666 after it.
     */
    public void setBrowText(TextView tv, String text, String name) {
        if (text != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                if (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), entry.getValue());
                }
            }
            Spanned span = Html.fromHtml(text, getImageGetterInstance(tv), null);
            SpannableStringBuilder ssb = new SpannableStringBuilder(span);
            // An empty name matches at 0 with fend 0, so the whole text takes the second colour. A
            // null name makes indexOf throw NullPointerException.
            int found = ssb.toString().indexOf(name);
            int fstart = Math.max(0, found);
            int fend = found < 0 ? 0 : found + name.length();
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#576b95")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#576b95"));
                    ds.setUnderlineText(false);
                }
            }, fstart, fend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#666666"));
                    ds.setUnderlineText(false);
                }
            }, fend, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ssb);
        }
    }

    /**
     * Same name-then-content layout as the overload above, with its own pair of colours.
     */
    public void setChatDraftText(TextView tv, String text, String name) {
        if (text != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                if (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), entry.getValue());
                }
            }
            Spanned span = Html.fromHtml(text, getImageGetterInstance(tv), null);
            SpannableStringBuilder ssb = new SpannableStringBuilder(span);
            int found = ssb.toString().indexOf(name);
            int fstart = Math.max(0, found);
            int fend = found < 0 ? 0 : found + name.length();
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#b71414")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#b71414"));
                    ds.setUnderlineText(false);
                }
            }, fstart, fend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 内容
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#797979")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#797979"));
                    ds.setUnderlineText(false);
                }
            }, fend, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ssb);
        }
    }


    /**
     * Colours the sender name, a reply target and the message. For example, with shown text "Tom
     * to Amy: hi", name "Tom", toUserName "Amy" and reply "Tom to Amy: ", the name covers 0 to 3,
     * the target 7 to 10, and the grey covers 12 to 14.
     */
    public void setBrowText(TextView tv, String text, final String name,
                            final String toUserName, final String reply, final String color) {
        if (text != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                if (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), entry.getValue());
                }
            }
            Spanned span = Html.fromHtml(text, getImageGetterInstance(tv), null);
            SpannableStringBuilder ssb = new SpannableStringBuilder(span);
            int found = ssb.toString().indexOf(name);
            int fstart = Math.max(0, found);
            int fend = found < 0 ? 0 : found + name.length();
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor(color)) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor(color));
                    ds.setUnderlineText(false);
                }
            }, fstart, fend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Placed by position, not by search: it starts four characters after the name's end,
            // so it lands on toUserName only when exactly four characters separate the two, as in
            // "Tom to Amy". If fend + 4 + toUserName.length() is past the end of the text, setSpan
            // throws IndexOutOfBoundsException.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor(color)) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor(color));
                    ds.setUnderlineText(false);
                }
            }, fend + 4, fend + 4 + toUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Starts at reply.length() counted in the shown text, where each emoticon is one
            // character. A reply longer than the shown text makes setSpan throw.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#666666"));
                    ds.setUnderlineText(false);
                }
            }, reply.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ssb);
        }
    }


    /**
     * Same offsets as the six-argument overload, with #576b95 for both names instead of a
     * caller-given colour.
     */
    public void setBrowText(TextView tv, String text, final String name,
                            final String toUserName, final String reply) {
        if (text != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                if (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), entry.getValue());
                }
            }
            Spanned span = Html.fromHtml(text, getImageGetterInstance(tv), null);
            SpannableStringBuilder ssb = new SpannableStringBuilder(span);
            int found = ssb.toString().indexOf(name);
            int fstart = Math.max(0, found);
            int fend = found < 0 ? 0 : found + name.length();
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#576b95")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#576b95"));
                    ds.setUnderlineText(false);
                }
            }, fstart, fend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#576b95")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#576b95"));
                    ds.setUnderlineText(false);
                }
            }, fend + 4, fend + 4 + toUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#666666"));
                    ds.setUnderlineText(false);
                }
            }, reply.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ssb);
        }
    }


    /**
     * Turns the exact tag strings built in the constructor back into tokens, e.g. the tag for
     * bexp_0003 becomes "[bexp_0003]". A tag written with other spacing or quotes is left as it
     * is. Unlike the other methods, a null html throws NullPointerException here.
     */
    public String getHtmlToString(String html) {
        for (Map.Entry<String, String> entry : images.entrySet()) {
            if (html.contains(entry.getValue())) {
                html = html.replace(entry.getValue(), entry.getKey());
            }
        }
        return html;
    }

    /**
     * Returns a new getter bound to tv, whose resources supply both the target size and the
     * drawables. Html.fromHtml calls getDrawable for each img tag, passing the src text.
     */
    public Html.ImageGetter getImageGetterInstance(final TextView tv) {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                // Target height in whole pixels: the dimension times 1.5, truncated. For example,
                // a dimension of 34 px gives a fontH of 51.
                int fontH = (int) (tv.getResources().getDimension(R.dimen.dp_17) * 1.5);
                // Empty or non-digit sources, such as a URL or a negative number, return null. The
                // length check is needed because the pattern [0-9]* also matches an empty string.
                if (source != null && source.length() != 0 && isNumeric(source)) {
                    int width,height;
                    int id = 0;
                    try {
                        // A digits-only source that is too large for an int, or a number that is
                        // no drawable, fails here and returns no drawable.
                        id = Integer.parseInt(source);
                        drawable = tv.getResources().getDrawable(id);
                    } catch (Exception e) {
                        return drawable;
                    }
                    float w = drawable.getIntrinsicWidth();
                    float h = drawable.getIntrinsicHeight();
                    // The width keeps the drawable's ratio. For example, 40x48 gives
                    // fontH * 40 / 48, and 60x40 gives 1.5 * fontH.
                    width = (int) (w / h * fontH);
                    height = fontH;
                    // A very narrow drawable truncates to 0, e.g. 1x100 with fontH 51 gives 0.51,
                    // then 0. The intrinsic width of 1 is then used, while the height stays fontH.
                    if (width == 0) {
                        width = drawable.getIntrinsicWidth();
                    }
                    // The bounds set the size the image takes inside the line. An unset bounds
                    // rect is empty, so the drawable would take no space.
                    drawable.setBounds(0, 0, width, height);
                }

                return drawable;
            }
        };
        return imgGetter;
    }

    /**
     * True when str is all ASCII digits, and also for an empty string, since * allows zero
     * repetitions. A null str makes matcher throw. The pattern is compiled again on each call.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

}

/*
 * Turns chat text into a SpannableString in which each emoticon from a fixed table is drawn as a
 * square image 20 dp wide. The static block fills the table once. format then searches the text
 * for every entry in table order and skips a match that an earlier image span already covers, so
 * entries earlier in the list win.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.ArrayList;
import java.util.List;

public class EmoticonFormatter {
    /**
     * Public and mutable; format depends on the order of this list as its matching priority.
     */
    public static final List<Emoticon> emoticons = new ArrayList<Emoticon>();

    static {
        emoticons.add(new Emoticon(":)", R.drawable.emo_smile));
        emoticons.add(new Emoticon(":(", R.drawable.emo_sad));
        emoticons.add(new Emoticon(":D", R.drawable.emo_laugh));
        emoticons.add(new Emoticon(";)", R.drawable.emo_wink));
        emoticons.add(new Emoticon(":P", R.drawable.emo_tongue));
        emoticons.add(new Emoticon(":O", R.drawable.emo_surprise));
        emoticons.add(new Emoticon("<3", R.drawable.emo_heart));
        emoticons.add(new Emoticon(":'(", R.drawable.emo_cry));
    }

    public static CharSequence format(Context context, String text) {
        // Null text gives an empty string instead of a span.
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        // Converts 20 dp to pixels, so a density of 2.0 gives a 40 × 40 image.
        int size = (int) (context.getResources().getDisplayMetrics().density * 20);
        for (Emoticon emoticon : emoticons) {
            int start = text.indexOf(emoticon.symbol);
            while (start >= 0) {
                int end = start + emoticon.symbol.length();
                if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
                    Drawable drawable = context.getResources().getDrawable(emoticon.resId);
                    drawable.setBounds(0, 0, size, size);
                    spannable.setSpan(new ImageSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search resumes at end, past the whole match, so ":)):)" gets spans at 0 and
                // 3.
                start = text.indexOf(emoticon.symbol, end);
            }
        }
        return spannable;
    }
}

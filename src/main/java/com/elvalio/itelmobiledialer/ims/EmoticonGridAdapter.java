/*
 * Shows each entry of EmoticonFormatter.emoticons as a square image and reuses recycled
 * ImageViews.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.asyncloading.DisplayUtils;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonFormatter;

final class EmoticonGridAdapter extends ArrayAdapter<Emoticon>
{
    /**
     * The layout resource id is 0 because getView builds each view itself instead of inflating
     * one.
     */
    EmoticonGridAdapter(Context context)
    {
        super(context, 0, EmoticonFormatter.emoticons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        // Only new views are sized, to 40 dp, for example 60 px at density 1.5; recycled views
        // keep their size.
        if (image == null) {
            image = new ImageView(getContext());
            int size = DisplayUtils.dpToPx(40, getContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        }
        Emoticon emoticon = getItem(position);
        image.setImageResource(emoticon.resId);
        // The symbol text becomes the content description, so screen readers say it aloud.
        image.setContentDescription(emoticon.symbol);
        return image;
    }
}

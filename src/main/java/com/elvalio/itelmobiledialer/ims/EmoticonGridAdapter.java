package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.asyncloading.DisplayUtils;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonFormatter;

final class EmoticonGridAdapter extends BaseAdapter
{
    final Context context;

    EmoticonGridAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount() {
        return EmoticonFormatter.emoticons.size();
    }

    @Override
    public Object getItem(int position) {
        return EmoticonFormatter.emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            int size = DisplayUtils.dpToPx(40, context);
            image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        }
        Emoticon emoticon = (Emoticon) getItem(position);
        image.setImageResource(emoticon.resId);
        image.setContentDescription(emoticon.symbol);
        return image;
    }
}

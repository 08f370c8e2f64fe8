/*
 * Builds a wrap-content popup with copy, delete and forward buttons for one message, inflated from
 * ims_popup_options_layout. Each button gets its own listener class, which is handed the popup
 * itself, so the listeners reach its public context, its buttons and the MessageDatabase it holds;
 * the delete listener uses messageDb and then dismisses the popup. Because the popup is focusable
 * and outside-touchable with a background set, a touch outside it closes it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

public final class ImsOptionsPopup extends PopupWindow
{

    public Context context;
    MessageDatabase messageDb;
    public View contentView;
    public Button copyButton;
    public Button deleteButton;
    public Button forwardButton;

    public ImsOptionsPopup(Context iContext)
    {
        super(iContext);
        context = iContext;
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.ims_popup_options_layout, null);
        setContentView(contentView);

        // messageDb is held here because the listeners receive only the popup.
        messageDb = MessageDatabase.getInstance(context);

        copyButton = (Button) contentView
                .findViewById(R.id.im_popup_me_copy_textview);
        deleteButton = (Button) contentView
                .findViewById(R.id.im_popup_me_delete_textview);
        forwardButton = (Button) contentView
                .findViewById(R.id.im_popup_me_forward_textview);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        { // a background lets a touch outside the popup dismiss it.
            this.setBackgroundDrawable(new BitmapDrawable());
        }

        copyButton.setOnClickListener(new OptionCopyListener(this));

        deleteButton.setOnClickListener(new OptionDeleteListener(this));

        forwardButton.setOnClickListener(new OptionForwardListener(this));

    }
}

package com.elvalio.itelmobiledialer.ims;

/** Receives the position in EmoticonFormatter.emoticons of a chosen emoticon. */
public interface EmoticonListener {
    void onItemSelected(int position);
}

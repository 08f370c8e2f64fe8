/*
 * Callback through which the emoticon pad's host receives the position of a tapped emoticon.
 */
package com.elvalio.itelmobiledialer.ims;

public interface EmoticonListener {
    void onItemSelected(int position);
}

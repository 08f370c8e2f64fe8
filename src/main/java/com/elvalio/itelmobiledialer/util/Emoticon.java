/*
 * Immutable pair of an emoticon's text, such as ":)", and the drawable resource that shows it.
 */
package com.elvalio.itelmobiledialer.util;

public class Emoticon {
    public final String symbol;
    public final int resId;

    public Emoticon(String symbol, int resId) {
        this.symbol = symbol;
        this.resId = resId;
    }
}

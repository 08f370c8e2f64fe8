package com.elvalio.itelmobiledialer.util;

/** An emoticon: the text that stands for it and the picture shown in its place. */
public class Emoticon {
    public final String symbol;
    public final int resId;

    public Emoticon(String symbol, int resId) {
        this.symbol = symbol;
        this.resId = resId;
    }
}

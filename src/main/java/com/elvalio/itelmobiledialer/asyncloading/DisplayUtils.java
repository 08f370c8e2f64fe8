/*
 * Converts density-independent pixels to whole pixels for the context's display, rounded to the
 * nearest pixel; for example, 10 dp at density 1.5 gives 15.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}

/*
 * Builds and shows a letter index for a sorted cursor. buildSections walks every row once and
 * records, for each run of rows with the same uppercased first character, that letter and the row
 * where the run starts. setSections turns such a list into evenly spaced letter views.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** The side index of the contact list: one letter per section, spread evenly over its height. */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** One {initial, first row} pair per initial of the column. */
    public static ArrayList buildSections(Cursor cursor, String column) {
        ArrayList sections = new ArrayList();
        // The caller's position is saved and restored at the end, so the walk leaves the cursor
        // where it was.
        int start = cursor.getPosition();
        int index = cursor.getColumnIndex(column);
        String last = null;
        // Moving to -1 first makes moveToNext start at row 0.
        for (cursor.moveToPosition(-1); cursor.moveToNext();) {
            String initial = cursor.getString(index).substring(0, 1).toUpperCase();
            // Only a change of initial opens a section, so the cursor must be sorted by column.
            // "adam", "Anna", "bob" gives [A,0] and [B,2], while "a", "b", "a" would give A twice.
            if (!initial.equals(last)) {
                sections.add(new Object[] { initial, cursor.getPosition() });
                last = initial;
            }
        }
        cursor.moveToPosition(start);
        return sections;
    }

    public void setSections(ArrayList sections) {
        removeAllViews();
        for (Object section : sections) {
            TextView letter = new TextView(getContext());
            letter.setText((String) ((Object[]) section)[0]);
            letter.setGravity(Gravity.CENTER);
            // Zero height with weight 1 splits the layout's height equally; 26 letters in 520 px
            // get 20 px each.
            addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}

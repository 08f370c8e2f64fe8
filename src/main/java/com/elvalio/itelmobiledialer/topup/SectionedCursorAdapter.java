/*
 * Interleaves a cursor's rows with one header per run of rows sharing a formatted date, and
 * answers the list's counts and view types. Subclasses render the views.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A cursor's rows with a header before each day's rows (view type 1).
 */
abstract class SectionedCursorAdapter extends BaseAdapter
{
  Cursor cursor;
  // for each list position, the number of headers before it
  ArrayList sectionOffsets = new ArrayList();
  // header text by the header's list position
  HashMap sectionHeaders = new HashMap();

  SectionedCursorAdapter(Cursor cursor, String sectionColumn)
  {
    setCursor(cursor, sectionColumn);
  }

  void setCursor(Cursor cursor, String sectionColumn)
  {
    this.cursor = cursor;
    sectionOffsets.clear();
    sectionHeaders.clear();
    String lastHeader = null;
    for (int row = 0; (cursor != null) && (cursor.moveToPosition(row)); row++)
    {
      // Headers follow the default-locale date text of consecutive rows, so the cursor must be
      // sorted by this column. Unsorted dates would repeat headers.
      String header = DateFormat.getDateInstance().format(new Date(cursor.getLong(cursor.getColumnIndex(sectionColumn))));
      if (!header.equals(lastHeader))
      {
        // Rows dated D1, D1, D2 give headers at positions 0 and 3, and sectionOffsets becomes
        // [1,1,1,2,2] with a count of 5. A row position p maps to cursor row p minus
        // sectionOffsets[p]: position 4 is row 2.
        sectionHeaders.put(Integer.valueOf(sectionOffsets.size()), header);
        sectionOffsets.add(Integer.valueOf(sectionHeaders.size()));
        lastHeader = header;
      }
      sectionOffsets.add(Integer.valueOf(sectionHeaders.size()));
    }
  }

  public int getCount()
  {
    return sectionOffsets.size();
  }

  public Object getItem(int position)
  {
    // Gives the header text at a header position and null at a row position.
    return sectionHeaders.get(Integer.valueOf(position));
  }

  public long getItemId(int position)
  {
    return position;
  }

  public int getItemViewType(int position)
  {
    return sectionHeaders.containsKey(Integer.valueOf(position)) ? 1 : 0;
  }

  public int getViewTypeCount()
  {
    return 2;
  }
}

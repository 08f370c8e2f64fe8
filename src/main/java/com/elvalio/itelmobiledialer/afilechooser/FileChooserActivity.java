/*
 * Shows one directory at a time, starting at the external storage root. show fills the entries
 * list and the adapter's names together, so a clicked position indexes both. A directory click
 * redraws the list for that directory; a file click ends the activity with a file Uri.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browses the storage; a chosen file is the result's data. */
public class FileChooserActivity extends ListActivity {
    /**
     * The files behind the rows, in row order, with the parent directory first when there is one.
     * Must stay index-aligned with the names handed to the adapter.
     */
    private final List<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        setTitle(dir.getAbsolutePath());
        entries.clear();
        List<String> names = new ArrayList<String>();
        // At the filesystem root getParentFile is null, so no ".." row appears.
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable directory; the list then holds only "..".
        if (files != null) {
            // Sorted by File's natural path-name order. Hidden files are skipped for both lists at
            // once, so the indexes stay matched.
            Arrays.sort(files);
            for (File file : files) {
                if (!file.isHidden()) {
                    entries.add(file);
                    names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            show(file);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        }
    }
}

/*
 * Lists people from MessageDatabase, or only the members given in the intent, and returns the
 * ticked numbers with the typed group name. onCreate chooses the cursor source, the adapter holds
 * that cursor until onDestroy swaps it out, and the done button builds the result and finishes the
 * activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Picks IM contacts, or with "members" only those; returns "selectednumbers" and "groupname". */
public final class IMSPeopleSelectionActivity extends Activity implements View.OnClickListener
{
    /**
     * Shared by all instances. The synchronized wrapper makes each single call thread-safe, but
     * iterating the set still needs a lock on it.
     */
    static final Set<String> updatedNumbers = Collections.synchronizedSet(new HashSet<String>());

    ContactImageLoader imageLoader;
    private ImsPeopleAdapter adapter;
    private EditText groupNameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        imageLoader = new ContactImageLoader(this);
        adapter = new ImsPeopleAdapter(this);
        ((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
        groupNameInput = (EditText) findViewById(R.id.people_group_name);
        findViewById(R.id.people_done).setOnClickListener(this);
        String[] members = getIntent().getStringArrayExtra("members");
        // Without a members extra every person is listed; with one, only the members are listed
        // and the group name field is hidden.
        if (members == null) {
            adapter.changeCursor(MessageDatabase.getInstance(this).getPeople());
        } else {
            groupNameInput.setVisibility(View.GONE);
            adapter.changeCursor(getMembers(members));
        }
    }

    /**
     * Builds member rows with the same five columns read from getPeople. Database people whose
     * number is a member come first, in database order. Members not in the database follow, with
     * ids -1, -2 and so on, their contact name, presence 0 and an empty note. For example, members
     * {A, B, C} with only B in the database give rows B, then A (-1), then C (-2).
     */
    private Cursor getMembers(String[] members) {
        String[] columns = { "_id", "number", "name", "presencestate", "presencenote" };
        MatrixCursor cursor = new MatrixCursor(columns);
        List<String> left = new java.util.ArrayList<String>(Arrays.asList(members));
        Cursor people = MessageDatabase.getInstance(this).getPeople();
        while (people.moveToNext()) {
            // remove drops one matching entry, so a number listed twice in members matches at most
            // once per database row, and any extra copy ends up in the tail rows.
            if (left.remove(people.getString(1))) {
                cursor.addRow(new Object[] { people.getLong(0), people.getString(1), people.getString(2),
                        people.getInt(3), people.getString(4) });
            }
        }
        // The query cursor is closed here; the MatrixCursor keeps its own rows.
        people.close();
        for (int i = 0; i < left.size(); i++) {
            cursor.addRow(new Object[] { -1 - i, left.get(i), ContactUtil.getContactName(this, left.get(i)), 0, "" });
        }
        return cursor;
    }

    @Override
    public final void onClick(View view) {
        // The group name is the field's untrimmed text and is returned even when the field was
        // hidden.
        Intent result = new Intent();
        result.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
        result.putExtra("groupname", groupNameInput.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the adapter's current cursor, so no database cursor stays open
        // after the screen goes.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}

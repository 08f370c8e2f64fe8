/*
 * Dialog that lists a group's members, titled with the group name. Its data lives in the fragment
 * arguments, so the dialog can be rebuilt after the fragment is recreated.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalio.itelmobiledialer.util.ContactUtil;

public class GroupMembersDialogFragment extends DialogFragment
{
    public static GroupMembersDialogFragment newInstance(String[] numbers, String groupName, String groupId) {
        GroupMembersDialogFragment fragment = new GroupMembersDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("numbers", numbers);
        args.putString("groupname", groupName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each number is looked up in the contacts every time the dialog is built. For example,
        // contact Ann at 555 shows as "Ann (555)", and an unknown 556 shows as "556".
        String[] numbers = getArguments().getStringArray("numbers");
        String[] names = new String[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            String name = ContactUtil.getContactName(getActivity(), numbers[i]);
            names[i] = (name == null || name.length() == 0) ? numbers[i] : name + " (" + numbers[i] + ")";
        }
        // The items have no click listener; the list only displays the members.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("groupname"))
                .setItems(names, null)
                .create();
    }
}

/*
 * Lets the user pick a presence state, edit a presence note of up to 500 characters, and replace
 * the profile picture. The state is kept in the "MobileDialer" preferences: onCreateView reads the
 * saved note and status and checks the matching option, and postStatus writes them back and
 * broadcasts a "changestatus" extra on the dialer GUI intent. Picking a state goes through
 * selectPresence, which keeps one option checked and mirrors it in the current-state label, and
 * then posts at once. The picture path runs openImageChooser, onActivityResult for request 100,
 * and ContactImageLoader's upload, with an "uploadComplete" receiver registered while the view
 * exists.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.ChooserUtils;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.EmoticonFormatter;
import com.elvalio.itelmobiledialer.util.ImageFileUtil;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImsStatusFragment extends Fragment implements
        View.OnClickListener
{
    TextView statusText;
    private String presenceNote;
    private String presenceStatus;
    /**
     * The option selectPresence last checked; it is null until the first call, so the first
     * selection always toggles its option on.
     */
    private CheckedTextView selectedCheck;
    private CheckedTextView availableCheck;
    private CheckedTextView busyCheck;
    private CheckedTextView awayCheck;
    private CheckedTextView offlineCheck;
    private TextView currentStateText;
    private LinearLayout statusLayout;
    private SharedPreferences prefs;
    ImageView ownerImage;
    /**
     * Receives local "uploadComplete" broadcasts between onCreateView and onDestroyView.
     */
    private BroadcastReceiver uploadReceiver = new UploadCompleteReceiver(this);
    private ViewGroup rootView;
    private String imagePath;
    /**
     * The file uri given to camera apps as EXTRA_OUTPUT. A capture result is read from here, and
     * the file is deleted when a gallery image is chosen or the chooser is cancelled.
     */
    Uri imageUri;
    /**
     * Read from preferences in onCreateView and sent with the picture upload.
     */
    private String username;
    private String password;

    public ImsStatusFragment() {
        selectedCheck = null;
        presenceNote = "";
        rootView = null;
        presenceStatus = "";
    }

    // Offers the camera apps alongside a gallery picker for a new profile picture
    static void openImageChooser(ImsStatusFragment fragment)
    {
        try
        {
            // If creating the file throws, imageUri keeps its previous value (null on first use),
            // and that value goes into every camera intent.
            fragment.imageUri = Uri.fromFile(ImageFileUtil.createImageFile());
        }
        catch (IOException e)
        {
            Log.e("Jdoe", "Expetion creating Image File " + e);
            e.printStackTrace();
        }
        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // One explicit intent is built for each activity that handles ACTION_IMAGE_CAPTURE, pinned
        // to that component and writing to imageUri; with no camera app, only the gallery picker
        // is offered.
        for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0))
        {
            String packageName = info.activityInfo.packageName;
            Intent cameraIntent = new Intent(captureIntent);
            cameraIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
            cameraIntents.add(cameraIntent);
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser opens on the gallery GET_CONTENT intent and lists the camera intents as
        // extra initial choices; request code 100 is what onActivityResult matches.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        fragment.startActivityForResult(chooserIntent, 100);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.ims_status_change_new_layout, null);

        prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

        // Missing preferences give empty credentials and an "available" status.
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");

        statusText = (TextView) rootView.findViewById(R.id.ims_status_textview);
        currentStateText = (TextView) rootView.findViewById(R.id.ims_status_current_state);
        presenceStatus = prefs.getString("presence_status", "available");

        availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);

        busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);

        awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);

        offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);

        // Only the four known strings check an option; any other stored status leaves all options
        // unchecked and the state label unset.
        if (presenceStatus.equals("available"))
            selectPresence(R.id.ims_status_available_chek);
        else
        if (presenceStatus.equals("busy"))
            selectPresence(R.id.ims_status_busy_chek);
        else
        if (presenceStatus.equals("away"))
            selectPresence(R.id.ims_status_away_chek);
        else
        if (presenceStatus.equals("closed"))
            selectPresence(R.id.ims_status_offline_chek);
        statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);
        statusText.setText(EmoticonFormatter.format(getActivity(), prefs.getString("presence_note", "")));
        ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);
        // The stored profile picture is tried first, then the owner's contact photo, then a
        // placeholder. ownerImage has not been laid out in onCreateView, so both sizes passed here
        // are 0.
        Bitmap bitmap = ContactImageLoader.decodeSampledBitmap(ContactImageLoader.getProfileImageFile(getActivity(), null).getAbsolutePath(), ownerImage.getHeight(), ownerImage.getWidth());
        if (bitmap != null)
        {
            ownerImage.setImageBitmap(bitmap);
        }
        else
        {
            Uri profileImageUri = ContactUtil.getOwnerPhotoUri(getActivity());
            if (profileImageUri != null)
            {
                ownerImage.setImageURI(profileImageUri);
            }
            else
            {
                ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        }
        ImageView uploadImage = (ImageView) rootView.findViewById(R.id.upload_image);
        // The upload button is hidden when the STUN info has no profile picture base url, but its
        // click listener is still set.
        if (SIPProvider.getStunInfo().profilePictureBaseUrl.isEmpty())
        {
            uploadImage.setVisibility(View.GONE);
        }
        uploadImage.setOnClickListener(new StatusAvatarClickListener(this));

        // This registration is paired with the unregister in onDestroyView(), and the two must stay together.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("uploadComplete"));
        return rootView;
    }

    @Override
    public final void onDestroyView()
    {
        // getInstance returns the process-wide manager, so this is the same one the receiver was
        // registered with.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroyView();
    }

    public final void postStatus()
    {
        // The note is taken from the label, so it saves whatever text the label shows. commit
        // writes synchronously, so the preferences already hold the new values when the broadcast
        // goes out.
        presenceNote = statusText.getText().toString();
        prefs.edit()
                .putString("presence_note", presenceNote)
                .putString("presence_status", presenceStatus).commit();
        Intent intent = new Intent(
                "com.elvalio.itelmobiledialer.dialerguiintent");
        // Only the "changestatus" key carries meaning here; its value is an empty String array.
        intent.putExtra("changestatus", new String[0]);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        statusText.setTextKeepState(EmoticonFormatter.format(getActivity(),
                presenceNote));
        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onClick(View view) {
        // Any id other than the status row counts as a presence option, which is selected and
        // posted at once. Ids that selectPresence does not know still reach postStatus, which
        // posts the current values again.
        switch (view.getId()) {
            default:
                selectPresence(view.getId());
                postStatus();
                return;

            case R.id.ims_status_layout:
                // Tapping the status row opens a dialog whose editor is prefilled with the current
                // note, capped at 500 characters, with the cursor at the end. Save and cancel are
                // handled by StatusSaveListener and StatusCancelListener, which receive this
                // fragment.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                        getActivity());
                builder.setTitle(R.string.set_status);
                EditText editText = new EditText(getActivity());
                editText.setText(statusText.getText().toString());
                editText
                        .setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(
                                500) });
                editText.setSelection(editText.getText().toString().length());
                builder.setView(editText);
                builder.setPositiveButton(R.string.ok_button,
                        new StatusSaveListener(this, editText));
                builder.setNegativeButton(R.string.cancel,
                        new StatusCancelListener(this));
                builder.create().show();
                return;
        }
    }

    /**
     * Ids it does not know return before anything changes. Offline keeps the presence_offline icon
     * that iconId starts with.
     */
    private void selectPresence(int id) {
        CheckedTextView selected;
        int iconId;
        CheckedTextView checks[] = {
                availableCheck, busyCheck, awayCheck, offlineCheck
        }; selected = null;
        iconId = android.R.drawable.presence_offline;
        switch (id) {
            case R.id.ims_status_available_chek:
                selected = availableCheck;
                presenceStatus = "available";
                iconId = android.R.drawable.presence_online;
                break;

            case R.id.ims_status_busy_chek:
                selected = busyCheck;
                presenceStatus = "busy";
                iconId = android.R.drawable.presence_busy;
                break;

            case R.id.ims_status_away_chek:
                selected = awayCheck;
                presenceStatus = "away";
                iconId = android.R.drawable.presence_away;
                break;

            case R.id.ims_status_offline_chek:
                selected = offlineCheck;
                presenceStatus = "closed";
                break;

            default:
                return;
        }
        // The chosen option and the unchecked options are skipped, so only the other checked
        // options are toggled off.
        for (int k = 0; k < checks.length; k++) {
            if (selected == checks[k]
                    || selected.getId() == checks[k].getId()
                    || !checks[k].isChecked())
                continue;
            checks[k].toggle();
        }

        // The option is toggled only when the choice changes, so a repeated tap does not uncheck
        // it; picking busy twice checks it on the first call and leaves it checked on the second.
        if (selectedCheck != selected) {
            selected.toggle();
            selectedCheck = selected;
        }
        // The label copies the option's text and shows the state icon at its right end.
        currentStateText.setText(selected.getText().toString());
        currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
    }

    @Override
    public final void onPause() {
        // Hides the keyboard, using the status label's window token, whenever the fragment pauses.
        super.onPause();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(statusText.getWindowToken(), 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 100)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Log.d("Jdoe", "On activity result");
                boolean isCamera;
                // A result with no data, or with neither an action nor a uri, is treated as a camera
                // capture, since the image then goes to the EXTRA_OUTPUT uri. A data intent whose
                // action is ACTION_IMAGE_CAPTURE also counts as a capture.
                if (data == null)
                {
                    isCamera = true;
                }
                else
                {
                    String action = data.getAction();
                    if (action == null)
                    {
                        isCamera = data.getData() == null;
                    }
                    else
                    {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                // A gallery result takes the returned uri and deletes the camera file prepared in
                // openImageChooser, since no capture was made.
                Uri uri;
                if (isCamera)
                {
                    uri = imageUri;
                }
                else
                {
                    if (data == null)
                    {
                        uri = null;
                    }
                    else
                    {
                        uri = data.getData();
                    }
                    deleteFile(ChooserUtils.getPath(getActivity(), imageUri));
                }
                Log.d("Jdoe", "Image uri " + uri);
                if (uri != null)
                {
                    // The uri is resolved to a file path; the upload runs only if the path
                    // resolves and the file exists, and otherwise a toast reports that the path
                    // could not be resolved.
                    imagePath = ChooserUtils.getPath(getActivity(), uri);

                    File imageFile = imagePath == null ? null : new File(imagePath);

                    if (imagePath != null && imageFile.exists() == true)
                    {
                        ContactImageLoader loader = new ContactImageLoader(getActivity());
                        // The upload goes to the STUN info's profile picture base url with the
                        // stored credentials, and ownerImage is passed along with them.
                        loader.uploadProfilePicture(SIPProvider.getStunInfo().profilePictureBaseUrl.toString(), this.ownerImage, username, password, imagePath);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.selected_file_path_could_not_be_resolved, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                deleteFile(ChooserUtils.getPath(getActivity(), imageUri));
            }
        }
    }

    /**
     * Returns the result of File.delete, which is false when nothing was deleted or the path is null.
     */
    private static boolean deleteFile(String filetodelete)
    {
        if (filetodelete == null)
            return false;
        File file = new File(filetodelete);
        return file.delete();
    }
}

package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.ims.HistoryTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.*;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.FileServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    SharedPreferences prefs;
    int posted;
    ImsTabActivity tab;
    ImsStatusFragment status;

    @Before
    public void setUp() throws Exception {
        HistoryTest.freshDatabase();
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MobileDialer", 0);
        prefs.edit().putString("username", "1001").putString("presence_status", "away").commit();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                posted += intent.getStringArrayExtra("changestatus").length + 1;
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    void open(String pictureUrl) {
        SIPProvider.getSettings().profilePictureBaseUrl = pictureUrl;
        tab = Robolectric.buildActivity(ImsTabActivity.class).setup().get();
        status = (ImsStatusFragment) tab.getSupportFragmentManager().findFragmentById(R.id.ims_status_fragment);
    }

    /** J15: state and note (up to 500 characters) are saved and posted. */
    @Test
    public void choosingStateAndNoteSavesAndPostsThem() throws Exception {
        open("");
        assertTrue(((CheckedTextView) tab.findViewById(R.id.ims_status_away_chek)).isChecked());
        assertFalse(tab.findViewById(R.id.upload_image).isShown());

        tab.findViewById(R.id.ims_status_busy_chek).performClick();
        settle(() -> posted > 0);
        assertEquals("busy|1", prefs.getString("presence_status", "") + "|" + posted);
        assertEquals("Busy false", ((TextView) tab.findViewById(R.id.ims_status_current_state)).getText() + " "
                + ((CheckedTextView) tab.findViewById(R.id.ims_status_away_chek)).isChecked());

        tab.findViewById(R.id.ims_status_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(new String(new char[600]).replace('\0', 'x'));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> posted > 1);
        assertEquals("busy|2|500", prefs.getString("presence_status", "") + "|" + posted + "|"
                + prefs.getString("presence_note", "").length());
    }

    /** J16: a picked image is uploaded and shown. */
    @Test
    public void pickedPictureIsUploadedAndShown() throws Exception {
        FileServer server = new FileServer();
        open(server.baseUrl() + "/pictures");
        tab.findViewById(R.id.upload_image).performClick();
        Intent chooser = shadowOf(tab).getNextStartedActivityForResult().intent;
        // A path that does not resolve is refused; the camera's file goes.
        File cameraFile = new File(status.imageUri.getPath());
        shadowOf(tab).receiveResult(chooser, -1, new Intent().setData(Uri.parse("content://none/1")));
        assertEquals(tab.getString(R.string.selected_file_path_could_not_be_resolved), ShadowToast.getTextOfLatestToast());
        assertFalse(cameraFile.exists());

        File picture = new File(tab.getCacheDir(), "me.png");
        Files.copy(Paths.get("src/main/res/drawable/pic_phonebook_no_image.png"), picture.toPath());
        tab.findViewById(R.id.upload_image).performClick();
        chooser = shadowOf(tab).getNextStartedActivityForResult().intent;
        status.ownerImage.setImageDrawable(null);
        shadowOf(tab).receiveResult(chooser, -1, new Intent().setData(Uri.fromFile(picture)));
        settle(() -> status.ownerImage.getDrawable() != null);
        assertNotNull(status.ownerImage.getDrawable());
        byte[] bytes = Files.readAllBytes(picture.toPath());
        assertArrayEquals(bytes, server.file("/pictures/1001.jpg"));
        assertArrayEquals(bytes, Files.readAllBytes(ContactImageLoader.getProfileImageFile(tab, null).toPath()));
        server.stop();
    }
}

/*
 * Starts the app end to end against local top-up, money-transfer and file servers and a contacts
 * provider. It then visits each of the five tabs, printing the visible text of each and saving
 * each as a PNG in target/screens. The switch settings that point the app at those servers' ports
 * and URLs are all set before openRoot and registeredPad start the service. Each tab gets about
 * 1.5 s of wall time and looper time before it is captured, so that asynchronous loads can fill it
 * in.
 */
package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.ContactsProviderStub;
import com.elvalio.stubs.FileServer;
import com.elvalio.stubs.MoneyTransferServer;
import com.elvalio.stubs.TopUpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start as Android does it, against the stand-ins: prints each tab's text and saves its picture in target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends ServiceTestSupport {

    @Test
    public void launch() throws Exception {
        // The top-up and money servers are given their data here, and their ports are written into
        // the switch settings below.
        TopUpServer topUp = new TopUpServer();
        topUp.addUser("1001", "secret", 30);
        topUp.addCountry("Bangladesh", "880", "10,20,50");
        topUp.addOperator("gp", "Bangladesh", "Grameenphone");
        MoneyTransferServer money = new MoneyTransferServer("BDT", 1000, 2);
        money.addCountry("880", "Bangladesh", 1.5);
        FileServer files = new FileServer();
        sw.set("topup_port", String.valueOf(topUp.getPort()));
        sw.set("money_port", String.valueOf(money.getPort()));
        sw.set("file_transfer", "1");
        sw.set("file_url", files.baseUrl() + "/files");
        sw.set("picture_url", files.baseUrl() + "/pictures");
        // The contacts provider is installed before the root activity opens, so the contacts tab
        // can list these three entries; Carol has two numbers.
        ContactsProviderStub contacts = ContactsProviderStub.install();
        contacts.addContact("Bob Rahman", true, "1002");
        contacts.addContact("Carol Akter", false, "+8801711000003", "1003");
        contacts.addContact("Dina Sultana", false, "1004");

        RootActivity root = openRoot();
        Activity dialPad = registeredPad(root);
        // The 12.50 comes from sw.addUser for 1001 in the base class, and await allows up to 10 s
        // for the balance to appear.
        await(() -> text(dialPad, R.id.balance).equals("Balance: 12.50"));
        // The three texts are joined with "|", so a single assertion checks them together and a
        // failure shows all three.
        assertEquals("Registered|Asiya Talk|1001", text(dialPad, R.id.registration_status) + "|"
                + text(dialPad, R.id.dialpad_title) + "|" + text(dialPad, R.id.own_number));
        assertTrue(sw.registered("1001"));
        File screens = new File("target/screens");
        screens.mkdirs();
        System.out.println("== " + root.getTitle());
        for (String tag : new String[] { "dialpad", "contacts", "chats", "topup", "money" }) {
            // The dial pad is the instance already opened and registered; every other tab is built
            // fresh with root as its parent.
            Activity screen = tag.equals("dialpad") ? dialPad : openTab(root, tag);
            // Each of the 150 rounds sleeps 10 ms and then advances the main looper by 10 ms,
            // about 1.5 s in total, so both background socket threads and posted UI updates can
            // progress.
            for (int i = 0; i < 150; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            View view = screen.getWindow().getDecorView();
            System.out.println("== tab " + tag + " (" + screen.getClass().getSimpleName() + ")");
            print(view);
            // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes
            // view.draw produce real pixels.
            Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File(screens, tag + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The switch server is not stopped here; stopAll stops it after each test.
        topUp.stop();
        money.stop();
        files.stop();
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView, button labels included. A
     * view that is not shown returns at once, so none of its children are visited.
     */
    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

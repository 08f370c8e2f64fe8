/*
 * Builds a tab host with five screens, starts the dialer service, and acts on "splash_intent"
 * broadcasts. Those broadcasts can ask it to exit, prompt for an operator code, warn about the
 * network, mark new chats, or set the operator name as the title. A chats tab marked as new goes
 * back to its plain label once the user switches to it. The operator code the user types goes back
 * to the service as an "opcode" extra.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.ims.ImsTabActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** The launcher: starts DialerService, holds one tab per screen group and answers "splash_intent". */
public class RootActivity extends TabActivity implements TabHost.OnTabChangeListener {
    /** Set when DialerService is destroyed; the next resume starts it again. */
    public static boolean serviceStopped = false;
    /**
     * Index 2 holds only because chats is the third addTab call in onCreate; reordering the tabs
     * breaks the marker logic.
     */
    private static final int CHATS_TAB = 2;

    private final BroadcastReceiver splashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras are checked in order and only the first match runs. operator_name needs a
            // non-null value, while the others need only the key.
            if (intent.hasExtra("exit")) {
                finish();
            } else if (intent.hasExtra("get_operator")) {
                showOperatorPrompt();
            } else if (intent.hasExtra("newtork_unavialble")) {
                Toast.makeText(RootActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
            } else if (intent.hasExtra("show_tab_notification")) {
                // No marker is set while chats is the current tab, since onTabChanged would clear
                // it only after the user left and came back.
                if (getTabHost().getCurrentTab() != CHATS_TAB) {
                    setChatsIndicator(R.string.tab_chats_new);
                }
            } else if (intent.getStringExtra("operator_name") != null) {
                setTitle(intent.getStringExtra("operator_name"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTab("dialpad", R.string.tab_dialpad, ITelMobileDialerGUI.class);
        addTab("contacts", R.string.tab_contacts, PhoneBookContainerActivity.class);
        addTab("chats", R.string.tab_chats, ImsTabActivity.class);
        addTab("topup", R.string.tab_topup, MobileTopUpActivity.class);
        addTab("money", R.string.tab_money, MoneyTransferActivity.class);
        getTabHost().setOnTabChangedListener(this);
        // Registered before the service is started, so broadcasts the service sends at startup can
        // reach this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));
        startService(new Intent(this, DialerService.class));
    }

    private void addTab(String tag, int label, Class<?> screen) {
        TabHost tabHost = getTabHost();
        // Each tab hosts its screen as an embedded activity, started from an explicit intent.
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, screen)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startService is issued only while the flag is set; this method never clears it.
        if (serviceStopped) {
            startService(new Intent(this, DialerService.class));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
        super.onDestroy();
    }

    @Override
    public void onTabChanged(String tabId) {
        // Reads the current index rather than tabId, so tag names don't matter. Switching to chats
        // removes the "new" label.
        if (getTabHost().getCurrentTab() == CHATS_TAB) {
            setChatsIndicator(R.string.tab_chats);
        }
    }

    /** A host that shows no tab bar has no label to change. */
    private void setChatsIndicator(int label) {
        View tab = getTabWidget().getChildTabViewAt(CHATS_TAB);
        if (tab != null) {
            ((TextView) tab.findViewById(android.R.id.title)).setText(label);
        }
    }

    /**
     * Public so other classes holding this activity can close the whole tab host, along with its
     * embedded tab screens.
     */
    public void handleBackPressed() {
        finish();
    }

    private void showOperatorPrompt() {
        // The OK listener captures this field and reads and trims its text only on OK. The dialog
        // has no cancel button, so dismissing it sends nothing.
        EditText codeField = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.opcode).setView(codeField)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                    intent.putExtra("opcode", codeField.getText().toString().trim());
                    LocalBroadcastManager.getInstance(RootActivity.this).sendBroadcast(intent);
                }).show();
    }
}

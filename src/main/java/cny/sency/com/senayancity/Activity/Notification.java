package cny.sency.com.senayancity.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.ArraylistInbox;
import cny.sency.com.senayancity.DatabaseHelper;
import cny.sency.com.senayancity.InboxAdapter;
import cny.sency.com.senayancity.InboxDetail_activity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.RecyclerTouchListener;
import cny.sency.com.senayancity.SessionMgr;

import java.util.List;

/**
 * The inbox tab: the messages stored in the local INBOX table, newest first. A row opens
 * InboxDetail_activity, which marks it read; its "custom-event-notif" broadcast (also sent by TNC's
 * notification page) reloads the list and the unread badge.
 */
public class Notification extends AppCompatActivity {
    RecyclerView recyclerView;
    List<ArraylistInbox> inboxList;
    TextView notificationCount;

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadInbox();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        recyclerView = findViewById(R.id.recyclerViewInbox);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        notificationCount = More.bottomNav(this, 3);
        loadInbox();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                ArraylistInbox row = inboxList.get(position);
                SessionMgr.idtrans = row.getIdtrans();
                SessionMgr.title = row.getTitle();
                SessionMgr.message = row.getMessage();
                SessionMgr.imageurl = row.getImage();
                startActivity(new Intent(Notification.this, InboxDetail_activity.class));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-notif"));
    }

    /** getInbox also counts the unread rows into SessionMgr.unread. */
    private void loadInbox() {
        inboxList = new DatabaseHelper(this).getInbox("");
        recyclerView.setAdapter(new InboxAdapter(this, inboxList));
        More.showUnread(notificationCount);
    }

    // InboxDetail_activity finishes back to this list (and broadcasts) while it is open, that is
    // until onDestroy; when it is not, InboxDetail_activity starts a new one.
    @Override
    protected void onResume() {
        super.onResume();
        SessionMgr.notifisopen = true;
    }

    @Override
    protected void onDestroy() {
        SessionMgr.notifisopen = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}

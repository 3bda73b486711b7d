/*
 * Runs the More tab and holds the bottom-bar code that the Notification tab also uses. onCreate
 * builds the session store, then calls bottomNav with index 4. A row tap goes to menu, which
 * writes a page key into the session store and starts the matching screen. bottomNav wires the
 * calling activity's bar and attaches a badge. showUnread sets that badge from the static
 * SessionMgr.unread, and a caller can run it again later with the TextView that bottomNav
 * returned.
 */
package cny.sency.com.senayancity.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cny.sency.com.senayancity.About;
import cny.sency.com.senayancity.FAQ;
import cny.sency.com.senayancity.Feedback;
import cny.sency.com.senayancity.Privacypolicy;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.TNC;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * The "More" tab of the bottom navigation: About, Contact Us, Terms & Conditions, e-Magazine, FAQ,
 * Privacy Policy and Feedback, each opened with the page key its screen reads.
 */
public class More extends AppCompatActivity {
    /**
     * Written by menu just before each start; the opened screen gets its page key from here, not
     * from the Intent.
     */
    public SessionManager sesi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        sesi = new SessionManager(this);
        // Index 4 is the fifth menu item; More drops the returned badge, so its count is only set
        // once, at creation.
        bottomNav(this, 4);
    }

    /** onClick of every row of activity_more. */
    public void menu(View view) {
        Class<?> screen;
        // About and TNC each serve two rows, told apart only by the page key stored first.
        switch (view.getId()) {
            case R.id.more_about:
                sesi.setPage("about");
                screen = About.class;
                break;
            case R.id.more_cwu:
                sesi.setPage("cwu");
                screen = About.class;
                break;
            case R.id.more_tnc:
                sesi.setPage("tncmore");
                screen = TNC.class;
                break;
            case R.id.more_emag:
                sesi.setPage("emagMore");
                screen = TNC.class;
                break;
            case R.id.more_faq:
                sesi.setPage("faqmore");
                screen = FAQ.class;
                break;
            case R.id.more_pp:
                // No page key is written here, so whatever key was stored last stays in the
                // session.
                screen = Privacypolicy.class;
                break;
            default:
                // Any id not listed above, the Feedback row included, opens Feedback.
                screen = Feedback.class;
                break;
        }
        // More is not finished here, so Back from the opened screen returns to this list.
        startActivity(new Intent(this, screen));
    }

    /**
     * Sets up the bottom navigation of a tab screen (Notification and More): item index checked,
     * the other tabs open their screen and close this one, as in Voucher. Returns the unread badge
     * put on the inbox item (child 3).
     */
    static TextView bottomNav(final AppCompatActivity activity, int index) {
        // The calling activity's layout must contain bottomNavView_Bar; otherwise this is null and
        // the next line throws.
        BottomNavigationView bottomNavigationView = activity.findViewById(R.id.bottomNavView_Bar);
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // index must be a valid position in the menu; it is checked here and its id kept for the
        // listener.
        bottomNavigationView.getMenu().getItem(index).setChecked(true);
        final int current = bottomNavigationView.getMenu().getItem(index).getItemId();
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent iHome;
                if (item.getItemId() == current) {
                    // Tapping the tab already on screen does nothing; returning false leaves the
                    // checked item as set above.
                    return false;
                }
                switch (item.getItemId()) {
                    case R.id.ic_center_focus:
                        iHome = new Intent(activity, Notification.class);
                        break;
                    case R.id.ic_backup:
                        iHome = new Intent(activity, More.class);
                        break;
                    case R.id.ic_android:
                        iHome = new Intent(activity, Directory.class);
                        break;
                    case R.id.ic_books:
                        // commit writes synchronously, so "0" is stored under mytab before Voucher
                        // is started.
                        activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("mytab", "0").commit();
                        iHome = new Intent(activity, Voucher.class);
                        break;
                    default:
                        // Any other id, the home item included, clears SessionMgr.isHome first and
                        // then goes to Home.
                        SessionMgr.isHome = false;
                        iHome = new Intent(activity, Home.class);
                        // CLEAR_TOP removes the activities above an existing Home in the task
                        // instead of stacking a second one.
                        iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                }
                activity.startActivity(iHome);
                // Finishing the caller means each tab switch replaces the current screen rather
                // than piling tabs up on the back stack.
                activity.finish();
                return false;
            }
        });
        // This relies on the menu view being the bar's first child; the casts fail if that layout
        // differs.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(3);
        // attachToRoot is false: the menu view only supplies layout params, and the badge is added
        // to the item view on the next line.
        View badge = LayoutInflater.from(activity).inflate(R.layout.layout_news_badge, bottomNavigationMenuView, false);
        itemView.addView(badge);
        TextView notificationCount = badge.findViewById(R.id.notifications_badge);
        // Sets the starting state; Notification keeps the returned view and calls showUnread on it
        // again after each reload.
        showUnread(notificationCount);
        return notificationCount;
    }

    /** Shows SessionMgr.unread on the badge, or hides it when there is nothing unread. */
    static void showUnread(TextView notificationCount) {
        // Zero or a negative count hides the badge; for example, 7 shows the text "7".
        if (SessionMgr.unread > 0) {
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(Integer.toString(SessionMgr.unread));
        } else {
            notificationCount.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows one snap submission chosen in DetailSnap: tenant, amount and remark text plus a horizontal
 * image pager. All values come from static SessionMgr fields written just before this screen
 * starts, so it must be opened after they are set.
 */
package cny.sency.com.senayancity.Snap;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.handler.CirclePagerIndicatorDecoration;

public class SnapItemDetail extends AppCompatActivity {

    TextView tenant,amount,remark;
    Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_item_detail);

        tenant = (TextView)findViewById(R.id.tenant_id);
        amount = (TextView)findViewById(R.id.jumlah_id);
        remark = (TextView)findViewById(R.id.remark_id);

        tenant.setText(SessionMgr.tenant);
        amount.setText(SessionMgr.amount);
        remark.setText(SessionMgr.remark);

        back = (Button) findViewById(R.id.backprof);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayoutManager layoutManagers = new LinearLayoutManager(SnapItemDetail.this, LinearLayoutManager.HORIZONTAL, false);

        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerViewHoriBN);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setLayoutManager(layoutManagers);

        // PagerSnapHelper settles scrolling on one whole page at a time, turning the horizontal
        // list into a one-image-per-swipe pager.
        SnapHelper snapHelper = new PagerSnapHelper();

        recyclerview.setAdapter(new RecyclerViewAdaptersnapbanner (SnapItemDetail.this, SessionMgr.snapImages));
        // attachToRecyclerView throws IllegalStateException if a fling listener is already set, so
        // it is attached only when none is present.
        if (recyclerview.getOnFlingListener() == null) {
            snapHelper.attachToRecyclerView(recyclerview);
        }

        // Removing an existing decoration first keeps indicators from stacking if this setup runs
        // on a view that already has one.
        if (recyclerview.getItemDecorationCount() > 0) {
            recyclerview.removeItemDecorationAt(0);
        }

        // A single image has nothing to page through, so the dot indicator is added only for two
        // or more.
        if(SessionMgr.snapImages.size() > 1){
            recyclerview.addItemDecoration(new CirclePagerIndicatorDecoration());
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}

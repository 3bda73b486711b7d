package cny.sency.com.senayancity.RvAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cny.sency.com.senayancity.Activity.Voucher;

import java.util.ArrayList;

/**
 * Adapter for Home's redeem-reward strip: RecyclerViewAdapter's strip over mNames and mImageUrls,
 * where a tap opens Voucher on its redeem tab (pref "MyPrefs"/"mytab" = "0").
 */
public class RecyclerViewAdapterRR extends RecyclerViewAdapter {

    public RecyclerViewAdapterRR(Context mContext, ArrayList<String> mNames, ArrayList<String> mImageUrls) {
        super(mContext, null, mNames, mImageUrls, null);
    }

    @Override
    protected void open(int position) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("mytab", "0");
        editor.commit();
        mContext.startActivity(new Intent(mContext, Voucher.class));
    }
}

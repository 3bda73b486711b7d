package cny.sency.com.senayancity.Snap;

import android.content.Context;

import cny.sency.com.senayancity.RvAdapter.RecyclerViewAdapterBN;

import java.util.ArrayList;

/**
 * Pages of a posted receipt's photos: RecyclerViewAdapterBN's banner images, one per URL.
 */
public class RecyclerViewAdaptersnapbanner extends RecyclerViewAdapterBN {

    public RecyclerViewAdaptersnapbanner(Context mContext, ArrayList<String> sampleImages) {
        super(mContext, sampleImages);
    }
}

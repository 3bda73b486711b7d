package cny.sency.com.senayancity.RvAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Adapter for Home's redeem-reward strip; mNames and mImageUrls are parallel lists. A tap opens
 * Voucher on its redeem tab (pref "MyPrefs"/"mytab" = "0").
 */
public class RecyclerViewAdapterRR extends RecyclerView.Adapter<RecyclerViewAdapterRR.ViewHolder> {

    private ArrayList<String>  mNames  = new ArrayList<>();
    private ArrayList<String>  mImageUrls  = new ArrayList<>();
    private final Context mContext;

    public RecyclerViewAdapterRR(Context mContext, ArrayList<String>mNames, ArrayList<String>mImageUrls) {
        this.mNames = mNames;
        this.mImageUrls = mImageUrls;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_listitem_strip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(mContext).load(mImageUrls.get(position)).into(holder.image);
        holder.name.setText(mNames.get(position));
        holder.itemView.findViewById(R.id.card_strip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
                editor.putString("mytab", "0");
                editor.commit();
                mContext.startActivity(new Intent(mContext, Voucher.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImageUrls.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_strip);
            name = itemView.findViewById(R.id.tv_strip);
        }
    }
}

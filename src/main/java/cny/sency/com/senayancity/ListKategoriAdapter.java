/*
 * Shows categories in home_directory rows. The searchText fixed at construction decides what each
 * row gets: with empty search text only the category image is loaded through Glide, otherwise only
 * the category name is written.
 */
package cny.sency.com.senayancity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ListKategoriAdapter extends RecyclerView.Adapter<ListKategoriAdapter.MyViewHolder> {
    Context mContext;
    List<ArraylistCategory> categoryList;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    /**
     * Must be non-null, since every bind calls equals on it; it never changes after construction,
     * so all rows take the same branch.
     */
    String searchText;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nmtenant;
        public ImageView image;
        public View separator2;
        public MyViewHolder(View view) {
            super(view);
            nmtenant = (TextView) view.findViewById(R.id.nmtenant_id);
            image = (ImageView) view.findViewById(R.id.image_id);
        }
    }

    public ListKategoriAdapter(Context mContext, List<ArraylistCategory> categoryList, String searchText) {
        this.mContext = mContext;
        this.categoryList = categoryList;
        this.searchText = searchText;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.home_directory, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        ArraylistCategory category = categoryList.get(position);
        // For example, an adapter built with "" shows each row's image and leaves its name view as
        // the layout has it, while one built with "cafe" shows each row's name and loads no image.
        if (searchText.equals("")){
            Glide.with(mContext)
                    .asBitmap()
                    .load(category.getImage())
                    .into(holder.image);
        } else {
            holder.nmtenant.setText(category.getKategory());

        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}

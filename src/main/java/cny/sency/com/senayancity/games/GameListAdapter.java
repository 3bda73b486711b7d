/*
 * Feeds a RecyclerView one row per GameListArray entry, inflating the gamelist layout and loading
 * a bundled image with Glide into each row's ImageView.
 */
package cny.sency.com.senayancity.games;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.MyViewHolder> {
    Context mContext ;
    List<GameListArray> gameList ;

    public GameListAdapter(Context mContext, List<GameListArray> gameList) {
        this.mContext = mContext;
        this.gameList = gameList;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing false lets RecyclerView attach the row itself while still using the parent's
        // layout parameters.
        View view = inflater.inflate(R.layout.gamelist,parent,false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        GameListArray game = gameList.get(position);

        // Every position gets the same drawable; Glide decodes it as a bitmap off the main thread
        // and sets it when it is ready.
        Glide.with(mContext)
                .asBitmap()
                .load(R.drawable.fashiongame)
                .into(holder.image);

    }

    @Override
    public int getItemCount() {
        // The count follows the list handed to the constructor; the adapter keeps that same list
        // object, so changes to it appear once the adapter is notified.
        return gameList.size();

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public ImageView image;
        String id = "";

        public MyViewHolder(View itemView) {
            super(itemView);

            // The view is looked up once per holder, so binding only has to load the image.
            image = (ImageView)itemView.findViewById(R.id.image_game);

        }
    }
}

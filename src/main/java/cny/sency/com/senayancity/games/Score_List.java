/*
 * Feeds a RecyclerView one row per Score_List_Array entry, showing its item name and score text in
 * the score_list layout. Each holder finds its two TextViews once, and binding only sets their
 * text.
 */
package cny.sency.com.senayancity.games;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;

import java.util.List;

public class Score_List extends RecyclerView.Adapter<Score_List.MyViewHolder> {

    Context mContext ;
    List<Score_List_Array> ScoreList;


    public Score_List(Context mContext, List<Score_List_Array> scoreList) {
        this.mContext = mContext;
        ScoreList = scoreList;

    }

    @NonNull
    @Override
    public Score_List.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // LayoutInflater: takes ID from layout defined in XML.
        // Instantiates the layout XML into the corresponding View objects.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing false lets RecyclerView attach the row itself while keeping the parent's layout
        // parameters.
        View view = inflater.inflate(R.layout.score_list,parent,false);
        return new Score_List.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Score_List.MyViewHolder holder, int position)
    {
        // Both values are Strings, so setText shows them as text; an int passed here would be
        // taken as a resource id instead.
        holder.item_name.setText(ScoreList.get(position).getItemName());
        holder.item_score.setText(ScoreList.get(position).getValuesC());

    }


    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor, which the adapter keeps by
        // reference and does not copy.
        return ScoreList.size();
    }

    public class MyViewHolder extends  RecyclerView.ViewHolder
    {
        public TextView item_score,item_name;

        public MyViewHolder(View view)
        {
            super(view);
            // Looked up once per holder, so binding only sets the text.
            item_score = (TextView) view.findViewById(R.id.txt_Score);
            item_name = (TextView) view.findViewById(R.id.txt_Name);


        }
    }
}

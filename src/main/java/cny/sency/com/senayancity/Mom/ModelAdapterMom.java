/*
 * Shows a list of ModelMom options in a RecyclerView, one row per item with its value text, its
 * name and a checkbox. The adapter keeps the list it was given rather than a copy, so the item
 * count follows that list's size. Whoever holds the list also sees the selection flags that
 * checkbox clicks write into its items. Each bind copies the item's stored selection into the
 * recycled row, and the row's click handler writes the box's new state back into the model.
 */
package cny.sency.com.senayancity.Mom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;

import java.util.ArrayList;

public class ModelAdapterMom extends RecyclerView.Adapter<ModelAdapterMom.ViewHolder> {
    public ArrayList<ModelMom> item_list;

    public ModelAdapterMom(ArrayList<ModelMom> aList) {
        item_list = aList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_mom, null);

        return new ViewHolder(itemLayout);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        holder.item_vls.setText(item_list.get(pos).getValuesC());
        holder.item_name.setText(item_list.get(pos).getItemName());

        // The check state is set from the model on every bind because a recycled row would
        // otherwise still show the box state of the item it held before.
        holder.chkSelected.setChecked(item_list.get(pos).isSelected());
        holder.chkSelected.setTag(item_list.get(pos));

        holder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox cb = (CheckBox) v;
                // The tag holds the item this row was bound to, and pos is the position captured
                // at that bind; both are updated with the box's new state.
                ModelMom itm = (ModelMom) cb.getTag();

                itm.setSelected(cb.isChecked());
                item_list.get(pos).setSelected(cb.isChecked());

            }
        });
    }

    // return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return item_list.size();
    }

    // For Deleting Items of RecyclerView
    private void deleteItemFromList(final View view, final int position) {
        // Asks for confirmation first. Only CONFIRM removes the item at position and redraws the
        // whole list, and because the dialog is not cancelable, it closes only through one of its
        // two buttons.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
        alertDialogBuilder.setMessage("Delete Item ?").setCancelable(false)
                .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        item_list.remove(position);
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Looks up the three row views once per holder, so each bind only sets text and check state.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView item_vls;
        public TextView item_name;
        public CheckBox chkSelected;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            item_vls = (TextView) itemLayoutView.findViewById(R.id.txt_values);
            item_name = (TextView) itemLayoutView.findViewById(R.id.txt_Name);

            chkSelected = (CheckBox) itemLayoutView.findViewById(R.id.chk_selected);
        }
    }
}

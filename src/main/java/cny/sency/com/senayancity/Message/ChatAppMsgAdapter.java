/*
 * Shows a chat as one row per message. The constructor stores the caller's list itself, not a
 * copy, so changes to that list show after the adapter is notified. Each row holds a left bubble
 * and a right bubble, and binding shows exactly one of them based on the message type.
 */
package cny.sency.com.senayancity.Message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;

import java.util.List;

/**
 * Adapter for ChatActivity's messages: a received message shows on the left with its receive
 * time, a sent one on the right with its send time.
 */
public class ChatAppMsgAdapter extends RecyclerView.Adapter<ChatAppMsgAdapter.ChatAppMsgViewHolder> {

    /**
     * The caller's list, read directly in every bind and count.
     */
    private List<ChatAppMsgDTO> msgDtoList;

    public ChatAppMsgAdapter(List<ChatAppMsgDTO> msgDtoList) {
        this.msgDtoList = msgDtoList;
    }

    @Override
    public ChatAppMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_app_item_view, parent, false);
        return new ChatAppMsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatAppMsgViewHolder holder, int position) {
        ChatAppMsgDTO msgDto = msgDtoList.get(position);
        // The constant comes first in the comparison, so a null message type does not throw and is
        // shown as a sent message.
        if (ChatAppMsgDTO.MSG_TYPE_RECEIVED.equals(msgDto.getMsgType())) {
            // Both visibilities are set on every bind because holders are recycled; otherwise a
            // reused row could show both bubbles.
            holder.leftMsgLayout.setVisibility(View.VISIBLE);
            holder.rightMsgLayout.setVisibility(View.GONE);
            holder.leftMsgTextView.setText(msgDto.getMsgContent());
            holder.leftMsgTime.setText(msgDto.getMsgtimerec());
        } else {
            holder.rightMsgLayout.setVisibility(View.VISIBLE);
            holder.leftMsgLayout.setVisibility(View.GONE);
            holder.rightMsgTextView.setText(msgDto.getMsgContent());
            // A sent message shows its send time, while a received one (above) shows its receive
            // time.
            holder.rightMsgTime.setText(msgDto.getMsgtimesend());
        }
    }

    @Override
    public int getItemCount() {
        return msgDtoList.size();
    }

    /**
     * Looks up all six views once when the holder is created, so binding does no view lookups.
     */
    public class ChatAppMsgViewHolder extends RecyclerView.ViewHolder {
        LinearLayout leftMsgLayout, rightMsgLayout;
        TextView leftMsgTextView, leftMsgTime, rightMsgTextView, rightMsgTime;

        public ChatAppMsgViewHolder(View itemView) {
            super(itemView);
            leftMsgLayout = itemView.findViewById(R.id.chat_left_msg_layout);
            rightMsgLayout = itemView.findViewById(R.id.chat_right_msg_layout);
            leftMsgTextView = itemView.findViewById(R.id.chat_left_msg_text_view);
            leftMsgTime = itemView.findViewById(R.id.chat_left_msg_time);
            rightMsgTextView = itemView.findViewById(R.id.chat_right_msg_text_view);
            rightMsgTime = itemView.findViewById(R.id.chat_right_msg_time);
        }
    }
}

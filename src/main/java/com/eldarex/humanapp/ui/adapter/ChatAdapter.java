/*
 * Shows a conversation in a RecyclerView, one row per MessagesData item. Each inflated row holds
 * both a received block on the left and a sent block on the right. The message heading decides
 * which block is filled and shown. The adapter keeps the caller's list by reference, so the caller
 * must notify the adapter after changing that list.
 */
package com.eldarex.humanapp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.MessagesData;

import java.util.ArrayList;

import utils.Constants;

/**
 * Esto es el adaptador de mensajes del usuario o individuales.
 *
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {

    /**
     * Same list object the constructor was given; the count and every bind read it directly.
     */
    private ArrayList<MessagesData> mMessagesData;

    public ChatAdapter(ArrayList<MessagesData>mMessagesData) {
        this.mMessagesData = mMessagesData;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.simple_chat_adapter, parent,false);
        return new Holder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A heading that matches neither constant changes nothing, so a recycled row keeps the
        // text and visibility an earlier bind gave it.
        MessagesData messageData = mMessagesData.get(position);
        if (Constants.Send.equals(messageData.getHeading()))
        {
            holder.send.setText(messageData.getMessages());
            holder.sendDate.setText(messageData.getDate());
            // INVISIBLE rather than GONE keeps the hidden block's space in the row layout.
            holder.leftMessage.setVisibility(View.INVISIBLE);
            holder.righMessage.setVisibility(View.VISIBLE);
        }
            else if (Constants.Received.equals(messageData.getHeading()))
            {
                    holder.received.setText(messageData.getMessages());
                    holder.receivedDate.setText(messageData.getDate());
                    holder.leftMessage.setVisibility(View.VISIBLE);
                    holder.righMessage.setVisibility(View.INVISIBLE);
            }
    }

    @Override
    public int getItemCount() {
        return mMessagesData.size();
    }

    /**
     * Looks up the six views once per inflated row, so each later bind only sets text and
     * visibility.
     */
    public class Holder extends RecyclerView.ViewHolder{
        TextView received,receivedDate,send,sendDate;
        LinearLayout leftMessage, righMessage;
        public Holder(@NonNull View itemView) {
            super(itemView);
            received = itemView.findViewById(R.id.txtReceived);
            receivedDate = itemView.findViewById(R.id.txtReceivedDate);
            send = itemView.findViewById(R.id.txtSend);
            sendDate = itemView.findViewById(R.id.txtSendDate);
            leftMessage = itemView.findViewById(R.id.leftMessage);
            righMessage = itemView.findViewById(R.id.righMessage);
        }
    }
    }

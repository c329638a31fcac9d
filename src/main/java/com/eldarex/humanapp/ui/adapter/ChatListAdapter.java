/*
 * Shows a searchable list of users as RecyclerView rows and opens a chat when a row is tapped. The
 * rows show the caller's own list object, which filter clears and refills from a snapshot taken at
 * construction, so the caller's list changes with each search. Each bind writes the name, id,
 * picture and connection status into the row. A tap reads the id and name back from the row's text
 * views and passes them to ChatActivity.
 */
package com.eldarex.humanapp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.ItemList;
import com.eldarex.humanapp.ui.activities.ChatActivity;

import java.util.ArrayList;

/**
 * Esto es adaptador de la lista de chat.
 *
 */
public class ChatListAdapter extends
        RecyclerView.Adapter<ChatListAdapter.ViewHolderDatos> {

    /**
     * The caller's list itself, not a copy; filter empties and refills it in place.
     */
    ArrayList<ItemList> listData;

    /**
     * Separate snapshot taken in the constructor; filter always rebuilds listData from it, so
     * later changes to the caller's list are not seen here.
     */
    ArrayList<ItemList> listDataOriginal; // Copia del arrayList
    /**
     * Used as the Picasso context, as the Intent origin and to finish the task on a tap.
     */
    Activity activity;

    public ChatListAdapter(ArrayList<ItemList> listData, Activity activity) {
        this.listData = listData;
        listDataOriginal = new ArrayList<>();
        listDataOriginal.addAll(listData); // copiamos arraylist

        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolderDatos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
// esto infla la vista
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.simple_adapter, parent, false);
        return new ViewHolderDatos(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatListAdapter.ViewHolderDatos viewHolderDatos, int position) {

        // getStatus feeds a Boolean parameter that asignarDatos unboxes, so a null status throws
        // there.
        viewHolderDatos.asignarDatos(listData.get(position).getName(),
                listData.get(position).getPhoto(),
                listData.get(position).getIdUser(),
                listData.get(position).getStatus());
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    /**
     * An empty text restores every item. Otherwise name and text are compared lowercased, so "Ana"
     * and "ana" both match "Ana". A null text or a null name throws.
     */
    public void filter(String text) {

        if (text.length() == 0) {
            System.out.println("La longitud de la busqueda es:: :: " + text.length());
            listData.clear();
            listData.addAll(listDataOriginal);
        } else {
            // Clearing listData leaves the snapshot intact, because the snapshot is a different
            // list; e.g. with "Ana" and "Luis" stored, text "LU" keeps only "Luis".
            listData.clear();
            for (ItemList itemList : listDataOriginal) {
                if (itemList.getName().toLowerCase().contains(text.toLowerCase())) {
                    listData.add(itemList);
                }
            }
        }
        // The whole row set may have changed, so every row is redrawn rather than reporting single
        // inserts or removals.
        notifyDataSetChanged();
    }

    public class ViewHolderDatos extends RecyclerView.ViewHolder {
        TextView username,idUser; // para poner la informacion en el layout

        LinearLayout header;

        ImageView imgViewImageUser,statusConnection;

        public ViewHolderDatos(@NonNull View view) {
            super(view);
            username = view.findViewById(R.id.txtNameUser);
            idUser = view.findViewById(R.id.idUser);
            header = view.findViewById(R.id.idHeader);
            imgViewImageUser = view.findViewById(R.id.imgViewImageUser);
            statusConnection = view.findViewById(R.id.statusConnection);

            // Set once per holder, but the id and name are read when the tap happens, so the
            // listener always follows the row bound at that moment.
            header.setOnClickListener(view1 -> {

                Intent intent = new Intent(activity, ChatActivity.class);

                System.out.println("Desde ChatListAdapter: "+idUser.getText());

                // TextView.getText gives a CharSequence, so both extras are stored as CharSequence
                // values.
                intent.putExtra("clv_num", idUser.getText());
                intent.putExtra("username", username.getText());
                activity.startActivity(intent);
                // Finishes this activity and those below it in the task with the same affinity, so
                // Back from the chat does not return to this list.
                activity.finishAffinity();
            });

        }

        public void asignarDatos(String name, String photo, String clv, Boolean status) {

            username.setText(name);
            idUser.setText(clv);


            // With a null photo a recycled row drops the previous user's picture for the avatar.
            if(photo !=null){
                System.out.println("Desde ChatListAdapter foto: "+photo);
                // Memory and disk caches are skipped on read and write, so each bind fetches the
                // picture again over the network and resizes it to 100x100.
                Picasso.with(activity)
                        .load(photo)
                        .placeholder(R.drawable.chat_avatar)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .centerCrop()
                        .resize(100, 100)
                        .into(imgViewImageUser);
            } else {
                Picasso.with(activity).cancelRequest(imgViewImageUser);
                imgViewImageUser.setImageResource(R.drawable.chat_avatar);
            }

            // Unboxes the Boolean; GONE hides the indicator and also frees its space in the row.
            if (status){
                statusConnection.setVisibility(View.VISIBLE);
            }else{
                statusConnection.setVisibility(View.GONE);
            }

        }
    }
}

/*
 * Shows users in a RecyclerView and opens a chat with the tapped user, like the chat list but with
 * its own row layout and no connection indicator. The rows show the caller's list object, and
 * filter rebuilds it from a copy taken in the constructor. Each bind sets the name, id and
 * picture. A tap reads the id and name back from the row's views and starts ChatActivity with
 * them.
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

public class UserListAdapter extends
        RecyclerView.Adapter<UserListAdapter.ViewHolderDatos> {

    /**
     * The caller's own list; filter mutates it, so the caller sees the filtered contents too.
     */
    ArrayList<ItemList> listData;

    /**
     * Snapshot of the items at construction; items added to the caller's list later never appear
     * after a filter.
     */
    ArrayList<ItemList> listDataOriginal; // Copia del arrayList
    /**
     * Used as the Picasso context, to launch ChatActivity and to finish the task.
     */
    Activity activity;

    public UserListAdapter(ArrayList<ItemList> listData, Activity activity) {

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
        View v = layoutInflater.inflate(R.layout.user_list_adapter, parent, false);
        return new ViewHolderDatos(v);
    }

    @Override
    public void onBindViewHolder(@NonNull UserListAdapter.ViewHolderDatos viewHolderDatos, int position) {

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
     * An empty text restores all items. Otherwise name and text are compared lowercased, so the
     * search ignores case. A null text or name throws.
     */
    public void filter(String text) {

        if (text.length() == 0) {
            listData.clear();
            listData.addAll(listDataOriginal);
        } else {
            // The loop reads the snapshot, never listData, so clearing first loses nothing; e.g.
            // "Ana" and "Luis" with text "an" leave only "Ana".
            listData.clear();
            for (ItemList itemList : listDataOriginal) {
                if (itemList.getName().toLowerCase().contains(text.toLowerCase())) {
                    listData.add(itemList);
                }
            }
        }
        // Any number of rows may have come or gone, so all rows are rebound.
        notifyDataSetChanged();
    }

    public class ViewHolderDatos extends RecyclerView.ViewHolder {
        TextView username,idUser; // para poner la informacion en el layout

        LinearLayout header;

        ImageView imgViewImageUser;

        public ViewHolderDatos(@NonNull View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.txtNameUser);
            idUser = itemView.findViewById(R.id.idUser);
            header = itemView.findViewById(R.id.idHeader);
            imgViewImageUser = itemView.findViewById(R.id.imgViewImageUser);

            // The listener is attached once when the holder is created; it reads the text views at
            // click time, so it uses whichever user is bound then.
            header.setOnClickListener(view1 -> {

                Intent intent = new Intent(activity, ChatActivity.class);

                System.out.println("Desde ChatListAdapter: "+idUser.getText());

                intent.putExtra("clv_num", idUser.getText());
                intent.putExtra("username", username.getText());
                activity.startActivity(intent);
                // Closes this activity and the ones below it with the same affinity, so
                // ChatActivity is left without this list behind it.
                activity.finishAffinity();
            });

        }

        /**
         * The status argument is accepted but the row has no view for it.
         */
        public void asignarDatos(String name, String photo, String clv, Boolean status) {

            username.setText(name);
            idUser.setText(clv);


            // A null photo shows the avatar, so a recycled row drops an earlier picture.
            if(photo !=null){
                System.out.println("Desde ChatListAdapter foto: "+photo);
                // Bypasses Picasso's memory and disk caches, so each rebind downloads the picture
                // again, then crops it to 100x100.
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

        }
    }
}

/*
 * RecyclerView adapter for the list of connected group-sharing devices, each held as a
 * GroupSharingData in items. Binding shows the device name and a play button whose icon follows
 * the projecting state. It also shows either a disconnect button or, while the device is
 * disconnecting, a spinner. Clicks pass the holder's current adapter position to the play and
 * disconnect listeners, and a disconnect click also marks the item disconnecting and rebinds its
 * row. Every getItemCount call also reports the size to the count listener, so all three listeners
 * must be set before the list is shown or touched.
 */
package com.quatalio.astros_server.groupsharing;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.util.BOClientCommon;

import java.util.ArrayList;
import java.util.List;

public class GroupSharingConnectedAdapter extends RecyclerView.Adapter<GroupSharingConnectedAdapter.ViewHolder>  {
    public final static String TAG = "GroupSharingConnectedAdapter";
    /**
     * Raw list of GroupSharingData, cast on each read. getDataSet returns this same list, so
     * changes made through it skip the notify calls below.
     */
    public final List items = new ArrayList<>();
    public OnPlayClickListener playClickListener;
    public OnDisconnectClickListener disconnectClickListener;
    public OnConnectedCountListener connectedCountListener;
    public interface OnPlayClickListener{
        void onPlayClick(View v, int pos);
    }

    public interface OnDisconnectClickListener{
        void onDisconnectClick(View v, int pos);
    }

    public interface OnConnectedCountListener{
        void OnConnectedCount(int count);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public final TextView deviceNameView;
        public final ImageButton btnDisconnect;
        public final ImageButton btnPlay;
        public final ProgressBar progressbarDisconnect;

        /**
         * Looks up the row views once per holder, so rebinding a recycled row needs no further
         * view searches.
         */
        public ViewHolder(final View v){
            super(v);

            deviceNameView = v.findViewById(R.id.text_device_name);
            btnDisconnect = v.findViewById(R.id.btn_disconnect);
            btnPlay = v.findViewById(R.id.btn_play);
            progressbarDisconnect = v.findViewById(R.id.progressbar_disconnect);
        }

        public TextView getDevicesName() {
            return deviceNameView;
        }
        public ImageButton getBtnDisconnect(){
            return btnDisconnect;
        }
        public ImageButton getBtnPlay() {
            return btnPlay;
        }
        public ProgressBar getProgressbarDisconnect() {
            return progressbarDisconnect;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.devices_gs_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GroupSharingConnectedAdapter.ViewHolder holder, int position) {
        Log.i(TAG,"Connected attach #" + holder.getLayoutPosition() + ": " +
                ((GroupSharingData)items.get(position)).getDeviceName() + " " +
                ((GroupSharingData)items.get(position)).getIp() + " " +
                ((GroupSharingData)items.get(position)).getState());
        holder.getDevicesName().setText(((GroupSharingData)items.get(position)).getDeviceName());
        holder.getBtnPlay().setVisibility(View.VISIBLE);
        // state 1: disconnecting
        if(((GroupSharingData)items.get(position)).getState() == BOClientCommon.BOP_DEVICE_STATE_DISCONNECTING) {
            holder.getBtnDisconnect().setVisibility(View.INVISIBLE);
            holder.getProgressbarDisconnect().setVisibility(View.VISIBLE);
        }else {
            holder.getBtnDisconnect().setVisibility(View.VISIBLE);
            holder.getProgressbarDisconnect().setVisibility(View.INVISIBLE);
        }

        // The position is read when the button is clicked, not captured at bind time, because the
        // item may have moved since binding.
        holder.getBtnPlay().setOnClickListener(v -> {
            playClickListener.onPlayClick(v,
                    holder.getAdapterPosition());
        });

        // The listener runs first; then the item is set to disconnecting, and notifyItemChanged
        // rebinds the row so it shows the spinner.
        holder.getBtnDisconnect().setOnClickListener(v -> {
            disconnectClickListener.onDisconnectClick(v,
                    holder.getAdapterPosition());
            ((GroupSharingData)items.get(holder.getAdapterPosition())).setState(BOClientCommon.BOP_DEVICE_STATE_DISCONNECTING);
            notifyItemChanged(holder.getAdapterPosition());
        });

        // state 5: playing
        if(((GroupSharingData)items.get(position)).getState() == BOClientCommon.BOP_DEVICE_STATE_PROJECTING) {
            holder.getBtnPlay().setImageResource(R.drawable.btn_gs_stop);
        }else{
            holder.getBtnPlay().setImageResource(R.drawable.btn_gs_play);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addAllItem(List<GroupSharingData> dataSet){
        items.clear();
        items.addAll(dataSet);
        notifyDataSetChanged();
    }

    public GroupSharingData getItemData(int pos){
        return (GroupSharingData) items.get(pos);
    }

    public List<GroupSharingData> getDataSet() {
        return items;
    }

    public void addItem(GroupSharingData data){
        items.add(data);
        // The new item's index is the size minus one, so a third item lands at index 2.
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(int pos){
        // Later items shift down one index, and notifyItemRemoved lets RecyclerView animate the
        // removal.
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public int getItemCount() {
        // RecyclerView may call this often, so the listener hears the count repeatedly, not only
        // when it changes.
        connectedCountListener.OnConnectedCount(items.size());
        return items.size();
    }

    public void setOnPlayClickListener(OnPlayClickListener listener){
        this.playClickListener = listener;
    }

    public void setOnDisconnectClickListener(OnDisconnectClickListener listener){
        this.disconnectClickListener = listener;
    }

    public void setOnConnectedCountListener(OnConnectedCountListener listener){
        this.connectedCountListener = listener;
    }
}

/*
 * RecyclerView adapter for group-sharing devices on standby, each held as a GroupSharingData in
 * items. It inflates the same row layout as the connected list but uses that layout's connect
 * button and loading spinner. Binding shows the device name and either the connect button or,
 * while the device is connecting, the spinner. limitMask switches the button tint and the name
 * colour between white_20 and white_85. A connect click passes the holder's current adapter
 * position to the item listener, which must be set before any click.
 */
package com.quatalio.astros_server.groupsharing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.util.BOClientCommon;

import java.util.ArrayList;
import java.util.List;

public class GroupSharingStandbyListAdapter extends RecyclerView.Adapter<GroupSharingStandbyListAdapter.ViewHolder>  {
    public final static String TAG = "GroupSharingStandbyListAdapter";
    /**
     * Raw list of GroupSharingData, cast on each read; getDataSet returns this same list.
     */
    public final List items = new ArrayList<>();
    public OnItemClickListener itemClickListener;
    public Context context;
    /**
     * Read only during binding. setLimitMask sends no notify, so rows already shown keep their
     * colours until they are rebound.
     */
    public boolean limitMask = false;
    public interface OnItemClickListener{
        void onConnectClick(View v, int pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public final TextView deviceNameView;
        public final ImageButton btnConnect;
        public final ProgressBar progressbarConnect;

        public ViewHolder(final View v){
            super(v);

            deviceNameView = v.findViewById(R.id.text_device_name);
            btnConnect = v.findViewById(R.id.btn_connect);
            progressbarConnect = v.findViewById(R.id.progressbar_loading);
        }

        public TextView getDevicesName() {
            return deviceNameView;
        }
        public ImageButton getBtnConnect(){
            return btnConnect;
        }
        public ProgressBar getProgressbarConnect() { return progressbarConnect; }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.devices_gs_item, parent, false);
        return new ViewHolder(v);
    }

    public GroupSharingStandbyListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(GroupSharingStandbyListAdapter.ViewHolder holder, int position) {
        Log.i(TAG,"Standby attach #" + holder.getLayoutPosition() + ": " +
                ((GroupSharingData)items.get(position)).getDeviceName() + " " +
                ((GroupSharingData)items.get(position)).getIp() + " " +
                ((GroupSharingData)items.get(position)).getState());
        // MULTIPLY filters the button image by the chosen colour, and the name text takes the same
        // colour, so the button and name change together.
        holder.getBtnConnect().setColorFilter(limitMask ?
                        ContextCompat.getColor(context, R.color.white_20):
                        ContextCompat.getColor(context, R.color.white_85), PorterDuff.Mode.MULTIPLY);
        holder.getDevicesName().setTextColor(limitMask ?
                ContextCompat.getColor(context, R.color.white_20):
                ContextCompat.getColor(context, R.color.white_85));
        holder.getBtnConnect().setClickable(!limitMask);
        // state 3: connecting
        if(((GroupSharingData)items.get(position)).getState() == BOClientCommon.BOP_DEVICE_STATE_CONNECTING) {
            holder.getBtnConnect().setVisibility(View.GONE);
            holder.getProgressbarConnect().setVisibility(View.VISIBLE);
        }else {
            holder.getBtnConnect().setVisibility(View.VISIBLE);
            holder.getProgressbarConnect().setVisibility(View.GONE);
        }
        holder.getDevicesName().setText(((GroupSharingData)items.get(position)).getDeviceName());

        // The position is read at click time because the item may have moved since binding.
        holder.getBtnConnect().setOnClickListener(v -> {
            itemClickListener.onConnectClick(v,
                    holder.getAdapterPosition());
        });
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
        // Appends the item and notifies its index, which is the size minus one, so a fifth item
        // lands at index 4.
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(int pos){
        // Later items move down one index.
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void setLimitMask(boolean limitMask) {
        this.limitMask = limitMask;
    }
}

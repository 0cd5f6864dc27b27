/*
 * Holds toast rows for an overlay list, keyed by string id, and removes each row on its own timer.
 * The JSON for each id lives in msgMap, while msgIds holds the display order. Any "ReceiverInfo"
 * row is pinned to position 0, and other ids are appended. The id decides the row type:
 * "ReceiverInfo", an "Alive" prefix, or a plain message. Binding a row (re)posts that holder's
 * removal task on the shared handler. When the task fires, it calls removeData and then the
 * overlay service's display check. Once a row detaches while no ids remain, the listener is told
 * the last view has gone.
 */
package com.quatalio.astros_server.miraair.service.toast;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.service.OverlayWindowService;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Adapter for the toast messages shown by the overlay service.
 * Items are added, updated and removed by id and removed again after a delay.
 */

public class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Message JSON by id; add, update and remove keep its keys equal to the contents of msgIds,
     * which getItemCount relies on.
     */
    public final ArrayMap msgMap;
    /**
     * Ids in display order; an index here is an adapter position.
     */
    public final Vector msgIds;
    /**
     * Runs every removal task; it is created on the thread that builds the adapter.
     */
    public final Handler handler;

    public enum MSG_TYPE {
        NORMAL, RECEIVER_INFO, ALIVE;

        public static MSG_TYPE[] allTypes() {
            return new MSG_TYPE[]{NORMAL, RECEIVER_INFO, ALIVE};
        }
    }

    /**
     * The newest alive item's removal task; binding an alive item cancels only that row's
     * previous task.
     */
    public Runnable pendingRemoval;

    /**
     * Taken from the constructor's context, which must implement Listener or the cast throws.
     */
    public Listener listener;

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        // Removes this item once its display time has run out
        protected Runnable mRunnable = () -> {
            // removeData returns early for ids that are already gone, so a late firing does
            // nothing.
            removeData(id());
            OverlayWindowService.checkViewDisplayLogic();
        };
        protected String mId;
        protected View mItemView;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mItemView = itemView;
        }

        public String id() { return this.mId; }

        /**
         * Restarts this row's 6-second countdown, so an item seen again stays up longer.
         */
        public void reset() {
            handler.removeCallbacks(this.mRunnable);
            handler.postDelayed(this.mRunnable, 6000);
        }

        public Runnable runnable() { return this.mRunnable; }
        public void setId(String id) { this.mId = id; }
    }

    public class ReceiverInfoViewHolder extends BaseViewHolder {

        public ReceiverInfoViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public ConstraintLayout getConstraintLayout() { return mItemView.findViewById(R.id.ri_constraint_layout); }
        public LinearLayout getLoginCodeLayout() { return mItemView.findViewById(R.id.ri_login_code_layout); }
        public TextView getLoginCodeView() { return mItemView.findViewById(R.id.ri_login_code); }
        public LinearLayout getReceiverNameLayout() { return mItemView.findViewById(R.id.ri_receiver_name_layout); }
        public TextView getReceiverNameView() { return mItemView.findViewById(R.id.ri_receiver_name); }
        public LinearLayout getStationIPLayout() { return mItemView.findViewById(R.id.ri_station_ip_layout); }
        public TextView getStationIPView() { return mItemView.findViewById(R.id.ri_station_ip); }
    }

    public class MsgViewHolder extends BaseViewHolder {

        public MsgViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public RelativeLayout getMsgLayout() { return mItemView.findViewById(R.id.msgLayout); }
        public TextView getMsgView() { return mItemView.findViewById(R.id.msg); }
    }

    public ArrayMap<String, JSONObject> getMsgs() { return this.msgMap; }
    public Vector<String> getMsgsForView() { return this.msgIds; }

    public MsgAdapter(Context context) {
        this.msgMap = new ArrayMap<String, JSONObject>();
        this.msgIds = new Vector<String>();
        this.handler = new Handler();
        // Throws ClassCastException at construction if the context does not implement Listener.
        this.listener = (MsgAdapter.Listener)context;
    }

    public void addData(JSONObject message) {
        String mId = message.optString("id");
        Log.i("MsgAdapter", "addData id:" + mId);
        // The JSON is stored even when the id already exists, so a repeat add replaces the content
        // without notifying the view.
        this.msgMap.put(mId, message);
        if (this.msgIds.contains(mId)) return;
        // ReceiverInfo goes to the top, shifting every row down by one; for example, [A, B]
        // becomes [ReceiverInfo, A, B].
        if ("ReceiverInfo".equals(mId)) {
            this.msgIds.add(0, mId);
            notifyItemInserted(0);
        }
        else {
            // Other ids are appended; with [ReceiverInfo, A], a new id lands at position 2.
            int position = this.msgIds.size();
            this.msgIds.add(position, mId);
            notifyItemInserted(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        String id = getMsgsForView().get(position);
        // Alive ids carry the "Alive" prefix added by MsgRecyclerView.addAliveMsg.
        if (id.equals("ReceiverInfo")) return MSG_TYPE.RECEIVER_INFO.ordinal();
        else if (id.startsWith("Alive")) return MSG_TYPE.ALIVE.ordinal();
        else return MSG_TYPE.NORMAL.ordinal();
    }

    @Override
    public int getItemCount() { return this.msgMap.size(); }

    private void bindReceiverInfoHolder(ReceiverInfoViewHolder holder, int position) {
        String id = getMsgsForView().get(position);
        JSONObject message = getMsgs().get(id);
        holder.setId(id);

        holder.getLoginCodeView().setText(message.optString("code"));
        holder.getReceiverNameView().setText(message.optString("name"));
        holder.getStationIPView().setText(message.optString("ip"));

        // The login code row is hidden when "code" is missing or empty, because optString gives ""
        // in both cases.
        holder.getLoginCodeLayout().setVisibility(message.optString("code").equals("") ? View.GONE : View.VISIBLE);
        // One "visibility" flag drives both the name and IP rows; a missing flag reads as false
        // and hides them.
        holder.getReceiverNameLayout().setVisibility(message.optBoolean("visibility") ? View.VISIBLE : View.GONE);
        holder.getStationIPLayout().setVisibility(message.optBoolean("visibility") ? View.VISIBLE : View.GONE);

        // The old task is cancelled first, so a rebound row has only one pending removal.
        handler.removeCallbacks(holder.runnable());
        handler.postDelayed(holder.runnable(), 6000);
    }

    private void bindMsgHolder(MsgViewHolder holder, int position) {
        String id = getMsgsForView().get(position);
        holder.setId(id);
        // Plain messages show their id, so for this type the id is also the text.
        holder.getMsgView().setText(id);
        handler.removeCallbacks(holder.runnable());
        handler.postDelayed(holder.runnable(), 6000);
    }

    private void bindAliveHolder(MsgViewHolder holder, int position) {
        String id = getMsgsForView().get(position);
        JSONObject message = getMsgs().get(id);
        holder.setId(id);
        holder.getMsgView().setText(message.optString("message"));
        // Only one removal per row is pending at a time.
        handler.removeCallbacks(holder.runnable());
        Runnable pendingRemoval = holder.runnable();
        // The delay comes from the message's "aliveTime"; if it is missing, optLong gives 0 and
        // removal is posted at once.
        handler.postDelayed(pendingRemoval, message.optLong("aliveTime"));
        this.pendingRemoval = pendingRemoval;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Alive and plain rows share the msg_item layout; only ReceiverInfo gets its own.
        if (viewType == MSG_TYPE.RECEIVER_INFO.ordinal()) {
            View view = inflater.inflate(R.layout.receiver_info_item, parent, false);
            return new ReceiverInfoViewHolder(view);
        }

        View view = inflater.inflate(R.layout.msg_item, parent, false);
        return new MsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position
    ) {
        // The holder's own view type picks the binder, matching the layout chosen in
        // onCreateViewHolder.
        if (holder.getItemViewType() == MSG_TYPE.RECEIVER_INFO.ordinal())
            bindReceiverInfoHolder((ReceiverInfoViewHolder)holder, position);
        else if (holder.getItemViewType() == MSG_TYPE.ALIVE.ordinal())
            bindAliveHolder((MsgViewHolder)holder, position);
        else
            bindMsgHolder((MsgViewHolder)holder, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(
            @NonNull RecyclerView.ViewHolder holder
    ) {
        super.onViewDetachedFromWindow(holder);
        // After the last id is removed, the detach of the final row is what reports the list as
        // empty.
        if (msgIds.size() <= 0) {
            listener.onLastViewExit();
        }
    }

    public void removeData(String id) {
        // Unknown or already-removed ids are ignored, which lets several timers target the same id
        // harmlessly.
        if (this.msgMap.get(id) == null) return;
        Log.i("MsgAdapter", "removeData id:" + id);
        this.msgMap.remove(id);
        // The position is read before removal, so notifyItemRemoved gets the index the row had.
        int position = this.msgIds.indexOf(id);
        this.msgIds.remove(position);
        notifyItemRemoved(position);
    }

    public void updateData(JSONObject message) {
        String mId = message.optString("id");
        Log.i("MsgAdapter", "updateData id:" + mId);
        // An unknown id is added as new, so an update can also insert.
        if (!this.msgIds.contains(mId)) {
            addData(message);
        }
        else {
            this.msgMap.replace(mId, message);
            // The change notice makes the row rebind, which restarts its removal timer.
            notifyItemChanged(this.msgIds.indexOf(mId));
        }
    }

    public interface Listener {
        public void onLastViewExit();
    }
}

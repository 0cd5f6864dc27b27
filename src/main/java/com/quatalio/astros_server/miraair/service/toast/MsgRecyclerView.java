/*
 * Wraps the toast list as a RecyclerView that creates its own MsgAdapter, vertical layout and
 * default animator on construction. Incoming text is turned into JSON items with ids:
 * "Alive"-prefixed alive messages, plain ids used as text, and a single "ReceiverInfo" entry. The
 * public methods are synchronized on the view. Before adding, each add method scans the currently
 * bound holders for a matching id, so matching only covers rows that have a holder. Removal and
 * size queries go straight to the adapter.
 */
package com.quatalio.astros_server.miraair.service.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgRecyclerView extends RecyclerView {

    public final String tag = "MsgRecyclerView";
    /**
     * Zero movement flags enable no drag or swipe directions, so rows cannot be dismissed by
     * touch.
     */
    public final ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.Callback() {
        @Override public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) { return 0; }
        @Override public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) { return false; }
        @Override public void onSwiped(ViewHolder viewHolder, int direction) {}
    };

    public MsgRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MsgRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgRecyclerView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyle
    ) {
        super(context, attrs, defStyle);
        init(context);
    }

    synchronized public void addAliveMsg(String msg) {
        try {
            JSONObject message = new JSONObject(msg);
            // The prefix marks the row as the alive type; for example, {"id":"7"} is stored as
            // "Alive7".
            String mId = "Alive" + message.optString("id");
            message.putOpt("id", mId);
            MsgAdapter adapter = (MsgAdapter) getAdapter();

            for (int i = 0; i < adapter.getItemCount(); i++) {
                MsgAdapter.BaseViewHolder holder = (MsgAdapter.BaseViewHolder) findViewHolderForAdapterPosition(i);
                // Positions without a bound holder give null and are skipped, so unbound
                // duplicates fall through to addData, which only replaces the stored JSON.
                if (holder == null) continue;
                // A visible alive row with the same id is left as it is; its text and timer are
                // not refreshed.
                if (holder.id().equals(mId)) return;
            }

            adapter.addData(message);
        } catch (Exception e) { e.printStackTrace(); }
    }

    synchronized public void addMsg(String mId) {
        MsgAdapter adapter = (MsgAdapter)getAdapter();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            MsgAdapter.BaseViewHolder holder = (MsgAdapter.BaseViewHolder) findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            if (holder.id().equals(mId)) {
                // A repeated message restarts the existing row's 6-second timer instead of adding
                // a second row.
                holder.reset();
                return;
            }
        }

        // A plain message has only an id, which MsgAdapter also shows as its text.
        JSONObject message = new JSONObject();
        try { message.putOpt("id", mId); }
        catch (JSONException e) { e.printStackTrace(); }
        adapter.addData(message);
    }

    synchronized public void addReceiverInfo(String msg) {
        JSONObject message = new JSONObject();
        try {
            message = new JSONObject(msg);
            message.putOpt("id", "ReceiverInfo");
        }
        catch (JSONException e) { e.printStackTrace(); return; }

        MsgAdapter adapter = (MsgAdapter)getAdapter();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            MsgAdapter.BaseViewHolder holder = (MsgAdapter.BaseViewHolder) findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            // An existing ReceiverInfo row keeps its place; its timer restarts, row visibility
            // is recomputed using the same rules as bindReceiverInfoHolder, and the new message
            // is stored and shown.
            if (holder.id().equals("ReceiverInfo")) {
                holder.reset();
                MsgAdapter.ReceiverInfoViewHolder receiverInfoHolder = (MsgAdapter.ReceiverInfoViewHolder) holder;
                receiverInfoHolder.getReceiverNameLayout().setVisibility(
                        (message.optBoolean("visibility") ? View.VISIBLE : View.GONE)
                );
                receiverInfoHolder.getStationIPLayout().setVisibility(
                        (message.optBoolean("visibility") ? View.VISIBLE : View.GONE)
                );
                receiverInfoHolder.getLoginCodeLayout().setVisibility(
                        (message.optString("code").equals("") ? View.GONE : View.VISIBLE)
                );
                adapter.updateData(message);
                return;
            }
        }

        adapter.addData(message);
    }

    /**
     * Each piece is installed only if absent, so one set from XML or earlier code is kept. A new
     * touch helper is attached on each call. The method always returns 0.
     */
    public int init(@NonNull Context context) {
        if (getAdapter() == null) setAdapter(new MsgAdapter(context));
        if (getLayoutManager() == null) setLayoutManager(new LinearLayoutManager(getContext()));
        if (getItemAnimator() == null) setItemAnimator(new DefaultItemAnimator());
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(this);
        return 0;
    }

    synchronized public int msgSize() { return getAdapter().getItemCount(); }
    /**
     * Returns the adapter's own Vector, so the caller sees later additions and removals.
     */
    synchronized public Vector<String> msgs() { return ((MsgAdapter) getAdapter()).getMsgsForView(); }

    synchronized public void removeMsg(String mId) {
        MsgAdapter adapter = (MsgAdapter)getAdapter();
        // Without an adapter, removal is skipped.
        if (adapter == null) return;
        adapter.removeData(mId);
    }

    synchronized public void removeReceiverInfo() {
        ((MsgAdapter) getAdapter()).removeData("ReceiverInfo");
    }
}

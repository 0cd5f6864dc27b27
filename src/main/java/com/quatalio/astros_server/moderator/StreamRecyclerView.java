/*
 * Holds a horizontal grid of stream items backed by a StreamAdapter, each item a JSONObject whose
 * "contentId" field holds a ContentId, and offers add, remove, rename, mute and styling calls
 * keyed by a csid string. Adapter entries change through addData, removeData and replaceData,
 * while names, icons, backgrounds and mute switches are set on view holders from
 * findViewHolderForAdapterPosition, which gives null for unbound positions, so those calls reach
 * only bound items. Every method except init is synchronized on the view. Each constructor runs
 * init, which installs a StreamAdapter when none is set.
 */
package com.quatalio.astros_server.moderator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.astros_server.beamOp.ContentId;

import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class StreamRecyclerView extends RecyclerView {
    /**
     * Prefixes for generated names: GoogleCast names get "(n)" appended, Pod names get a bare
     * number.
     */
    public final String googleCastLabel = "GoogleCast";
    public final String podLabel = "Pod";
    // Dragging and swiping are disabled for all items
    public ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }
    };

    /**
     * Each constructor calls init right after super, so the adapter and layout manager exist
     * before any method casts getAdapter() to StreamAdapter.
     */
    public StreamRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public StreamRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StreamRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * streamInfo must carry a ContentId object under "contentId". Before adding, the first
     * existing entry whose ContentId has an empty sid and the same cid is removed, so the new
     * entry takes its place rather than sitting beside it.
     */
    public synchronized void addStream(JSONObject streamInfo) {
        StreamAdapter streamAdapter = (StreamAdapter)getAdapter();
        ContentId newId = (ContentId)streamInfo.opt("contentId");
        for (Map.Entry<String, JSONObject> kv :
                streamAdapter.getStreams().entrySet()) {
            ContentId contentId = (ContentId)kv.getValue().opt("contentId");
            if (contentId.sid().isEmpty() && contentId.cid().equals(newId.cid())) {
                streamAdapter.removeData(contentId.csid());
                // Stopping right after removeData keeps the loop from stepping on through the map
                // it just changed.
                break;
            }
        }
        streamAdapter.addData(streamInfo);
    }

    /**
     * Tries "GoogleCast", then "GoogleCast(1)", "GoogleCast(2)" and so on. With N items there are
     * N+1 candidates, so at least one is free. For example, names GoogleCast and GoogleCast(1)
     * give GoogleCast(2). Names are compared against the adapter's name list and against bound
     * view holders, because findViewHolderForAdapterPosition returns null for the rest.
     */
    public synchronized String generateGooglecastName() {
        // Overwritten on the first pass; the loop runs at least once because its bound is the item
        // count plus one.
        String name = "GoogleCast";
        StreamAdapter streamAdapter = (StreamAdapter) getAdapter();
        // The label lets a match on a bound holder jump straight to the next candidate.
        searchName:
        for (int i = 0; i < streamAdapter.getItemCount() + 1; i++) {
            if (i == 0) {
                name = googleCastLabel;
            } else {
                name = String.format("%s(%d)", googleCastLabel, i);
            }
            if (streamAdapter.getItemNameList().contains(name)) {
                continue;
            }
            for (int n = 0; n < streamAdapter.getItemCount(); n++) {
                StreamAdapter.ViewHolder itemViewHolder = (StreamAdapter.ViewHolder) findViewHolderForAdapterPosition(n);
                if (itemViewHolder != null && itemViewHolder.name().equals(name)) {
                    continue searchName;
                }
            }
            break;
        }
        return name;
    }
    /**
     * Tries Pod1, Pod2 and so on up to Pod(N+1) for N items, checking only the adapter's name list
     * and not bound holders. For example, names Pod1 and Pod3 with two items give Pod2. The loop
     * always runs at least once, so the start value "Pod" is never returned.
     */
    public synchronized String generatePodName() {
        String name = "Pod";
        StreamAdapter streamAdapter = (StreamAdapter)getAdapter();
        for (int i = 1; i <= streamAdapter.getItemCount() + 1; i++) {
            name = String.format("%s%d", podLabel, i);
            if (streamAdapter.getItemNameList().contains(name) == false) {
                break;
            }
        }
        return name;
    }

    /**
     * Fills in only what is unset, so a layout manager declared through XML attributes is kept. A
     * horizontal grid with span count 10 lays items in columns of up to 10 rows and scrolls
     * sideways. Returns 0 in every case.
     */
    public int init(@NonNull Context context) {
        Adapter adapter = getAdapter();
        if (adapter == null) {
            adapter = new StreamAdapter();
            setAdapter(adapter);
        }
        if (getLayoutManager() == null) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 10, RecyclerView.HORIZONTAL, false);
            setLayoutManager(layoutManager);
        }
        if (getItemAnimator() == null)
            setItemAnimator(new DefaultItemAnimator());
        new ItemTouchHelper(touchCallback).attachToRecyclerView(this);
        return 0;
    }
    /**
     * Answers from the first bound holder whose csid matches; with no bound match it returns
     * false, whatever the adapter holds.
     */
    public synchronized boolean isMute(String csid) {
        StreamAdapter adapter = (StreamAdapter)getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            StreamAdapter.ViewHolder item = (StreamAdapter.ViewHolder) findViewHolderForAdapterPosition(i);
            if (item != null && item.contentId().csid().equals(csid)) {
                return item.isMute();
            }
        }
        return false;
    }
    /**
     * Removes the entry keyed by cid and every key whose text before the first "-" equals cid. For
     * cid "abc", keys "abc", "abc-1" and "abcd-2" reduce to "abc", "abc" and "abcd", so "abc" and
     * "abc-1" go, with "abc" listed twice.
     */
    public synchronized void removeStream(String cid) {
        Vector<String> remove = new Vector<>();
        remove.add(cid);
        StreamAdapter adapter = (StreamAdapter) getAdapter();
        for (int i = 0; i < adapter.getStreams().size(); ++i) {
            String csid = adapter.getStreams().keyAt(i);
            // A key without "-" or starting with "-" is compared whole.
            int index = csid.indexOf("-");
            if (index > 0)
                csid = csid.substring(0, index);

            if (csid.equals(cid)) {
                remove.add(adapter.getStreams().keyAt(i));
            }
        }
        // Keys are collected first and removed after the scan, so keyAt indexes stay valid during
        // it.
        for (String el : remove) {
            adapter.removeData(el);
        }
    }
    /**
     * Changes only the first bound holder with that csid; nothing is stored in the adapter.
     */
    public synchronized void setFullScreenIcon(String csid, int resourcesID, int imageID) {
        StreamAdapter adapter = (StreamAdapter) getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            StreamAdapter.ViewHolder item = (StreamAdapter.ViewHolder) findViewHolderForAdapterPosition(i);
            if (item != null && item.contentId().csid().equals(csid)) {
                item.setFullScreenIcon(resourcesID, imageID);
                break;
            }
        }
    }
    /**
     * As with setFullScreenIcon, only the first bound match changes.
     */
    public synchronized void setItemViewBackgroundResource(String csid, int resID) {
        StreamAdapter adapter = (StreamAdapter) getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            StreamAdapter.ViewHolder itemViewHolder = (StreamAdapter.ViewHolder) findViewHolderForAdapterPosition(i);
            if (itemViewHolder != null && itemViewHolder.contentId().csid().equals(csid)) {
                itemViewHolder.setItemViewBackgroundResource(resID);
                break;
            }
        }
    }
    public synchronized void setModerationMode(boolean mode) {
        StreamAdapter adapter = (StreamAdapter) getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            StreamAdapter.ViewHolder itemViewHolder = (StreamAdapter.ViewHolder) findViewHolderForAdapterPosition(i);
            if (itemViewHolder != null) {
                itemViewHolder.setModerationMode(mode);
            }
        }
    }
    /**
     * replaceData runs whether or not a holder is bound, so the adapter records the mute state in
     * every case.
     */
    public synchronized void setMute(String csid, boolean mute) {
        StreamAdapter adapter = (StreamAdapter) getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            StreamAdapter.ViewHolder item = (StreamAdapter.ViewHolder) findViewHolderForAdapterPosition(i);
            if (item != null && item.contentId().csid().equals(csid)) {
                item.setMute(mute);
                break;
            }
        }
        adapter.replaceData(csid, mute);
    }
    /**
     * The loop variable sid is an adapter position. Only bound holders whose ContentId has a
     * non-empty sid change, and unlike setMute the adapter data is not updated.
     */
    public synchronized void setMuteAll(boolean flag) {
        StreamAdapter adapter = (StreamAdapter) getAdapter();
        for (int sid = 0; sid < adapter.getItemCount(); ++sid) {
            StreamAdapter.ViewHolder viewHolder =
                    (StreamAdapter.ViewHolder)findViewHolderForAdapterPosition(sid);
            if (viewHolder != null && !viewHolder.contentId().sid().isEmpty())
                viewHolder.setMute(flag);
        }
    }
    /**
     * Same selection as setMuteAll, but sets the mute icon rather than the mute state.
     */
    public synchronized void setMuteIconAll(boolean flag) {
        StreamAdapter adapter = (StreamAdapter) getAdapter();
        for (int sid = 0; sid < adapter.getItemCount(); ++sid) {
            StreamAdapter.ViewHolder viewHolder =
                    (StreamAdapter.ViewHolder)findViewHolderForAdapterPosition(sid);
            if (viewHolder != null && !viewHolder.contentId().sid().isEmpty())
                viewHolder.setMuteIcon(flag);
        }
    }
    /**
     * No break, so every bound holder with a matching csid is renamed; the adapter's name list is
     * not touched here.
     */
    public synchronized void setName(String csid, String name) {
        StreamAdapter adapter = (StreamAdapter) getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            StreamAdapter.ViewHolder item = (StreamAdapter.ViewHolder) findViewHolderForAdapterPosition(i);
            if (item != null && item.contentId().csid().equals(csid)) {
                item.setName(name);
            }
        }
    }
    /**
     * Counts all adapter items, bound or not.
     */
    public synchronized int streamSize() {
        return getAdapter().getItemCount();
    }
}

/*
 * Shows the connected streams as a RecyclerView list and turns row button taps into named events
 * posted through EventBusUtils. addData, removeData and replaceData keep three collections in
 * step: streams maps each csid to its JSON record, while streamsForView and itemNameList hold
 * csids and names at matching indexes in case-insensitive name order. onBindViewHolder copies a
 * record into a recycled ViewHolder and enables its buttons from moderator mode, and
 * onViewAttachedToWindow then marks the row playing or stopped. The ViewHolder keeps play and
 * fullscreen state in view tags, which its click listeners read to choose which event to post.
 */
package com.quatalio.astros_server.moderator;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.StreamPositionEvent;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.SPActivity;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.Util;

import java.util.Vector;

import org.json.JSONObject;

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.ViewHolder> {

    private static final String TAG = "StreamAdapter";

    /**
     * Records keyed by csid; each must hold a ContentId object under "contentId" and may hold
     * name, streamName, osType, appType, shareType, appVersion and mute.
     */
    public final ArrayMap<String, JSONObject> streams = new ArrayMap<>();
    /**
     * Csids in row order: index i here is adapter position i and matches index i of itemNameList.
     */
    public final Vector<String> streamsForView = new Vector<>();
    /**
     * Names kept sorted case-insensitively, parallel to streamsForView, so a name's index is the
     * position of its csid.
     */
    public final Vector<String> itemNameList = new Vector<>();

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.stream_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int index) {
        // - get element from your data set at this position
        // - replace the contents of the view with that element
        String userName;
        // Row order comes from streamsForView and the record from the map; a csid missing from the
        // map leaves stream null, and the next line then throws.
        String csid = getStreamsForView().get(index);
        JSONObject stream = getStreams().get(csid);
        userName = stream.optString("name");
        String secureStreamName = stream.optString("streamName");
        String streamName = userName;
        // With a stream name, the label is the user name cut to six characters plus "..", then " :
        // " and the stream name, e.g. "abcdefgh" with "desk" gives "abcdef.. : desk"; otherwise it
        // is the user name alone.
        if (!secureStreamName.isEmpty()) {
            streamName = new StringBuilder()
                    .append(userName.length() > 6 ? userName.subSequence(0, 6) + ".." : userName).append(" : ")
                    .append(secureStreamName).toString();
        }

        TextView tv = holder.itemView.findViewById(R.id.stream_name);
        tv.setText(streamName);

        holder.setContentId((ContentId) stream.opt("contentId"));
        // Each type field defaults to the ordinal of its enum's unknown constant when the record
        // lacks it.
        holder.setOsType(stream.optInt("osType", Stream.OSType.OT_UNKNOWN.ordinal()));
        holder.setAppType(stream.optInt("appType", Stream.AppType.AT_UNKNOWN.ordinal()));
        holder.setShareType(stream.optInt("shareType", Stream.ShareType.ST_UNKNOWN.ordinal()));
        String[] version = stream.optString("appVersion").split("\\.");
        // [1.2.0.3]
        if (version.length >= 4) {
            holder.setAppVersion(Integer.parseInt(version[0] + version[1] + version[2] + version[3]));
        }

        // Disconnect.
        ImageButton disconnect = holder.itemView.findViewById(R.id.disconnect_stream);
        // Holders are recycled, so each button is first reset to enabled, unselected and opaque
        // before this row's conditions fade it.
        disconnect.setSelected(false);
        disconnect.setEnabled(true);
        disconnect.setAlpha(1.0f); // Opaque
        // Outside moderator mode the kick-out button is disabled, so its listener, which checks no
        // mode itself, does not fire on a tap.
        if (!BOServerService.get().isModeratorMode()) {
            disconnect.setEnabled(false);
            disconnect.setAlpha(0.5f); // Faded
        }

        // Mute.
        ImageButton mute = holder.itemView.findViewById(R.id.mute_stream);
        mute.setSelected(false);
        // Selected means unmuted: a record with no "mute" key counts as muted and shows
        // unselected.
        boolean isMute = stream.optBoolean("mute", true);
        if (!isMute) {
            mute.setSelected(true);
        }
        mute.setEnabled(true);
        mute.setAlpha(1.0f); // Opaque
        // Mute stays usable only when the content id has a sid and moderator mode is on.
        if (holder.contentId().sid().isEmpty() || !BOServerService.get().isModeratorMode()) {
            mute.setEnabled(false);
            mute.setAlpha(0.5f); // Faded
        }

        // Full screen.
        ImageButton fullscreen = holder.itemView.findViewById(R.id.fullscreen_stream);
        fullscreen.setSelected(false);
        fullscreen.setEnabled(false);
        fullscreen.setAlpha(0.5f); // Faded
        // Fullscreen starts disabled and is enabled only in moderator mode with at least two
        // entries in FragmentHelper.
        if (BOServerService.get().isModeratorMode() && FragmentHelper.get().size() >= 2) {
            fullscreen.setEnabled(true);
            fullscreen.setAlpha(1.0f); // Opaque
        }

        // Play.
        ImageButton play = holder.itemView.findViewById(R.id.play_stream);
        play.setSelected(false);
        play.setEnabled(true);
        play.setAlpha(1.0f); // Opaque
        if (!BOServerService.get().isModeratorMode()) {
            play.setEnabled(false);
            play.setAlpha(0.5f); // Faded
        }

        // The split line is hidden at positions 0, 10, 20 and so on, and shown at all others.
        if (index % 10 == 0) {
            View rule = holder.itemView.findViewById(R.id.splitLine);
            rule.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.findViewById(R.id.splitLine).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        String csid = holder.contentId().csid();
        // Runs each time the row comes on screen, so the play state is read from FragmentHelper
        // then rather than kept from an earlier bind.
        boolean isPlaying = FragmentHelper.get().isMirroring(csid);
        if (isPlaying) {
            // This call stores the drawable id in the root tag, which the play listener reads to
            // choose start or stop.
            holder.setItemViewBackgroundResource(R.drawable.stream_start_bg);
        }
        else {
            holder.setItemViewBackgroundResource(R.drawable.stream_stop_bg);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the streams map while rows are looked up through streamsForView, so both must
        // hold the same csids.
        return getStreams().size();
    }

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageButton playButton;
        public ImageButton disconnectButton;
        public ImageButton muteButton;
        public ImageButton fullscreenButton;
        public View rootView;
        /**
         * The content id, type and version fields are filled by onBindViewHolder from the row's
         * record and read by the click listeners when they build events.
         */
        public ContentId contentId;
        public int osType;
        public int appType;
        public int shareType;
        public int appVersion = 0; //"1.2.0.3"

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            // A new row starts tagged as stopped, so a first play tap posts a start event.
            rootView.setTag(R.drawable.stream_stop_bg);
            nameView = rootView.findViewById(R.id.stream_name);

            /**
             * Play/Stop button.
             */
            playButton = itemView.findViewById(R.id.play_stream);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play tap does nothing outside moderator mode, asks for a source when the
                    // sid is empty, and does nothing while FragmentHelper is empty and SPActivity
                    // exists.
                    if (!BOServerService.get().isModeratorMode()) {
                        return;
                    }

                    if (contentId().sid().isEmpty()) {
                        EventBusUtils.post("ToastEvent", R.string.NOT_SELECT_SOURCE);
                        return;
                    }

                    if (FragmentHelper.get().size() == 0 && SPActivity.get() != null) {
                        Log.d(TAG, "SPActivity not ready ");
                        return;
                    }

                    // The root tag holds the drawable id last given to
                    // setItemViewBackgroundResource: stream_start_bg means playing, so the tap
                    // posts a stop event; any other id posts a start event.
                    int tag = (int) ViewHolder.getRootViewOf(ViewHolder.this).getTag();
                    Log.e(TAG, "tag:" + tag);
                    String eventName = "ModStartStreamEvent";
                    if (tag == R.drawable.stream_start_bg) {
                        eventName = "ModStopStreamEvent";
                    }
                    // Each event carries the row's content id plus its app and share types.
                    BaseEvent event = new BaseEvent(contentId());
                    event.setAppType(appType());
                    event.setShareType(shareType());
                    EventBusUtils.post(eventName, event);
                }
            });
            /**
             * Disconnect.
             */
            disconnectButton = itemView.findViewById(R.id.disconnect_stream);
            // This listener posts unconditionally; moderator gating comes only from the button
            // being disabled in onBindViewHolder and setModerationMode.
            disconnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ask BO Server kicks out from the session.
                    BaseEvent event = new BaseEvent(contentId());
                    event.setAppType(appType());
                    event.setShareType(shareType());
                    EventBusUtils.post("ModKickoutClientEvent", event);
                }
            });
            /**
             * Full screen.
             */
            fullscreenButton = itemView.findViewById(R.id.fullscreen_stream);
            // The tag tracks which icon the button shows, and the click reads it to decide which
            // layout position to request.
            fullscreenButton.setTag(R.drawable.fullscreen_stream_bg);
            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh ContentId is built from the row's cid and sid for the position
                    // event.
                    ContentId contentId = new ContentId(contentId().cid(), contentId().sid());
                    Stream.StreamLayoutPosition layoutPosition = Stream.StreamLayoutPosition.eStreamLayoutPositionAuto;
                    StreamPositionEvent event = new StreamPositionEvent(contentId);
                    // If the button showed the fullscreen icon, the request is fullscreen and the
                    // icon flips to unfullscreen; otherwise the request stays automatic layout and
                    // the icon flips back.
                    if ((int) v.getTag() == R.drawable.fullscreen_stream_bg) {
                        layoutPosition = Stream.StreamLayoutPosition.eStreamLayoutPositionFullScreen;
                        v.setTag(R.drawable.unfullscreen_stream_bg);
                        ViewHolder.getFullscreenButtonOf(ViewHolder.this).setBackgroundResource(R.drawable.unfullscreen_stream_bg);
                    }
                    else {
                        v.setTag(R.drawable.fullscreen_stream_bg);
                        ViewHolder.getFullscreenButtonOf(ViewHolder.this).setBackgroundResource(R.drawable.fullscreen_stream_bg);
                    }
                    event.setPosition(layoutPosition.value());
                    EventBusUtils.post("StreamPositionEvent", event);
                }
            });
            /**
             * Mute.
             */
            muteButton = itemView.findViewById(R.id.mute_stream);
            muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles selection, where selected means unmuted, then stores mute as its
                    // opposite in the adapter's record; e.g. a tapped selected button becomes
                    // unselected and stores mute true.
                    v.setSelected(!v.isSelected());
                    outerAdapter().replaceData(contentId().csid(), !v.isSelected()); // Save the state.
                    BaseEvent event = new BaseEvent(contentId());
                    event.setAppType(appType());
                    event.setShareType(shareType());
                    // The same event object is posted twice, first as MuteEvent or UnmuteEvent and
                    // then as the moderator variant, both chosen from the new selection.
                    EventBusUtils.post(!v.isSelected() ? "MuteEvent" : "UnmuteEvent", event);

                    String eventName = "ModMuteStreamEvent";
                    if (v.isSelected()) {
                        eventName = "ModUnmuteStreamEvent";
                    }
                    EventBusUtils.post(eventName, event);
                }
            });
        }

        final StreamAdapter outerAdapter() {
            return StreamAdapter.this;
        }

        public static View getRootViewOf(ViewHolder holder) {
            return holder.rootView;
        }

        public static ImageButton getFullscreenButtonOf(ViewHolder holder) {
            return holder.fullscreenButton;
        }

        public ContentId contentId() {
            return contentId;
        }

        public void setContentId(ContentId contentId) {
            this.contentId = contentId;
        }

        public void setName(String name) {
            this.nameView.setText(name);
        }

        public String name() {
            return nameView.getText().toString();
        }

        public boolean isMute() {
            return !muteButton.isSelected();
        }

        /**
         * Because selected means unmuted, isMute equal to selected means the state must change;
         * the simulated click then toggles it and posts the same events as a tap, e.g.
         * setMute(true) on a selected button mutes it.
         */
        public void setMute(boolean isMute) {
            if (isMute == muteButton.isSelected()) {
                muteButton.callOnClick();
            }
        }

        /**
         * Changes the icon and the stored mute flag without posting any events, unlike setMute.
         */
        public void setMuteIcon(boolean isMute) { // is_mute
            muteButton.setSelected(!isMute);
            replaceData(contentId().csid(), isMute);
        }

        /**
         * Starts from the fullscreen icon, switches to unfullscreen when position is the
         * fullscreen value, enables the button in moderator mode, and with one window or fewer
         * resets the icon and disables the button over the earlier steps.
         */
        public void setFullScreenIcon(int position, int windowsCount) {
            fullscreenButton.setTag(R.drawable.fullscreen_stream_bg);
            fullscreenButton.setBackgroundResource(R.drawable.fullscreen_stream_bg);
            if (position == Stream.StreamLayoutPosition.eStreamLayoutPositionFullScreen.value()) {
                fullscreenButton.setTag(R.drawable.unfullscreen_stream_bg);
                fullscreenButton.setBackgroundResource(R.drawable.unfullscreen_stream_bg);
            }

            if (BOServerService.get().isModeratorMode()) {
                fullscreenButton.setEnabled(true);
                fullscreenButton.setAlpha(1.0f); // Opaque
            }

            if (windowsCount <= 1) {
                fullscreenButton.setTag(R.drawable.fullscreen_stream_bg);
                fullscreenButton.setBackgroundResource(R.drawable.fullscreen_stream_bg);
                fullscreenButton.setEnabled(false);
                fullscreenButton.setAlpha(0.5f); // Faded
            }
        }

        /**
         * Stores icon as the root tag read by the play listener and marks name and play button
         * selected; for stream_stop_bg it clears those and also disables and resets the fullscreen
         * button.
         */
        public void setItemViewBackgroundResource(int icon) {
            rootView.setTag(icon);
            nameView.setSelected(true);
            playButton.setSelected(true);
            if (icon == R.drawable.stream_stop_bg) {
                nameView.setSelected(false);
                playButton.setSelected(false);
                fullscreenButton.setEnabled(false);
                fullscreenButton.setAlpha(0.5f);
                fullscreenButton.setTag(R.drawable.fullscreen_stream_bg);
                fullscreenButton.setBackgroundResource(R.drawable.fullscreen_stream_bg);
            }
        }

        public int osType() {
            return osType;
        }

        public void setOsType(int osTtype) {
            this.osType = osTtype;
        }

        public int appType() {
            return appType;
        }

        public void setAppType(int appType) {
            this.appType = appType;
        }

        public int shareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
        
        public int appVersion() {
            return appVersion;
        }

        public void setAppVersion(int appVersion) {
            this.appVersion = appVersion;
        }
        
        /**
         * Reapplies enabled and faded states to all four buttons for modMode; fullscreen also
         * needs at least two entries in FragmentHelper, and mute here does not check the sid.
         */
        public void setModerationMode(boolean modMode) {
            // Disconnect.
            this.disconnectButton.setEnabled(modMode);
            this.disconnectButton.setAlpha(modMode ? 1.0f : 0.5f); // Opaque or faded

            // Fullscreen
            if (FragmentHelper.get().size() >= 2 && modMode) {
                this.fullscreenButton.setEnabled(true);
                this.fullscreenButton.setAlpha(1.0f);
            }
            else {
                this.fullscreenButton.setEnabled(false);
                this.fullscreenButton.setAlpha(0.5f);
            }

            // Mute.
            this.muteButton.setEnabled(modMode);
            this.muteButton.setAlpha(modMode ? 1.0f : 0.5f);

            // Play.
            this.playButton.setEnabled(modMode);
            this.playButton.setAlpha(modMode ? 1.0f : 0.5f);
        }
    }

    public void addData(JSONObject stream) {
        ContentId cid = (ContentId) stream.opt("contentId");
        // cid is dereferenced here, so a record without a contentId throws before anything is
        // stored.
        Log.i(TAG, "addData #" + cid.csid() + " name:" + stream.optString("name") + " osType:" + stream.optString("osType"));

        getStreams().put(cid.csid(), stream);
        // Each change to the map is followed by Util.setUserList with the whole map.
        Util.setUserList(getStreams());

        // Keep the view order sorted by name.
        getItemNameList().add(stream.optString("name"));
        // Inserting the name and re-sorting gives the new row's position: names alice and Carol
        // plus bob sort to alice, bob, Carol, so the csid goes in at index 1.
        getItemNameList().sort(String.CASE_INSENSITIVE_ORDER);
        // indexOf finds the first equal name, so a duplicate name places the new csid ahead of
        // rows that already carry that name.
        int index = getItemNameList().indexOf(stream.optString("name"));
        getStreamsForView().add(index, cid.csid());

        notifyItemInserted(index);
    }

    public void removeData(String csid) {
        JSONObject data = getStreams().get(csid);
        // Returns early for a csid not in the map, so a second removal of the same csid does
        // nothing.
        if (data == null) return;
        Log.i(TAG, "removeData #" + csid);
        getStreams().remove(csid);
        Util.setUserList(getStreams());
        // The index found in streamsForView is also used for itemNameList, which relies on the two
        // staying parallel.
        int index = getStreamsForView().indexOf(csid);
        getStreamsForView().remove(index);
        getItemNameList().remove(index);

        notifyItemRemoved(index);
    }

    /**
     * Sets the mute flag on an existing record; unknown csids are ignored.
     */
    public void replaceData(String csid, boolean mute) {
        JSONObject data = getStreams().get(csid);
        if (data == null) return;
        Log.i(TAG, "replaceData #" + csid + " mute:" + mute);

        data = getStreams().get(csid);
        try {
            // putOpt changes the record object held in the map; a JSONException is caught and only
            // printed.
            data.putOpt("mute", mute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        streams.replace(csid, data);
        Util.setUserList(getStreams());
    }

    public ArrayMap<String, JSONObject> getStreams() {
        return streams;
    }

    public Vector<String> getStreamsForView() {
        return streamsForView;
    }

    public Vector<String> getItemNameList() {
        return itemNameList;
    }
}

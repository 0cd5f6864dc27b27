/*
 * Keeps track of the stream fragments shown in a fixed set of container views and works out where
 * and how large each one is drawn. After init supplies the container ids, the fragment manager and
 * the parsed layout files, add() puts a new fragment in the first empty container and stores it in
 * an ordered list. updateViewsLayout() then picks a layout mode from the last chosen layout and
 * sizes every fragment with updateSingleViewLayout(). That method resizes the views, reports the
 * drawing rectangle to BOServer and mutes or unmutes the matching protocol server. The status
 * methods, the removal methods and the per-content setters all find fragments either by container
 * lookup or by scanning the list.
 */
package com.quatalio.astros_server;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.quatalio.astros_server.airplay.AirplayServer;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.Stream.StreamLayoutPosition;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.browsersharing.BrowserSharingServer;
import com.quatalio.astros_server.chromecast.AGGoogleCastServer;
import com.quatalio.astros_server.fragment.APFragment;
import com.quatalio.astros_server.fragment.BOFragment;
import com.quatalio.astros_server.fragment.BaseFragment;
import com.quatalio.astros_server.fragment.ImageFragment;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.SPActivity;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.LayoutXmlParser;
import com.quatalio.astros_server.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import static com.quatalio.astros_server.beamOp.ErrorCode.eErrorCodeIsFull;
import static com.quatalio.astros_server.beamOp.ErrorCode.eErrorCodeNoResources;
import static com.quatalio.astros_server.beamOp.ErrorCode.eErrorCodeSuccess;
import static com.quatalio.astros_server.beamOp.Stream.ShareType.ST_AIRPLAY_AUDIO;
import static com.quatalio.astros_server.beamOp.Stream.ShareType.ST_AIRPLAY_STREAMING;
import static com.quatalio.astros_server.beamOp.Stream.ShareType.ST_BEAMOP_MIRRORING;
import static com.quatalio.astros_server.beamOp.Stream.ShareType.ST_UNKNOWN;

public class FragmentHelper {
    /**
     * Shared instance, created the first time get() is called.
     */
    public static FragmentHelper instance;
    /**
     * Fragment manager given to init; every container lookup below goes through it.
     */
    public static FragmentManager fragmentManager;
    /**
     * View ids of the containers that can host a fragment. It stays null until init runs.
     */
    public List<Integer> fragmentIds;
    public boolean initialized;

    public List<LayoutXmlParser.Layout> fullScreenLayouts;
    public List<LayoutXmlParser.Layout> autoLayouts;
    public List<LayoutXmlParser.Layout> fixedLayouts;
    /**
     * Hosted fragments in display order. updateViewsLayout gives the fragment at index i the
     * auto-layout client at index i, so reordering this list moves streams on screen.
     */
    public final List<BaseFragment> fragments;

    /**
     * The stream id and layout position picked most recently. Its second value selects the layout
     * mode in updateViewsLayout. It starts as an empty id with Auto, which means automatic tiling.
     */
    public Pair<String, Integer> lastViewLayout;

    public FragmentHelper() {
        fragments = new ArrayList<>();
        lastViewLayout = new Pair<>("", Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value());
        initialized = false;
    }

    public static FragmentHelper get() {
        if (instance == null)
            instance = new FragmentHelper();

        return instance;
    }

    public boolean isInit() {
        return initialized;
    }

    /**
     * Must run before any method that walks fragmentIds; only status() guards against a null list.
     * It also loads the three layout tables that updateViewsLayout indexes into.
     */
    public void init(List<Integer> lids, FragmentManager fm) {
        fragmentIds = lids;
        fragmentManager = fm;
        initialized = true;

        fullScreenLayouts = LayoutXmlParser.get().loadFile("fullScreenLayout.xml");
        autoLayouts = LayoutXmlParser.get().loadFile("autoLayout.xml");
        fixedLayouts = LayoutXmlParser.get().loadFile("fixedLayout.xml");
    }

    public int size() {
        return fragments.size();
    }

    /**
     * Gives the same answer as status() as a boolean. It is false while any AirPlay streaming or
     * audio fragment is hosted, otherwise true only if at least one container is empty.
     */
    public boolean isAvailable() {
        for (int fid : fragmentIds) {
            BaseFragment frag = (BaseFragment)fragmentManager.findFragmentById(fid);
            if (frag == null) continue;

            // AirPlay streaming and audio take the whole screen for themselves, so either one
            // blocks new streams even when containers are free.
            if (frag.shareType() == ST_AIRPLAY_STREAMING.ordinal() ||
                frag.shareType() == ST_AIRPLAY_AUDIO.ordinal()) {
                return false;
            }
        }
        for (int fid : fragmentIds) {
            BaseFragment frag = (BaseFragment)fragmentManager.findFragmentById(fid);
            if (frag == null)
                return true;
        }
        return false;
    }

    /**
     * Returns NoResources if an AirPlay streaming or audio fragment is present, Success if any
     * container is empty, and IsFull otherwise. The AirPlay check runs first, so it wins even when
     * free containers exist.
     */
    public int status() {
        // Before SPActivity first opens there are no containers yet, and every one is free.
        if (fragmentIds == null) return eErrorCodeSuccess.value();
        for (int fid : fragmentIds) {
            BaseFragment frag = (BaseFragment)fragmentManager.findFragmentById(fid);
            if (frag == null) continue;

            if (frag.shareType() == ST_AIRPLAY_STREAMING.ordinal() ||
                frag.shareType() == ST_AIRPLAY_AUDIO.ordinal()) {
                int ret = eErrorCodeNoResources.value();
                Log.d("FragmentHelper", "status #"+frag.csid()+" appType:"+frag.appType()+
                    " shareType:"+frag.shareType()+" ret:"+ret);
                return ret;
            }
        }
        for (int fid : fragmentIds) {
            BaseFragment frag = (BaseFragment)fragmentManager.findFragmentById(fid);
            if (frag == null) return eErrorCodeSuccess.value();
        }

        int ret = eErrorCodeIsFull.value();
        Log.d("FragmentHelper", "status ret:"+ret);
        return ret;
    }

    /**
     * Lets the client that already holds the AirPlay stream through. When the overall status is
     * IsFull or NoResources, it still returns Success if a hosted AirPlay streaming or audio
     * fragment has an ip() equal to cid. Note that this compares ip(), not csid().
     */
    public int status(String cid) {
        int ret = status();
        if (ret == eErrorCodeIsFull.value() ||
            ret == eErrorCodeNoResources.value()) {

            for (int fid : fragmentIds) {
                BaseFragment frag = (BaseFragment)fragmentManager.findFragmentById(fid);
                if (frag == null) continue;

                if (frag.ip().equals(cid) &&
                    (frag.shareType() == ST_AIRPLAY_STREAMING.ordinal() ||
                     frag.shareType() == ST_AIRPLAY_AUDIO.ordinal())) {
                    return eErrorCodeSuccess.value();
                }
            }
        }
        return ret;
    }

    public boolean isMirroring() {
        // True as soon as the tracking list has any entry. The fragment manager is not consulted.
        return size() > 0;
    }

    public boolean isMirroring(String cid) {
        for (BaseFragment _frag : fragments) {
            if (_frag.csid().equals(cid))
                return true;
        }
        return false;
    }

    /**
     * Builds the combined id as "cid-sid"; for example, cid "abc" and sid "7" give "abc-7". It
     * removes only the first matching fragment, taking it out of both the tracking list and the
     * fragment manager. The layout is not recomputed here.
     */
    public void remove(String cid, String sid) {
        String csid = String.format("%s-%s", cid, sid);
        Log.i("FragmentHelper", "remove #"+csid);
        for (int fid : fragmentIds) {
            BaseFragment frag = (BaseFragment)fragmentManager.findFragmentById(fid);
            if (frag != null && frag.csid().equals(csid)) {
                fragments.remove(frag);
                fragmentManager.beginTransaction().remove(frag).commitAllowingStateLoss();
                break;
            }
        }
    }

    public void removeByCId(String cid) {
        Log.i("FragmentHelper", "removeByCId #"+cid);
        for (int fid : fragmentIds) {
            BaseFragment frag = (BaseFragment)fragmentManager.findFragmentById(fid);
            if (frag == null) continue;

            // The client id is the part of the combined id before the first hyphen. If the hyphen
            // is missing or is the first character, the whole combined id is compared instead; for
            // example, "abc-7" yields "abc".
            String _cid = frag.csid();
            int index = frag.csid().indexOf("-");
            if (index > 0) {
                _cid = frag.csid().substring(0, index);
            }
            // Stops after the first match, so a client with several streams loses only one of them
            // per call.
            if (_cid.equals(cid)) {
                fragments.remove(frag);
                fragmentManager.beginTransaction().remove(frag).commitAllowingStateLoss();
                break;
            }
        }
    }

    /**
     * Only BeamOp mirroring fragments are cast to BOFragment, which keeps other fragment types
     * away from the rotation call.
     */
    public void setRotation(String cid, int orientation) {
        for (BaseFragment _frag : fragments) {
            if (_frag.csid().equals(cid) &&
                _frag.shareType() == ST_BEAMOP_MIRRORING.ordinal()) {

                BOFragment boFrag = (BOFragment)_frag;
                boFrag.setRotation(orientation);
            }
        }
    }

    public void setASDebug(boolean debug) {
        for (BaseFragment _frag : fragments) {
            _frag.setASDebug(debug);
        }
    }

    public void setASDebugData(String cid, String text) {
        for (BaseFragment _frag : fragments) {
            if (_frag.csid().equals(cid)) {
                _frag.setASDebugData(text);
                break;
            }
        }
    }

    /**
     * Matches on the client id cid() rather than the combined id, so the cursor goes to the first
     * BeamOp mirroring fragment of that client.
     */
    public void setCursor(String cid,
                          int fragmentId,
                          byte[] data,
                          int len,
                          int cursorType,
                          int cursorFlags,
                          float x,
                          float y,
                          float scaleX,
                          float scaleY,
                          boolean showCursor) {
        for (BaseFragment _frag : fragments) {
            if (_frag.cid().equals(cid) &&
                _frag.shareType() == ST_BEAMOP_MIRRORING.ordinal()) {

                BOFragment boFrag = (BOFragment)_frag;
                boFrag.setCursor(fragmentId, data, len, cursorType, cursorFlags, x, y, scaleX, scaleY, showCursor);
                break;
            }
        }
    }

    public void setImage(String cid, Bitmap img) {
        for (BaseFragment _frag : fragments) {
            if (_frag.csid().equals(cid)) {
                _frag.setImage(img);
                break;
            }
        }
    }

    /**
     * The "contentId" entry must hold a ContentId object. Both layoutPosition and shareType index
     * enum values() directly, so each must be a valid ordinal or the call throws.
     */
    public void add(JSONObject info) {
        ContentId cid = (ContentId)info.opt("contentId");
        int layoutPos = info.optInt("layoutPosition", Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value());

        Log.i("FragmentHelper", "add #"+cid.csid()+" layoutPos:"+layoutPos);

        // Requesting full screen sends every other hosted stream back to Auto, while the new
        // stream keeps its own setting. Requesting Auto resets every hosted stream. Any other
        // position leaves the existing streams unchanged.
        switch (StreamLayoutPosition.values()[layoutPos]) {
            case eStreamLayoutPositionFullScreen:
            {
                for (int fid : fragmentIds) {
                    BaseFragment frag = (BaseFragment) fragmentManager.findFragmentById(fid);
                    if (frag == null) continue;

                    if (!frag.csid().equals(cid.csid())) {
                        frag.setLayoutPosition(Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value());
                    }
                }
                break;
            }

            case eStreamLayoutPositionAuto:
            {
                for (int fid : fragmentIds) {
                    BaseFragment frag = (BaseFragment) fragmentManager.findFragmentById(fid);
                    if (frag == null) continue;

                    frag.setLayoutPosition(Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value());
                }
                break;
            }
        }

        int shareType = info.optInt("shareType", ST_UNKNOWN.ordinal());
        // Each container is made visible until the first empty one is reached. The new fragment
        // goes into that container and the loop ends. When every container is occupied, nothing is
        // added.
        for (int id : fragmentIds) {
            View fragView = SPActivity.get().findViewById(id);
            fragView.setVisibility(View.VISIBLE);

            BaseFragment frag = (BaseFragment)fragmentManager.findFragmentById(id);
            if (frag == null) {

                // BeamOp mirroring and image use BOFragment; AirPlay mirroring and streaming,
                // Google Cast and web mirroring use APFragment; AirPlay audio uses ImageFragment.
                // Any other share type leaves frag null.
                switch (Stream.ShareType.values()[shareType]) {
                    case ST_BEAMOP_MIRRORING:
                    case ST_BEAMOP_IMAGE:
                        frag = BOFragment.newInstance(info);
                        break;

                    case ST_AIRPLAY_MIRRORING:
                    case ST_GOOGLECAST_MIRRORING:
                    case ST_AIRPLAY_STREAMING:
                    case ST_WEB_MIRRORING:
                        frag = APFragment.newInstance(info);
                        break;

                    case ST_AIRPLAY_AUDIO:
                        frag = ImageFragment.newInstance(info);
                        break;
                }

                // An unsupported share type leaves the empty container unused and the list
                // unchanged.
                if (frag == null)
                    break;

                fragments.add(frag);
                // The fragment joins the end of the tracking list, so it takes the last
                // auto-layout slot. Because commitAllowingStateLoss runs asynchronously, the
                // fragment view may not exist yet when layout runs; updateViewsLayout skips
                // fragments without a view.
                fragmentManager.beginTransaction().replace(id, frag).commitAllowingStateLoss();
                break;
            }
        }
    }

    /**
     * Posts a stop event for each tracked fragment and then empties the list, so size() becomes 0.
     * Containers are not removed through the fragment manager here.
     */
    public void stopAllStreams() {
        for (BaseFragment _frag : fragments) {
            BaseEvent evt = new BaseEvent(_frag.contentId());
            evt.setAppType(_frag.appType());
            evt.setShareType(_frag.shareType());

            // AirPlay audio also gets a client-disconnected event, posted before its stop event.
            if (evt.shareType() == ST_AIRPLAY_AUDIO.ordinal())
                EventBusUtils.post("ClientDisconnectedEvent", evt);

            EventBusUtils.post("ModStopStreamEvent", evt);
        }
        fragments.clear();
    }

    /**
     * Only posts pause events; the tracking list and the layout stay as they are.
     */
    public void pauseAllStreams() {
        for (BaseFragment _frag : fragments) {
            BaseEvent evt = new BaseEvent(_frag.contentId());
            evt.setAppType(_frag.appType());
            evt.setShareType(_frag.shareType());

            EventBusUtils.post("ModPauseStreamEvent", evt);
        }
    }

    public void resumeAllStreams() {
        for (BaseFragment _frag : fragments) {
            BaseEvent evt = new BaseEvent(_frag.contentId());
            evt.setAppType(_frag.appType());
            evt.setShareType(_frag.shareType());

            EventBusUtils.post("ModResumeStreamEvent", evt);
        }
    }

    /**
     * Passes the info to the first tracked fragment whose combined id matches the ContentId in
     * "contentId".
     */
    public void setInfo(JSONObject info) {
        ContentId cid = (ContentId)info.opt("contentId");
        for (BaseFragment _frag : fragments) {
            if (_frag.csid().equals(cid.csid())) {
                _frag.setInfo(info);
                break;
            }
        }
    }

    public void mute(String contentId, boolean mute) {
        for (BaseFragment _frag : fragments) {
            if (_frag.csid().equals(contentId)) {
                _frag.mute(mute);
                break;
            }
        }
    }

    /**
     * Returns 0 when no tracked fragment has this combined id.
     */
    public long tickMillis(String contentId) {
        for (BaseFragment _frag : fragments) {
            if (_frag.csid().equals(contentId))
                return _frag.tickMillis();
        }
        return 0;
    }

    /**
     * Unlike most lookups here, it does not stop at the first match, so every fragment with this
     * id is reset.
     */
    public void resetTickMillis(String contentId) {
        for (BaseFragment _frag : fragments) {
            if (_frag.csid().equals(contentId))
                _frag.resetTickMillis();
        }
    }

    public void muteAll(boolean mute) {
        for (BaseFragment _frag : fragments) {
            _frag.mute(mute);
        }
    }

    /**
     * Both combined ids must be tracked; from and to are dereferenced without checks. Swapping the
     * two list entries changes which auto slot each one gets, and the layout is then recomputed.
     */
    public void swapViews(String frag1, String frag2) {

        BaseFragment from = null, to = null;
        for (BaseFragment _frag : fragments) {
            if (_frag.csid().equals(frag1)) {
                from = _frag;
            }
            else
            if (_frag.csid().equals(frag2)) {
                to = _frag;
            }
        }

        for (int i=0; i<fragments.size(); i++) {
            BaseFragment _frag = fragments.get(i);
            if (_frag.csid().equals(from.csid())) {
                fragments.set(i, to);
            }
            else
            if (_frag.csid().equals(to.csid())) {
                fragments.set(i, from);
            }
        }
        updateViewsLayout();
    }

    /**
     * Forgets the remembered layout only when it belongs to this stream, which returns the display
     * to Auto mode on the next update.
     */
    public void resetLastViewLayout(String cid) {
        Log.i("FragmentHelper", "resetLastViewLayout #"+cid);
        if (cid.equals(lastViewLayout.first)) {
            lastViewLayout = new Pair<>("", Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value());
        }
    }

    /**
     * Sets each hosted fragment to Auto. Afterwards lastViewLayout holds the last visited fragment
     * and the position it reports. If no container is occupied, lastViewLayout keeps its old
     * value.
     */
    public void resetAllViewLayout() {
        Log.i("FragmentHelper", "resetAllViewLayout");
        for (int fid : fragmentIds) {
            BaseFragment frag = (BaseFragment) fragmentManager.findFragmentById(fid);
            if (frag == null) continue;

            frag.setLayoutPosition(Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value());

            lastViewLayout = new Pair<>(frag.csid(), frag.layoutPosition());
        }
    }

    /**
     * Changes only the first hosted fragment with this combined id and records it as the last
     * layout. That record decides the mode on the next updateViewsLayout call.
     */
    public void setViewLayout(String csid, int layoutPos) {
        Log.i("FragmentHelper", "setViewLayout #"+csid+" layoutPos:"+layoutPos);
        for (int fid : fragmentIds) {
            BaseFragment frag = (BaseFragment) fragmentManager.findFragmentById(fid);
            if (frag == null) continue;

            if (frag.csid().equals(csid)) {
                frag.setLayoutPosition(layoutPos);
                lastViewLayout = new Pair<>(frag.csid(), frag.layoutPosition());
                break;
            }
        }
    }

    /**
     * Works out one fragment's size and canvas origin, applies them to the fragment view and its
     * container, then reports them to BOServer. client.width and client.height are fractions of
     * the main layout; for example, 0.5 of a 1920-pixel width gives 960.
     */
    public final void updateSingleViewLayout(BaseFragment frag, LayoutXmlParser.Client client, int layoutPos) {
        Log.d("FragmentHelper","updateSingleViewLayout #"+frag.csid()+
                " layoutPos:"+frag.layoutPosition()+
                " pos:"+layoutPos);

        // fragment view size and aspect ratio
        View mainLayout = SPActivity.get().findViewById(R.id.main_layout);
        FrameLayout.LayoutParams fragLayout = (FrameLayout.LayoutParams)frag.getView().getLayoutParams();
        fragLayout.width = (int)(mainLayout.getWidth() * client.width);
        fragLayout.height = (int)(mainLayout.getHeight() * client.height);

        // With five or six streams and a layout other than full screen, the width becomes a third
        // of the screen, rounded up to an even number. For example, 1366 / 3 = 455, which becomes
        // 456.
        if (this.fragments.size() > 4 && this.fragments.size() <= 6 &&
            layoutPos != StreamLayoutPosition.eStreamLayoutPositionFullScreen.value()) {
            fragLayout.width = 640;
            fragLayout.width = mainLayout.getWidth() / 3;
            if (fragLayout.width % 2 != 0)
                ++fragLayout.width;
        }

        // With more than six streams and a layout other than full screen, both sides become a
        // third of the screen, each rounded up to an even number. For example, 1920 × 1080 gives
        // 640 × 360.
        if (this.fragments.size() > 6 &&
            layoutPos != StreamLayoutPosition.eStreamLayoutPositionFullScreen.value()) {
            fragLayout.width = 640;
            fragLayout.height = 360;

            fragLayout.width = mainLayout.getWidth() / 3;
            if (fragLayout.width % 2 != 0)
                ++fragLayout.width;

            fragLayout.height = mainLayout.getHeight() / 3;
            if (fragLayout.height % 2 != 0)
                ++fragLayout.height;
        }

        frag.getView().setLayoutParams(fragLayout);
        // Must come after setLayoutParams so the fragment fits its content to the new size.
        frag.adjustAspectRatio();

        // position of left-top
        int canvasX = 0, canvasY = 0;
        switch (StreamLayoutPosition.values()[layoutPos]) {
            case eStreamLayoutPositionHide:
                break;

            case eStreamLayoutPosition1:
                if (FragmentHelper.get().size() == 2) {
                    canvasY = (mainLayout.getHeight() - fragLayout.height) / 2;
                }
                break;

            case eStreamLayoutPosition2:
                canvasX = mainLayout.getWidth() / 2;

                if (FragmentHelper.get().size() == 2) {
                    canvasY = (mainLayout.getHeight() - fragLayout.height) / 2;
                }
                break;

            case eStreamLayoutPosition3:
                if (FragmentHelper.get().size() == 3) {
                    canvasX = (mainLayout.getWidth() - fragLayout.width) / 2;
                }
                canvasY = mainLayout.getHeight() / 2;
                break;

            case eStreamLayoutPosition4:
                canvasX = mainLayout.getWidth() / 2;
                canvasY = mainLayout.getHeight() / 2;
                break;
        }

        // container view size and position
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(0, 0);
        layout.width = (int)(mainLayout.getWidth() * client.width);
        layout.height= (int)(mainLayout.getHeight()* client.height);

        if (this.fragments.size() > 4 && this.fragments.size() <= 6 &&
            layoutPos != StreamLayoutPosition.eStreamLayoutPositionFullScreen.value()) {
            layout.width = 640;
            layout.width = mainLayout.getWidth() / 3;
            if (layout.width % 2 != 0)
                ++layout.width;
        }

        if (this.fragments.size() > 6 &&
            layoutPos != StreamLayoutPosition.eStreamLayoutPositionFullScreen.value()) {
            layout.width = 640;
            layout.height = 360;

            layout.width = mainLayout.getWidth() / 3;
            if (layout.width % 2 != 0)
                ++layout.width;

            layout.height = mainLayout.getHeight() / 3;
            if (layout.height % 2 != 0)
                ++layout.height;
        }

        // A hidden stream keeps its fragment-view size but its container shrinks to zero, so
        // nothing shows on screen.
        if (layoutPos == StreamLayoutPosition.eStreamLayoutPositionHide.value()) {
            layout.width = 0;
            layout.height = 0;
        }
        layout.addRule(client.alignX);
        layout.addRule(client.alignY);
        SPActivity.get().findViewById(frag.getId()).setLayoutParams(layout);

        // Both the service and the fragment receive the position and the stream count, which lets
        // the full-screen icon match the current layout.
        BOServerService.get().setFullScreenIcon(frag.csid(), layoutPos, this.fragments.size());
        frag.setFullScreenIcon(layoutPos, this.fragments.size());

        // While the activity is paused or the stream is hidden, the server receives a zero
        // rectangle with Hide and the protocol's audio is muted. Otherwise it receives the
        // computed canvas rectangle, and audio is unmuted unless Util.isMute reports that the
        // stream is muted.
        switch (Stream.ShareType.values()[frag.shareType()]) {
            case ST_GOOGLECAST_MIRRORING:
                {
                    if (SPActivity.get().isPaused() ||
                        layoutPos == StreamLayoutPosition.eStreamLayoutPositionHide.value()) {
                        // Google Cast identifies clients by number, so cid must parse as an
                        // integer here.
                        AGGoogleCastServer.get().setMute(Integer.parseInt(frag.cid()), true);
                        BOServer.get().modChangeResolutionAndPosition(frag.cid(),
                                                               frag.sid(),
                                                               0, 0,
                                                               0, 0,
                                                               StreamLayoutPosition.eStreamLayoutPositionHide.value(),
                                                               this.fragments.size());
                    }
                    else {
                        if (Util.isMute(frag.csid()) == false)
                            AGGoogleCastServer.get().setMute(Integer.parseInt(frag.cid()), false);

                        BOServer.get().modChangeResolutionAndPosition(frag.cid(),
                                                               frag.sid(),
                                                               canvasX, canvasY,
                                                               fragLayout.width, fragLayout.height,
                                                               layoutPos,
                                                               this.fragments.size());
                    }
                }
                break;

            case ST_AIRPLAY_STREAMING:
            case ST_AIRPLAY_AUDIO:
                {
                    if (SPActivity.get().isPaused() ||
                        layoutPos == StreamLayoutPosition.eStreamLayoutPositionHide.value()) {
                        // AirPlay is muted by client id, while the browser-sharing server below is
                        // muted by the combined id.
                        AirplayServer.get().setMute(frag.cid());
                        BOServer.get().modChangeResolutionAndPosition(frag.cid(),
                                                               frag.sid(),
                                                               0, 0,
                                                               0, 0,
                                                               StreamLayoutPosition.eStreamLayoutPositionHide.value(),
                                                               this.fragments.size());
                    }
                    else {
                        if (Util.isMute(frag.csid()) == false)
                            AirplayServer.get().setUnmute(frag.cid());

                        BOServer.get().modChangeResolutionAndPosition(frag.cid(),
                                                               frag.sid(),
                                                               canvasX, canvasY,
                                                               fragLayout.width, fragLayout.height,
                                                               layoutPos,
                                                               this.fragments.size());
                    }
                }
                break;

            case ST_WEB_MIRRORING:
                {
                    if (SPActivity.get().isPaused() ||
                        layoutPos == StreamLayoutPosition.eStreamLayoutPositionHide.value()) {

                        BrowserSharingServer.get().setMute(frag.csid());
                        BOServer.get().modChangeResolutionAndPosition(frag.cid(),
                                                               frag.sid(),
                                                               0, 0,
                                                               0, 0,
                                                               StreamLayoutPosition.eStreamLayoutPositionHide.value(),
                                                               this.fragments.size());
                    }
                    else {
                        if (Util.isMute(frag.csid()) == false)
                            BrowserSharingServer.get().setUnmute(frag.csid());

                        BOServer.get().modChangeResolutionAndPosition(frag.cid(),
                                                               frag.sid(),
                                                               canvasX, canvasY,
                                                               fragLayout.width, fragLayout.height,
                                                               layoutPos,
                                                               this.fragments.size());
                    }
                }
                break;

            // BeamOp and the remaining types only react to the activity pausing. A Hide position
            // still reports the computed rectangle and is not sent as Hide.
            default:
                if (SPActivity.get().isPaused()) {
                    BOServer.get().modChangeResolutionAndPosition(frag.cid(),
                                                           frag.sid(),
                                                           0, 0,
                                                           0, 0,
                                                           StreamLayoutPosition.eStreamLayoutPositionHide.value(),
                                                           this.fragments.size());
                }
                else {
                    BOServer.get().modChangeResolutionAndPosition(frag.cid(),
                                                           frag.sid(),
                                                           canvasX, canvasY,
                                                           fragLayout.width, fragLayout.height,
                                                           layoutPos,
                                                           this.fragments.size());
                }
                break;
        }
    }

    /**
     * Does nothing while no fragments are tracked. Otherwise the mode comes from
     * lastViewLayout.second: Auto tiles all streams, FullScreen shows one stream and hides the
     * rest, and any other value places each fragment by its own fixed position.
     */
    public void updateViewsLayout()
    {
        if (this.fragments.size() > 0) {

            Log.i("FragmentHelper", "updateViewsLayout frags:"+this.fragments.size()+
                    " last#"+this.lastViewLayout.first+" layoutPos:"+this.lastViewLayout.second);

            // based on predefined layouts
            switch (Stream.StreamLayoutPosition.values()[this.lastViewLayout.second])
            {
                case eStreamLayoutPositionAuto:
                {
                    // Chooses the auto layout by stream count: entry count − 1, so three streams
                    // use the third layout. autoLayout.xml must provide an entry for each count,
                    // each with at least as many clients as streams.
                    LayoutXmlParser.Layout layout = autoLayouts.get(this.fragments.size()-1);
                    for (int i=0; i<this.fragments.size(); i++) {

                        BaseFragment frag = this.fragments.get(i);
                        if (frag == null || frag.getView() == null)
                            continue;

                        int pos = 0;
                        // A layout with a single client makes its stream full screen. Otherwise
                        // slot i becomes Position1 + i, and any value at or past Hide is moved up
                        // by one, so an auto slot is never Hide.
                        if (layout.clients.size() == 1) {
                            pos = StreamLayoutPosition.eStreamLayoutPositionFullScreen.value();
                        }
                        else {
                            pos = StreamLayoutPosition.eStreamLayoutPosition1.value() + i;
                            if (pos >= StreamLayoutPosition.eStreamLayoutPositionHide.value())
                                ++pos;
                        }
                        LayoutXmlParser.Client client = layout.clients.get(i);
                        updateSingleViewLayout(frag, client, pos);
                    }
                }
                break;

                case eStreamLayoutPositionFullScreen:
                {
                    // Only the first full-screen layout is used. Client 0 goes to the remembered
                    // stream and client 1 to every other stream, and those others are sent as
                    // hidden.
                    LayoutXmlParser.Layout layout = fullScreenLayouts.get(0);
                    for (int i=0; i<this.fragments.size(); i++) {

                        BaseFragment frag = this.fragments.get(i);
                        if (frag == null || frag.getView() == null)
                            continue;

                        LayoutXmlParser.Client client;
                        int pos;
                        if (frag.csid().equals(this.lastViewLayout.first)) {
                            client = layout.clients.get(0);
                            pos = StreamLayoutPosition.eStreamLayoutPositionFullScreen.value();
                        } else {
                            client = layout.clients.get(1);
                            pos = StreamLayoutPosition.eStreamLayoutPositionHide.value();
                        }
                        updateSingleViewLayout(frag, client, pos);
                    }
                }
                break;

                default: {
                    for (int i=0; i<this.fragments.size(); i++) {

                        BaseFragment frag = this.fragments.get(i);
                        if (frag == null || frag.getView() == null)
                            continue;

                        Log.i("FragmentHelper", "frag.layoutPosition(): "+ frag.layoutPosition());
                        // The fragment's own layout position, minus one, selects its fixed layout,
                        // and only that layout's first client is used. A fragment still at Auto or
                        // FullScreen here indexes the table by that value as well.
                        LayoutXmlParser.Layout layout = fixedLayouts.get(frag.layoutPosition()-1);
                        LayoutXmlParser.Client client = layout.clients.get(0);
                        updateSingleViewLayout(frag, client, frag.layoutPosition());
                    }
                }
                break;
            }
        }
    }
}

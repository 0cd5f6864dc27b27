/*
 * Shows one incoming screen-share stream on a TextureView, fits the picture inside the fragment
 * while keeping the source aspect ratio, and overlays a draggable floating control bar and
 * optional debug readouts. Stream metadata travels from newInstance's JSON into the argument
 * Bundle, then into a StreamModel bound to the layout, and the getters read it back from that
 * model. When the texture surface becomes available it is wrapped in a Surface, announced on the
 * event bus and handed to the AirPlay or Google Cast server according to app type; when it is
 * destroyed a destroy event is posted and the Surface is released. Long-press and drop on the
 * texture swap two streams through a SwapViewEvent, and the floating buttons post mute, start/stop
 * and layout-position events. Handlers created with the fragment drive the name fade-out, the
 * auto-hide of the floating bar and optional periodic JPEG snapshots forwarded to BOServer.
 */
package com.quatalio.astros_server.fragment;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.quatalio.airserver.event.onStreamVideoFormatChangedApEvent;
import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.airplay.AirplayServer;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.StreamPositionEvent;
import com.quatalio.astros_server.browsersharing.BrowserSharingServer;
import com.quatalio.astros_server.chromecast.AGGoogleCastServer;
import com.quatalio.astros_server.fragment.cmpt.SingleTapConfirm;
import com.quatalio.astros_server.fragment.cmpt.SwapViewDragShadowBuilder;
import com.quatalio.astros_server.fragment.event.SurfaceEvent;
import com.quatalio.astros_server.fragment.event.SwapViewEvent;
import com.quatalio.astros_server.miraair.APFragmentBinding;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.SPActivity;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.astros_server.viewModel.StreamModel;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The fragment is the SurfaceTextureListener of its own TextureView, so the four texture callbacks
 * below are driven by that view. Its event-bus subscription lasts from onCreate to onDestroy,
 * which is longer than the view's life.
 */
public class APFragment extends BaseFragment implements TextureView.SurfaceTextureListener {

    private static final String TAG = "APFragment";

    /**
     * Stays null until onCreateView runs; every getter that reads the StreamModel checks it first
     * and returns a fixed default instead.
     */
    private APFragmentBinding binding = null;

    /**
     * Stores the decoder-reported size that getVideoResolution returns for non-Apple clients. It
     * does not relayout by itself, so callers follow it with adjustAspectRatio, as
     * onVideoFormatChangedEvent does.
     */
    @Override
    public void setVideoResolution(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * Letterboxes the video inside the fragment root's layout size and then applies the result as
     * the TextureView's size and margins. Example: a 1920x1200 view with 1920x1080 video gives a
     * ratio of 0.5625 and adjustHeight 1080, so the texture becomes 1920x1080 at offset 0,60. For
     * a portrait 1080x1920 video in a 1920x1080 view, the ratio is about 1.778 and adjustHeight
     * 3413 exceeds 1080, so the else branch gives a width of 607, a size of 607x1080 and offset
     * 656,0.
     */
    @Override
    public void adjustAspectRatio() {
        int seiWidth = getView().getLayoutParams().width;
        int seiHeight = getView().getLayoutParams().height;
        int[] videoWidth = new int[1];
        int[] videoHeight = new int[1];

        // Apple clients report their size through onStreamVideoFormatChanged; every other client
        // uses the value stored by setVideoResolution.
        getVideoResolution(videoWidth, videoHeight);
        Log.i(TAG, "adjustAspectRatio #" + csid() + " view:" + seiWidth + "x" + seiHeight + " video:" + videoWidth[0]+ "x" + videoHeight[0]);       
        // The ratio is height over width, so a value above 1 means a portrait source.
        double aspectRatio = (double)videoHeight[0] / videoWidth[0];
        int adjustHeight = (int)(seiWidth * aspectRatio);

        if (seiHeight > adjustHeight) {
            mVideoViewWidth = seiWidth;
            mVideoViewHeight = adjustHeight;
        } else {
            int adjustWidth = (int)(seiHeight / aspectRatio);
            mVideoViewWidth = adjustWidth;
            mVideoViewHeight = seiHeight;
        }

        // Forced full screen only applies to landscape or square sources (ratio at most 1), and
        // only when this is the only fragment or it already holds the full-screen position. The
        // texture is then stretched to the whole view, so the aspect ratio is not kept and both
        // offsets become 0.
        if (SPHelper.get().allowForceFullScreen()) {
            Log.i(TAG, "adjustAspectRatio, aspectRatio:" + aspectRatio);
            if ( 1 >= aspectRatio && (FragmentHelper.get().size() == 1 || layoutPosition() == Stream.StreamLayoutPosition.eStreamLayoutPositionFullScreen.value()) ) { // force full screen to device screen (ex:16:9), except smart phone vertical projection
                Log.i(TAG, "adjustAspectRatio, force full screen to device screen (ex:16:9), except smart phone vertical projection");
                mVideoViewWidth  = seiWidth;
                mVideoViewHeight = seiHeight;
            }
        }

        // Centres the fitted rectangle; integer division rounds an odd leftover down, putting the
        // extra pixel on the right or bottom.
        mVideoOffsetX = (seiWidth - mVideoViewWidth) / 2;
        mVideoOffsetY = (seiHeight - mVideoViewHeight) / 2;

        Log.v(TAG, "#" + csid() + " video:" + videoWidth[0] + "x" + videoHeight[0] + " AR:" + aspectRatio + " view dimen:" + seiWidth + "x" + seiHeight + " new view dimen:" + mVideoViewWidth + "x" + mVideoViewHeight + " offset:" + mVideoOffsetX + "," + mVideoOffsetY);
        {
            // The debug texts are updated even while the debug layout is hidden, so they are
            // current as soon as setASDebug shows them.
            videoSourceText.setText(String.format(", %dx%d", videoWidth[0], videoHeight[0]));
            videoResizeText.setText(String.format("%dx%d", mVideoViewWidth, mVideoViewHeight));
            viewSizeText.setText(String.format("%dx%d", seiWidth, seiHeight));
        }

        // This cast requires the TextureView's parent to be a FrameLayout; the margins are what
        // place the texture at the centring offset.
        android.widget.FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) playerTextureView.getLayoutParams();

        layoutParams.setMargins(mVideoOffsetX, mVideoOffsetY, 0, 0);
        layoutParams.width = mVideoViewWidth;
        layoutParams.height = mVideoViewHeight;

        playerTextureView.setLayoutParams(layoutParams);
    }

    /**
     * The "contentId" entry must hold a ContentId object rather than a string, because opt returns
     * it as is and it is cast. The other keys fall back to unknown types, the auto layout position
     * and not muted. The Bundle keys written here are the ones onCreateView and
     * onSurfaceTextureAvailable read back.
     */
    public static APFragment newInstance(JSONObject developerInfo) {
        APFragment apFragment = new APFragment();

        Bundle args = new Bundle();
        ContentId cid = (ContentId) developerInfo.opt("contentId");
        args.putString("CId", cid.cid());
        args.putString("SId", cid.sid());
        args.putString("IP", developerInfo.optString("ip"));
        args.putString("Name", developerInfo.optString("name"));
        args.putInt("AppType", developerInfo.optInt("appType", Stream.AppType.AT_UNKNOWN.ordinal()));
        args.putInt("ShareType", developerInfo.optInt("shareType", Stream.ShareType.ST_UNKNOWN.ordinal()));
        args.putInt("LayoutPosition", developerInfo.optInt("layoutPosition", Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value()));
        args.putBoolean("Mute", developerInfo.optBoolean("mute", false));
        apFragment.setArguments(args);

        return apFragment;
    }

    /**
     * Last touch-down position in TextureView coordinates. The long-click handler compares it
     * against the fitted video size to ignore presses outside the video.
     */
    private float mTouchX = 0;
    private float mTouchY = 0;
    /**
     * Taken from the "Mute" argument and applied only in moderator mode, when the surface becomes
     * available.
     */
    private boolean muteOnStart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView #" + csid());

        // this code make sure every APFragment is same size first time 
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = mContainerWidth;
        lp.height = mContainerHeight;
        container.setLayoutParams(lp);

        // Inflates without attaching, and gives each view a new StreamModel. Setting the lifecycle
        // owner lets the layout's bindings follow the model's live values.
        binding = DataBindingUtil.inflate(inflater, R.layout.ap_fragment, container, false);
        StreamModel streamModel = new StreamModel();
        binding.setStreamModel(streamModel);

        binding.setLifecycleOwner(this);

        View view = binding.getRoot();

        // The root's params come from the container passed to inflate, so this cast holds only
        // when that container makes FrameLayout params. At the initial -1 the size equals
        // MATCH_PARENT.
        FrameLayout.LayoutParams viewLp = (FrameLayout.LayoutParams)view.getLayoutParams();
        viewLp.width = mContainerWidth;
        viewLp.height = mContainerHeight;
        view.setLayoutParams(viewLp);

        // The content id comes from the inherited mContentId, not from the Bundle; the remaining
        // values are copied from the arguments written by newInstance.
        if (getArguments() != null) {
            streamModel.setContentId(mContentId);
            streamModel.getUserName().setValue(getArguments().getString("Name"));
            streamModel.getAppType().setValue(getArguments().getInt("AppType"));
            streamModel.getShareType().setValue(getArguments().getInt("ShareType"));
            streamModel.getLayoutPosition().setValue(getArguments().getInt("LayoutPosition"));
            streamModel.getIp().setValue(getArguments().getString("IP"));
            muteOnStart = getArguments().getBoolean("Mute");
        }

        ((TextureView)(playerTextureView = view.findViewById(R.id.player_textureview))).setSurfaceTextureListener(this);

        final RelativeLayout infoLayout = view.findViewById(R.id.stream_info_layout);
        infoLayout.setBackgroundResource(R.drawable.app_info_bg);
        // The long click is left unconsumed when touch-back is allowed, when at most one stream is
        // shown, or when the last touch-down fell outside the fitted video rectangle. The
        // texture's own size is mVideoViewWidth by mVideoViewHeight, so this is a plain bounds
        // check in view coordinates.
        playerTextureView.setOnLongClickListener(new View.OnLongClickListener(){
            public boolean onLongClick (final View view) {
                if (SPHelper.get().allowTouchBack()) {
                    return false;
                }

                // only one full size stream can't overlap
                if (FragmentHelper.get().size() <= 1) {
                    return false;
                }

                if (mTouchX < 0 || mTouchX > mVideoViewWidth || mTouchY < 0 || mTouchY > mVideoViewHeight) {
                    return false;
                }

                Log.d(TAG, "onLongClick #" + csid());

                // Item 0 holds the cid and item 1 the sid, and the drop handler rebuilds the
                // ContentId from items 0 and 1 in that order, so the order must stay matched.
                ClipData.Item itemSid = new ClipData.Item(sid());
                ClipData dragData = ClipData.newPlainText("csid",cid());
                dragData.addItem(itemSid);
                
                // The drag shadow is a snapshot of the Surface at the fitted video size. PixelCopy
                // works asynchronously, so the drag starts inside its callback, on a Handler of
                // the current thread. The long click returns true at once even though the drag
                // begins later.
                final Bitmap viewBitmap = Bitmap.createBitmap(mVideoViewWidth, mVideoViewHeight, Bitmap.Config.ARGB_8888);
                PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        SwapViewDragShadowBuilder dragShadowBuilder =
                            new SwapViewDragShadowBuilder(viewBitmap);
                        view.startDragAndDrop(dragData, dragShadowBuilder, null, 0);
                    }
                };
                PixelCopy.request(mSurface, viewBitmap, listener, new Handler());
                return true;
            }
        });

        // Returning true for every action, including DRAG_STARTED, keeps this view receiving the
        // later drag events. Only ACTION_DROP does any work, and a drop outside the fitted video
        // area is refused.
        playerTextureView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int dragEvent = event.getAction();
                switch (dragEvent) {
                    case DragEvent.ACTION_DRAG_ENDED:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DROP:
                        if (event.getX() < 0 || event.getX() > mVideoViewWidth || event.getY() < 0 || event.getY() > mVideoViewHeight) {
                            return false;
                        }

                        ClipData dragData = event.getClipData();
                        if (dragData != null) {
                            ClipData.Item item0 = dragData.getItemAt(0);
                            ClipData.Item item1 = dragData.getItemAt(1);
                            ContentId cid = new ContentId(item0.getText().toString(), item1.getText().toString());
                            // Dropping a stream onto itself is ignored; otherwise the event names
                            // the dragged stream as source and this fragment's content as target.
                            if (!cid.csid().equals(csid())) {
                                SwapViewEvent swapViewEvent = new SwapViewEvent(cid);
                                swapViewEvent.setToContentId(contentId());
                                EventBusUtils.post("SwapViewEvent", swapViewEvent);
                            }
                        }
                        break;
                }
                return true;
            }
        });
        // Any touch reveals the floating bar and a down event records where the finger landed.
        // Returning false lets the long-click and drag handling above still see the touch.
        playerTextureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                showFloatingItems();
                final int pointerIndex = event.getActionIndex();
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                final int maskedAction = event.getActionMasked();
                switch (maskedAction) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mTouchX = x;
                        mTouchY = y;
                    break;
                }
                return false;
            }
        });

        // The stored share type is an ordinal used as an index into the enum. If the activity is
        // paused when the view is built, the stream is muted at its server; share types not listed
        // are left alone.
        Stream.ShareType shareType = Stream.ShareType.values()[shareType()];
        switch (shareType) {
            case ST_AIRPLAY_MIRRORING:
                if (SPActivity.get().isPaused()) {
                    AirplayServer.get().setMute(contentId().cid());
                }
                break;
            case ST_AIRPLAY_STREAMING:
                if (SPActivity.get().isPaused()) {
                    AirplayServer.get().setMute(contentId().cid());
                }
                break;
            case ST_GOOGLECAST_MIRRORING:
                if (SPActivity.get().isPaused()) {
                    AGGoogleCastServer.get().setMute(Integer.parseInt(cid()), true);
                }
                break;
            case ST_WEB_MIRRORING:
                if (SPActivity.get().isPaused()) {
                    BrowserSharingServer.get().setMute(csid());
                }
                break;
        }

        windowLayout = view.findViewById(R.id.fragment_window);
        playerLayout = view.findViewById(R.id.player_layout);
        // Clicking around the texture only reveals the floating bar and restarts its hide timer.
        playerLayout.setOnClickListener(v -> showFloatingItems());

        // floatingTouchListener treats a touch that this detector reports as handled as a button
        // tap, and every other touch as a drag of the bar.
        gestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        floatingItemLayout = view.findViewById(R.id.stream_floating_item_layout);
        floatingItemLayout.setOnTouchListener(floatingTouchListener);

        floatingStreamName = view.findViewById(R.id.floating_stream_name);
        floatingStreamName.setText(streamModel.getUserName().getValue());
        floatingPlayButton = view.findViewById(R.id.floating_play_stream);
        // Selected means playing for this button and audible for the mute button, matching mute(),
        // which sets the button to the opposite of the mute flag.
        floatingPlayButton.setSelected(true);
        floatingPlayButton.setOnTouchListener(floatingTouchListener);
        floatingMuteButton = view.findViewById(R.id.floating_mute_stream);
        floatingMuteButton.setOnTouchListener(floatingTouchListener);
        floatingMuteButton.setSelected(true);

        floatingFullscreenButton = view.findViewById(R.id.floating_fullscreen_stream);
        // The tag records which icon is shown; the tap handler compares it to choose the direction
        // of the toggle, so tag and background must always be changed together.
        floatingFullscreenButton.setTag(R.drawable.fullscreen_stream_bg);
        floatingFullscreenButton.setOnTouchListener(floatingTouchListener);

        debugLayout = view.findViewById(R.id.as_debug_layout);
        // Initial visibility comes from the preference; setASDebug changes it later.
        debugLayout.setVisibility(SPHelper.get().isASDebug() ? View.VISIBLE : View.GONE);

        videoSourceText = view.findViewById(R.id.videoSource);
        videoResizeText = view.findViewById(R.id.videoResize);
        viewSizeText = view.findViewById(R.id.viewSize);
        videoInputFpsText = view.findViewById(R.id.videoInputFps);
        videoDecodingFpsText = view.findViewById(R.id.videoDecodingFps);
        videoRenderingFpsText = view.findViewById(R.id.videoRenderingFps);
        videoBitrateText = view.findViewById(R.id.videoBitrate);
        audioSampleRateText = view.findViewById(R.id.audioSampleRate);
        audioBitrateText = view.findViewById(R.id.audioBitrate);
        videoFormatText = view.findViewById(R.id.videoFormat);
        viewCsidText = view.findViewById(R.id.viewCSId);
        viewCsidText.setText("#"+mContentId.csid());
        TextView decoderText = view.findViewById(R.id.viewDecoder);
        decoderText.setText("HW_DECODE");

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters only here, so bus events can still arrive after the view is gone.
        Log.d(TAG, "onDestroy #" + csid());
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    /**
     * Every fragment receives this event for all clients, so it filters on its own numeric cid;
     * cid() must parse as an int. The size goes to the native fields, which getVideoResolution
     * uses only for Apple clients, and the relayout runs on the main thread because it changes
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamVideoFormatChanged(onStreamVideoFormatChangedApEvent event) {
        if (event.clientId() != Integer.parseInt(cid())) {
            return;
        }

        Log.i(TAG, "onStreamVideoFormatChanged #" + cid() + " w:" + event.width() + " h:" + event.height());
        mNativeWidth[0] = event.width();
        mNativeHeight[0] = event.height();
        adjustAspectRatio();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture parent, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable #" + csid());

        // The name banner is shown only for a non-empty user name, and after 3000 ms it fades and
        // is hidden in either case.
        final RelativeLayout infoLayout = binding.getRoot().findViewById(R.id.stream_info_layout);
        String userName = binding.getStreamModel().getUserName().getValue();
        if (!userName.isEmpty()) {
            infoLayout.setVisibility(View.VISIBLE);
        }
        Runnable nameTask = new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(binding.getRoot().getContext(), R.anim.fade_out_name);
                infoLayout.startAnimation(animation);
                infoLayout.setVisibility(View.GONE);
            }
        };
        handler.postDelayed(nameTask, 3000);

        // The hide task is created here, just before the first showFloatingItems call, which
        // schedules it.
        hideFloatingItemsTask = () -> floatingItemLayout.setVisibility(View.GONE);
        showFloatingItems();

        // The Surface wraps the new SurfaceTexture, is handed to listeners through
        // SurfaceAvailableEvent, and is released in onSurfaceTextureDestroyed.
        mSurface = new Surface(parent);
        SurfaceEvent event = new SurfaceEvent(contentId());
        event.setSurface(mSurface);
        event.setAppType(binding.getStreamModel().getAppType().getValue());
        event.setShareType(binding.getStreamModel().getShareType().getValue());
        event.setLayoutPosition(binding.getStreamModel().getLayoutPosition().getValue());
        EventBusUtils.post("SurfaceAvailableEvent", event);

        BaseEvent baseEvent = new BaseEvent(contentId());
        EventBusUtils.post("NotifyOpenCVEvent", baseEvent);

        // In moderator mode the requested start-up mute state applies; otherwise the stream always
        // starts unmuted.
        if (BOServerService.get().isModeratorMode()) {
            mute(muteOnStart);
        } else {
            mute(false);
        }

        // The resource flag switches on the periodic snapshot loop, which
        // onSurfaceTextureDestroyed stops.
        if (this.getResources().getBoolean(R.bool.supportWMOD)) {
            startSaveProjection();
        }
    
        // Apple clients receive the Surface directly and ask for a first frame only while at most
        // 4 fragments are shown. Google clients receive it with a numeric cid, and other app types
        // get only the events posted above.
        if (getArguments().getInt("AppType") == Stream.AppType.AT_APPLE_CLIENT.ordinal()) {
            boolean desiredFirstFrame = false;
            if (FragmentHelper.get().size() <= 4) {
                desiredFirstFrame = true;
            }
            AirplayServer.get().setSurface(cid(), mSurface, desiredFirstFrame);
        } else if (getArguments().getInt("AppType") == Stream.AppType.AT_GOOGLE_CLIENT.ordinal()) {
            AGGoogleCastServer.get().setSurface(Integer.parseInt(contentId().cid()), mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // A new texture size changes nothing by itself; the fit is recomputed from the fragment
        // root's layout size.
        Log.i(TAG, "onSurfaceTextureSizeChanged #" + csid());
        adjustAspectRatio();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.i(TAG, "onSurfaceTextureDestroyed #" + csid());
        // The snapshot loop is stopped first so it does not read a texture that is about to go
        // away.
        if (saveHandler != null) {
            saveHandler.removeCallbacks(saveTask);
        }

        // Unlike the available event, this one carries no surface and no layout position, only the
        // ids and types.
        SurfaceEvent event = new SurfaceEvent(contentId());
        event.setAppType(binding.getStreamModel().getAppType().getValue());
        event.setShareType(binding.getStreamModel().getShareType().getValue());
        EventBusUtils.post("SurfaceDestroyedEvent", event);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Before onCreateView, or after the binding is gone, the set is skipped, and the getters below
     * return the auto position, unknown types or a zero address.
     */
    @Override
    public void setLayoutPosition(int position) {
        if (binding != null &&
                binding.getStreamModel() != null) {
            binding.getStreamModel().getLayoutPosition().setValue(position);
        }
    }

    @Override
    public int layoutPosition() {
        if (binding != null &&
                binding.getStreamModel() != null) {
            return binding.getStreamModel().getLayoutPosition().getValue();
        }
        return Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value();
    }

    @Override
    public int appType() {
        if (binding != null &&
                binding.getStreamModel() != null) {
            return binding.getStreamModel().getAppType().getValue();
        }
        return Stream.AppType.AT_UNKNOWN.ordinal();
    }

    @Override
    public int shareType() {
        if (binding != null &&
                binding.getStreamModel() != null) {
            return binding.getStreamModel().getShareType().getValue();
        }
        return Stream.ShareType.ST_UNKNOWN.ordinal();
    }

    /**
     * Starts from the full-screen icon, switches to the un-full-screen icon for the full-screen
     * position, and re-enables the button in moderator mode. A count of 1 or less overrides all of
     * that: the icon goes back to full screen, and the button is disabled and drawn at half
     * opacity, for example when only one stream is shown.
     */
    @Override
    public void setFullScreenIcon(int layPosition, int size) {
        floatingFullscreenButton.setTag(R.drawable.fullscreen_stream_bg);
        floatingFullscreenButton.setBackgroundResource(R.drawable.fullscreen_stream_bg);
        if (layPosition == Stream.StreamLayoutPosition.eStreamLayoutPositionFullScreen.value()) {
            floatingFullscreenButton.setTag(R.drawable.unfullscreen_stream_bg);
            floatingFullscreenButton.setBackgroundResource(R.drawable.unfullscreen_stream_bg);
        }

        if (BOServerService.get().isModeratorMode()) {
            floatingFullscreenButton.setClickable(true);
            floatingFullscreenButton.setAlpha(1f);
        }

        if (size <= 1) {
            floatingFullscreenButton.setTag(R.drawable.fullscreen_stream_bg);
            floatingFullscreenButton.setBackgroundResource(R.drawable.fullscreen_stream_bg);
            floatingFullscreenButton.setClickable(false);
            floatingFullscreenButton.setAlpha(0.5f);
        }
    }

    /**
     * For Apple clients the stored size is ignored by getVideoResolution, so only the relayout
     * takes effect.
     */
    @Override
    public void onVideoFormatChangedEvent(int width, int height) {
        Log.i(TAG, "onVideoFormatChangedEvent #" + csid() + " w:" + width + " h:" + height);
        setVideoResolution(width, height);
        adjustAspectRatio();
    }

    @Override
    public void setInfo(JSONObject developerInfo) {
    }

    @Override
    public void setImage(Bitmap bitmap) {
    }

    /**
     * Sends the mute state to the server for this share type; AirPlay mirroring and streaming
     * share one path. The button is updated for every share type, so its selected state means
     * audible.
     */
    @Override
    public void mute(boolean mute) {
        Log.d(TAG, "mute:" + mute);
        Stream.ShareType shareType = Stream.ShareType.values()[shareType()];
        switch (shareType) {
            case ST_AIRPLAY_MIRRORING:
            case ST_AIRPLAY_STREAMING:
                if (mute) {
                    AirplayServer.get().setMute(cid());
                } else {
                    AirplayServer.get().setUnmute(cid());
                }
                break;
            case ST_GOOGLECAST_MIRRORING:
                if (mute) {
                    AGGoogleCastServer.get().setMute(Integer.parseInt(cid()), true);
                } else {
                    AGGoogleCastServer.get().setMute(Integer.parseInt(cid()), false);
                }
                break;
            case ST_WEB_MIRRORING:
                if (mute) {
                    BrowserSharingServer.get().setMute(csid());
                } else {
                    BrowserSharingServer.get().setUnmute(csid());
                }
                break;
        }

        floatingMuteButton.setSelected(!mute);
    }

    @Override
    public void onVideoInputFpsDebug(final double fps) {
        videoInputFpsText.setText(String.format(", FPS: %.2f", fps));
    }

    @Override
    public void onVideoDecodingFpsDebug(final double fps) {
        videoDecodingFpsText.setText(String.format(", FPS: %.2f", fps));
    }

    @Override
    public void onVideoRenderingFpsDebug(final double fps) {
        videoRenderingFpsText.setText(String.format("->%.2f", fps));
    }

    @Override
    public void onVideoBitrateDebug(final double bitrate) {
        // The rate is divided by 1024 before display; for example 204800 shows as "BR:
        // 200.00KB/s".
        videoBitrateText.setText(String.format(", BR: %.2fKB/s", bitrate / 1024.0));
    }

    @Override
    public void onAudioSampleRateDebug(final double sample_rate) {
        audioSampleRateText.setText(String.format(", SR: %.2f", sample_rate));
    }

    @Override
    public void onAudioBitrateDebug(final double bitrate) {
        audioBitrateText.setText(String.format(", BR: %.2fKB/s", bitrate / 1024.0));
    }

    @Override
    public void onAudioQueueSizeDebug(final double queueSize) {
    }

    @Override
    public void onVideoFormatDebug(final String format) {
        videoFormatText.setText(format);
    }

    @Override
    public void onVideoQueueSizeDebug(final double queueSize) {
    }

    @Override
    public void setASDebug(boolean show) {
        debugLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public String ip() {
        if (binding != null &&
                binding.getStreamModel() != null) {
            // Returns the address copied from the "IP" argument once the binding exists.
            return binding.getStreamModel().getIp().getValue();
        }
        return "0.0.0.0";
    }

    /**
     * The arrays are out-parameters and need at least one slot each. The Apple native size stays 0
     * until the first onStreamVideoFormatChanged event.
     */
    @Override
    public void getVideoResolution(int[] width, int[] height) {
        if (appType() == Stream.AppType.AT_APPLE_CLIENT.ordinal()) {
            width[0] = mNativeWidth[0];
            height[0] = mNativeHeight[0];
            return;
        }

        width[0] = mVideoWidth;
        height[0] = mVideoHeight;
    }

    /**
     * Debug readouts inside debugLayout, filled by the debug callbacks and by adjustAspectRatio.
     */
    private RelativeLayout debugLayout = null;
    private TextView videoSourceText = null;
    private TextView videoResizeText = null;
    private TextView viewSizeText = null;
    private TextView videoInputFpsText = null;
    private TextView videoDecodingFpsText = null;
    private TextView videoRenderingFpsText = null;
    private TextView videoBitrateText = null;
    private TextView audioSampleRateText = null;
    private TextView audioBitrateText = null;
    private TextView videoFormatText = null;
    private TextView viewCsidText = null;

    private RelativeLayout windowLayout = null;
    private FrameLayout playerLayout = null;
    private LinearLayout floatingItemLayout = null;
    private TextView floatingStreamName = null;
    private GestureDetector gestureDetector;
    private ImageButton floatingPlayButton = null;
    private ImageButton floatingMuteButton = null;
    private ImageButton floatingFullscreenButton = null;

    /**
     * Shared by the floating bar and its three buttons. The four fields keep state between the
     * down, move and up events of a single drag.
     */
    private final View.OnTouchListener floatingTouchListener = new View.OnTouchListener() {
        private float dragOriginX;
        private float dragOriginY;
        private float dragStartRawX;
        private float dragStartRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.i(TAG, "event:" + event);

            // A tap is dispatched by view id. A tap on the bar itself matches no case but is still
            // consumed.
            if (gestureDetector.onTouchEvent(event)) {
                switch (v.getId()) {
                    case R.id.floating_fullscreen_stream:
                        if (!v.isClickable()){
                            Log.i(TAG, "floating fullscreen is not clickable");
                            return true;
                        }

                        StreamPositionEvent event1 = new StreamPositionEvent(contentId());
                        // Toggling full screen only changes the icon here and asks for the new
                        // layout position through StreamPositionEvent; setFullScreenIcon can later
                        // change the icon again.
                        if (((Integer)v.getTag() == R.drawable.fullscreen_stream_bg)) {
                            event1.setPosition(Stream.StreamLayoutPosition.eStreamLayoutPositionFullScreen.value());
                            v.setTag(R.drawable.unfullscreen_stream_bg);
                            floatingFullscreenButton.setBackgroundResource(R.drawable.unfullscreen_stream_bg);
                        } else {
                            event1.setPosition(Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value());
                            v.setTag(R.drawable.fullscreen_stream_bg);
                            floatingFullscreenButton.setBackgroundResource(R.drawable.fullscreen_stream_bg);
                        }
                        EventBusUtils.post("StreamPositionEvent", event1);
                        break;
                    case R.id.floating_mute_stream:
                        // The button is toggled first, so not selected now means muted. Three
                        // event pairs are posted, and the mute itself is left to their subscribers
                        // rather than done by calling mute().
                        floatingMuteButton.setSelected(!floatingMuteButton.isSelected());
                        BaseEvent baseEvent = new BaseEvent(contentId());
                        baseEvent.setAppType(appType());
                        baseEvent.setShareType(shareType());
                        EventBusUtils.post(!floatingMuteButton.isSelected() ? "MuteEvent" : "UnmuteEvent", baseEvent);
                        EventBusUtils.post(!floatingMuteButton.isSelected() ? "ModMuteStreamEvent" : "ModUnmuteStreamEvent", baseEvent);
                        EventBusUtils.post(!floatingMuteButton.isSelected() ? "StreamMutedEvent" : "StreamUnmutedEvent", baseEvent);
                        break;
                    case R.id.floating_play_stream:
                        floatingPlayButton.setSelected(!floatingPlayButton.isSelected());
                        BaseEvent baseEvent1 = new BaseEvent(contentId());
                        baseEvent1.setShareType(shareType());
                        // After the toggle, selected means the stream should run, so it posts
                        // start; otherwise it posts stop.
                        EventBusUtils.post(floatingPlayButton.isSelected() ? "ModStartStreamEvent" : "ModStopStreamEvent", baseEvent1);
                        break;
                }

                return true;
            }

            // A drag cancels the auto-hide on down and moves the bar by the raw screen distance
            // from where it began. Raw coordinates are used because the bar's own coordinates
            // change while it moves.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handler.removeCallbacks(hideFloatingItemsTask);
                    dragOriginX = floatingItemLayout.getX();
                    dragOriginY = floatingItemLayout.getY();
                    dragStartRawX = event.getRawX();
                    dragStartRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offsetX = event.getRawX() - dragStartRawX;
                    float offsetY = event.getRawY() - dragStartRawY;
                    floatingItemLayout.setX(dragOriginX + offsetX);
                    floatingItemLayout.setY(dragOriginY + offsetY);
                    windowLayout.updateViewLayout(floatingItemLayout, floatingItemLayout.getLayoutParams());
                    break;
                // On release, hiding is rescheduled and the bar is clamped inside the root. For
                // example, with a root width of 800, a bar width of 200 and x of 700, x becomes
                // 600; a negative x becomes 0.
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(hideFloatingItemsTask, 5000);

                    float currentX = floatingItemLayout.getX();
                    float currentY = floatingItemLayout.getY();
                    int rootWidth = getView().getLayoutParams().width;
                    int rootHeight = getView().getLayoutParams().height;
                    if (currentX < 0) {
                        currentX = 0;
                    } else {
                        if (currentX + floatingItemLayout.getWidth() > rootWidth) {
                            currentX = rootWidth - floatingItemLayout.getWidth();
                        }
                    }
                    if (currentY < 0) {
                        currentY = 0;
                    } else {
                        if (currentY + floatingItemLayout.getHeight() > rootHeight) {
                            currentY = rootHeight - floatingItemLayout.getHeight();
                        }
                    }
                    Log.d(TAG, "onTouch, ACTION_UP, windowSize:" + rootWidth + " x " + rootHeight + ", currentXY:" + currentX + " x " + currentY);
                    floatingItemLayout.setX(currentX);
                    floatingItemLayout.setY(currentY);
                    windowLayout.updateViewLayout(floatingItemLayout, floatingItemLayout.getLayoutParams());
                    break;
            }

            return true;
        }
    };

    private Runnable hideFloatingItemsTask = null;

    /**
     * Each call pushes the hide back to 5000 ms from now, so the bar stays visible while touches
     * keep arriving.
     */
    private void showFloatingItems() {
        floatingItemLayout.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideFloatingItemsTask);
        handler.postDelayed(hideFloatingItemsTask, 5000);
    }

    /**
     * Restarts the loop from scratch: the first snapshot comes after 1500 ms and the next ones
     * every 3000 ms. When the texture gives no bitmap the loop only reschedules. Each frame is
     * sent as a JPEG at quality 50 with the cid and sid parsed as ints and the TextureView's
     * current size.
     */
    private void startSaveProjection() {
        Log.d(TAG, "startSaveProjection");
        if (saveHandler != null) {
            saveHandler.removeCallbacks(saveTask);
        }
        saveHandler = new Handler();
        saveTask = () -> {
            Bitmap bitmap = playerTextureView.getBitmap();
            if (null == bitmap) {
                saveHandler.postDelayed(saveTask, 3000);
                return;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            byte[] data = outputStream.toByteArray();
            BOServer.get().onNativeClientForwardImage(Integer.parseInt(mContentId.cid()), Integer.parseInt(mContentId.sid()), Stream.ImageFormat.IF_JPEG.ordinal(),
                    playerTextureView.getWidth(), playerTextureView.getHeight(), data, data.length);

            saveHandler.postDelayed(saveTask, 3000);
        };
        saveHandler.postDelayed(saveTask, 1500);
    }

    private TextureView playerTextureView = null;
    /**
     * Used in onCreateView to size both the container and the root view; at the initial -1 they
     * equal MATCH_PARENT.
     */
    private int mContainerWidth = -1;
    private int mContainerHeight = -1;

    private int mVideoOffsetX = 0;
    private int mVideoOffsetY = 0;
    /**
     * Fitted size and offset of the texture, computed by adjustAspectRatio and used for the
     * long-click and drop bounds checks and the drag-shadow bitmap.
     */
    private int mVideoViewWidth = 0;
    private int mVideoViewHeight = 0;
    /**
     * Decoder size for non-Apple clients, 1920x1080 until setVideoResolution is called.
     */
    private int mVideoWidth = 1920;
    private int mVideoHeight = 1080;
    private Surface mSurface = null;

    /**
     * One-element arrays holding the Apple client's native size, set only by
     * onStreamVideoFormatChanged.
     */
    private int[] mNativeWidth = new int[1];
    private int[] mNativeHeight = new int[1];

    /**
     * Runs the name fade and the floating-bar hide task. saveHandler is separate and is recreated
     * by each startSaveProjection call.
     */
    private final Handler handler = new Handler();
    private Handler saveHandler = null;
    private Runnable saveTask = null;
}

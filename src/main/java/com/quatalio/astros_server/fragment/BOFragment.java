/*
 * Shows one incoming stream in a TextureView, sizes the video to keep its aspect ratio, and sends
 * local input back as events when touch-back is allowed. newInstance stores the launch arguments
 * in a Bundle. onCreateView copies them into a StreamModel, creates the BOMediaPlayer and installs
 * the input, drag and floating-control listeners. onSurfaceTextureAvailable gives the player its
 * Surface and starts it. Each video format change updates videoWidth/videoHeight and calls
 * adjustAspectRatio, which sets adjustedWidth/adjustedHeight and offsetX/offsetY. The input
 * listeners, setCursor and the long-press drag all read those fields, so until a layout pass has
 * run, every bounds check rejects any point with a positive coordinate.
 */
package com.quatalio.astros_server.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.beamOp.BOMediaPlayer;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.ServerToClientMouseEvent;
import com.quatalio.astros_server.beamOp.event.ServerToClientTouchEvent;
import com.quatalio.astros_server.beamOp.event.StreamPositionEvent;
import com.quatalio.astros_server.fragment.cmpt.SingleTapConfirm;
import com.quatalio.astros_server.fragment.cmpt.SwapViewDragShadowBuilder;
import com.quatalio.astros_server.fragment.event.SurfaceEvent;
import com.quatalio.astros_server.fragment.event.SwapViewEvent;
import com.quatalio.astros_server.miraair.BOFragmentBinding;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.astros_server.util.Util;
import com.quatalio.astros_server.viewModel.StreamModel;

import org.json.JSONObject;

/**
 * Implements SurfaceTextureListener itself, so the TextureView's surface callbacks land on this
 * fragment and drive the player's start and the release of the surface.
 */
public class BOFragment extends BaseFragment implements TextureView.SurfaceTextureListener {
    private BOFragmentBinding binding = null;
    private BOMediaPlayer mediaPlayer = null;
    /**
     * -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, and onCreateView writes it into both
     * the container's and the root view's layout params.
     */
    private int initialWidth = -1;
    private int initialHeight = -1;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Size of the shown video area inside the view, from adjustAspectRatio; input coordinates are
     * divided by these to get fractions from 0 to 1.
     */
    private int adjustedWidth = 0;
    private int adjustedHeight = 0;
    /**
     * Rotation in degrees applied to the TextureView; 90 and -90 also swap the layout width and
     * height in adjustAspectRatio.
     */
    private int rotation = 0;
    private ImageView cursorView = null;
    /**
     * Last seen masked bit of each mouse button, kept so buttonStateToFlags can report only
     * changes; the touch and generic-motion listeners share these fields.
     */
    private int primaryButtonState = 0;
    private int backButtonState = 0;
    private int tertiaryButtonState = 0;
    /**
     * 1 asks the player for hardware decoding (see mediaPlayer.create and the decoder label); any
     * other value is shown as software decoding.
     */
    private int decodeType = 1;
    private boolean muted = false;
    private int osKind = 0;
    private Surface surface = null;
    /**
     * Where the last down or pointer-down happened, in view coordinates, used by the long-click
     * check that decides whether a drag may start.
     */
    private float touchX = 0f;
    private float touchY = 0f;
    /**
     * One-element arrays so getVideoResolution and the player can fill them in place.
     */
    private int[] videoWidth = new int[]{0};
    private int[] videoHeight = new int[]{0};

    private RelativeLayout debugLayout = null;
    private TextView videoSourceView = null;
    private TextView videoResizeView = null;
    private TextView viewSizeView = null;
    private TextView inputFpsView = null;
    private TextView queueSizeView = null;
    private TextView decodingFpsView = null;
    private TextView renderingFpsView = null;
    private TextView bitrateView = null;
    private TextView sampleRateView = null;
    private TextView audioBitrateView = null;
    private TextView audioQueueView = null;
    private TextView formatView = null;
    private TextView csidView = null;

    private RelativeLayout windowLayout = null;
    private FrameLayout playerLayout = null;
    private LinearLayout floatingLayout = null;
    private TextView floatingNameView = null;
    private ImageButton playButton = null;
    private ImageButton muteButton = null;
    private ImageButton fullscreenButton = null;

    TextureView textureView;

    /**
     * Posts the info-fade and floating-control-hide runnables; created with no Looper argument, so
     * it uses the Looper of the thread that builds the fragment.
     */
    private final Handler handler = new Handler();
    private GestureDetector gestureDetector;

    /**
     * Turns a JSON launch description into fragment arguments; every value except contentId has a
     * default, and mute defaults to true.
     */
    public static BOFragment newInstance(JSONObject args) {
        BOFragment fragment = new BOFragment();

        Bundle bundle = new Bundle();
        // The JSONObject holds the ContentId object itself, not a string, so opt returns it and
        // the cast recovers it; its cid and sid are stored as two strings.
        ContentId contentId = (ContentId) args.opt("contentId");
        bundle.putString("CId", contentId.cid());
        bundle.putString("SId", contentId.sid());
        bundle.putInt("DecType", args.optInt("videoDecodeType", 1));
        bundle.putString("Name", args.optString("name"));
        // Enum fields are stored as ordinals, and onCreateView later indexes
        // Stream.ShareType.values() with the share type, so the ordinal must be in range.
        bundle.putInt("AppType", args.optInt("appType", Stream.AppType.AT_UNKNOWN.ordinal()));
        bundle.putInt("ShareType", args.optInt("shareType", Stream.ShareType.ST_UNKNOWN.ordinal()));
        bundle.putInt("OsType", args.optInt("osType", Stream.OSType.OT_UNKNOWN.ordinal()));
        bundle.putInt("LayoutPosition", args.optInt("layoutPosition", Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value()));
        bundle.putBoolean("Mute", args.optBoolean("mute", true));
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("BOFragment", "onCreate");
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BOFragment", "onCreateView #" + csid());
        // Sizes the container before inflating, so the root view and later adjustAspectRatio calls
        // start from the same width and height.
        ViewGroup.LayoutParams containerParam = container.getLayoutParams();
        containerParam.width = initialWidth;
        containerParam.height = initialHeight;
        container.setLayoutParams(containerParam);

        binding = DataBindingUtil.inflate(inflater, R.layout.bo_fragment, container, false);
        StreamModel streamModel = new StreamModel();
        binding.setStreamModel(streamModel);
        binding.setLifecycleOwner(this);
        View rootView = binding.getRoot();

        FrameLayout.LayoutParams rootViewParam = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        rootViewParam.width = initialWidth;
        rootViewParam.height = initialHeight;
        rootView.setLayoutParams(rootViewParam);

        // With no arguments, decodeType, muted and osKind keep their field defaults and the
        // StreamModel stays unfilled.
        if (getArguments() != null) {
            decodeType = getArguments().getInt("DecType");
            // With more than four entries in FragmentHelper, software decoding is forced whatever
            // the argument says.
            if (FragmentHelper.get().size() > 4) {
                decodeType = 0;
            }

            streamModel.setContentId(mContentId);
            streamModel.getUserName().setValue(getArguments().getString("Name"));
            streamModel.getAppType().setValue(getArguments().getInt("AppType"));
            streamModel.getShareType().setValue(getArguments().getInt("ShareType"));
            streamModel.getLayoutPosition().setValue(getArguments().getInt("LayoutPosition"));

            muted = getArguments().getBoolean("Mute");
            osKind = getArguments().getInt("OsType");
        }

        // Read before any format change, so the first onVideoFormatChangedEvent can apply it
        // through setRotation.
        rotation = Util.getRotation(csid());

        textureView = rootView.findViewById(R.id.player_textureview);
        textureView.setSurfaceTextureListener(this);
        mediaPlayer = new BOMediaPlayer(contentId());
        // Fills videoWidth/videoHeight from the new player, so adjustAspectRatio has dimensions
        // before the first format change arrives.
        getVideoResolution(videoWidth, videoHeight);

        textureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A drag to swap views starts only when touch-back is off, more than one fragment
                // exists and the last press fell inside the video area. With touch-back on, the
                // touch listener returns true and consumes events, so the view's own long-press
                // detection would not run anyway.
                if (SPHelper.get().allowTouchBack() ||
                        FragmentHelper.get().size() <= 1 ||
                        touchX < 0f ||
                        touchX > adjustedWidth ||
                        touchY < 0f ||
                        touchY > adjustedHeight
                )
                    return false;

                Log.d("BOFragment", "onLongClick #" + csid());
                // The ClipData carries two items, cid then sid; the drag listener rebuilds the
                // ContentId from items 0 and 1 in that order.
                ClipData clipData = ClipData.newPlainText("csid", cid());
                clipData.addItem(new ClipData.Item(sid()));

                // The bitmap matches the shown video size, and PixelCopy scales the surface
                // content into it to make the drag shadow.
                Bitmap bitmap = Bitmap.createBitmap(adjustedWidth, adjustedHeight, Bitmap.Config.ARGB_8888);
                PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int i) {
                        SwapViewDragShadowBuilder shadowBuilder = new SwapViewDragShadowBuilder(bitmap);

                        view.startDragAndDrop(
                                clipData,  // the data to be dragged
                                shadowBuilder,  // the drag shadow builder
                                null,  // no need to use local data
                                0
                        );
                    }
                };

                // The copy is asynchronous; the drag starts in the callback without checking the
                // result code, and the new Handler runs that callback on the calling thread's
                // Looper.
                PixelCopy.request(surface, bitmap, listener, new Handler());

                return true;
            }
        });

        textureView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                // Only the drop is acted on; a drop outside the video area is rejected. For every
                // other drag action the listener returns true, which keeps this view receiving the
                // drag's later events, including the drop.
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    if (event.getX() < 0 ||
                            event.getX() > adjustedWidth ||
                            event.getY() < 0 ||
                            event.getY() > adjustedHeight
                    ) {
                        return false;
                    }

                    ClipData clipData = event.getClipData();
                    if (clipData != null) {
                        // Rebuilds the source stream's id from the two clip items written by the
                        // long-click listener, cid first and sid second.
                        ContentId fromContentId = new ContentId(clipData.getItemAt(0).getText().toString(), clipData.getItemAt(1).getText().toString());
                        // Dropping a view onto itself sends nothing; otherwise a SwapViewEvent
                        // goes from the dragged stream to this one.
                        if (!fromContentId.csid().equals(csid())) {
                            SwapViewEvent message = new SwapViewEvent(fromContentId);
                            message.setToContentId(contentId());
                            EventBusUtils.post("SwapViewEvent", message);
                        }
                    }
                }

                return true;
            }
        });

        textureView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent motionEvent) {
                // Hover and other mouse motion are forwarded only when touch-back is allowed;
                // otherwise false leaves the event to the view's default handling.
                if (SPHelper.get().allowTouchBack()) {
                    int index = motionEvent.getActionIndex();
                    float x = motionEvent.getX(index);
                    float y = motionEvent.getY(index);

                    if (x < 0f ||
                            x > adjustedWidth ||
                            y < 0f ||
                            y > adjustedHeight
                    ) {
                        return false;
                    }

                    // Scroll events are only logged and still consumed; every other generic motion
                    // becomes a mouse event.
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_SCROLL) {
                        Log.d("BOFragment", "onControlBack #" + cid() + " vscroll:" + motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL));
                    } else {
                        // Rewrites the event's location as fractions of the video area, e.g. x 960
                        // in a 1920-wide area becomes 0.5, so the receiver can scale it to its own
                        // screen.
                        motionEvent.setLocation(motionEvent.getX(index) / adjustedWidth, motionEvent.getY(index) / adjustedHeight);

                        ServerToClientMouseEvent message = new ServerToClientMouseEvent(contentId());
                        message.setMotionEvent(motionEvent);
                        message.setFlags(buttonStateToFlags(motionEvent));
                        EventBusUtils.post("ServerToClientMouseEvent", message);
                    }

                    return true;
                }
                return false;
            }
        });

        textureView.setOnTouchListener(new View.OnTouchListener() {
            // Pointer ids that began as a mouse press (button state above zero); later move and up
            // events for these ids go out as mouse events rather than touch events.
            SparseArray<Integer> activePointers = new SparseArray<>();
            // Event time of the last mouse-button ACTION_DOWN that was sent, so a second down with
            // the same time is not sent again.
            private long lastEventTime = -1L;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the video, even one that is rejected below, shows the floating
                // controls and restarts their hide timer.
                showFloatingControls();

                int index = motionEvent.getActionIndex();

                float x = motionEvent.getX(index);
                float y = motionEvent.getY(index);

                int actionMasked = motionEvent.getActionMasked();
                // The press position is recorded before the bounds and touch-back checks, so the
                // long-click test sees presses that are not forwarded.
                if (actionMasked == MotionEvent.ACTION_DOWN ||
                        actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    touchX = x;
                    touchY = y;
                }

                // Points in the letterbox margins are not forwarded; returning false lets the
                // view's default handling, such as long-press detection, run.
                if (x < 0f ||
                        x > adjustedWidth ||
                        y < 0f ||
                        y > adjustedHeight
                ) {
                    return false;
                }

                // Returning false here too leaves the event to the view, which is what allows the
                // long-click drag while touch-back is off.
                if (!SPHelper.get().allowTouchBack()) {
                    return false;
                }

                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A down with a mouse button pressed is handled as a mouse event and its
                        // pointer id is remembered; a plain finger down becomes a touch event
                        // carrying the video area's size.
                        if (motionEvent.getButtonState() > 0) {
                            if (lastEventTime != motionEvent.getEventTime()) {
                                lastEventTime = motionEvent.getEventTime();
                                // Normalises the location before recording the pointer, so the
                                // mouse event and buttonStateToFlags see the fraction values.
                                motionEvent.setLocation(motionEvent.getX(index) / adjustedWidth, motionEvent.getY(index) / adjustedHeight);
                                activePointers.append(motionEvent.getPointerId(index), 0);
                                ServerToClientMouseEvent message = new ServerToClientMouseEvent(contentId());
                                message.setMotionEvent(motionEvent);
                                message.setFlags(buttonStateToFlags(motionEvent));
                                EventBusUtils.post("ServerToClientMouseEvent", message);
                            }
                        } else {
                            ServerToClientTouchEvent message = new ServerToClientTouchEvent(contentId());
                            message.setMotionEvent(motionEvent);
                            message.setResolution(adjustedWidth, adjustedHeight);
                            EventBusUtils.post("ServerToClientTouchEvent", message);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move belongs to a mouse press only if its pointer id was recorded on
                        // ACTION_DOWN; otherwise it is forwarded as touch.
                        Integer current = activePointers.get(motionEvent.getPointerId(index));
                        if (current != null) {
                            motionEvent.setLocation(motionEvent.getX(index) / adjustedWidth, motionEvent.getY(index) / adjustedHeight);
                            ServerToClientMouseEvent message = new ServerToClientMouseEvent(contentId());
                            message.setMotionEvent(motionEvent);
                            message.setFlags(buttonStateToFlags(motionEvent));
                            EventBusUtils.post("ServerToClientMouseEvent", message);
                        } else {
                            ServerToClientTouchEvent message = new ServerToClientTouchEvent(contentId());
                            message.setMotionEvent(motionEvent);
                            message.setResolution(adjustedWidth, adjustedHeight);
                            EventBusUtils.post("ServerToClientTouchEvent", message);
                        }
                        break;
                    // Extra fingers are always sent as touch events, since only ACTION_DOWN can
                    // start a mouse press.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        ServerToClientTouchEvent pointerDownMessage = new ServerToClientTouchEvent(contentId());
                        pointerDownMessage.setMotionEvent(motionEvent);
                        pointerDownMessage.setResolution(adjustedWidth, adjustedHeight);
                        EventBusUtils.post("ServerToClientTouchEvent", pointerDownMessage);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // For a remembered mouse pointer the id is removed before sending, so a
                        // later finger with the same id is treated as touch again.
                        current = activePointers.get(motionEvent.getPointerId(index));
                        if (current != null) {
                            motionEvent.setLocation(motionEvent.getX(index) / adjustedWidth, motionEvent.getY(index) / adjustedHeight);
                            activePointers.remove(motionEvent.getPointerId(index));

                            ServerToClientMouseEvent message = new ServerToClientMouseEvent(contentId());
                            message.setMotionEvent(motionEvent);
                            message.setFlags(buttonStateToFlags(motionEvent));
                            EventBusUtils.post(ServerToClientMouseEvent.class.getSimpleName(), message);
                        } else {
                            ServerToClientTouchEvent message = new ServerToClientTouchEvent(contentId());
                            message.setMotionEvent(motionEvent);
                            message.setResolution(adjustedWidth, adjustedHeight);
                            EventBusUtils.post(ServerToClientTouchEvent.class.getSimpleName(), message);
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        textureView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Keys are taken only when touch-back is allowed; otherwise false lets the system
                // handle them.
                if (!SPHelper.get().allowTouchBack()) {
                    return false;
                }
                // Back from a mouse or touchscreen is swallowed without logging; every other key
                // is logged and also consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && (keyEvent.getSource() == InputDevice.SOURCE_MOUSE ||
                        keyEvent.getSource() == InputDevice.SOURCE_TOUCHSCREEN))
                    return true;

                Log.d("BOFragment", "onControlBackByKey keyCode:" + keyCode + " source:" + keyEvent.getSource());

                return true;
            }
        });

        cursorView = rootView.findViewById(R.id.cursor);

        RelativeLayout infoLayout = rootView.findViewById(R.id.stream_info_layout);
        infoLayout.setBackgroundResource(R.drawable.app_info_bg);

        FrameLayout playerLayout = rootView.findViewById(R.id.player_layout);
        // The stored share type is an ordinal, so it indexes Stream.ShareType.values(); for image
        // shares the touch, mouse and key listeners are removed, while the long-click drag and
        // drop listeners stay.
        switch (Stream.ShareType.values()[streamModel.getShareType().getValue()]) {
            case ST_BEAMOP_IMAGE:
                textureView.setOnGenericMotionListener(null);
                textureView.setOnTouchListener(null);
                textureView.setOnKeyListener(null);
                break;
            default:
                break;
        }

        windowLayout = rootView.findViewById(R.id.fragment_window);

        this.playerLayout = rootView.findViewById(R.id.player_layout);
        this.playerLayout.setOnClickListener(v -> {
            showFloatingControls();
        });

        gestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        floatingLayout = rootView.findViewById(R.id.stream_floating_item_layout);
        floatingLayout.setOnTouchListener(floatingTouchListener);

        floatingNameView = rootView.findViewById(R.id.floating_stream_name);
        floatingNameView.setText(streamModel.getUserName().getValue());

        playButton = rootView.findViewById(R.id.floating_play_stream);
        // The play button starts selected, meaning the stream is playing; the floating listener
        // toggles it and posts start or stop events.
        playButton.setSelected(true);
        playButton.setOnTouchListener(floatingTouchListener);
        muteButton = rootView.findViewById(R.id.floating_mute_stream);
        muteButton.setOnTouchListener(floatingTouchListener);
        // Selected means audio on, so the button shows the opposite of muted.
        muteButton.setSelected(!muted);

        fullscreenButton = rootView.findViewById(R.id.floating_fullscreen_stream);
        // The tag holds the drawable id now shown; the floating listener reads it to decide
        // whether a tap asks for full screen or for the auto layout.
        fullscreenButton.setTag(R.drawable.fullscreen_stream_bg);
        fullscreenButton.setOnTouchListener(floatingTouchListener);

        debugLayout = rootView.findViewById(R.id.as_debug_layout);
        debugLayout.setVisibility(SPHelper.get().isASDebug() ? View.VISIBLE : View.GONE);
        videoSourceView = rootView.findViewById(R.id.videoSource);
        videoResizeView = rootView.findViewById(R.id.videoResize);
        viewSizeView = rootView.findViewById(R.id.viewSize);
        inputFpsView = rootView.findViewById(R.id.videoInputFps);
        queueSizeView = rootView.findViewById(R.id.videoQueueSize);
        decodingFpsView = rootView.findViewById(R.id.videoDecodingFps);
        renderingFpsView = rootView.findViewById(R.id.videoRenderingFps);
        bitrateView = rootView.findViewById(R.id.videoBitrate);
        sampleRateView = rootView.findViewById(R.id.audioSampleRate);
        audioBitrateView = rootView.findViewById(R.id.audioBitrate);
        audioQueueView = rootView.findViewById(R.id.audioQueueSize);
        formatView = rootView.findViewById(R.id.videoFormat);
        csidView = rootView.findViewById(R.id.viewCSId);

        TextView decoderView = rootView.findViewById(R.id.viewDecoder);
        // Only decodeType 1 is labelled hardware, matching the flag passed to mediaPlayer.create.
        decoderView.setText(decodeType == 1 ? "HW_DECODE" : "SW_DECODE");
        csidView.setText("#" + mContentId.csid());

        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d("BOFragment", "onDestroy #" + csid());
        super.onDestroy();
        EventBusUtils.unregister(this);
        // The player made in onCreateView ends with the fragment
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void setInfo(JSONObject info) { }

    @Override
    public void setImage(Bitmap bitmap) { }

    /**
     * Places the remote cursor over the video. Only pointerType 1 decodes the RGBA pattern into a
     * new image; other types keep the image already shown. The position is the ratio times the
     * video area plus the letterbox offset minus the hot spot, e.g. 0.5 × 607 + 656 − 4 = 955.5.
     */
    public void setCursor(int pointerType,
                          byte[] cursorDigest,
                          int state,
                          int patternWidth,
                          int patternHeight,
                          float xPosRatio,
                          float yposRatio,
                          float hotSpotX,
                          float hotSpotY,
                          boolean isRegularForm) {

        Bitmap bitmap = null;
        if (pointerType == 1) {
            bitmap = Util.rgba2Bitmap(cursorDigest, patternWidth, patternHeight);
        }

        if (bitmap != null)
            cursorView.setImageBitmap(bitmap);
        // Visibility follows isRegularForm on every call, even when no new image was decoded.
        cursorView.setVisibility(isRegularForm ? View.VISIBLE : View.GONE);
        cursorView.setX((adjustedWidth * xPosRatio) + offsetX - hotSpotX);
        cursorView.setY((adjustedHeight * yposRatio) + offsetY - hotSpotY);
    }

    @Override
    public void onVideoRenderingFpsDebug(double fps) {
        renderingFpsView.setText(String.format("->%.2f", fps));
    }

    @Override
    public void onVideoDecodingFpsDebug(double fps) {
        decodingFpsView.setText(String.format(", FPS: %.2f", fps));
    }

    @Override
    public void onVideoInputFpsDebug(double fps) {
        inputFpsView.setText(String.format(", FPS: %.2f", fps));
    }

    @Override
    public void onVideoBitrateDebug(double bitrate) {
        // Bytes per second divided by 1024, e.g. 204800 shows as ", BR: 200.00KB/s".
        bitrateView.setText(String.format(", BR: %.2fKB/s", bitrate / 1024));
    }

    @Override
    public void onVideoQueueSizeDebug(double size) {
        queueSizeView.setText(String.format(", QS: %.0f", size));
    }

    @Override
    public void onVideoFormatDebug(String format) {
        formatView.setText(format);
    }

    @Override
    public void onVideoFormatChangedEvent(int width, int height) {
        Log.i("BOFragment", "onVideoFormatChangedEvent #" + csid() + " w:" + width + " h:" + height);

        // The new size is stored before setRotation, which may swap width and height for rotated
        // iOS sources, and before the layout is recomputed.
        videoWidth[0] = width;
        videoHeight[0] = height;

        if (rotation != 0) {
            setRotation(rotation);
        }

        adjustAspectRatio();
    }

    @Override
    public void onAudioSampleRateDebug(double sampleRate) {
        sampleRateView.setText(String.format(", SR: %.2f", sampleRate));
    }

    @Override
    public void onAudioBitrateDebug(double bitrate) {
        audioBitrateView.setText(String.format(", BR: %.2fKB/s", bitrate / 1024));
    }

    @Override
    public void onAudioQueueSizeDebug(double size) {
        audioQueueView.setText(String.format("QS: %.0f", size));
    }

    @Override
    public void mute(boolean isMute) {
        // The player's audio flag and the button's selected state are both the inverse of isMute.
        mediaPlayer.setAudio(!isMute);
        muteButton.setSelected(!isMute);
    }

    @Override
    public void setLayoutPosition(int position) {
        if (binding != null && binding.getStreamModel() != null) {
            binding.getStreamModel().getLayoutPosition().setValue(position);
        }
    }

    @Override
    public void setFullScreenIcon(int position, int streamCount) {
        // Starts from the full-screen icon, switches to the exit icon when the stream is already
        // full screen, and enables the button in moderator mode. The last check wins: with one
        // stream or none, the icon is reset and the button is disabled at half alpha, whatever the
        // earlier steps set.
        fullscreenButton.setTag(R.drawable.fullscreen_stream_bg);
        fullscreenButton.setBackgroundResource(R.drawable.fullscreen_stream_bg);

        if (position == Stream.StreamLayoutPosition.eStreamLayoutPositionFullScreen.value()) {
            fullscreenButton.setTag(R.drawable.unfullscreen_stream_bg);
            fullscreenButton.setBackgroundResource(R.drawable.unfullscreen_stream_bg);
        }

        if (BOServerService.get().isModeratorMode()) {
            fullscreenButton.setClickable(true);
            fullscreenButton.setAlpha(1f);
        }

        if (streamCount <= 1) {
            fullscreenButton.setTag(R.drawable.fullscreen_stream_bg);
            fullscreenButton.setBackgroundResource(R.drawable.fullscreen_stream_bg);
            fullscreenButton.setClickable(false);
            fullscreenButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d("BOFragment", "onSurfaceTextureAvailable #" + csid());
        // The Surface is kept in a field because the long-click PixelCopy copies from it and
        // onSurfaceTextureDestroyed releases it.
        this.surface = new Surface(surface);
        mediaPlayer.setSurface(this.surface);
        mediaPlayer.setLoop(true);

        // Playback, layout and mute happen only if the player was created; with a failed create,
        // the info fade, floating controls and events below still run.
        if (mediaPlayer.create(decodeType == 1)) {
            adjustAspectRatio();
            mediaPlayer.start();
            // In moderator mode the muted argument from newInstance applies; otherwise audio
            // always starts on.
            if (BOServerService.get().isModeratorMode()) {
                mute(muted);
            } else {
                mute(false);
            }
        }

        // The stream info banner is shown, starts a fade-out animation after 3 s and is removed
        // from layout after 5.5 s.
        RelativeLayout infoLayout = binding.getRoot().findViewById(R.id.stream_info_layout);
        infoLayout.setVisibility(View.VISIBLE);
        BOFragment self = this;
        handler.postDelayed(() -> {
            Animation fadeOutLong = AnimationUtils.loadAnimation(self.binding.getRoot().getContext(), R.anim.fade_out_name);
            infoLayout.startAnimation(fadeOutLong);
            infoLayout.setVisibility(View.INVISIBLE);
        }, 3000);
        handler.postDelayed(() -> {
            infoLayout.setVisibility(View.GONE);
        }, 5500);

        // hideFloatingRunnable stays null until this point; from here on showFloatingControls can
        // schedule the 5 s auto-hide.
        hideFloatingRunnable = () -> {
            self.floatingLayout.setVisibility(View.GONE);
        };
        showFloatingControls();

        // Announces the ready surface with the stream's app type, share type and layout position,
        // then posts a separate NotifyOpenCVEvent for the same content id.
        SurfaceEvent message = new SurfaceEvent(contentId());
        message.setAppType(binding.getStreamModel().getAppType().getValue());
        message.setShareType(binding.getStreamModel().getShareType().getValue());
        message.setLayoutPosition(binding.getStreamModel().getLayoutPosition().getValue());
        EventBusUtils.post("SurfaceAvailableEvent", message);
        BaseEvent baseEvent = new BaseEvent(contentId());
        EventBusUtils.post("NotifyOpenCVEvent", baseEvent);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.i("BOFragment", "onSurfaceTextureSizeChanged #" + csid());
        adjustAspectRatio();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i("BOFragment", "onSurfaceTextureDestroyed #" + csid());
        // Returning false from this callback means the TextureView does not release the
        // SurfaceTexture, so it and the wrapping Surface are released here; the null field then
        // marks that no surface is available.
        surface.release();
        if (this.surface != null)
            this.surface.release();
        this.surface = null;
        BaseEvent baseEvent = new SurfaceEvent(contentId());
        baseEvent.setAppType(binding.getStreamModel().getAppType().getValue());
        baseEvent.setShareType(binding.getStreamModel().getShareType().getValue());
        EventBusUtils.post("SurfaceDestroyedEvent", baseEvent);

        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void getVideoResolution(int[] width, int[] height) {
        mediaPlayer.getVideoDimension(width, height);
    }

    @Override
    public void setVideoResolution(int width, int height) {

    }

    @Override
    public void adjustAspectRatio() {
        int viewWidth = getView().getLayoutParams().width;
        int viewHeight = getView().getLayoutParams().height;
        Log.i("BOFragment", "adjustAspectRatio #" + csid() + " view:" + viewWidth + "x" + viewHeight + " video:" + videoWidth[0] + "x" + videoHeight[0]);

        // Height over width, e.g. 720/1280 = 0.5625. In a 1920×1080 view newHeight is 1080, which
        // is not less than the view height, so the width is fitted from the height: 1080/0.5625 =
        // 1920, filling the view. A 720×1280 source gives 1.778, so width 607, height 1080,
        // offsetX 656.
        double aspectRatio = (double) videoHeight[0] / videoWidth[0];
        int newHeight = (int) (viewWidth * aspectRatio);
        if (viewHeight > newHeight) {
            adjustedWidth = viewWidth;
            adjustedHeight = newHeight;
        } else {
            adjustedWidth = (int) ((double) viewHeight / aspectRatio);
            adjustedHeight = viewHeight;
        }

        // With forced full screen, a landscape or square source (ratio at most 1) fills the whole
        // view, ignoring its ratio, when it is the only fragment or is in the full-screen
        // position.
        if (SPHelper.get().allowForceFullScreen()) {
            Log.i("BOFragment", "adjustAspectRatio, aspectRatio:" + aspectRatio);

            if (1.0 >= aspectRatio && (1 == FragmentHelper.get().size() ||
                    layoutPosition() == Stream.StreamLayoutPosition.eStreamLayoutPositionFullScreen.value())) {
                Log.i("BOFragment", "adjustAspectRatio, force full screen to device screen (ex:16:9), except smart phone vertical projection");
                adjustedWidth = viewWidth;
                adjustedHeight = viewHeight;
            }
        }

        // Centres the video; for ±90° the layout box has swapped sides, and View rotation turns it
        // about its centre, so the rotated image lands on the centred adjusted area.
        offsetX = (viewWidth - adjustedWidth) / 2;
        offsetY = (viewHeight - adjustedHeight) / 2;
        if (rotation == 90 || rotation == -90) {
            offsetX = (viewWidth - adjustedHeight) / 2;
            offsetY = (viewHeight - adjustedWidth) / 2;
        }

        Log.v("BOFragment", "#" + csid() +
                " video:" + videoWidth[0] + "x" + videoHeight[0] +
                " mAdjustedRotation:" + rotation +
                " AR:" + aspectRatio +
                " view dimen:" + viewWidth + "x" + viewHeight +
                " new view dimen:" + adjustedWidth + "x" + adjustedHeight +
                " offset:" + offsetX + "," + offsetY);

        videoSourceView.setText(String.format(", %dx%d", videoWidth[0], videoHeight[0]));
        videoResizeView.setText(String.format("%dx%d", adjustedWidth, adjustedHeight));
        viewSizeView.setText(String.format("%dx%d", viewWidth, viewHeight));

        // The TextureView gets the adjusted size and the offsets as top-left margins; for ±90°
        // width and height are swapped before setRotation turns the view.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        layoutParams.setMargins(offsetX, offsetY, 0, 0);
        layoutParams.width = adjustedWidth;
        layoutParams.height = adjustedHeight;
        if (rotation == 90 || rotation == -90) {
            layoutParams.width = adjustedHeight;
            layoutParams.height = adjustedWidth;
        }
        textureView.setLayoutParams(layoutParams);
        textureView.setRotation(rotation);
    }

    public void setRotation(int aRotation) {
        Log.d("BOFragment", "setRotation, aRotation:" + aRotation + " video:" + videoWidth[0] + "x" + videoHeight[0]);
        rotation = aRotation;
        // Width and height are swapped only for iOS sources other than the iPad Pro client. At
        // ±90° a portrait frame (1080×1920) becomes 1920×1080; at other angles a landscape frame
        // is swapped to portrait.
        if (appType() == Stream.AppType.AT_BEAMOP_IPADPRO_CLIENT.ordinal() ||
                osType() != Stream.OSType.OT_IOS.ordinal()) {
            Log.d("BOFragment", "do not swap width and height");
            return;
        }

        int currentVideoHeight = videoHeight[0];
        int currentVideoWidth = videoWidth[0];
        double or = (double) currentVideoHeight / (double) currentVideoWidth;
        if (rotation == 90 || rotation == -90) {
            if (or > 1.0) {
                videoWidth[0] = currentVideoHeight;
                videoHeight[0] = currentVideoWidth;
            }
        } else {
            if (or < 1.0) {
                videoWidth[0] = currentVideoHeight;
                videoHeight[0] = currentVideoWidth;
            }
        }
    }

    @Override
    public void setASDebug(boolean enable) {
        debugLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public int appType() {
        // Before onCreateView sets the binding, these accessors fall back to the unknown or auto
        // values.
        if (binding != null && binding.getStreamModel() != null) {
            return binding.getStreamModel().getAppType().getValue();
        }
        return Stream.AppType.AT_UNKNOWN.ordinal();
    }

    @Override
    public int shareType() {
        if (binding != null && binding.getStreamModel() != null) {
            return binding.getStreamModel().getShareType().getValue();
        }
        return Stream.ShareType.ST_UNKNOWN.ordinal();
    }

    @Override
    public int layoutPosition() {
        if (binding != null && binding.getStreamModel() != null) {
            return binding.getStreamModel().getLayoutPosition().getValue();
        }
        return Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value();
    }

    public int osType() {
        return osKind;
    }

    @Override
    public String ip() {
        return "0.0.0.0";
    }

    // Turns changes of the mouse button state into the flags sent with mouse events
    private int buttonStateToFlags(MotionEvent motionEvent) {
        // Each of the three buttons adds bits only when its masked state differs from the stored
        // one, and the new state is stored. 0x8000 is set in every result, and 32769 is 0x8000
        // plus 1 for the no-change case. For example, a primary press from idle gives 3 | 0x8000 =
        // 32771, and the next move with the button still held gives 32769.
        int flags = 0;
        if (primaryButtonState != (motionEvent.getButtonState() & MotionEvent.BUTTON_PRIMARY)) {
            primaryButtonState = motionEvent.getButtonState() & MotionEvent.BUTTON_PRIMARY;
            if (primaryButtonState == 0)
                flags |= 4;
            else
                flags |= 3;
        }
        if (backButtonState != (motionEvent.getButtonState() & MotionEvent.BUTTON_BACK)) {
            backButtonState = motionEvent.getButtonState() & MotionEvent.BUTTON_BACK;
            if (backButtonState == 0)
                flags |= 16;
            else
                flags |= 9;
        }
        if (tertiaryButtonState != (motionEvent.getButtonState() & MotionEvent.BUTTON_TERTIARY)) {
            tertiaryButtonState = motionEvent.getButtonState() & MotionEvent.BUTTON_TERTIARY;
            if (tertiaryButtonState == 0)
                flags |= 64;
            else
                flags |= 33;
        }
        if (flags == 0)
            flags = 32769;
        else
            flags |= 0x8000;

        return flags;
    }

    private void showFloatingControls() {
        // Each call cancels the pending hide and posts a new one, so the controls stay up until 5
        // s after the last call.
        floatingLayout.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideFloatingRunnable);
        handler.postDelayed(hideFloatingRunnable, 5000);
    }

    /**
     * Position of the floating layout when a drag on it began.
     */
    private float viewStartX;
    private float viewStartY;

    /**
     * Raw screen position of the finger when that drag began; raw coordinates are used because the
     * layout moves under the finger, which would shift view-local ones.
     */
    private float touchStartX;
    private float touchStartY;

    private Runnable hideFloatingRunnable = null;

    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    private final View.OnTouchListener floatingTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A gesture that gestureDetector reports as handled counts as a tap and acts on the
            // touched view; every other event goes to the drag handling below. A tap on the
            // floating layout itself matches no case and does nothing.
            if (gestureDetector.onTouchEvent(event)) {
                switch (v.getId()) {
                    case R.id.floating_play_stream:
                        playButton.setSelected(!playButton.isSelected());
                        BaseEvent message = new BaseEvent(contentId());
                        message.setShareType(shareType());
                        // The selection is toggled first, so the event named is for the new state:
                        // selected posts a start, unselected a stop.
                        EventBusUtils.post(playButton.isSelected() ? "ModStartStreamEvent" : "ModStopStreamEvent", message);
                        break;
                    case R.id.floating_mute_stream:
                        // Only the button and events change here; the player's audio is set by
                        // mute() when the caller acts on these events.
                        muteButton.setSelected(!muteButton.isSelected());
                        message = new BaseEvent(contentId());
                        message.setAppType(appType());
                        message.setShareType(shareType());
                        EventBusUtils.post(!muteButton.isSelected() ? "MuteEvent" : "UnmuteEvent", message);
                        EventBusUtils.post(!muteButton.isSelected() ? "ModMuteStreamEvent" : "ModUnmuteStreamEvent", message);
                        break;
                    case R.id.floating_fullscreen_stream:
                        // A disabled button still receives touches through this listener, so the
                        // clickable flag set by setFullScreenIcon is checked by hand.
                        if (!fullscreenButton.isClickable()) {
                            Log.i("BOFragment", "floating fullscreen is not clickable");
                            return true;
                        }
                        StreamPositionEvent streamPositionEvent = new StreamPositionEvent(contentId());
                        // The tag, not the drawable, records the icon shown: the full-screen icon
                        // requests full screen and then switches to the exit icon, and the reverse
                        // requests the auto layout.
                        if ((int) v.getTag() == R.drawable.fullscreen_stream_bg) {
                            streamPositionEvent.setPosition(Stream.StreamLayoutPosition.eStreamLayoutPositionFullScreen.value());
                            v.setTag(R.drawable.unfullscreen_stream_bg);
                            fullscreenButton.setBackgroundResource(R.drawable.unfullscreen_stream_bg);
                        } else {
                            streamPositionEvent.setPosition(Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value());
                            v.setTag(R.drawable.fullscreen_stream_bg);
                            fullscreenButton.setBackgroundResource(R.drawable.fullscreen_stream_bg);
                        }
                        EventBusUtils.post("StreamPositionEvent", streamPositionEvent);
                        break;
                }

                return true;
            }

            switch (event.getAction()) {
                // Pausing the hide timer keeps the controls visible while they are dragged.
                case MotionEvent.ACTION_DOWN:
                    handler.removeCallbacks(hideFloatingRunnable);
                    viewStartX = floatingLayout.getX();
                    viewStartY = floatingLayout.getY();

                    touchStartX = event.getRawX();
                    touchStartY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = event.getRawX() - touchStartX;
                    float deltaY = event.getRawY() - touchStartY;

                    floatingLayout.setX(viewStartX + deltaX);
                    floatingLayout.setY(viewStartY + deltaY);
                    // Applies the moved position through the window layout on each move.
                    windowLayout.updateViewLayout(floatingLayout, floatingLayout.getLayoutParams());
                    break;
                case MotionEvent.ACTION_UP:
                    // Restarts the auto-hide, then clamps the layout inside the fragment's size,
                    // e.g. window width 1920, layout width 400 and x 1700 give x 1520.
                    handler.postDelayed(hideFloatingRunnable, 5000);
                    // 주금화면 사이즈 체크로 화면 밖으로 나가지 않도록 보정
                    float currentX = floatingLayout.getX();
                    float currentY = floatingLayout.getY();
                    int windowWidth = getView().getLayoutParams().width;
                    int windowHeight = getView().getLayoutParams().height;
                    if (currentX < 0)
                        currentX = 0;
                    else if (currentX + floatingLayout.getWidth() > windowWidth)
                        currentX = windowWidth - floatingLayout.getWidth();
                    if (currentY < 0)
                        currentY = 0;
                    else if (currentY + floatingLayout.getHeight() > windowHeight)
                        currentY = windowHeight - floatingLayout.getHeight();
                    Log.d("BOFragment", "onTouch, ACTION_UP, windowSize:" + windowWidth + " x " + windowHeight + ", currentXY:" + currentX + " x " + currentY);
                    floatingLayout.setX(currentX);
                    floatingLayout.setY(currentY);
                    windowLayout.updateViewLayout(floatingLayout, floatingLayout.getLayoutParams());
                    break;
                default:
                    break;
            }

            return true;
        }
    };
}

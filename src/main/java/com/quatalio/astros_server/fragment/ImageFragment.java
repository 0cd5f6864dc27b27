/*
 * Concrete stream fragment that shows a still image, an audio icon by default, with title and
 * artist text. newInstance copies a JSON stream description into the argument bundle. onCreateView
 * sizes the container and root view, binds a fresh StreamModel and fills it from those arguments.
 * The metadata getters read that model back and fall back to unknown or auto defaults while no
 * binding exists. adjustAspectRatio letterboxes the stored video resolution into the view's layout
 * size and leaves the fitted size and centring offsets in public fields. The debug and mute hooks
 * do nothing, and bus registration spans onCreate to onDestroy.
 */
package com.quatalio.astros_server.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.miraair.ImageFragmentBinding;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.viewModel.StreamModel;

import org.json.JSONObject;

public class ImageFragment extends BaseFragment {
    public final Handler handler = new Handler();
    public ImageFragmentBinding binding = null;
    public ImageView playerImageView;
    public TextView titleView;
    public TextView artistView;
    /**
     * -1 is ViewGroup.LayoutParams.MATCH_PARENT, so unless a caller sets these before
     * onCreateView, both the container and the root view fill their parent.
     */
    public int containerWidth = -1;
    public int containerHeight = -1;

    /**
     * Outputs of adjustAspectRatio; they stay zero until it runs.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public int fittedWidth = 0;
    public int fittedHeight = 0;

    /**
     * Defaults reported by getVideoResolution until setVideoResolution replaces them.
     */
    public int videoWidth = 1920;
    public int videoHeight = 1080;


    public static ImageFragment newInstance(JSONObject json) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // The "contentId" entry must hold a ContentId object rather than a string; another type
        // throws ClassCastException, and a missing entry gives null and a NullPointerException on
        // cid().
        ContentId contentId = (ContentId)json.opt("contentId");
        args.putString(ARG_CID, contentId.cid());
        args.putString(ARG_SID, contentId.sid());
        args.putString("IP", json.optString("ip"));
        args.putString("Name", json.optString("name"));
        // Enums are stored by ordinal, so the bundle and the model carry plain ints.
        args.putInt("AppType", json.optInt("appType", Stream.AppType.AT_UNKNOWN.ordinal()));
        args.putInt("ShareType", json.optInt("shareType", Stream.ShareType.ST_UNKNOWN.ordinal()));
        args.putInt("LayoutPosition", json.optInt("layoutPosition", Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value()));
        // The base setArguments builds mContentId from the CId and SId put above.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void adjustAspectRatio() {
        // These are the sizes requested in the layout params, not measured sizes, so they hold
        // whatever onCreateView or a caller assigned there.
        int vw = getView().getLayoutParams().width;
        int vh = getView().getLayoutParams().height;

        int videoWidthArr[] = new int[1];
        int videoHeightArr[] = new int[1];

        getVideoResolution(videoWidthArr, videoHeightArr);

        Log.i("ImageFragment", "adjustAspectRatio #" + csid() + " view:" + vw + "x" + vh + " video:" + videoWidthArr[0] + "x" + videoHeightArr[0]);
        // Height-to-width ratio; adaptedWidth is really the height the picture needs at full view
        // width. Example: 1920x1080 gives 0.5625; in a 1000x800 view it needs 562, and 800 > 562,
        // so the fit is 1000x562 at offset 0,119. In a 1000x500 view 500 is not > 562, so the fit
        // is 888x500 at offset 56,0.
        double adaptedAspectRatio = (double) videoHeightArr[0] / (double) videoWidthArr[0];
        int adaptedWidth = (int) (vw * adaptedAspectRatio);
        if (vh > adaptedWidth) {
            fittedWidth = vw;
            fittedHeight = adaptedWidth;
        } else {
            fittedWidth = (int)(vh / adaptedAspectRatio);
            fittedHeight = vh;
        }

        // Integer halving centres the picture; an odd remainder leaves the extra pixel on the
        // right or bottom.
        offsetX = (vw - fittedWidth) / 2;
        offsetY = (vh - fittedHeight) / 2;

        Log.v("ImageFragment", "#"+csid()+ " video:" + videoWidthArr[0] + "x" + videoHeightArr[0] + " AR:" + adaptedAspectRatio + " view dimen:" + vw + "x" + vh + " new view dimen:" + fittedWidth + "x" + fittedHeight + " offset:" + offsetX + "," + offsetY);
    }

    @Override
    public String ip() {
        // Before onCreateView the binding is null, so a placeholder address is returned.
        if (binding != null && binding.getStreamModel() != null) {
            return binding.getStreamModel().getIp().getValue();
        } else {
            return "0.0.0.0";
        }
    }

    @Override
    public int appType() {
        if (binding != null && binding.getStreamModel() != null) {
            return binding.getStreamModel().getAppType().getValue();
        } else {
            return Stream.AppType.AT_UNKNOWN.ordinal();
        }
    }

    @Override
    public int shareType() {
        if (binding != null && binding.getStreamModel() != null) {
            return binding.getStreamModel().getShareType().getValue();
        } else {
            return Stream.ShareType.ST_UNKNOWN.ordinal();
        }
    }

    @Override
    public int layoutPosition() {
        if (binding != null && binding.getStreamModel() != null) {
            return binding.getStreamModel().getLayoutPosition().getValue();
        } else {
            return Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value();
        }
    }

    @Override
    public void getVideoResolution(int[] width, int[] height) {
        width[0] = videoWidth;
        height[0] = videoHeight;
    }


    @Override
    public void setImage(Bitmap bm) {
        Log.d("ImageFragment", "setImage #" + csid() + " w:" + bm.getWidth() + " h:" + bm.getHeight());

        // playerImageView is assigned in onCreateView, so this needs the view to exist; it
        // replaces the default audio icon.
        playerImageView.setImageBitmap(bm);
    }

    @Override
    public void setInfo(JSONObject json) {
        // optString gives "" for missing keys, so an absent title or artist clears that text view.
        String title = json.optString("title");
        String artist = json.optString("artist");

        Log.d("ImageFragment", "setInfo #" + csid() + " title:" + title + " artist:" + artist);

        titleView.setText(title);
        artistView.setText(artist);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ImageFragment", "onCreate");
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy, so bus messages still arrive after the view is gone
        // until the fragment itself is destroyed.
        EventBusUtils.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ImageFragment", "onCreateView #" + csid());

        // Expects a non-null container; the host container's own layout params are overwritten
        // with containerWidth and containerHeight.
        ViewGroup.LayoutParams parentParams = container.getLayoutParams();
        parentParams.width = containerWidth;
        parentParams.height = containerHeight;
        container.setLayoutParams(parentParams);

        // Inflating against the container without attaching makes the container produce the root's
        // layout params, so the FrameLayout cast below requires a FrameLayout-type container.
        binding = DataBindingUtil.inflate(inflater, R.layout.image_fragment, container, false);
        StreamModel streamModel = new StreamModel();
        binding.setStreamModel(streamModel);
        // Lets the binding observe the model's values over this fragment's lifecycle, so later
        // setValue calls refresh the views.
        binding.setLifecycleOwner(this);
        View rootView = binding.getRoot();
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            params.width = containerWidth;
            params.height = containerHeight;
            rootView.setLayoutParams(params);
        }

        if (getArguments() != null) {
            streamModel.setContentId(mContentId);
            streamModel.getUserName().setValue(getArguments().getString("Name"));
            streamModel.getAppType().setValue(getArguments().getInt("AppType"));
            streamModel.getShareType().setValue(getArguments().getInt("ShareType"));
            // getInt returns 0 for a missing key; newInstance always puts these keys, with
            // defaults.
            streamModel.getLayoutPosition().setValue(getArguments().getInt("LayoutPosition"));
            streamModel.getIp().setValue(getArguments().getString("IP"));
        }

        RelativeLayout mMediaControllerLayout = rootView.findViewById(R.id.stream_info_layout);
        mMediaControllerLayout.setBackgroundResource(R.drawable.app_info_bg);

        playerImageView = rootView.findViewById(R.id.player_imageview);
        playerImageView.setImageResource(R.drawable.audio_icon);

        titleView = rootView.findViewById(R.id.title);
        artistView = rootView.findViewById(R.id.artist);
        return rootView;
    }

    @Override
    public void onVideoFormatDebug(String value) {

    }

    @Override
    public void onVideoInputFpsDebug(double val) {

    }

    @Override
    public void onVideoQueueSizeDebug(double val) {

    }

    @Override
    public void onVideoDecodingFpsDebug(double val) {

    }

    @Override
    public void onVideoRenderingFpsDebug(double val) {

    }

    @Override
    public void onVideoBitrateDebug(double val) {

    }

    @Override
    public void onAudioSampleRateDebug(double val) {

    }

    @Override
    public void onAudioBitrateDebug(double val) {

    }

    @Override
    public void onAudioQueueSizeDebug(double val) {

    }

    @Override
    public void setASDebug(boolean show) {

    }

    @Override
    public void setFullScreenIcon(int textVal, int iconVal) {

    }

    @Override
    public void onVideoFormatChangedEvent(int width, int height) {

    }


    @Override
    public void setLayoutPosition(int position) {
        // Before the binding exists the new position is dropped, not kept for later.
        if (binding != null && binding.getStreamModel() != null) {
            binding.getStreamModel().getLayoutPosition().setValue(position);
        }
    }

    @Override
    public void mute(boolean mute) {

    }


    @Override
    public void onDestroy() {
        Log.d("ImageFragment", "onDestroy #" + csid());
        super.onDestroy();

        EventBusUtils.unregister(this);
    }
}

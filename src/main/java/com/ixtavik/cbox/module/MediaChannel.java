/*
 * Abstract base for one media channel: it holds the negotiated MediaChannelInfo, an id, a
 * lifecycle state, an optional output Surface and a map of named properties. Every playback,
 * frame, cursor and event hook has an empty or fixed default, so subclasses override only what
 * they use, and they must implement open and close. Module.reqMediaChannel tags a new channel with
 * "user" and "ip" props, and onReConnect later replaces those same two keys. State changes go
 * through setStateNoSync, which makes MC_DEAD final.
 */
package com.ixtavik.cbox.module;

import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Hashtable;

public abstract class MediaChannel {
	/**
	 * Lifecycle states; desc holds the text that toString wraps, so MC_OPENED prints
	 * MCState{desc='OPENED'}.
	 */
	public enum MCState {
		MC_CREATED("CREATED"),
		MC_OPENED("OPENED"),
		MC_RUN_BACK("RUN_BACK"),
		MC_RUN_FRONT("RUN_FRONT"),
		MC_STOP("STOP"),
		MC_DEAD("DEAD");
		private MCState(String s) { desc = s; }
		@Override
		public String toString() {
			return "MCState{" +
					"desc='" + desc + '\'' +
					'}';
		}
		public String desc;
	}

	/**
	 * Static and read at each log call, so changing it redirects the state-change logs of every
	 * channel.
	 */
	public static String logTag = Util.TAG;
	public int channelId;
	public MediaChannelInfo mediaInfo;
	public MCState state;
	public Surface surface = null;
	public SurfaceHolder surfaceHodler = null;
	/**
	 * Hashtable rejects null keys and null values, so setProp with either one null throws
	 * NullPointerException.
	 */
	public Hashtable<String, Object> props = new Hashtable<String, Object>();
	public ChannelViewInfo viewInfo;

	/**
	 * A new channel starts in MC_CREATED and keeps id -1 until setChannelId is called.
	 */
	public MediaChannel(MediaChannelInfo mediaInfo) {
		this.mediaInfo = mediaInfo;
		state = MCState.MC_CREATED;
		channelId = -1;
	}

	public abstract void close();

	public int getChannelId() {
		return channelId;
	}

	public int getDuation() {
		return 0;
	}

	public MediaChannelInfo getMediaInfo() {
		return mediaInfo;
	}

	/**
	 * Returns null for an absent key; a stored value cannot be null because the Hashtable refuses
	 * it.
	 */
	public Object getProp(String name) {
		if (props.containsKey(name)) {
			return props.get(name);
		} else {
			return null;
		}
	}

	public int getPlayerStatus() {
		return 0;
	}

	/**
	 * The default timestamp is 1 rather than 0.
	 */
	public int getPts() {
		return 1;
	}

	public int getRotate() {
		return 0;
	}

	public MCState getState() {
		return state;
	}

	public ChannelViewInfo getViewInfo() {
		return viewInfo;
	}

	public boolean isUseComBufferPool() {
		return false;
	}

	public MediaChannelInfo mediaNegotiation(MediaChannelInfo mediaChannelInfo) {
		return mediaChannelInfo;
	}

	public void notifyTrackCodecInfo(int sdkType, AudioTrackInfo info) {
	}

	public abstract boolean open();

	public void pause() {
	}

	public void play() {
	}

	public void onAudioFrame(ComBuffer buffer) {
	}

	public void onAudioFrame(ByteBuffer byteBuffer, int offset, int length, long ts) {
	}
	public void onAudioFrame(byte[] byteArray, int length, long ts) {
	}


	public void onVideoFrame(ComBuffer buffer) {
	}

	public void onVideoFrame(ByteBuffer byteBuffer, int offset, int length, long ts) {
	}

	public void onVideoFrame(byte[] byteArray, int length, long ts) {
	}

	public void onChannelEvent(int event, String data) {
	}

	public void onFrame(int bType, int index, int type) { }

	public int onLostHeartbeat(int lostcnt) {
		return 0;
	}

	public void onMediaStatistics(MediaStatistics mediaStatistics, MediaStatistics lastMediaStatistics) {
	}

	public void onRecoverHeartbeat() {
	}

	public void onNotifyMirrorVideoCodecPara(int codec, int level, byte[] para, int paralen) {
	}

	public void onUpdateMediaRsp(MediaChannelInfo rsp) {
	}

	public void onRefreshTrackInfo(String title, String artist, String album) {
	}

	public void onRefreshCoverArt(byte[] covertart, int length) {
	}

	public void ctrl(int type) {
	}

	public void seek(int pos) {
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
		return;
	}

	public void setMute() {
		return;
	}

	public void setUnmute() {
		return;
	}

	public void setVolume(int vol) {
		return;
	}

	public void setProp(String name, Object value) {
		props.put(name, value);
	}

	public void setState(MCState state) {
		setStateNoSync(state);
	}

	/**
	 * Does nothing when the state is unchanged. Once the channel is MC_DEAD, any other target is
	 * refused with a warning, so a dead channel cannot be moved back through this path.
	 */
	public void setStateNoSync(MCState state) {
		if (this.state != state) {
			if (this.state == MCState.MC_DEAD) {
				Log.w(logTag, "channel:" + this.getChannelId() + "can not change state from " + this.state.toString() + " to:" + state.toString());
				return;
			}
			Log.i(logTag, "channel:" + this.getChannelId() + " state from " + this.state.toString() + " to:" + state.toString());
			this.state = state;
		}
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
	}

	/**
	 * Keeps surface in step with the holder: a non-null holder supplies its current Surface, and
	 * null clears both fields.
	 */
	public void setSurfaceHolder(SurfaceHolder surfaceHodler) {
		this.surfaceHodler = surfaceHodler;
		if (surfaceHodler != null) {
			this.surface = surfaceHodler.getSurface();
		} else {
			this.surface = null;
		}
	}

	public void setViewInfo(ChannelViewInfo viewInfo) {
		this.viewInfo = viewInfo;
		return;
	}

	public void setTrackCodecInfo(byte[] buffer, int length, String codecInfo) {
	}

	public void rotate(int roatate) {
		return;
	}

	public void updateCursorShape(byte[] shape) {
	}

	public void updateCursorPos(short x, short y) {
	}

	public void hindCursor() {
	}

	public void showPicture(String path) {
	}

	public void showPicture(ComBuffer comBuffer) {
	}

	public ComBuffer reqBuffer(int length) {
		return reqBuffer(length, 0);
	}

	/**
	 * The default has no buffer to give, so it returns null, and so do reqBuffer(length) and both
	 * reqBufferAndSetLenTs helpers unless a subclass overrides this.
	 */
	public ComBuffer reqBuffer(int length, int offset) {
		return null;
	}

	/**
	 * Asks for a buffer at offset 0 and stamps it with ts and length. A null buffer is returned
	 * untouched, so callers must check for null.
	 */
	public ComBuffer reqBufferAndSetLenTs(int length, long ts) {
		ComBuffer buffer = reqBuffer(length, 0);
		if (buffer != null) {
			buffer.setTs(ts);
			buffer.setLen(length);
		}
		return buffer;
	}

	public ComBuffer reqBufferAndSetLenTs(int length, long ts, int offset) {
		ComBuffer buffer = reqBuffer(length, offset);
		if (buffer != null) {
			buffer.setTs(ts);
			buffer.setLen(length);
		}
		return buffer;
	}

	/**
	 * Replaces the user and ip props from the new UserInfo. A null userInfo keeps the old ones,
	 * and a null ip would make the Hashtable throw.
	 */
	public void onReConnect(MediaChannelInfo mediaChannelInfo, UserInfo userInfo) {
		if (userInfo != null) {
			setProp("user", userInfo);
			setProp("ip", userInfo.ip);
		}
	}

}// MediaChannel

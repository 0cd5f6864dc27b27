/*
 * Receives cast-receiver callbacks and turns them into EventBus events keyed by client id. On a
 * session request it posts onClientConnectedGcEvent and waits up to 3 seconds for a subscriber to
 * answer with a positive client id. Only then is the session registered in AGCastServer. Later
 * callbacks translate the sid back to that client id. When the mirror app stops, the
 * stream-stopped event is posted, then the logged-out event, and only then is the session removed.
 */
package com.quatalio.cast;

import com.quatalio.cast.event.baseGcEvent;
import com.quatalio.cast.event.onClientConnectedGcEvent;
import com.quatalio.cast.event.onClientLoggedInGcEvent;
import com.quatalio.cast.event.onClientLoggedOutGcEvent;
import com.quatalio.cast.event.onStreamStartedGcEvent;
import com.quatalio.cast.event.onStreamStoppedGcEvent;
import com.quatalio.cast.event.onStreamVideoFormatChangedGcEvent;
import com.quatalio.receiver.api.AirReceiverAPI_Callback;

import org.greenrobot.eventbus.EventBus;

public class AirReceiverAPI_Callback_Impl implements AirReceiverAPI_Callback {

	static public int mClientId = 1;
	public EventBus eventBus = EventBus.getDefault();
	
	@Override
	public void onCastMediaShellAppLaunched(long sid,String appid,String appName,String streamReceiverCommand,String streamStartCommand) {
			
	}

	@Override
	public void onCastMediaShellAppStop(long sid,String appid) {
		
	}

	@Override
	public void onCastMirrorAppLaunched(long sid,String appid,String appName) {
		// Throws if the sid was never registered by onCastMirrorSessionAccept.
		int cid = AGCastServer.get().getClientId(sid);
		
		//
		// onClientLoggedInGcEvent
		//
		onClientLoggedInGcEvent evt = new onClientLoggedInGcEvent();
		
		evt.setClientId( cid );
		evt.setName( appName );
		
		// The logged-in event is posted before the stream-started event, so subscribers learn the
		// name first.
		eventBus.post(evt);
		
		//
		// onStreamStartedGcEvent
		//
		baseGcEvent evtStart = new onStreamStartedGcEvent();
		
		evtStart.setClientId( cid );
		
		eventBus.post(evtStart);
		
		
	}

	@Override
	public void onCastMirrorAppStop(long sid) {
		int cid = AGCastServer.get().getClientId(sid);
		
		// 
		// onStreamStopped
		//
		baseGcEvent evtStop = new onStreamStoppedGcEvent();
		
		evtStop.setClientId(cid);
		
		eventBus.post(evtStop);
		
		// 
		// onClientLoggedOut
		//
		baseGcEvent evtLoggedOut = new onClientLoggedOutGcEvent();
		
		evtLoggedOut.setClientId( cid );
		
		eventBus.post(evtLoggedOut);
		
		// The session is removed only after both events are posted, so their subscribers can still
		// map the client id back to its session.
		AGCastServer.get().removeSession(cid, sid);
	}



	@Override
	public boolean onCastMirrorSessionAccept(long sid,String clientName,String ip){
		boolean bAccept = true;
		
		// onClientConnected
		//
		onClientConnectedGcEvent evt = new onClientConnectedGcEvent();
		
		eventBus.post(evt);
		
		// A subscriber must call setResult and open the condition variable. If none does, block
		// returns after 3000 ms with the result still 0, and the session is refused.
		evt.cv().block(3000);
		
		// 当不为正值时，应用与设备连接失败
		if ( evt.result() > 0 ) {
			// The hardware-decoder flag defaults to true unless a subscriber called
			// setHwDecoder(false).
			AGCastServer.get().addSession(evt.result(), sid, evt.isHwDecoder() );
		} else {
			bAccept = false;
		}
		
		return bAccept;
	}

	@Override
	public int onCastMirrorUseMediaCodec(long sid) {
		int cid = AGCastServer.get().getClientId(sid);

		// Returns 0 when the client was accepted with the hardware-decoder flag set, and -1
		// otherwise.
		if ( AGCastServer.get().isHwDecoder(cid) ) {
			return 0;
		}
		
		return -1;
	}
	
	@Override
	public void onCastMirrorSetVideoSize(long sid,int videoWidth,int videoHeight,int videoRotate){
		int cid = AGCastServer.get().getClientId(sid);
		
		onStreamVideoFormatChangedGcEvent evt = new onStreamVideoFormatChangedGcEvent();
		
		evt.setClientId( cid );
		evt.setWidth( videoWidth );
		evt.setHeight( videoHeight );
		
		eventBus.post(evt);
	}
}

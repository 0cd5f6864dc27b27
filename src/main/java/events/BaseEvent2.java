package events;

import android.os.ConditionVariable;

/**
 * Base of the AirPlay engine's events (com.quatalio.airserver.event). A poster that waits, as
 * AGAirServer.allowClientConnection does, blocks on cv() until a handler sets the result and opens
 * it; a result of 0 refuses.
 */
public class BaseEvent2 {
    private final ConditionVariable mCV = new ConditionVariable();
    private int mClientId = 0;
    private int mResult = 0;

    public int clientId() {
        return mClientId;
    }

    public void setClientId(int cid) {
        mClientId = cid;
    }

    public ConditionVariable cv() {
        return mCV;
    }

    public int result() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }
}

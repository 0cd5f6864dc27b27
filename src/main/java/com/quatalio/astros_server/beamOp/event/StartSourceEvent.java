/*
 * Stands alone rather than extending BaseEvent: it carries a ticket id, a stream id, a result that
 * starts at -1 and a ConditionVariable, which starts closed so a thread calling cv().block() waits
 * until another thread calls open().
 */
package com.quatalio.astros_server.beamOp.event;

import android.os.ConditionVariable;

public class StartSourceEvent {
    public long ticketId;
    public long streamId;
    public int result = -1;
    public ConditionVariable conditionVariable = new ConditionVariable();

    public ConditionVariable cv() {
        return conditionVariable;
    }
    public int result() {
        return result;
    }
    public void setResult(int result) {
        this.result = result;
    }
    public long streamId() {
        return streamId;
    }
    public long ticketId() {
        return ticketId;
    }

    public StartSourceEvent(long ticketId, long streamId) {
        this.ticketId = ticketId;
        this.streamId = streamId;
    }
    public StartSourceEvent() {
        ticketId = 0;
        streamId = 0;
    }
}

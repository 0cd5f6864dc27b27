/*
 * Recycles ComBuffer objects through a lock-guarded free list. reqBuffer reuses the first free
 * buffer with enough cap or allocates a new one, relBuffer resets a buffer and returns it to the
 * list, and checkAndFreeIdleBuffer ages free buffers and drops long-idle ones. totalCount minus
 * freeCount is the number of buffers handed out.
 */
package com.ixtavik.cbox.module;

import com.ixtavik.cbox.util.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;

public class ComBufferPool {
    public LinkedList<ComBuffer> freeBuffers = new LinkedList<ComBuffer>();
    public ReentrantLock lock;

    public BufferSizeComparator comparator = new BufferSizeComparator();

    public int freeCount = 0;
    public int totalCount = 0;

    public ComBufferPool() {
        freeCount = 0;
        totalCount = 0;
        lock = new ReentrantLock();
    }

    /**
     * Creates a buffer whose cap is exactly size; only the counter update needs the lock.
     */
    public ComBuffer allocBuffer(int size) {
        ComBuffer buff = new ComBuffer(size);
        lock.lock();
        try {
            ++totalCount;
        } finally {
            lock.unlock();
        }
        return buff;
    }

    /**
     * Does nothing until at least 30 buffers are free; each call after that ages every free buffer
     * by one. Example: a buffer left unrequested through 30 such calls is removed on the 30th and
     * taken off both counts.
     */
    public void checkAndFreeIdleBuffer() {
        final int idleThreshhold = 30;
        if (freeBuffers.size() < idleThreshhold)
            return;
        int n = 0;
        lock.lock();
        try {
            Iterator<ComBuffer> itr = freeBuffers.iterator();
            while (itr.hasNext()) {
                ComBuffer buf = itr.next();
                // Drop buffers that stayed idle through 30 checks
                if (++buf.level >= 30) {
                    itr.remove();
                    --freeCount;
                    --totalCount;
                    ++n;
                }
            }
        } finally {
            lock.unlock();
        }
        if (n > 0) {
            Log.i("bufpool", "checkAndFreeIdleBuffer: rel "+n+" idle buf");
        }
    }

    /**
     * Zeroes len, ts and level first, then inserts the buffer before the first pooled buffer whose
     * len is at least this one's, or at the end.
     */
    public void relBuffer(ComBuffer buf) {
        buf.reset();

        lock.lock();
        try {
            ++freeCount;
            ListIterator<ComBuffer> listItr = freeBuffers.listIterator();
            while (listItr.hasNext()) {
                if (listItr.next().getLen() >= buf.getLen()) {
                    if (listItr.hasPrevious()) {
                        listItr.previous();
                        listItr.add(buf);
                    } else {
                        freeBuffers.addFirst(buf);
                    }
                    return;
                }
            }
            freeBuffers.add(buf);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Drops only free buffers. With totalCount 10 and freeCount 4, totalCount becomes 6, the
     * buffers still held by callers.
     */
    public void relaseAll() {
        lock.lock();
        try {
            totalCount -= freeCount;
            freeCount = 0;
            freeBuffers.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * First fit, not best fit: a 100-byte request may take a 4096-cap buffer if that buffer comes
     * first. Clearing level restarts its idle count for its next stay in the pool.
     */
    public ComBuffer reqBuffer(int size) {
        ComBuffer buf = null;
        lock.lock();
        try {
            Iterator<ComBuffer> listItr = freeBuffers.iterator();
            while (listItr.hasNext()) {
                buf = listItr.next();
                if (buf.getCap() >= size) {
                    listItr.remove();
                    --freeCount;
                    buf.clearLevel();
                    return buf;
                }
            }
        } finally {
            lock.unlock();
        }
        buf = allocBuffer(size);
        return buf;
    }

    public String toStatString() {
        return "ComBufferPool [" +
                 "totalBufNum=" + totalCount +
                 " freeNum=" + freeCount +
                "]";
    }

    @Override
	public String toString() {
		return "ComBufferPool [" +
                "bufferPoolList=" + freeBuffers +
                "]";
	}

	/**
	 * Orders buffers by cap, ascending.
	 */
	public static class BufferSizeComparator implements Comparator<ComBuffer> {
        @Override
        public int compare(ComBuffer o1, ComBuffer o2) {
            if(o1.getCap() < o2.getCap()){
                return -1;
            } else if (o1.getCap() > o2.getCap()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}

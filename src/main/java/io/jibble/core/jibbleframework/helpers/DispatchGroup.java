package io.jibble.core.jibbleframework.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts pending asynchronous calls, like an iOS dispatch group: every enter() is matched by one
 * leave(), and the blocks passed to notify run once the count is back at zero.
 *
 * A block runs on the thread whose leave() brings the count to zero (the Parse callbacks that
 * leave are delivered on the main thread), or at once on the calling thread when nothing is
 * pending.
 */
public class DispatchGroup {

    public interface ExecutionBlock {
        void execute();
    }

    private final Object lock = new Object();
    private final List<ExecutionBlock> blocks = new ArrayList<>();
    private int count = 0;

    public void enter() {
        synchronized (lock) {
            count++;
        }
    }

    public void leave() {
        List<ExecutionBlock> ready;
        synchronized (lock) {
            count--;
            if (count > 0) {
                return;
            }
            // Wakes any thread blocked in waitGroup.
            lock.notifyAll();
            // Copied and cleared under the lock, then run outside it. So each block runs once, and
            // other threads can enter or leave meanwhile.
            ready = new ArrayList<>(blocks);
            blocks.clear();
        }
        for (ExecutionBlock block : ready) {
            block.execute();
        }
    }

    public void notify(ExecutionBlock block) {
        synchronized (lock) {
            if (count > 0) {
                blocks.add(block);
                return;
            }
        }
        block.execute();
    }

    /**
     * Blocks the calling thread until the count is zero or the given milliseconds have passed.
     * Returns at once when nothing has entered yet.
     */
    public void waitGroup(long milliseconds) {
        long deadline = System.currentTimeMillis() + milliseconds;
        synchronized (lock) {
            long remaining = milliseconds;
            // The remaining > 0 check matters, since lock.wait(0) would wait with no timeout. Zero
            // or negative milliseconds return at once.
            while (count > 0 && remaining > 0) {
                try {
                    lock.wait(remaining);
                } catch (InterruptedException e) {
                    // The interrupt status is restored for the caller. The count may still be
                    // above zero on return.
                    Thread.currentThread().interrupt();
                    return;
                }
                remaining = deadline - System.currentTimeMillis();
            }
        }
    }
}

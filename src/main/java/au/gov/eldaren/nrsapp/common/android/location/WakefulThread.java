package au.gov.eldaren.nrsapp.common.android.location;

import android.os.HandlerThread;
import android.os.PowerManager;

/**
 * HandlerThread that holds a share of a wake lock while it runs. onPreExecute runs on the thread
 * once its looper is ready; when the loop ends (quit) onPostExecute releases the lock, and
 * onUnlocked follows once the lock is no longer held by anyone.
 */
abstract class WakefulThread extends HandlerThread {
    private final PowerManager.WakeLock lock;

    WakefulThread(PowerManager.WakeLock lock, String name) {
        super(name);
        this.lock = lock;
    }

    /**
     * Runs on this thread before the looper starts handling messages.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on this thread after the looper ends. Releases this thread's share of the lock.
     */
    protected void onPostExecute() {
        // A redelivered intent reaches the thread without an acquire, so release only a held lock.
        if (lock.isHeld()) {
            lock.release();
        }
        if (!lock.isHeld()) {
            onUnlocked();
        }
    }

    /**
     * Runs once the wake lock is no longer held.
     */
    protected void onUnlocked() {
    }

    @Override
    protected void onLooperPrepared() {
        onPreExecute();
    }

    @Override
    public void run() {
        try {
            super.run();
        } finally {
            onPostExecute();
        }
    }
}

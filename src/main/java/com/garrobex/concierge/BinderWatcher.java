package com.garrobex.concierge;

import android.os.IBinder;

/**
 * Concierge internal helper class.
 * Controls and watches for Binder object life cycle, encapsulates Binder related logic.
 * All {@link BinderWatcher} methods are thread-safe, this class is also 'passive' implying that
 * it does not perform any asynchronous logical operations.
 */
class BinderWatcher {
    private boolean alive;
    private IBinder binder;
    private final Object lock = new Object();
    private BinderDeathRecipient deathRecipient = new BinderDeathRecipient();

    /**
     * Application may set Binder status manually.
     *
     * @param alive the status to set
     */
    void setAlive(boolean alive) {
        synchronized (lock) {
            this.alive = alive;
        }
    }

    /**
     * Try to link to the given binder's death notification.
     *
     * @param linked linked status hint
     * @param binder binder to link to
     */
    void linkBinder(boolean linked, IBinder binder) {
        synchronized (lock) {
            try {
                if (linked && (binder != null)) {
                    if (this.binder != binder) {
                        unlinkBinder(this.binder);
                        binder.linkToDeath(deathRecipient, 0);
                        this.binder = binder;
                    }
                } else {
                    linked = false;
                }
            } catch (Exception e) {
                linked = false;
            }
            alive = linked;
        }
    }

    boolean isAlive() {
        boolean unsafeRet = alive;
        synchronized (lock) {
            return alive;
        }
    }

    private void unlinkBinder(IBinder binderObj) {
        if (binderObj == null) {
            return;
        }
        try {
            binderObj.unlinkToDeath(deathRecipient, 0);
        } catch (Exception e) {
            // ignore, the binder may already be unlinked or dead
        }
    }

    private class BinderDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            synchronized (lock) {
                alive = false;
            }
        }
    }
}

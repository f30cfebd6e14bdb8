package app.order.form.poly;

import java.util.TimerTask;

/**
 * Takes the pack size from slot 12 of the checked list. A null or empty slot skips the check.
 */
class DelayedPackTask extends TimerTask {
    final DelayedPackWatcher watcher;

    DelayedPackTask(DelayedPackWatcher delayedPackWatcher) {
        watcher = delayedPackWatcher;
    }

    @Override
    public void run() {
        if(watcher.rowValues.get(12) != null && !((String) watcher.rowValues.get(12)).isEmpty())
            watcher.owner.roundToPackSize(watcher.quantityField, Integer.parseInt((String) watcher.rowValues.get(12)));
    }
}

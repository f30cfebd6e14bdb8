package app.order.form.poly;

import java.util.TimerTask;

/**
 * Skips the check when the row has no pack size.
 */
class PackSizeTask extends TimerTask {
    final PackSizeWatcher watcher;

    PackSizeTask(PackSizeWatcher packSizeWatcher) {
        watcher = packSizeWatcher;
    }

    @Override
    public void run() {
        if(watcher.packSize != null && watcher.packSize.length()>0)
            watcher.owner.roundToPackSize(watcher.quantityField, Integer.parseInt(watcher.packSize));
    }
}

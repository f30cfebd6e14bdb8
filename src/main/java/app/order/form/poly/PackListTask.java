package app.order.form.poly;

import java.util.TimerTask;

/**
 * Reads the pack size when the timer fires, so it uses whatever packSizes holds at that index by
 * then.
 */
class PackListTask extends TimerTask {
    final PackListWatcher watcher;

    PackListTask(PackListWatcher packListWatcher) {
        watcher = packListWatcher;
    }

    @Override
    public void run() {
        // Skips the check when the list is shorter than the index or the entry is null or empty.
        if(watcher.owner.packSizes != null && watcher.owner.packSizes.size()>watcher.position && watcher.owner.packSizes.get(watcher.position) != null && watcher.owner.packSizes.get(watcher.position).length()>0  )
            watcher.owner.roundToPackSize(watcher.quantityField, Integer.parseInt(watcher.owner.packSizes.get(watcher.position) ));
    }
}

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
        // The list is read once, and a row removed between the size check and the read counts as
        // a short list.
        String packSize = null;
        try {
            if(watcher.owner.packSizes != null && watcher.owner.packSizes.size()>watcher.position)
                packSize = watcher.owner.packSizes.get(watcher.position);
        } catch (IndexOutOfBoundsException e) {
        }
        if(packSize != null && packSize.length()>0)
            watcher.owner.roundToPackSize(watcher.quantityField, Integer.parseInt(packSize));
    }
}

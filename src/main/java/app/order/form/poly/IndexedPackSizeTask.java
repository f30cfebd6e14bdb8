package app.order.form.poly;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, possibly after the lists have changed.
 */
class IndexedPackSizeTask extends TimerTask
{
    final IndexedPackSizeWatcher watcher;

    IndexedPackSizeTask (IndexedPackSizeWatcher watcher)
    {
        this.watcher = watcher;
    }

    @Override
    public void run()
    {
        // Rows may have been removed since scheduling, so the index is checked against the current
        // list before reading.
        boolean condition =
            (watcher.holder.packSizes != null) &&
            (watcher.holder.packSizes.size() > watcher.index) &&
            (watcher.holder.packSizes.get(watcher.index) != null) &&
            (watcher.holder.packSizes.get(watcher.index).length() > 0);

        if (condition)
        {
            int packQty = Integer.parseInt(watcher.holder.packSizes.get(watcher.index));
            watcher.holder.checkPackSize(watcher.qtyField, packQty);
        }
    }
}

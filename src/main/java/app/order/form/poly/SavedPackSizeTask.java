/*
 * Runs the delayed check for a row restored from storage, using the pack size fixed when that row
 * was built; an empty one skips it.
 */
package app.order.form.poly;

import java.util.TimerTask;

class SavedPackSizeTask extends TimerTask
{
    final SavedPackSizeWatcher watcher;

    SavedPackSizeTask (SavedPackSizeWatcher watcher)
    {
        this.watcher = watcher;
    }

    @Override
    public void run()
    {
        if (watcher.packSize != null && watcher.packSize.length() > 0)
            watcher.holder.checkPackSize(watcher.quantityItem, Integer.parseInt(watcher.packSize));
    }
}

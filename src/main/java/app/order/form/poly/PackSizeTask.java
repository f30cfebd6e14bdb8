package app.order.form.poly;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. checkPackSize posts any dialog to the UI thread. A PolySpaItemForm row
 * with no pack size skips the check.
 */
class PackSizeTask extends TimerTask
{
    final PackSizeWatcher watcher;

    PackSizeTask (PackSizeWatcher watcher)
    {
        this.watcher = watcher;
    }

    @Override
    public void run()
    {
        if (watcher.holder != null) {
        if (watcher.values.size() > 12 && watcher.values.get(12) != null && ((String) watcher.values.get(12)).length() > 0)
            watcher.holder.checkPackSize(watcher.quantityItem, Integer.parseInt((String) watcher.values.get(12)));
        } else if(watcher.packSize != null && watcher.packSize.length()>0)
            watcher.owner.roundToPackSize(watcher.quantityField, Integer.parseInt(watcher.packSize));
    }
}

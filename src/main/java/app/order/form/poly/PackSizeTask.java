package app.order.form.poly;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. checkPackSize posts any dialog to the UI thread.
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
        if (watcher.values.get(12) != null)
            watcher.holder.checkPackSize(watcher.quantityItem, Integer.parseInt((String) watcher.values.get(12)));
    }
}

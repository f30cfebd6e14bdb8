/*
 * Looks up one row's pack size by its position in the form's live packSizes list at the moment the
 * delayed check fires, and passes it to checkPackSize. A missing, empty or out-of-range entry
 * skips the check.
 */
package app.order.form.poly;

import java.util.TimerTask;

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
        String packSize = null;
        try
        {
            if ((watcher.holder.packSizes != null) &&
                (watcher.holder.packSizes.size() > watcher.index))
                packSize = watcher.holder.packSizes.get(watcher.index);
        }
        catch (IndexOutOfBoundsException e)
        {
            packSize = null;
        }

        boolean condition =
            (packSize != null) &&
            (packSize.length() > 0);

        if (condition)
        {
            int packQty = Integer.parseInt(packSize);
            watcher.holder.checkPackSize(watcher.qtyField, packQty);
        }
    }
}

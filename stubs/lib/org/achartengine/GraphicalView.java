// Stand-in for AChartEngine (not served by any registry): draws plain pie slices or bars with labels.
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    private final CategorySeries pie;
    private final XYMultipleSeriesDataset bars;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, CategorySeries pie, XYMultipleSeriesDataset bars, DefaultRenderer renderer) {
        super(context);
        this.pie = pie;
        this.bars = bars;
        this.renderer = renderer;
    }

    /** The series drawn: pie categories, else the bar series' points. */
    public int getItemCount() {
        return pie != null ? pie.getItemCount() : bars.getSeriesCount() == 0 ? 0 : bars.getSeriesAt(0).getItemCount();
    }

    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setTextSize(renderer.getSeriesRendererCount() > 0 ? 24 : 20);
        // Only the slices are drawn, with no labels, legend or title, and the renderer's start
        // angle is ignored; AChartEngine draws those and starts at that angle.
        if (pie != null) {
            double total = 0;
            for (int i = 0; i < pie.getItemCount(); i++) total += Math.abs(pie.getValue(i));
            float size = Math.min(w, h) * 0.8f, angle = 0;
            RectF oval = new RectF((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
            for (int i = 0; i < pie.getItemCount() && total > 0; i++) {
                float sweep = (float) (360 * Math.abs(pie.getValue(i)) / total);
                paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
            return;
        }
        if (bars.getSeriesCount() == 0) return;
        // Only the first series is drawn, with no axes, legend or titles, unlike AChartEngine,
        // which draws every series of the dataset.
        XYSeries series = bars.getSeriesAt(0);
        double max = 0;
        for (int i = 0; i < series.getItemCount(); i++) max = Math.max(max, series.getY(i));
        float slot = (float) w / Math.max(series.getItemCount(), 1);
        for (int i = 0; i < series.getItemCount(); i++) {
            float top = max == 0 ? h : (float) (h - (h - 40) * series.getY(i) / max);
            paint.setColor(renderer.getSeriesRendererAt(0).getColor());
            canvas.drawRect(i * slot + slot * 0.2f, top, (i + 1) * slot - slot * 0.2f, h - 20, paint);
            paint.setColor(0xFF424242);
            if (renderer instanceof XYMultipleSeriesRenderer) {
                String label = ((XYMultipleSeriesRenderer) renderer).getXTextLabel(series.getX(i));
                if (label != null) canvas.drawText(label, i * slot, h - 4, paint);
            }
        }
    }
}

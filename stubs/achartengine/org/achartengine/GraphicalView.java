/*
 * STAND-IN for AChartEngine's org.achartengine.GraphicalView: a view that draws each series of
 * its dataset as a polyline in its renderer's colour and width, scaled to the renderer's axis
 * range. Only the members that JalteRia calls are here.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends android.view.View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        setMinimumHeight((int) (120 * context.getResources().getDisplayMetrics().density));
    }

    /** Redraws the chart; callers use it from background threads too. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer.isApplyBackgroundColor()) {
            // This fills the whole view with the margins colour, since no margins are left here;
            // AChartEngine paints only the margins with it and the plot area with the background
            // colour.
            canvas.drawColor(renderer.getMarginsColor());
        }
        float w = getWidth(), h = getHeight();
        double xSpan = renderer.getXAxisMax() - renderer.getXAxisMin();
        double ySpan = renderer.getYAxisMax() - renderer.getYAxisMin();
        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getAxesColor());
            paint.setStrokeWidth(1);
            canvas.drawLine(0, h - 1, w, h - 1, paint);
            canvas.drawLine(0, 0, 0, h, paint);
        }
        XYSeries[] series = dataset.getSeries();
        // Series without a renderer at the same index are silently skipped here, whereas
        // AChartEngine's ChartFactory throws IllegalArgumentException when the dataset and
        // renderer series counts differ.
        for (int s = 0; s < series.length && s < renderer.getSeriesRendererCount(); s++) {
            XYSeriesRenderer style = renderer.getSeriesRendererAt(s);
            paint.setColor(style.getColor());
            paint.setStrokeWidth(style.getLineWidth());
            float px = Float.NaN, py = Float.NaN;
            for (int i = 0; i < series[s].getItemCount(); i++) {
                double x = series[s].getX(i), y = series[s].getY(i);
                if (Double.isNaN(x) || Double.isInfinite(x) || Double.isNaN(y) || Double.isInfinite(y)) {
                    px = Float.NaN;
                    continue;
                }
                float cx = (float) ((x - renderer.getXAxisMin()) / xSpan * w);
                float cy = (float) (h - (y - renderer.getYAxisMin()) / ySpan * h);
                if (!Float.isNaN(px)) {
                    canvas.drawLine(px, py, cx, cy, paint);
                }
                if (style.isFillPoints()) {
                    canvas.drawCircle(cx, cy, renderer.getPointSize() / 2, paint);
                }
                px = cx;
                py = cy;
            }
        }
    }
}

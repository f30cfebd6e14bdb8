/*
 * Activity that draws one AChartEngine chart chosen by the chartType Intent extra. "BarChart"
 * plots the parallel product_ID and product_Sale lists as bars. "PieChart" splits a credit limit
 * into exposure and remaining limit. Each drawing method clears the chart container and adds a new
 * GraphicalView. The pie path also renders the chart to a bitmap, rescales it and writes it as a
 * JPEG to a fixed file path, and logs any failure in that step.
 */
package com.norbetix.xmw.viewDraw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import com.norbetix.xmw.customcomponents.XMWActivity;
import com.polycab.employee.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

@Keep
public class ChartDraw extends XMWActivity {
    /**
     * Parallel to product_sale: entry k of each list describes the same bar.
     */
    ArrayList<String> product_Id;
    ArrayList<String> product_sale;
    String graphType, creditLimit, creditExposure;
    XMWActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xmw_chart_screen);

        Intent intent = getIntent();
        product_Id = intent.getStringArrayListExtra("product_ID");
        product_sale = intent.getStringArrayListExtra("product_Sale");
        graphType = intent.getStringExtra("chartType");
        creditLimit = intent.getStringExtra("creditLimit");
        creditExposure = intent.getStringExtra("creditExposure");

        // equals is called on graphType, so a missing chartType extra throws here. Any value other
        // than the two names draws no chart.
        if (graphType.equals("BarChart")) {
            barchart(product_Id, product_sale);
        }

        // A value can match only one of the two names, so at most one chart is drawn.
        if (graphType.equals("PieChart")) {
            pieChart(creditLimit, creditExposure);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chart_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Bar Chart for graph drawing
     *
     */
    public void barchart(ArrayList<String> product_ID, ArrayList<String> product_sale) {
        // Each sale string is parsed as a float; a non-numeric entry throws NumberFormatException,
        // which is not caught here.
        ArrayList<Float> value = new ArrayList<Float>();

        for (int i = 0; i < product_sale.size(); i++) {
            value.add(Float.valueOf(String.valueOf(product_sale.get(i))));
        }

        XYSeries incomeSeries = new XYSeries("Sale in Lack");


        // The loop runs over product_ID, so every index k needs a sale value. Extra sale values
        // get no bar but still count toward min and max.
        for (int k = 0; k < product_ID.size(); k++) {
            incomeSeries.add(k, value.get(k));
        }

        // Collections.min and max throw on an empty list, so at least one sale is required.
        Integer min = Collections.min(value).intValue();
        Integer max = Collections.max(value).intValue();
        // Integer headroom above the tallest bar. For example, sales 20.7 and 95.4 give min 20 and
        // max 95, so Between is (95-20)/10 = 7 and the Y axis spans 20 to 102.
        int Between = (max - min) / 10;

        // Creating a dataset to hold each series
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Adding Income Series to the dataset
        dataset.addSeries(incomeSeries);

        // Creating XYSeriesRenderer to customize incomeSeries
        XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
        incomeRenderer.setColor(Color.rgb(130, 130, 230));
        incomeRenderer.setLineWidth(2);
        incomeRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
        incomeRenderer.setChartValuesTextSize(12);
        // The later call wins, so value labels are drawn at size 8.
        incomeRenderer.setChartValuesTextSize(8);


        // Creating a XYMultipleSeriesRenderer to customize the whole chart
        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();

        // Zero numeric X labels, so only the product text labels added below appear on the axis.
        multipleRenderer.setXLabels(0);
        multipleRenderer.setChartTitle("Devision Wise Sale");
        multipleRenderer.setYTitle("Amount In Lack");
        multipleRenderer.setZoomButtonsVisible(true);


        multipleRenderer.setYAxisMin(min.intValue());
        multipleRenderer.setYAxisMax(max.intValue() + Between);
        // The initial X window covers 0 to 10, so with more products the rest are reached by
        // panning.
        multipleRenderer.setXAxisMin(0d);
        multipleRenderer.setXAxisMax(10d);
        multipleRenderer.setXLabelsAngle(90);
        multipleRenderer.setBarSpacing(1);

        multipleRenderer.setYLabels(16);
        multipleRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multipleRenderer.setXLabelsAlign(Paint.Align.LEFT);
        // This overrides the earlier true, so the zoom buttons end up hidden.
        multipleRenderer.setZoomButtonsVisible(false);
        multipleRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        multipleRenderer.setPanLimits(new double[]{-1, Double.MAX_VALUE, 500, Double.MAX_VALUE
        });

        // Panning is allowed along X only, which keeps the Y scale fixed.
        multipleRenderer.setPanEnabled(true, false);

        // Each label uses the same x index as its bar in incomeSeries, so every bar carries its
        // product id.
        for (int l = 0; l < product_ID.size(); l++) {
            multipleRenderer.addXTextLabel(l, product_ID.get(l));
        }

        multipleRenderer.addSeriesRenderer(incomeRenderer);


        LinearLayout ll = (LinearLayout) findViewById(R.id.chart);
        // Clearing first means a redraw replaces the previous chart instead of stacking a second
        // one.
        ll.removeAllViews();

        GraphicalView chartView = ChartFactory.getBarChartView(getBaseContext(), dataset, multipleRenderer, BarChart.Type.DEFAULT);

        ll.addView(chartView);

    }

    public void pieChart(String creditLimit, String creditExposure) {

        String credit, exposure;
        // Thousands separators are stripped before parsing, e.g. "1,50,000" becomes "150000"; any
        // other non-numeric text makes parseDouble throw.
        credit = creditLimit.replaceAll(",", "");
        exposure = creditExposure.replaceAll(",", "");

        // Pie Chart Section Names
        String[] code = new String[]{
                "Remaning Credit Limit", "Credit Exposure"
        };

        // Pie Chart Section Value
        double[] distribution = {
                Double.parseDouble(credit) - Double.parseDouble(exposure), Double.parseDouble(exposure)
        };

        // Color of each Pie Chart Sections
        int[] colors = {Color.RED, Color.MAGENTA};

        // Instantiating CategorySeries to plot Pie Chart
        CategorySeries distributionSeries = new CategorySeries("Credit / Exposure Chart");
        // Slices are added in array order. For example, a limit of 100000 with exposure 30000
        // gives a remaining-limit slice of 70000 and an exposure slice of 30000. Exposure above
        // the limit makes the first value negative.
        for (int i = 0; i < distribution.length; i++) {
            // Adding a slice with its values and name to the Pie Chart
            distributionSeries.add(code[i], distribution[i]);
        }

        // Instantiating a renderer for the Pie Chart
        DefaultRenderer defaultRenderer = new DefaultRenderer();
        // One renderer per slice, added in the same order as the series, so colors[i] and the
        // settings below apply to slice i.
        for (int i = 0; i < distribution.length; i++) {
            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
            seriesRenderer.setColor(colors[i]);
            seriesRenderer.setDisplayChartValues(true);
            seriesRenderer.setDisplayChartValuesDistance(10);
            defaultRenderer.addSeriesRenderer(seriesRenderer);
        }

        // Customizing the Chart
        defaultRenderer.setDisplayValues(true);
        defaultRenderer.setLegendTextSize((float) (getApplicationContext().getResources().getDimension(R.dimen.graph_legend_text_size)));
        defaultRenderer.setInScroll(false);
        defaultRenderer.setStartAngle(90);
        defaultRenderer.setLabelsTextSize((float) (getApplicationContext().getResources().getDimension(R.dimen.graph_labels_text_size)));
        defaultRenderer.setLabelsColor(Color.DKGRAY);
        defaultRenderer.setZoomButtonsVisible(false);
        defaultRenderer.setPanEnabled(false);
        defaultRenderer.setClickEnabled(false);
        defaultRenderer.setInScroll(false);


        // Index 1 is the exposure slice; both indexes exist because the loop above added two
        // renderers.
        SimpleSeriesRenderer labels = defaultRenderer.getSeriesRendererAt(1);
        labels.setGradientEnabled(true);
        labels.setGradientStart(0, Color.BLUE);
        labels.setGradientStop(0, Color.GREEN);
        labels.setHighlighted(true);


        // Index 0 is the remaining-limit slice.
        SimpleSeriesRenderer labels1 = defaultRenderer.getSeriesRendererAt(0);
        labels1.setGradientEnabled(true);
        labels1.setGradientStart(0, Color.WHITE);
        labels1.setGradientStop(0, Color.RED);
        labels1.setHighlighted(true);


        LinearLayout ll = (LinearLayout) findViewById(R.id.chart);
        ll.removeAllViews();

        // Creating the pie chart view and adding it to the layout
        GraphicalView chartView = ChartFactory.getPieChartView(getBaseContext(), distributionSeries, defaultRenderer);
        ll.addView(chartView);

        // Assumes the activity has a support action bar; getSupportActionBar returning null would
        // throw here.
        this.getSupportActionBar().setTitle("Credit Limit Chart");

        ll.setDrawingCacheEnabled(true);
        // The bitmap is taken right after the view is added, before this method returns.
        Bitmap bitmap = chartView.toBitmap();

        // The file at this fixed path is deleted first, so the write below starts from a fresh
        // file.
        File f = new File("//Users//demo//Desktop//" + "Image123.jpg");
        f.canWrite();
        if (f.exists()) {
            System.out.println("File Exists............");
            f.delete();
        }

        try {
            int originalWidth = bitmap.getWidth();
            Log.v("old Width", String.valueOf(bitmap.getWidth()));
            int originalHeight = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Width and height are scaled separately to reach 2592x1936, so the aspect ratio is
            // not kept. For example, a 720x540 bitmap is scaled by 3.6 and about 3.585.
            matrix.postScale((float) 2592 / originalWidth, (float) 1936 / originalHeight);
            Bitmap image = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compressed at JPEG quality 40 into memory, then written to the file in one call.
            image.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
            File f1 = new File("//Users//demo//Desktop//" + "Image123.jpg");
            // createNewFile does nothing if the file already exists; FileOutputStream then opens
            // the file for writing either way.
            f1.createNewFile();
            //write the bytes in file
            FileOutputStream fo = new FileOutputStream(f1);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (Exception e) {
            // Any failure while saving is only logged, and the pie chart stays on screen.
            Log.v("Exception :", e.getMessage());

        }
    }


}

// Stand-in for AChartEngine (not served by any registry): only the members this app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Named categories with one value each (pie charts). */
public class CategorySeries {
    private final String title;
    final List<String> categories = new ArrayList<>();
    final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) { this.title = title; }

    public void add(String category, double value) { categories.add(category); values.add(value); }

    public String getTitle() { return title; }
    public int getItemCount() { return values.size(); }
    public String getCategory(int index) { return categories.get(index); }
    public double getValue(int index) { return values.get(index); }
}

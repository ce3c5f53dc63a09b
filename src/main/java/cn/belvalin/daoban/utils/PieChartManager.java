package cn.belvalin.daoban.utils;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Fills a PieChart: a ring of slices, one per entry, coloured in the same order as the entries.
 */
public class PieChartManager {
    private final PieChart pieChart;

    public PieChartManager(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    public void showRingPieChart(List<PieEntry> values, List<Integer> colors) {
        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setColors(colors);
        pieChart.setHoleRadius(50f);
        pieChart.setData(new PieData(dataSet));
    }
}

/*
 * Stand-in for AChartEngine (not served): a small working replacement that draws a pie chart from
 * the series values and renderer colours. Only the members the project calls.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public XYSeries[] getSeries() {
		return series.toArray(new XYSeries[series.size()]);
	}
}

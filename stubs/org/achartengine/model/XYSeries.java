/*
 * Stand-in for AChartEngine (not served): a small working replacement that draws a pie chart from
 * the series values and renderer colours. Only the members the project calls.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private final List<Double> yValues = new ArrayList<Double>();

	public double getMinY() {
		double min = Double.MAX_VALUE;
		for (double y : yValues)
			min = Math.min(min, y);
		return min;
	}
}

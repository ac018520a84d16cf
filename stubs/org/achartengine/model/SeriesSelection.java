/*
 * Stand-in for AChartEngine (not served): a small working replacement that draws a pie chart from
 * the series values and renderer colours. Only the members the project calls.
 */
package org.achartengine.model;

public class SeriesSelection {

	private final int pointIndex;

	public SeriesSelection(int pointIndex) {
		this.pointIndex = pointIndex;
	}

	public int getPointIndex() {
		return pointIndex;
	}
}

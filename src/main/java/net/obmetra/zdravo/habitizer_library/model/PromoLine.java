/*
 * An immutable row of three strings, a feature with its lite and pro values, each set once in the
 * constructor.
 */
package net.obmetra.zdravo.habitizer_library.model;

public final class PromoLine {
	private final String feature, lite, pro;
	
	public PromoLine(String feature, String lite, String pro) {
		super();
		this.feature = feature;
		this.lite = lite;
		this.pro = pro;
	}
	
	public String getLite() {
		return lite;
	}
	
	public String getFeature() {
		return feature;
	}

	public String getPro() {
		return pro;
	}
}

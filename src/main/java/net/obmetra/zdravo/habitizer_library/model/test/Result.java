/*
 * One score range of a Category read from XML. Category.getResult parses min and max as floats and
 * returns the text body when a score falls between them.
 */
package net.obmetra.zdravo.habitizer_library.model.test;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class Result {

	@Attribute
	private String min;
	@Attribute
	private String max;
	@Text
	private String result;

	/**
	 * 
	 * @return The min
	 */
	public String getMin() {
		return min;
	}

	/**
	 * 
	 * @return The max
	 */
	public String getMax() {
		return max;
	}

	/**
	 * 
	 * @return The result
	 */
	public String getResult() {
		return result;
	}

}

/*
 * One answer option of a test question. Its key, text, default, min and max come from XML, and the
 * user's answer is kept in value. getValue falls back to the parsed default while value is 0.
 * fValue and sValue are two parts whose sum is written to value whenever either one changes.
 */
package net.obmetra.zdravo.habitizer_library.model.test;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class Item implements Serializable{

	private static final long serialVersionUID = -5291983166684733983L;
	@Attribute
    private String key;
    @Text
    private String item;
    @Attribute(name="default", required = false)
    private String defaultValue = null;
    private int value = 0;
    private int fValue = 0;
    private int sValue = 0;
    private int calcValue = 0;
    @Attribute(required = false)
    private String max = null;
    @Attribute(required = false)

    private String min = null;

    /**
     *
     * @return The key
     */
    public String getKey() {
        return key;
    }


    /**
     *
     * @return The item
     */
    public String getText() {
        return item;
    }


	public int getValue() {
		// When a default exists, a stored 0 counts as unset: with default "70" and value 0 this
		// returns 70, and an explicit 0 also yields 70.
		if(defaultValue == null) return value;
		else return value == 0 ? Integer.parseInt(defaultValue) : value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	/**
	 * Reads the raw field, so an unset item with a non-zero default still reports unchecked.
	 */
	@SuppressWarnings("unused")
	public boolean isChecked() {
		return value != 0;
	}
	
	@SuppressWarnings("unused")
	public void setValue(boolean checked) {
		this.value = checked ? 1 : 0;
	}


	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}
	
	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	/**
	 * Each setter stores its own part and writes the sum to value. For example, setfValue(3) and
	 * then setsValue(2) leave value at 5.
	 */
	public void setfValue(int fValue) {
		this.fValue = fValue;
		this.setValue(this.sValue+this.fValue);
	}

	public void setsValue(int sValue) {
		this.sValue = sValue;
		this.setValue(this.fValue+this.sValue);
	}
    
}

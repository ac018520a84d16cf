/*
 * A test question read from XML with its type, category and list of Item answers; the user's input
 * fills in each Item's value. getResult turns those values into a string that depends on the type:
 * the key of the selected radio item, a comma-led list of checked keys, or, for EDIT, a class
 * computed as a BMI from two numeric items. isAnswered and isChanged tell whether the user has
 * given input; EDIT always counts as answered.
 */
package net.obmetra.zdravo.habitizer_library.model.test;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Question implements Serializable{
	
	private static final long serialVersionUID = 3339736617562045861L;
	@SuppressWarnings("unused")
	public static enum Type {RADIO, EDIT, CHECK}; 
	@Attribute
    private String text;
	@Attribute
    private Type type;
	@Attribute
    private String category;
	@ElementList(entry = "item", inline = true)
	private LinkedList<Item> items;
	@Attribute(required = false)
	private boolean required = true;

	
	public Question() {
		super();
	}


	public String getText() {
		return text;
	}


	public Type getType() {
		return type;
	}


	public String getCategory() {
		return category;
	}
	
	public List<Item> getAnswersList() {
		return items;
	}
	
	public String getResult(){
		String result = "";
		
		switch (type) {
		case RADIO:
			result = "";
			// The first item whose value is exactly 1 wins. If there is none, the result stays
			// empty.
			for (Item item : items) {
				if (item.getValue() == 1) {
					result = item.getKey();
					break;
				}
			}
			break;
		case CHECK:
			// Each checked key gets a leading comma, so checked keys a and c give ",a,c".
			for (Item item : items)
				if (item.isChecked()) result += "," + item.getKey();
			break;
		case EDIT:
			// Item 1 is the weight and item 0 is divided by 100 to give the height. For example,
			// 70 and 175 give 70/1.75² ≈ 22.9, which yields "1"; 80 and 175 give ≈ 26.1, which
			// yields "2".
			float weight = items.get(1).getValue();
			float distance = (float) items.get(0).getValue()/100;
			float bmi = weight/(distance*distance);
			if(bmi <= 24.9){
				result = "1";
			}
			else
				result = "2";
			break;
		default:
			throw new IllegalStateException();
		}
		
		return result;
	}

	public boolean isAnswered() {

        // Optional questions and EDIT questions pass without looking at their items.
        if(!required || type == Type.EDIT) return true;
		if (type == Type.CHECK) {
			for (Item item : items) {
				if(item.getValue() == 1) return true;
			}
			return false;
		} else {
			// For RADIO, any positive value counts, and that includes a value that comes from an
			// item's default.
			for (Item item : items) {
				if(item.getValue() > 0) return true;
			}
		}

		return false;
	}

	public boolean isChanged() {
		if (type == Type.CHECK) {
			for (Item item : items) {
				if(item.getValue() == 1) return true;
			}
			return false;
		} else if (type == Type.RADIO) {
			for (Item item : items) {
				if(item.getValue() > 0) return true;
			}
			return false;
		} else {
			for (Item item : items) {
				// For EDIT, each item needs a default attribute, because parseInt is applied to it
				// here.
				if(item.getValue() != Integer.parseInt(item.getDefaultValue())) return true;
			}
		}
		return false;
	}

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}

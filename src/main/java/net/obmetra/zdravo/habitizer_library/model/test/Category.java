/*
 * Holds one scoring category of a test read from XML: a key, a display text and a list of Result
 * ranges. getResult maps a numeric score to the text of the Result whose range contains it.
 */
package net.obmetra.zdravo.habitizer_library.model.test;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Category{

	@Attribute
	private String key;
	@ElementList(entry = "result", inline = true)
	private List<Result> result;
	@Attribute
    private String text;


	   /**
	    * @return The key
	    */
	   public String getKey() {
	       return key;
	   }

	   /**
	    * @return The category
	    */
	   public String getCategory() {
	       return text;
	   }


	public String getText() {
		return text;
	}

    /**
	    * @return The result
	    */
	   public String getResult(Float res) {
		   // Ranges are checked in list order and both bounds are inclusive. For example, with
		   // ranges 0–5 and 5–10, a score of 5 matches the first one.
		   for (int i =0; i<this.result.size();i++){
			   if (res>=Float.valueOf(this.result.get(i).getMin())&&res<=Float.valueOf(this.result.get(i).getMax())){
				   return this.result.get(i).getResult();
			   }
		   }
	       // Returned when no range contains the score.
	       return "";
	   }
}

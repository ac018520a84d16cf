/*
 * Holds a current habit's display data: goal name, categories, a begin date, nested progress
 * statuses, a comma-separated list of day numbers, counters and a motivator type. It is
 * Serializable, so it can be passed whole between components. The setAll overloads copy state into
 * an existing instance so that references held elsewhere see the new values. Equality and hashing
 * both use only idTargetGoal.
 */
package net.obmetra.zdravo.habitizer_library.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.goal.Current.Status;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;

/**
* Information of a current habit used for displaying
* (dates, name, list of progress 
* statuses, selected days etc.).
*/
public class DisplayCurrent implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable while the class layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 2364649027518229658L;

	private String goal;
	private Date date;
	private String category, shortCategory;
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach it directly.
	 */
	List<List<Status>> listStatus;
	private int idTargetGoal;
	/**
	 * Comma-separated day numbers from 1 to 7, parsed by hasDayOfWeek.
	 */
	private String days;
	private int numOfMissedDays, numOfWeeks, daysCount;
	private int currentId;
	private MotivatorType motivator;
	
	private boolean isConsecutiveWeeks, isFailed;
	/**
	 * Boxed, so null stands for an unset state. Code that unboxes isChecked() throws if it was
	 * never set.
	 */
	private Boolean checked;
	private int possibleTerminationDate;
	
	public DisplayCurrent() {}
	
	/**
	 * currentId, checked and isFailed keep their defaults (0, null, false).
	 */
	public DisplayCurrent(int idTargetGoal, Date lastDdate, int possibleTermination, String goal,
						  String category, String shortCategory, int missedDays, int weeks,
						  boolean isConsecutive, List<List<Status>> list, int daysCount, String days, MotivatorType motivator) {
		this.goal = goal;
		this.date = lastDdate;
		this.possibleTerminationDate = possibleTermination;
		this.category = category;
		this.shortCategory = shortCategory;
		this.listStatus = list;
		this.idTargetGoal = idTargetGoal;
		this.numOfMissedDays = missedDays;
		this.numOfWeeks = weeks;
		this.daysCount = daysCount;
		this.days = days;
		this.motivator = motivator;
		setConsecutiveWeeks(isConsecutive);
	}
	
	/**
	 * date, possibleTerminationDate and motivator are left at null, 0 and null.
	 */
	public DisplayCurrent(int idTargetGoal, String goal, String category, String shortCategory, int missedDays, int weeks, 
						  boolean isConsecutive, List<List<Status>> list, int daysCount, String days) {
		this.goal = goal;
		this.category = category;
		this.shortCategory = shortCategory;
		this.listStatus = list;
		this.idTargetGoal = idTargetGoal;
		this.numOfMissedDays = missedDays;
		this.numOfWeeks = weeks;
		this.daysCount = daysCount;
		this.days = days;
		setConsecutiveWeeks(isConsecutive);
	}
	
	/**
	 * Does not copy currentId, checked, isFailed or possibleTerminationDate. listStatus is shared
	 * by reference, so later changes to the nested lists show in both objects.
	 */
	public void setAll(DisplayCurrent current) {
		this.goal = current.goal;
		this.date = current.date;
		this.category = current.category;
		this.shortCategory = current.shortCategory;
		this.listStatus = current.listStatus;
		this.idTargetGoal = current.idTargetGoal;
		this.numOfMissedDays = current.numOfMissedDays;
		this.numOfWeeks = current.numOfWeeks;
		this.daysCount = current.daysCount;
		this.days = current.days;
		this.setConsecutiveWeeks(current.isConsecutiveWeeks);
		this.motivator = current.motivator;
	}
	
	/**
	 * Also leaves days, daysCount and possibleTerminationDate unchanged.
	 */
	public void setAll(int idTargetGoal, Date lastDdate, String goal, String category, 
			String shortCategory, int missedDays, int weeks, boolean isConsecutive, 
			List<List<Status>> list, MotivatorType motivator) {
		this.goal = goal;
		this.date = lastDdate;
		this.category = category;
		this.shortCategory = shortCategory;
		this.listStatus = list;
		this.idTargetGoal = idTargetGoal;
		this.numOfMissedDays = missedDays;
		this.numOfWeeks = weeks;
		this.setConsecutiveWeeks(isConsecutive);
		this.motivator = motivator;
	}
	
	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}
	
	/**
	 * Example: with days "1,3,5", hasDayOfWeek(3) is true and hasDayOfWeek(2) is false. Entries
	 * that do not parse, such as " 2" with a space, are skipped. days must be non-null, and both
	 * day and every parsed number must lie in 1..7, or indexing the array throws.
	 */
	public boolean hasDayOfWeek(int day) {
		String[] arr = days.split(",");
		// Slot day-1 holds whether that day is listed.
		boolean[] result = new boolean[] {false, false, false, false, false, false, false};
		for(int i = 0; i < arr.length; i++) {
			try {
				int j = Integer.parseInt(arr[i]);
				result[j - 1] = true;
			} catch(NumberFormatException nfe) {}
		}
		return result[day - 1];		
	}
	
	public int getDaysCount() {
		return daysCount;
	}

	public void setDaysCount(int daysCount) {
		this.daysCount = daysCount;
	}

	public int getNumOfMissedDays() {
		return numOfMissedDays;
	}

	public void setNumOfMissedDays(int numOfMissedDays) {
		this.numOfMissedDays = numOfMissedDays;
	}
		
	public int getNumOfWeeks() {
		return numOfWeeks;
	}
	
	public void setNumOfWeeks(int numOfWeeks) {
		this.numOfWeeks = numOfWeeks;
	}
	
	/**
	 * Returns the field the constructors and setAll fill from lastDdate.
	 */
	public Date getBeginDate() {
		return date;
	}
	
	public void setBeginDate(Date beginDate) {
		this.date = beginDate;
	}
	
	public String getGoal() {
		return goal;
	}
	
	public void setGoal(String goal) {
		this.goal = goal;
	}
	
	public List<List<Status>> getListStatus() {
		return listStatus;
	}
	
	public void setListStatus(List<List<Status>> listStatus) {
		this.listStatus = listStatus;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getIdTargetGoal() {
		return idTargetGoal;
	}

	public void setIdTargetGoal(int idTargetGoal) {
		this.idTargetGoal = idTargetGoal;
	}

	public boolean isConsecutiveWeeks() {
		return isConsecutiveWeeks;
	}

	public void setConsecutiveWeeks(boolean isConsecutiveWeeks) {
		this.isConsecutiveWeeks = isConsecutiveWeeks;
	}

	public Boolean isChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public String getShortCategory() {
		return shortCategory;
	}

	public void setShortCategory(String shortCategory) {
		this.shortCategory = shortCategory;
	}

	public int getCurrentId() {
		return currentId;
	}

	public void setCurrentId(int currentId) {
		this.currentId = currentId;
	}

	public boolean isFailed() {
		return isFailed;
	}

	public void setFailed(boolean isFailed) {
		this.isFailed = isFailed;
	}

	/**
	 * Returns a plain int, not a Date.
	 */
	public int getPossibleTermination() {
		return possibleTerminationDate;
	}

	public void setPossibleTermination(int possibleTerminationDate) {
		this.possibleTerminationDate = possibleTerminationDate;
	}

	public void setMotivator(MotivatorType m) {
		motivator = m;
	}
	
	public MotivatorType getMotivator() {
		return motivator;
	}
	
	/**
	 * Two objects are equal when their target goal ids match.
	 */
	@Override
	public boolean equals(Object o) {
		// Two instances with the same idTargetGoal are equal even if their goal names or statuses
		// differ. List contains and remove therefore match by id alone.
		return o instanceof DisplayCurrent && idTargetGoal == ((DisplayCurrent)o).idTargetGoal;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals by hashing the same id.
		return idTargetGoal;
	}
}

/*
 * Describes a motivator, with its type, state, display name and linked Content, stored in the
 * motivators table and written to XML. setAll copies one motivator into another. refreshForExport
 * reloads the row, its content and that content's friends from the database before export. State
 * lists the lifecycle stages, and Status lists the outcome events, each with a name and a social
 * action word.
 */
package net.obmetra.zdravo.habitizer_library.model.motivators;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;

import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Entity class (POJO model) to store motivator data
 */
@Root
@DatabaseTable( tableName = "motivators")
public class Motivator implements Serializable {

	public static final String MOTIVATOR = "motivator";
	public static final String STATUS = "status";
	public static final String MOTIVATOR_TYPE = "motivator_type";
	public static final String NAME = "name";
	public static final String STATE = "state";
	public static final String CONTENT = "content";

	private static final long serialVersionUID = 4144718166738598972L;

	@DatabaseField( generatedId = true )
	public int id;

	/**
	 * New motivators start INACTIVE; state and type are stored as enum ordinals, so the order of
	 * their constants must stay fixed.
	 */
	@DatabaseField( columnName = STATE, dataType = DataType.ENUM_INTEGER)
	@Element
	public State state = State.INACTIVE;

	@DatabaseField( columnName = MOTIVATOR_TYPE, dataType = DataType.ENUM_INTEGER)
	@Element
	public MotivatorType type;

	/**
	 * An auto-refreshed foreign key, so a loaded motivator brings its Content fields with it.
	 */
	@DatabaseField( columnName = CONTENT, foreign = true, foreignAutoRefresh = true)
	@Element
	public Content content;

	@DatabaseField( columnName = NAME )
	@Element
	public String name;

	public Motivator() {
	}

	public Motivator( MotivatorType type, Content content, State state, String name ) {
		this.type = type;
		this.content = content;
		this.state = state;
		this.name = name;
	}

	/**
	 * Shares the source's Content object instead of copying it. The id is taken only when deep is
	 * true, so a shallow copy keeps this row's identity.
	 */
	public void setAll(Motivator motivator, boolean deep) {
		this.type = motivator.type;
		this.content = motivator.content;
		this.state = motivator.state;
		this.name = motivator.name;
		this.content.friendsList = motivator.content.friendsList;
		if (deep) {
			this.id = motivator.id;
		}
	}

	public String getName() {
		return name;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public MotivatorType getType() {
		return type;
	}

	public void setType(MotivatorType type) {
		this.type = type;
	}

	public void setContent( Content text ) {
		this.content = text;
	}

	public Content getContent() {
		return content;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "[Motivator | Type: " + getType() + " Name: " + getName() + " State: " + state.name() + " Content: " + content + "]";
	}

	@Override
	public boolean equals(Object o) {
		// Compares by id only, as hashCode does.
		if (!(o instanceof Motivator))
			return false;
		Motivator that = (Motivator) o;
		return id == that.id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * The steps run in order: the motivator row is refreshed first so content points at the
	 * current row, then the content is refreshed, then its friends are appended to friendsList and
	 * each is refreshed to fill its columns. An SQLException is printed and not rethrown, which
	 * leaves whatever had loaded so far.
	 */
	public void refreshForExport(AbsDatabaseHelper dbHelper) {
		try {
			dbHelper.getMotivatorDao().refresh(this);
			dbHelper.getContentDao().refresh(content);
			content.friendsList.addAll(dbHelper.getListOfFriends(content));
			for (Friend friend : content.getFriendsList()) {
				dbHelper.getFriendDao().refresh(friend);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public enum State {
		INACTIVE,
		ACTIVE,
		PENDING
	}

	/**
	 * Each status pairs the name from statusName with an action word from actionFB.
	 */
	public enum Status {
		PROMISE("promise", "start"),
		WEEK_FAIL("week_fail", "fail_a_week_of"),
		MANUALLY_FAIL("manually_fail", "fail"),
		SUCCESS("success", "develop");

		private final String name;
		private final String actionFB;

		private Status(String s, String fbAction) {
			name = s;
			actionFB = fbAction;
		}

		public String statusName() {
			return name;
		}

		public String actionFB() {
			return actionFB;
		}

	}
}

/*
 * Holds a motivator's message and bet amount along with the friends it names, stored in the
 * content table and written as an XML element. Friends are kept twice. friends is the ORMLite
 * collection of rows that link back here, and friendsList is the plain list that XML and callers
 * use. Nothing in this class copies one into the other.
 */
package net.obmetra.zdravo.habitizer_library.model.motivators;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
@DatabaseTable(tableName = "content")
public class Content implements Serializable {

    public static final String MESSAGE = "message";
    public static final String BET = "bet";
    private static final long serialVersionUID = 5445189749584087913L;

    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField(columnName = MESSAGE)
    @Element(required = false)
    protected String message;

    @DatabaseField(columnName = BET)
    @Element(required = false)
    protected int bet;

    @ForeignCollectionField
    protected ForeignCollection<Friend> friends;

    /**
     * Starts empty so that an object built with the no-arg constructor can be appended to at once.
     */
    @ElementList(required = false)
    protected List<Friend> friendsList = new ArrayList<>();

    public Content() {
    }

    public Content(String message, int bet, List<Friend> friendsList) {
        setAll(message, bet, friendsList);
    }

    /**
     * Keeps the given list reference itself, not a copy.
     */
    public void setAll(String message, int bet, List<Friend> friendsList) {
        this.message = message;
        this.bet = bet;
        this.friendsList = friendsList;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Friend> getFriendsList() {
        return friendsList;
    }

    public void setFriendsList(List<Friend> friendsList) {
        this.friendsList = friendsList;
    }

    public int getBet() {
        return bet;
    }

    public void setBet(int bet) {
        this.bet = bet;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both use id, message and bet, so equal objects hash alike; friends
        // play no part.
        if (this == o) return true;
        if (!(o instanceof Content)) return false;

        Content content = (Content) o;

        return bet == content.bet
                && id == content.id
                && message.equals(content.message);

    }

    @Override
    public int hashCode() {
        // Example: id 2, message hash h and bet 5 give (31*2 + h)*31 + 5.
        int result = id;
        result = 31 * result + message.hashCode();
        result = 31 * result + bet;
        return result;
    }

    @Override
    public String toString() {
        return "Content{" +
              "friendsList=" + friendsList +
              ", friends=" + friends +
              ", bet=" + bet +
              ", message='" + message + '\'' +
              '}';
    }

}

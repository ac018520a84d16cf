/*
 * Stores one friend named in a Content, with display name, network identifier and source network,
 * as a friends row and as XML attributes. The content column is the foreign key through which the
 * Content's friends collection finds its rows. SocialNetwork supplies the network values.
 */
package net.obmetra.zdravo.habitizer_library.model.motivators;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
@DatabaseTable(tableName = "friends")
public class Friend implements Serializable {

    public static final String BELONG_TO_CONTENT = "content_link";
    public static final String FRIEND_NAME = "friend_name";
    public static final String FRIEND_ID = "friend_id";
    public static final String FROM_NETWORK = "network_link";

    private static final long serialVersionUID = 5285540346946895079L;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * A plain foreign key that is not auto-refreshed, so a loaded friend's Content carries only
     * its id until it is refreshed.
     */
    @DatabaseField(columnName = BELONG_TO_CONTENT, foreign = true)
    private Content content;

    @DatabaseField(columnName = FRIEND_NAME)
    @Attribute(required = false)
    private String friendName;

    @DatabaseField(columnName = FRIEND_ID)
    @Attribute(required = false)
    private String friendId;

    /**
     * Stored as the enum ordinal, so reordering or inserting SocialNetwork constants changes what
     * existing rows mean.
     */
    @DatabaseField(columnName = FROM_NETWORK, dataType = DataType.ENUM_INTEGER)
    @Attribute(required = false)
    private SocialNetwork fromNetwork;

    public Friend() {
    }

    /**
     * Leaves the name and the network null.
     */
    public Friend(Content content, String friendId) {
        this.content = content;
        this.friendId = friendId;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public SocialNetwork getFromNetwork() {
        return fromNetwork;
    }

    public void setFromNetwork(SocialNetwork fromNetwork) {
        this.fromNetwork = fromNetwork;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    @Override
    public String toString() {
        return "[Friend| name=" + friendName + ", id=" + friendId + "]";
    }

    public enum SocialNetwork {
        FACEBOOK("FACEBOOK"),
        VK("VK"),
        GOOGLE("GOOGLE+"),
        EMAIL("EMAIL");

        private final String name;

        /**
         * This is the label that toString returns; GOOGLE shows as "GOOGLE+" while name() stays
         * "GOOGLE".
         */
        private SocialNetwork(String s) {
            name = s;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

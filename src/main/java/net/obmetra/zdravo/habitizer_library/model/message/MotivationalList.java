package net.obmetra.zdravo.habitizer_library.model.message;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The motivational messages shown after a check, read from raw/motivational_messages.
 */
@Root(name = "messages")
public class MotivationalList {

    @ElementList(inline = true, entry = "message")
    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }
}

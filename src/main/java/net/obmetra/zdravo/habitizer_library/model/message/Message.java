/*
 * Simple XML fills text from the character content of a message element, and there is no setter.
 */
package net.obmetra.zdravo.habitizer_library.model.message;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One motivational message of raw/motivational_messages.
 */
@Root(name = "message")
public class Message {

    @Text
    private String text;

    public String getText() {
        return text;
    }
}

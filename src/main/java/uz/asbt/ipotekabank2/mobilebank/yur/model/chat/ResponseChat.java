/*
 * Chat response whose payload, a list of messages, is held in a field named object but read and
 * written through getMessages and setMessages.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.chat;

import java.util.List;

public class ResponseChat extends CommonChatResponse {
    private List<Message> object;

    public List<Message> getMessages() {
        return object;
    }

    public void setMessages(List<Message> messages) {
        this.object = messages;
    }
}

/*
 * A chat message. supportUserId 0 marks the user's own message; cnt is the chat's message count.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.chat;

public class Message {
    private String messageText;
    private String messageDate;
    private long supportUserId;
    private int cnt;

    public Message(String messageText, String messageDate, long supportUserId) {
        this.messageText = messageText;
        this.messageDate = messageDate;
        this.supportUserId = supportUserId;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public long getSupportUserId() {
        return supportUserId;
    }

    public int getCnt() {
        return cnt;
    }
}

/*
 * Chat response carrying an integer status in object; StatusManager compares it against its status
 * codes.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.chat;

public class ResponseChatStatus extends CommonChatResponse {
    private int object;

    public int getObject() {
        return object;
    }

    public void setObject(int applyStatus) {
        this.object = applyStatus;
    }
}

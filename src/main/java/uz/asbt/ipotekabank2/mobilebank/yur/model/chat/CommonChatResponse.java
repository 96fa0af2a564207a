/*
 * Base of the chat replies: code 0 is success.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.chat;

public class CommonChatResponse {
    private int code;

    public int getCode() {
        return code;
    }
}

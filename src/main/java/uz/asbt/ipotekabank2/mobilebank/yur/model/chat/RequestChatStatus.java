/*
 * Asks for the chat's status (StatusManager).
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.chat;

public class RequestChatStatus extends ChatSignedRequest {
    private String phoneNumber;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

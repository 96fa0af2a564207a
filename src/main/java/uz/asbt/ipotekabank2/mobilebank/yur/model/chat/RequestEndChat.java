/*
 * Closes the chat with the user's rating of the operator.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.chat;

public class RequestEndChat extends ChatSignedRequest {
    private long supportUserId;
    private int rate;
    private String phoneNumber;

    public void setSupportUserId(long supportUserId) {
        this.supportUserId = supportUserId;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

/*
 * Asks for a page of the chat's messages.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.chat;

public class RequestChat extends ChatSignedRequest {
    /**
     * skip and take are sent as set; left unset they go as 0, the default of an int field.
     */
    private int skip;
    private int take;
    private String phoneNumber;

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setTake(int take) {
        this.take = take;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

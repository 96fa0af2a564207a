/*
 * Base of the chat requests: the device id and the signature that Crypto.sign(o, isInside) puts
 * over all other fields.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.chat;

public class ChatSignedRequest {
    private String deviceId;
    private String signed;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

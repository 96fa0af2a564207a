/*
 * Chat request carrying a message text, an app log, an app screen and a phone number on top of
 * ChatSignedRequest. appScreen starts as an empty string, while the other three start as null, so
 * a caller that never sets the screen still holds a non-null value there.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.chat;

public class RequestInsertMessage extends ChatSignedRequest {
    private String messageText;
    private String appLog;
    private String appScreen = "";
    private String phoneNumber;

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getAppLog() {
        return appLog;
    }

    public void setAppLog(String appLog) {
        this.appLog = appLog;
    }

    public String getAppScreen() {
        return appScreen;
    }

    public void setAppScreen(String appScreen) {
        this.appScreen = appScreen;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

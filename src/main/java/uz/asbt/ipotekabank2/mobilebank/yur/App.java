/*
 * The application: keeps the device's Android id, the logged-in phone (login) and the session id
 * that the Retrofit managers put into their requests.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.app.Application;

public class App extends Application {
    private String androidId;
    private String login;
    private Integer sessionId;

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }
}

/*
 * Sends one JSON body by POST to a single fixed endpoint and reads the reply back as a string.
 * sendRequest writes the body in UTF-8 and returns the open connection, and readResponse must then
 * be called on it to get the reply; each step logs only the text's length at verbose level.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Connection {

    private final static String TAG = Connection.class.getName();
    public static final String URL = System.getProperty("server.url", "https://mobile1.bank.example:8445/");
    public static final String SUB_URL = "mbank/json";
    public static final String SERVER_URL = URL + SUB_URL;
    /**
     * Used only as the connect timeout, in milliseconds; no read timeout is set here.
     */
    public static final int CONNECTION_TIMEOUT = 30000;

    public static HttpURLConnection sendRequest(String strRequest) throws Exception {

        Log.v(TAG, "request of " + strRequest.length() + " chars");
        URL url = new URL(SERVER_URL);

        HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
        httpUrlConnection.setRequestMethod("POST");
        httpUrlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        httpUrlConnection.setRequestProperty("Accept", "application/json");
        httpUrlConnection.setRequestProperty("Content-type",
                "application/json");
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setDoOutput(true);
        // Getting the output stream with doOutput set already opens the connection, so the
        // connect() call that follows has no further effect.
        OutputStream os = httpUrlConnection.getOutputStream();
        os.write(strRequest.getBytes("UTF-8"));
        os.close();
        httpUrlConnection.connect();

        return httpUrlConnection;
    }

    public static String readResponse(HttpURLConnection httpUrlConnection) throws IllegalStateException, IOException {

        String strResult = Utils.convertStreamToString(httpUrlConnection
                .getInputStream());

        Log.v(TAG, "reply of " + strResult.length() + " chars");
        return strResult;
    }
}

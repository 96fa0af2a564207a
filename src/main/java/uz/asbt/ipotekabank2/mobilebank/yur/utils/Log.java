/*
 * Keeps one in-memory log, a list of strings plus a single error-log string, as a process-wide
 * singleton. Both are read at construction from files encrypted with AESUtils under the default
 * shared preferences, and the list is parsed as JSON with Gson. addLog only changes memory;
 * writeToFile keeps the newest 30 entries, encrypts the JSON and overwrites the log file. Only the
 * list is written back here, while the error log is only read and shown.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Log {
    private static Log instance;
    private Context context;
    private Gson gson;
    private ArrayList<String> logs;
    private String error_log;
    private Type listType;


    private Log(Context context) {
        this.context = context;
        gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();
        listType = new TypeToken<List<String>>(){}.getType();
        // Loading can leave logs null, for example after an empty file or failed decryption, so
        // the null check below ensures an empty list.
        getLogsFromFile();
        getErrorLog();
        if(logs == null)
            logs = new ArrayList<>();
    }

    /**
     * The first context is kept for the life of the singleton; later calls ignore their argument.
     */
    public static Log getInstance(Context context) {
        if (instance == null) {
            instance = new Log(context);
        }
        return instance;
    }

    private void getLogsFromFile() {
        String json = null;
        String encrypted;
        try {
            encrypted = Utils.readFromFile(context, Utils.LOG_FILE);
        } catch (IOException e) {
            e.printStackTrace();
            encrypted = null;
        }

        // An empty file means nothing was saved, and the method returns with logs still null.
        if(encrypted != null && encrypted.isEmpty())
            return;

        try {
            json = AESUtils.decrypt(PreferenceManager.getDefaultSharedPreferences(context), encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logs = gson.fromJson(json,listType);
    }

    private void getErrorLog(){
        String json = null;
        String encrypted;
        try {
            encrypted = Utils.readFromFile(context, Utils.ERROR_LOG);
        } catch (IOException e) {
            e.printStackTrace();
            encrypted = null;
        }

        if(encrypted != null && encrypted.isEmpty())
            return;

        try {
            json = AESUtils.decrypt(PreferenceManager.getDefaultSharedPreferences(context), encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The decrypted text is kept as it is; it is not parsed as JSON.
        error_log = json;
    }

    public void writeToFile() {

        // Keeps only the newest 30 entries: with 45 logs, indices 15 to 44 are copied and the
        // older ones are dropped from memory too.
        if(logs.size() > 30){
            ArrayList<String> lastLogs = new ArrayList<>();
            for(int i = logs.size() - 30;i < logs.size(); i++){
                lastLogs.add(logs.get(i));
            }
            logs = lastLogs;
        }

        String s = gson.toJson(logs);

        try {
            s = AESUtils.encrypt(PreferenceManager.getDefaultSharedPreferences(context), s);
        } catch (Exception e) {
            e.printStackTrace();
            // If encryption fails an empty string is written, which the next load reads as no
            // saved logs.
            s = "";
        }
        Utils.writeToFile(context, Utils.LOG_FILE, s, false);
    }


    public void addLog(String log) {
        logs.add(log);
    }

    /**
     * Returns the live list, so changes by the caller show up in what writeToFile saves.
     */
    public List<String> getLogs() {
        return logs;
    }

    public String getLogsAsString() {

        ArrayList<String> l = new ArrayList<>();
        l.addAll(logs);
        // The error log becomes the last line, or "NO EXCEPTIONS" when none was loaded or set.
        l.add(error_log == null ? "NO EXCEPTIONS" : error_log);
        return logToString(l);
    }

    private String logToString(List<String> logs) {

        StringBuilder sb = new StringBuilder();

        for (String log : logs) {
            sb.append(log);
            sb.append('\n');
        }

        return sb.toString();
    }

    public void setLogs(ArrayList<String> logs) {
        this.logs = logs;
    }

    public String getError_log() {
        return error_log;
    }

    public void setError_log(String error_log) {
        this.error_log = error_log;
    }

    public static class Logs{
        List<String> logs = new ArrayList<>();
    }
}

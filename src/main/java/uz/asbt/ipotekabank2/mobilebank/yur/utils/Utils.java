/*
 * Helpers shared by the screens: stream and file reading, MD5, toasts, the soft keyboard and
 * pictures for the chat.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	public static final String LOG_FILE = "log.txt";
	public static final String ERROR_LOG = "error_log.txt";
	/** A picture whose Base64 form is longer than this is not sent with a chat message. */
	private static final int MAX_IMAGE_BASE64 = 1024 * 1024;

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}

	public static String getMD5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a file of the app's private folder; a file not written yet reads as "". */
	public static String readFromFile(Context context, String name) throws IOException {
		File file = new File(context.getFilesDir(), name);
		if (!file.exists()) {
			return "";
		}
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static void writeToFile(Context context, String name, String s, boolean append) {
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name), append)) {
			out.write(s.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** The picture as JPEG in Base64, or "" when it is too big to send. */
	public static String ImageToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		String s = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		return s.length() > MAX_IMAGE_BASE64 ? "" : s;
	}
}

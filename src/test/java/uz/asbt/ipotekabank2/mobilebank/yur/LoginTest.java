/*
 * Tests the login path: registration with the SMS code, refused passwords and codes, the
 * employee's extra menu entry, fingerprint login, and the device id the app keeps.
 * Jobs.registerAndLogin restarts the server, opens LoginActivity (Jobs.open clears the
 * RequestManager, ChatManager and StatusManager singletons for it), and types the login and
 * password. It then waits for the SMS field, types the code BankStub last recorded, and waits for
 * the intent the login screen starts. One test instead round-trips 600 bytes through the device's
 * Crypto and the bank's VGcrypto RSA code.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.ListView;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Crypto;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.MD5;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.VGcrypto;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void registerActivateAndLogInOpensTheMainMenu() throws Exception {
        Intent main = Jobs.registerAndLogin("demo", "demo123");
        // A successful login starts MainActivity, and the company name travels as the "name"
        // extra.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Demo Trade LLC", main.getStringExtra("name"));
        // The "confirmed" preference is set once the SMS code has been accepted.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("confirmed", false));
        assertTrue(LoginActivity.getSessionId() > 0);
        // The session id must be positive and the same in LoginActivity and App; the cast selects
        // assertEquals for two ints.
        assertEquals(LoginActivity.getSessionId(), (int) ((App) RuntimeEnvironment.getApplication()).getSessionId());
        // the device signs with a 2048-bit key, and no request or reply with the password hash goes to the log
        String key = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("openkey", "");
        // The "openkey" preference is a Base64 X.509 public key, and decoding it and reading the
        // modulus checks for 2048 bits.
        assertEquals(2048, ((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(key)))).getModulus().bitLength());
        // The MD5 of "demo123" must appear in no log line, and the message of the offending line
        // becomes the failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(MD5.MD5("demo123")));
    }

    @Test
    public void textEncryptedOverSeveralBlocksDecryptsWhole() throws Exception {
        // 600 bytes is more than one 256-byte block of a 2048-bit key, so each round trip below
        // has to span several blocks.
        byte[] text = new byte[600];
        Arrays.fill(text, (byte) 'a');
        Crypto device = new Crypto(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        // No login runs in this test, so a fresh key pair is made before encrypting.
        device.generateRSAKeys();
        assertArrayEquals(text, device.RSADecrypt(device.RSAEncrypt(text)));
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        VGcrypto bank = new VGcrypto();
        // VGcrypto reads its key from eight asset files, one for each of RSAmod, RSAprivExp,
        // RSApubExp, RSAdp, RSAdq, RSAp, RSAq and RSAqInv.
        bank.readKeys(assets.open("RSAmod.dat"), assets.open("RSAprivExp.dat"), assets.open("RSApubExp.dat"), assets.open("RSAdp.dat"),
                assets.open("RSAdq.dat"), assets.open("RSAp.dat"), assets.open("RSAq.dat"), assets.open("RSAqInv.dat"));
        assertArrayEquals(text, bank.RSADecrypt(bank.RSAEncrypt(text)));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersNote() {
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        Jobs.type(login, R.id.etLogin, "demo");
        Jobs.type(login, R.id.etPassword, "wrong");
        Jobs.tap(login, R.id.bLogin);
        // The dialog shows the server's own text.
        assertEquals("Wrong login or password", Jobs.dialogMessage());
        // The login field is still visible, so the screen has not moved on to the SMS step.
        assertEquals(View.VISIBLE, login.findViewById(R.id.etLogin).getVisibility());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        Jobs.type(login, R.id.etLogin, "demo");
        Jobs.type(login, R.id.etPassword, "demo123");
        Jobs.tap(login, R.id.bLogin);
        Jobs.waitFor(() -> login.findViewById(R.id.etSMSCode).getVisibility() == View.VISIBLE);
        // Prefixing "x" gives a code that differs from the recorded one, whatever that code is.
        Jobs.type(login, R.id.etSMSCode, "x" + Jobs.STUB.lastSmsCode);
        Jobs.tap(login, R.id.bLogin);
        assertEquals("Wrong SMS code", Jobs.dialogMessage());
        // No screen was started, so the refused code leaves the user on the login screen.
        assertNull(Jobs.started(login));
    }

    @Test
    public void employeeGetsTheBranchEntryInTheMainMenu() {
        Intent intent = Jobs.registerAndLogin("branch", "demo123");
        // The "branch" user comes back with two employees, which is what adds the branch entry to
        // the menu.
        assertEquals(2, LoginActivity.getEmployees().size());
        MainActivity main = Jobs.open(MainActivity.class, intent);
        Jobs.pressOk(); // the login's info message
        ListView items = main.findViewById(R.id.lvItems);
        // The entry is expected to be the menu's last row, and it is matched by caption.
        String last = Jobs.row(items, items.getCount() - 1, R.id.tvCaption);
        assertEquals(main.getString(R.string.manage_odb), last);
    }

    @Test
    public void fingerprintLogsInWithTheStoredLogin() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        // Even with biometric hardware able, the fingerprint image stays GONE before any login has
        // been stored.
        assertEquals(View.GONE, Jobs.open(LoginActivity.class, null).findViewById(R.id.image_fingerprint).getVisibility());
        Jobs.registerAndLogin("demo", "demo123");
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.image_fingerprint).getVisibility());
        // The prompt appears on its own after the screen opens, with no tap.
        Jobs.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Intent[] main = new Intent[1];
        // The intent is captured inside the wait, because Jobs.started takes it and would return
        // null on a second call.
        Jobs.waitFor(() -> (main[0] = Jobs.started(login)) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
    }

    @Test
    public void appKeepsTheDeviceIdThatTheRequestsSend() {
        Jobs.open(LoginActivity.class, null);
        // Jobs.open wrote Jobs.DEVICE_ID into ANDROID_ID before building the screen, and App has
        // to hold the same value.
        String id = android.provider.Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        assertEquals(id, ((App) RuntimeEnvironment.getApplication()).getAndroidId());
    }
}

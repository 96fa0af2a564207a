package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void registerActivateAndLogInOpensTheMainMenu() {
        Intent main = Jobs.registerAndLogin("demo", "demo123");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Demo Trade LLC", main.getStringExtra("name"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("confirmed", false));
        assertTrue(LoginActivity.getSessionId() > 0);
        assertEquals(LoginActivity.getSessionId(), (int) ((App) RuntimeEnvironment.getApplication()).getSessionId());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersNote() {
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        Jobs.type(login, R.id.etLogin, "demo");
        Jobs.type(login, R.id.etPassword, "wrong");
        Jobs.tap(login, R.id.bLogin);
        assertEquals("Wrong login or password", Jobs.dialogMessage());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etLogin).getVisibility());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        Jobs.type(login, R.id.etLogin, "demo");
        Jobs.type(login, R.id.etPassword, "demo123");
        Jobs.tap(login, R.id.bLogin);
        Jobs.waitFor(() -> login.findViewById(R.id.etSMSCode).getVisibility() == View.VISIBLE);
        Jobs.type(login, R.id.etSMSCode, "x" + Jobs.STUB.lastSmsCode);
        Jobs.tap(login, R.id.bLogin);
        assertEquals("Wrong SMS code", Jobs.dialogMessage());
        assertNull(Jobs.started(login));
    }

    @Test
    public void employeeGetsTheBranchEntryInTheMainMenu() {
        Intent intent = Jobs.registerAndLogin("branch", "demo123");
        assertEquals(2, LoginActivity.getEmployees().size());
        MainActivity main = Jobs.open(MainActivity.class, intent);
        Jobs.pressOk(); // the login's info message
        ListView items = main.findViewById(R.id.lvItems);
        String last = Jobs.row(items, items.getCount() - 1, R.id.tvCaption);
        assertEquals(main.getString(R.string.manage_odb), last);
    }

    @Test
    public void fingerprintLogsInWithTheStoredLogin() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        assertEquals(View.GONE, Jobs.open(LoginActivity.class, null).findViewById(R.id.image_fingerprint).getVisibility());
        Jobs.registerAndLogin("demo", "demo123");
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.image_fingerprint).getVisibility());
        Jobs.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Intent[] main = new Intent[1];
        Jobs.waitFor(() -> (main[0] = Jobs.started(login)) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
    }

    @Test
    public void appKeepsTheDeviceIdThatTheRequestsSend() {
        Jobs.open(LoginActivity.class, null);
        String id = android.provider.Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        assertEquals(id, ((App) RuntimeEnvironment.getApplication()).getDeviceId_2());
    }
}

/*
 * Drives the account screens through their real widgets against the local API server that
 * AppTestBase starts. The flows covered are launch and push splash, login, registration, forgotten
 * and changed passwords, the pay password and the offline error path. Each helper types into
 * fields, clicks, then lets waitFor idle the main looper until a request finishes. Assertions read
 * toasts, the "data" preferences, started intents and the server's store. Tests that need a member
 * register a new random phone through signIn, and the base class's @After hook puts the server
 * back online after offline checks.
 */
package app.com.wolaifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Account jobs: launch, log in, register, leave, and the login and pay passwords. */
public class AccountTest extends AppTestBase {

    /** Checks the screen started last and its "tag" extra. */
    static void opened(Activity from, Class<?> cls, String tag) {
        // A null tag asserts the started intent carries no "tag" extra; if nothing was started,
        // the class check inside opened fails first.
        assertEquals(tag, opened(from, cls).getStringExtra("tag"));
    }

    /** Asks the screen for an SMS code and reads it as the user reads the SMS. */
    static String code(BaseActivity screen, int phoneId, int buttonId, String phone) {
        type(screen, phoneId, phone);
        screen.findViewById(buttonId).performClick();
        // Waits on the progress dialog closing instead of a fixed delay; when no code was sent,
        // smsCode gives null, which the registration refusal test relies on.
        waitFor("the SMS reply", () -> !screen.progress_Dialog.isShowing());
        return server.store().smsCode(phone);
    }

    static void logsIn(String phone, String password) {
        LoginActivity login = login(phone, password);
        waitFor("the login", login::isFinishing);
    }

    static void refused(String phone, String password) {
        LoginActivity login = login(phone, password);
        // The toast must match the app's wrong-credentials text exactly, and the screen staying
        // open shows no navigation happened.
        waitFor("the refusal", () -> "手机号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
    }

    /** Fills a change-password screen (SMS code, new password twice), confirms and waits for it to close. */
    static void change(BaseActivity screen, String phone, String password) {
        // The three change screens share these view IDs, so one helper serves ForgetPassword,
        // ModifyPassword and ModifyPayPassword.
        String code = code(screen, R.id.modify_user_phone, R.id.get_modify_code_btn, phone);
        type(screen, R.id.modify_user_pwd, password);
        type(screen, R.id.modify_user_pwd_sed, password);
        type(screen, R.id.modify_code, code);
        screen.findViewById(R.id.confirm_modification).performClick();
        waitFor("the change", screen::isFinishing);
    }

    /** Offline, the button's request ends the screen's wait with the network error. */
    static void offline(BaseActivity screen, int buttonId) {
        // offline() also clears earlier toasts, so networkError sees only the toast this click
        // produces.
        offline();
        screen.findViewById(buttonId).performClick();
        networkError(screen.progress_Dialog);
    }

    /** Offline, asking a change-password screen for its SMS code and then confirming both fail. */
    static void changeOffline(BaseActivity screen, String code) {
        // Offline, the code request never succeeds, so the caller supplies the code to type.
        type(screen, R.id.modify_user_phone, "13800000001");
        offline(screen, R.id.get_modify_code_btn);
        type(screen, R.id.modify_user_pwd, "abc123");
        type(screen, R.id.modify_user_pwd_sed, "abc123");
        type(screen, R.id.modify_code, code);
        offline(screen, R.id.confirm_modification);
    }

    /** The push splash waits five seconds, off the main thread, then opens the screen it started. */
    static void splashOpens(Class<?> cls) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Right after setup nothing has been started yet, which shows the splash delays.
        assertNull(shadowOf(start).getNextStartedActivity());
        // Advances the main looper's clock by five seconds and runs every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        opened(start, cls, null);
    }

    /**
     * signIn leaves the member signed in, so the launch splash must open the main screen with tag
     * "start".
     */
    @Test
    public void signedInLaunchLogsTheLoginAndOpensMain() {
        signIn();
        opened(launch(), MainViewPager.class, "start");
    }

    /**
     * Preferences start empty in each test, so the first splash must pick login; after signIn the
     * same splash must pick the main screen.
     */
    @Test
    public void pushSplashOpensLoginOrMain() {
        splashOpens(LoginActivity.class);
        signIn();
        splashOpens(MainViewPager.class);
    }

    @Test
    public void loginKeepsTheMemberAndOpensMain() {
        String phone = signIn();
        // Clearing the preferences drops the session signIn left, so the values checked below can
        // only come from this login.
        prefs().edit().clear().commit();
        LoginActivity login = login(phone, "123456");
        waitFor("the login", login::isFinishing);
        // The local member_id must be the server's id for this phone, and the same id must be the
        // alias in the separate "jpush" preferences file.
        assertEquals(server.store().member(phone).get("member_id"), prefs().getString("member_id", null));
        assertEquals(phone, prefs().getString("member_phone", null));
        assertEquals("1", prefs().getString("is_login", null));
        assertEquals(prefs().getString("member_id", null), RuntimeEnvironment.getApplication()
                .getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        opened(login, MainViewPager.class, "login");
    }

    /**
     * Empty fields are refused before any request: the toast is read right away and the progress
     * dialog never shows, so no wait is needed.
     */
    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = login("", "123456");
        assertEquals("请输入用户名", toast());
        assertFalse(login.progress_Dialog.isShowing());
        login = login("13800000001", "");
        assertEquals("请输入密码", toast());
        assertFalse(login.progress_Dialog.isShowing());
        refused("13800000001", "654321");
    }

    @Test
    public void backTwiceOnLoginClosesEveryScreen() {
        // The splash screen is built first, so the second back press can be shown to close screens
        // other than login too.
        StartActivity2 start = Robolectric.buildActivity(StartActivity2.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", toast());
        assertFalse(login.isFinishing());
        // The second press, with no looper idle between the two, finishes login and the earlier
        // splash screen alike.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertTrue(start.isFinishing());
    }

    @Test
    public void registerSignsInAndOpensMain() {
        String phone = newPhone();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String code = code(regist, R.id.reg_user_phone, R.id.get_reg_code_btn, phone);
        TextView button = regist.findViewById(R.id.get_reg_code_btn);
        // After a successful code request, the button text turns into a countdown beginning with
        // "剩余".
        waitFor("the countdown", () -> button.getText().toString().startsWith("剩余"));
        type(regist, R.id.reg_user_pwd, "abc123");
        type(regist, R.id.reg_user_pwd_sed, "abc123");
        type(regist, R.id.reg_code, code);
        regist.findViewById(R.id.reg_ok_login).performClick();
        waitFor("the registration", regist::isFinishing);
        // Registration signs the member in: phone and is_login are written without a separate
        // login.
        assertEquals(phone, prefs().getString("member_phone", null));
        assertEquals("1", prefs().getString("is_login", null));
        opened(regist, MainViewPager.class, "regist");
        // Logging in with the chosen password confirms the server stored it.
        logsIn(phone, "abc123");
    }

    @Test
    public void registerRefusesBadPhoneUnequalPasswordsWrongCodeAndATakenPhone() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // A seven-digit phone is refused before sending, so no code is stored and code() returns
        // null.
        assertNull(code(regist, R.id.reg_user_phone, R.id.get_reg_code_btn, "1390000"));
        assertEquals("请正确填写手机号再获取验证码", toast());
        // The server reports this fixed phone as already registered; only the toast matters here.
        code(regist, R.id.reg_user_phone, R.id.get_reg_code_btn, "13800000002");
        assertEquals("该手机号已注册", toast());
        String phone = newPhone();
        String code = code(regist, R.id.reg_user_phone, R.id.get_reg_code_btn, phone);
        type(regist, R.id.reg_user_pwd, "abc123");
        type(regist, R.id.reg_user_pwd_sed, "abc124");
        type(regist, R.id.reg_code, code);
        regist.findViewById(R.id.reg_ok_login).performClick();
        // The mismatch toast is read at once, with no wait for a reply.
        assertEquals("两次输入的密码不一致", toast());
        type(regist, R.id.reg_user_pwd_sed, "abc123");
        // The immediate toast and the hidden dialog show that a code differing from the one sent
        // is refused without a request.
        type(regist, R.id.reg_code, "0000");
        regist.findViewById(R.id.reg_ok_login).performClick();
        assertEquals("请正确填写验证码", toast());
        assertFalse(regist.progress_Dialog.isShowing());
        // No member exists for the phone, so no registration reached the server.
        assertNull(server.store().member(phone));
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        String phone = signIn();
        // Signing out locally leaves the forgot-password path as the only way in.
        prefs().edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_psw).performClick();
        ForgetPasswordActivity forget = started(login, ForgetPasswordActivity.class);
        change(forget, phone, "new456");
        // Once the change is done, the screen returns to login with no tag.
        opened(forget, LoginActivity.class, null);
        // The old password now fails and the new one works.
        refused(phone, "123456");
        logsIn(phone, "new456");
    }

    /**
     * A code is requested for one phone and then submitted with another phone typed in; the server
     * must refuse it.
     */
    @Test
    public void resetCodeChangesOnlyThePhoneItWasSentTo() {
        String mine = signIn();
        String other = signIn();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        String code = code(forget, R.id.modify_user_phone, R.id.get_modify_code_btn, mine);
        type(forget, R.id.modify_user_phone, other);
        type(forget, R.id.modify_user_pwd, "new456");
        type(forget, R.id.modify_user_pwd_sed, "new456");
        type(forget, R.id.modify_code, code);
        forget.findViewById(R.id.confirm_modification).performClick();
        // The other member's password must still be signIn's "123456".
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        assertFalse(forget.isFinishing());
        assertEquals("123456", server.store().member(other).get("member_pw"));
    }

    @Test
    public void changePasswordFromSettings() {
        String phone = signIn();
        SettingActivity settings = settings(mine());
        settings.findViewById(R.id.modify_password_lay).performClick();
        change(started(settings, ModifyPasswordActivity.class), phone, "chg789");
        logsIn(phone, "chg789");
    }

    @Test
    public void setPayPasswordFromSettings() {
        String phone = signIn();
        SettingActivity settings = settings(mine());
        // The is_set_pay_pw view shows while the member has no pay password.
        assertTrue(settings.findViewById(R.id.is_set_pay_pw).isShown());
        PayPasswordActivity pay = setPayPassword(settings, "135790", "135790");
        waitFor("the pay password", pay::isFinishing);
        // The screen ends with result code 1; the two screens were built separately, so the result
        // intent is handed to Settings by hand with request code 1.
        assertEquals(1, shadowOf(pay).getResultCode());
        shadowOf(settings).receiveResult(new Intent(settings, PayPasswordActivity.class), 1, shadowOf(pay).getResultIntent());
        // Once it has the result, Settings hides the marker, and the next tap opens the change
        // screen instead of setup.
        assertFalse(settings.findViewById(R.id.is_set_pay_pw).isShown());
        assertEquals("135790", server.store().member(phone).get("pay_pw"));
        settings.findViewById(R.id.pay_password_lay).performClick();
        opened(settings, ModifyPayPasswordActivity.class);
    }

    @Test
    public void payPasswordsThatDifferStartAgain() {
        String phone = signIn();
        PayPasswordActivity pay = setPayPassword(settings(mine()), "135790", "135791");
        TextView hint = pay.findViewById(R.id.pay_password_tv);
        // Unequal entries reset the flow, and the hint asks again.
        assertEquals("两次输入不一致,请重新输入", hint.getText().toString());
        // A third entry counts as a new first entry, so the hint asks for confirmation, and the
        // server still holds an empty pay_pw.
        grid(pay).setText("246802");
        assertEquals("请再次输入支付密码", hint.getText().toString());
        assertEquals("", server.store().member(phone).get("pay_pw"));
    }

    @Test
    public void changePayPasswordFromSettings() {
        String phone = signIn();
        // A new Settings is built after the pay password is saved, so its tap leads to the change
        // screen rather than setup.
        waitFor("the pay password", setPayPassword(settings(mine()), "135790", "135790")::isFinishing);
        SettingActivity settings = settings(mine());
        settings.findViewById(R.id.pay_password_lay).performClick();
        change(started(settings, ModifyPayPasswordActivity.class), phone, "246802");
        assertEquals("246802", server.store().member(phone).get("pay_pw"));
    }

    @Test
    public void payPasswordFromAnotherDeviceSignsOut() {
        String phone = signIn();
        SettingActivity settings = settings(mine());
        // After the server logs this phone in from another device, the pay password submit here
        // must sign the app out: both keys become empty strings and login opens.
        server.store().loginFrom(phone, "another-device");
        PayPasswordActivity pay = setPayPassword(settings, "135790", "135790");
        waitFor("the sign-out", () -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("", prefs().getString("is_login", null));
        assertEquals("", prefs().getString("member_id", null));
        opened(pay, LoginActivity.class, null);
    }

    @Test
    public void accountRequestsEndTheirWaitWhenTheServerCannotBeReached() {
        // One test walks every account request offline, and networkError checks each screen's wait
        // ends with the error toast.
        String phone = signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_phone, phone);
        type(login, R.id.user_pwd, "123456");
        offline(login, R.id.btn_login);
        // A failed login leaves the screen open.
        assertFalse(login.isFinishing());

        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.reg_user_phone, "13900000000");
        offline(regist, R.id.get_reg_code_btn);
        type(regist, R.id.reg_user_pwd, "abc123");
        type(regist, R.id.reg_user_pwd_sed, "abc123");
        // No SMS arrives offline, so the screen's own random_str is typed as the code.
        type(regist, R.id.reg_code, regist.random_str);
        offline(regist, R.id.reg_ok_login);

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        changeOffline(forget, forget.random_str);
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        changeOffline(modify, modify.random_str);
        ModifyPayPasswordActivity modifyPay = Robolectric.buildActivity(ModifyPayPasswordActivity.class).setup().get();
        changeOffline(modifyPay, modifyPay.random_str);

        PayPasswordActivity pay = Robolectric.buildActivity(PayPasswordActivity.class).setup().get();
        // The server is cut off only after the first entry, so the failure seen comes from
        // submitting the matching second entry.
        grid(pay).setText("135790");
        offline();
        grid(pay).setText("135790");
        networkError(pay.progress_Dialog);

        offline();
        // Two seconds of looper time let the splash send its request; offline it ends with the
        // network error and starts no next screen.
        StartActivity2 start = Robolectric.buildActivity(StartActivity2.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        networkError(start.progress_Dialog);
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}

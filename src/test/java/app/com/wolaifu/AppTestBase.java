package app.com.wolaifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Starts the API stand-in on a free port and points the app's server setting at it, before any screen runs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final ApiServer server = startServer();

    private static ApiServer startServer() {
        try {
            ApiServer apiServer = new ApiServer(0);
            apiServer.start();
            System.setProperty("wolaifu.server", apiServer.url());
            return apiServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void online() {
        server.setOffline(false);
    }

    /** Makes the stand-in unreachable from now on (the test's end brings it back) and forgets the toasts shown. */
    static void offline() {
        ShadowToast.reset();
        server.setOffline(true);
    }

    /** Waits for the request the screen made offline to end its wait with the network error. */
    static void networkError(ProgressDialog dialog) {
        waitFor("the network error", () -> toast() != null && !dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), toast());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent the given screen started last, checking that it is for the given class. */
    static Intent opened(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the screen that the given one started last, checking that it is of the given class. */
    static <T extends Activity> T started(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, opened(from, cls)).setup().get();
    }

    /** The app's "data" preferences (the signed-in member). */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Launches StartActivity2 and lets its splash run until it starts the next screen. */
    static StartActivity2 launch() {
        StartActivity2 start = Robolectric.buildActivity(StartActivity2.class).setup().visible().get();
        waitFor("the splash to end", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(start).peekNextStartedActivity() != null;
        });
        return start;
    }

    /** Opens the login screen and submits the phone and password. */
    static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_phone, phone);
        type(login, R.id.user_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The main screen opened on its mine page. */
    static MainViewPager mine() {
        return Robolectric.buildActivity(MainViewPager.class, new Intent().putExtra("tag", "order")).setup().get();
    }

    /** Opens Settings from the mine page, as a signed-in member does. */
    static SettingActivity settings(MainViewPager main) {
        main.findViewById(R.id.setting_tv).performClick();
        waitFor("the member's info", () -> shadowOf(main).peekNextStartedActivity() != null);
        return started(main, SettingActivity.class);
    }

    /** The text field inside the pay password grid. */
    static EditText grid(Activity pay) {
        return (EditText) ((ViewGroup) pay.findViewById(R.id.gpv_normal)).getChildAt(0);
    }

    /** Enters a six-digit pay password twice on the pay password screen opened from Settings. */
    static PayPasswordActivity setPayPassword(SettingActivity settings, String first, String second) {
        settings.findViewById(R.id.pay_password_lay).performClick();
        PayPasswordActivity pay = started(settings, PayPasswordActivity.class);
        grid(pay).setText(first);
        grid(pay).setText(second);
        return pay;
    }

    /** An 11-digit phone the stand-in has no member for. */
    static String newPhone() {
        String phone;
        do {
            phone = "139" + (10000000 + new Random().nextInt(90000000));
        } while (server.store().member(phone) != null);
        return phone;
    }

    /** Registers a new member through RegistActivity (password "123456"), leaving it signed in (the main screen it
     * starts is taken off the started list); returns its phone. */
    static String signIn() {
        String phone = newPhone();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.reg_user_phone, phone);
        regist.findViewById(R.id.get_reg_code_btn).performClick();
        waitFor("the SMS code", () -> server.store().smsCode(phone) != null);
        type(regist, R.id.reg_user_pwd, "123456");
        type(regist, R.id.reg_user_pwd_sed, "123456");
        type(regist, R.id.reg_code, server.store().smsCode(phone));
        regist.findViewById(R.id.reg_ok_login).performClick();
        waitFor("the registration", regist::isFinishing);
        shadowOf(regist).getNextStartedActivity();
        return phone;
    }
}

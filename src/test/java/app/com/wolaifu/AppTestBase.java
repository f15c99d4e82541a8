package app.com.wolaifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    /** Builds the screen that the given one started last, checking that it is of the given class. */
    static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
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
        ((EditText) regist.findViewById(R.id.reg_user_phone)).setText(phone);
        regist.findViewById(R.id.get_reg_code_btn).performClick();
        waitFor("the SMS code", () -> server.store().smsCode(phone) != null);
        ((EditText) regist.findViewById(R.id.reg_user_pwd)).setText("123456");
        ((EditText) regist.findViewById(R.id.reg_user_pwd_sed)).setText("123456");
        ((EditText) regist.findViewById(R.id.reg_code)).setText(server.store().smsCode(phone));
        regist.findViewById(R.id.reg_ok_login).performClick();
        waitFor("the registration", regist::isFinishing);
        shadowOf(regist).getNextStartedActivity();
        return phone;
    }
}

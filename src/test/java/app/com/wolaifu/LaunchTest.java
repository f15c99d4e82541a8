package app.com.wolaifu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher of a fresh install reaches the login screen; run alone, it prints that screen (the README's start command). */
public class LaunchTest extends AppTestBase {

    @Test
    public void freshInstallReachesLogin() {
        StartActivity2 start = Robolectric.buildActivity(StartActivity2.class).setup().visible().get();
        waitFor("the splash to end", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(start).peekNextStartedActivity() != null;
        });
        LoginActivity login = started(start, LoginActivity.class);
        System.out.println(screen(login));
    }

    static String screen(Activity activity) {
        StringBuilder text = new StringBuilder("screen: " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String shown = textView.getText().length() > 0 ? textView.getText().toString() : "" + textView.getHint();
            text.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}

/*
 * Checks that the launcher of a fresh install ends on the login screen, and prints that screen as
 * text. screen writes a header line with the activity's class name, then texts walks the window's
 * view tree depth first and adds one indented line per visible TextView.
 */
package app.com.wolaifu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The launcher of a fresh install reaches the login screen; run alone, it prints that screen (the README's start command). */
public class LaunchTest extends AppTestBase {

    @Test
    public void freshInstallReachesLogin() {
        LoginActivity login = started(launch(), LoginActivity.class);
        System.out.println(screen(login));
    }

    static String screen(Activity activity) {
        StringBuilder text = new StringBuilder("screen: " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        // An invisible or gone view is skipped together with its whole subtree, so the children of
        // a hidden container never appear in the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A TextView with no text shows its hint instead; the "" + concatenation turns a null
            // hint into the word null rather than throwing.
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

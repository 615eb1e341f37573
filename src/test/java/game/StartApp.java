/*
 * Runs the startup as a loop that builds each started activity in turn and echoes what a user
 * would see to standard output. The loop stops at GameActivity with the SDK initialised, or after
 * 30 seconds. report() and open() share the printing, and the two fields keep each dialog and
 * toast from being printed twice.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the Android host's part. It starts the platform server stand-in, launches
 * SplashActivity, then each activity that the app itself starts, until GameActivity is up and the SDK
 * is initialised, printing each screen, dialog and tip. Run by name (see README); not a test.
 */
public class StartApp extends AppHarness {
    /**
     * lastDialog and tips record what report() has already printed, so each dialog and each new
     * toast appears once.
     */
    private AlertDialog lastDialog;
    private int tips;

    @Test
    public void start() throws Exception {
        serve(new File("stubs/data"));
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // The 30-second deadline ends the loop if startup never reaches the game screen, and the
        // final line says which way it ended.
        long end = System.currentTimeMillis() + 30000;
        while (!(screen instanceof GameActivity && SDKUtils.isSdkInit()) && System.currentTimeMillis() < end) {
            idleUntil(() -> true);
            Thread.sleep(50);
            report();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // opened once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
            }
        }
        report();
        System.out.println(screen instanceof GameActivity && SDKUtils.isSdkInit()
                ? "== game screen up, SDK initialised" : "== stopped before the game screen");
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name, so any activity the app starts can be
        // built and driven through setup() to a visible state.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== screen " + type.getName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        printTexts(activity.getWindow().getDecorView());
        return activity;
    }

    private void printTexts(View view) {
        // Walks the decor view's tree depth first and prints only text views that are shown.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("   text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void report() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("== dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        // The toast count only rises, so a higher count than last time means a new toast. Only the
        // latest toast's text is printed.
        if (ShadowToast.shownToastCount() > tips) {
            tips = ShadowToast.shownToastCount();
            System.out.println("== tip " + ShadowToast.getTextOfLatestToast());
        }
    }
}

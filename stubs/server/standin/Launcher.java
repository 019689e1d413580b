// Stand-in for the Android host program: starts the stand-in server and the app under Robolectric
// as Android would (App, then the manifest's launcher activity), runs the main looper in step with
// real time, opens each activity that the app starts and prints each screen. Commands on standard
// input drive it like a user: see README.md.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private AndroidHost host;
    private String lastToast;
    private Dialog lastDialog;
    private int opened;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            settle();
            if (stack.isEmpty()) break;
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) break;
            try {
                command(line.trim());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
    }

    /** Runs the app for 1.5 s, and again as long as new screens keep opening. */
    private void settle() throws Exception {
        follow(); // a dialog that the command opened may close on the looper's first tasks
        for (int before = -1; before != opened; ) {
            before = opened;
            host.runUntil(this::follow, 1500);
        }
    }

    /** Opens what the app started, prints toasts and dialogs; false while nothing new shows. */
    private boolean follow() {
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            if (next.getComponent() != null) open(next);
            else System.out.println("[intent] " + next + " " + next.getExtras());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("[toast] " + toast);
        lastToast = toast;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("[dialog]");
            texts(dialog.getWindow().getDecorView(), "  ");
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) stack.pop().pause().stop().destroy();
        return false;
    }

    private void open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The screen below stays resumed when a new one opens, unlike Android, which pauses
            // and stops it first.
            stack.push(Robolectric.buildActivity(type, intent).setup());
            opened++;
            System.out.println("[screen] " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            System.out.println("[intent] " + intent);
        }
    }

    private void command(String line) throws Exception {
        String[] w = line.split(" ", 2);
        Activity top = stack.peek().get();
        switch (w[0]) {
            case "tab":
                ((ViewPager) find(top, "container")).setCurrentItem(Integer.parseInt(w[1]));
                break;
            case "search":
                android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) find(top, "toolbar");
                android.view.MenuItem item = toolbar.getMenu().findItem(id(top, "search"));
                item.expandActionView();
                ((SearchView) item.getActionView()).setQuery(w[1], true);
                break;
            case "tap":
            case "hold":
                View row = list(top).getChildAt(Integer.parseInt(w[1]));
                if (w[0].equals("tap")) row.performClick();
                else row.performLongClick();
                break;
            case "click":
                find(top, w[1]).performClick();
                break;
            case "menu":
                // The item carries only its id, not the menu's own item with its title and checked
                // state as Android passes.
                top.onOptionsItemSelected(new RoboMenuItem(id(top, w[1])));
                break;
            case "back":
                // Goes straight to the top activity even while a dialog shows, where on a device
                // the dialog gets back first.
                top.onBackPressed();
                break;
            case "dialog":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "notification":
                notification(top, w[1]);
                break;
            case "screen":
                break;
            default:
                System.out.println("commands: tab N | search TEXT | tap N | hold N | click VIEW_ID | menu ITEM_ID | back | dialog | notification BUTTON_ID | screen | quit");
                return;
        }
        settle();
        print(stack.peek().get());
    }

    /** Clicks a button of the player's foreground notification, as the system's shade would. */
    private void notification(Activity top, String button) throws Exception {
        ShadowService service = shadowOf(host.service(new Intent(top, Class.forName("com.music.free.musify.services.PlayerService"))));
        FrameLayout shade = new FrameLayout(top.getApplicationContext());
        View views = service.getLastForegroundNotification().bigContentView.apply(top.getApplicationContext(), shade);
        views.findViewById(id(top, button)).performClick();
    }

    private RecyclerView list(Activity top) {
        ViewPager pager = (ViewPager) top.findViewById(id(top, "container"));
        View page = pager == null ? top.getWindow().getDecorView()
                : ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return (RecyclerView) page.findViewById(id(top, "recycler"));
    }

    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    private static View find(Activity a, String name) {
        return a.findViewById(id(a, name));
    }

    /** Prints the screen: activity, tab titles and the visible texts. */
    private void print(Activity a) {
        StringBuilder sb = new StringBuilder("[screen] " + a.getClass().getSimpleName());
        TabLayout tabs = (TabLayout) find(a, "tabs");
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            sb.append(i == 0 ? " tabs:" : "").append(i == tabs.getSelectedTabPosition() ? " [" : " ")
                    .append(tabs.getTabAt(i).getText()).append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println(sb);
        texts(a.getWindow().getDecorView(), "  ");
    }

    private void texts(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && !(v.getParent() instanceof TabLayout)) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}

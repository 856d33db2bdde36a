/*
 * The start: runs the app under Robolectric (its host here) against the web API stand-in, the
 * camera stand-in and the account stand-in, lets the network answer, then prints what the screen
 * shows and writes a PNG of the window to target/start.png. Not a test: run it with
 * mvn -B test -Dtest=Start [-Dstart.activity=CLASS] [-Dstart.user=NAME] [-Dstart.drawer=open]
 * (start.drawer opens the window's side drawer, as a swipe from the left edge does).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            String key = server.accessKey(user);
            AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
            Account account = new Account(user, "com.taltalia");
            am.addAccountExplicitly(account, key, null);
            am.setAuthToken(account, "com.taltalia.oldapi.accesskey", key);
        }
        Class<? extends Activity> cls = Class.forName(System.getProperty("start.activity",
                "com.taltalia.app.android.MainActivity")).asSubclass(Activity.class);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), cls);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        if (System.getProperty("start.drawer") != null) {
            openDrawer(activity.getWindow().getDecorView());
        }
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 4000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + cls.getName() + (user.isEmpty() ? " (logged out)" : " (logged in as " + user + ")") + ":");
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/start.png");
    }

    private static void openDrawer(View v) {
        if (v instanceof DrawerLayout) {
            ((DrawerLayout) v).openDrawer(GravityCompat.START, false);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                openDrawer(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException generated) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}

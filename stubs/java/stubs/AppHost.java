package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.symetra.esrb.LandingActivity;
import com.symetra.esrb.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * STAND-IN for the device: starts the app under Robolectric the way Android would. It starts the
 * ratings service stand-in, does the start-up step that Android's FirebaseInitProvider does, launches
 * SplashScreenActivity and follows the intents it starts to the activities the manifest names.
 * Run as `mvn test -Dtest=AppHost`, it saves a screenshot of the landing screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        File file = screenshot(launch(), "landing");
        System.out.println("The landing screen is in " + file.getAbsolutePath());
    }

    /** Starts the ratings service stand-in, then Firebase as its content provider would. */
    public static void boot() throws Exception {
        RatingsService.start();
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.symetra.esrb.firebaseinitprovider");
    }

    /** Boots, launches the splash screen and follows it to the landing screen. */
    public static LandingActivity launch() throws Exception {
        boot();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return (LandingActivity) follow(awaitStarted(splash));
    }

    /** Boots and opens the landing screen as the splash screen's intent does. */
    public static LandingActivity landing() throws Exception {
        boot();
        return (LandingActivity) follow(new Intent("com.symetra.esrb.CLEARSPLASH"));
    }

    /** Takes every network of the device down. */
    public static void offline(Context context) {
        for (NetworkInfo network : context.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Waits, running the main looper, until the activity starts another one; returns its intent. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Resolves the intent through the manifest, as Android does, and starts that activity. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Intent explicit = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(type, explicit).setup().get();
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds: 10 seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the activity's window into target/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

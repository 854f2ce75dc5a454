/*
 * The start (README: `mvn test -Pstart`): runs the app under Robolectric as a device would, from its
 * launcher activity, with the Firestore stand-in seeded from stubs/data.json. It follows each
 * activity that a screen starts and writes a PNG of each screen it shows to target/screens/.
 * Given -Demail=<a seeded e-mail>, it types that e-mail into the sign-in screen and presses the button.
 */
package com.project.newspay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.firestore.FirebaseFirestore;
import com.project.newspay.screens.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FirebaseFirestore.seed(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8"));
        Application app = RuntimeEnvironment.getApplication();
        String email = System.getProperty("email", "");
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int n = 1; intent != null && n <= 10; n++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            if (activity instanceof LoginActivity && !email.isEmpty()) {
                ((EditText) activity.findViewById(R.id.login_email)).setText(email);
            }
            if (!activity.isFinishing()) {
                File png = new File(screens, n + "-" + screen.getSimpleName() + ".png");
                save(activity.getWindow().getDecorView(), png);
                System.out.println("start: " + screen.getSimpleName() + " shown, " + png);
            }
            if (activity instanceof LoginActivity && !email.isEmpty()) {
                activity.findViewById(R.id.login_button).performClick();
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void save(View root, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

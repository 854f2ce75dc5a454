package com.project.newspay;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.JobIntentService;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app, its prefs, the Firestore stand-in and the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /** JobIntentService keeps the scheduler of the first app that enqueued; each test has its own app. */
    @Before
    public void forgetJobEnqueuers() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    /** Seeds the stand-in; the lenient JSON of org.json takes single quotes and bare names. */
    protected static void seed(String json) throws Exception {
        FirebaseFirestore.seed(json);
    }

    protected SharedPreferences pref() {
        return app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    protected void signedIn(String apikey) {
        pref().edit().putString("apikey", apikey).commit();
    }

    /** Runs what is due on the main thread, the Firestore listeners among it, over two seconds. */
    protected static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The stand-in answers at once, so its task is complete when get() returns. */
    protected List<DocumentSnapshot> documents(String collection) {
        return db.collection(collection).get().getResult().getDocuments();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}

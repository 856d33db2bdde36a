package com.taltalia.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the network, and the logged-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper, its clock 20 ms ahead each round (Volley's image answers are posted
     * with a delay), until the condition holds; fails after ten seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How many Volley network threads run: one request queue has a fixed number of them. */
    public static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Logs the user in: a com.taltalia account holding the access key. */
    public static Account logIn(String name, String accessKey) {
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(name, "com.taltalia");
        am.addAccountExplicitly(account, accessKey, null);
        am.setAuthToken(account, "com.taltalia.oldapi.accesskey", accessKey);
        return account;
    }

    /**
     * Forgets what the process keeps between tests, as a new process would: the user info that
     * TaltaliaUser holds (with the previous test's context) and NetworkUtils' queue and image loader (whose pending deliveries were
     * posted to the previous test's looper).
     */
    public static void newProcess() {
        try {
            TaltaliaUser user = TaltaliaUser.currentUser(RuntimeEnvironment.getApplication());
            for (String name : new String[] {"mCachedInfo", "mContext"}) {
                Field f = TaltaliaUser.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(user, null);
            }
            for (String name : new String[] {"sRequestQueue", "sImageLoader"}) {
                Field f = NetworkUtils.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

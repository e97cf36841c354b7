package com.braremex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Users;

import com.braremex.utils.SPUtils;

/** Shared by the Robolectric tests: the backend stand-in, accounts, a saved login, waiting for tasks. */
public class StandIn {
	private static Backend backend;

	/** The stand-in, started once per class loader; Consts.URL points at it (set before Consts loads). */
	public static synchronized Backend backend() {
		if (backend == null) {
			try {
				backend = Backend.start(0, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.setProperty("braremex.url", backend.url());
		}
		return backend;
	}

	/** Loads a seed file (lines "mobile password money nickname") into the stand-in, if it exists. */
	public static void seed(String file) throws Exception {
		Backend b = backend();
		if (new File(file).exists())
			synchronized (b) {
				Users.seed(b, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			}
	}

	/** A fresh account with password 123456, made directly in the store. */
	public static Backend.Account user(String mobile) {
		Backend b = backend();
		synchronized (b) {
			return Users.create(b, mobile, "123456", mobile);
		}
	}

	/** Saves a login as LoginActivity does after a successful one. */
	public static void login(Backend.Account a) {
		Context c = RuntimeEnvironment.getApplication();
		Backend b = backend();
		try {
			JSONObject u;
			synchronized (b) {
				u = Users.login(b, a);
			}
			SPUtils.put(c, "pswd", a.password);
			for (String k : ("uid username create_at updated_at create_from nickname email qqnum weixinnum sinanum sex birthday age"
					+ " occupation introduction avatar interest access_token client create_ip login_time last_login_time login_ip status"
					+ " article_num attention_num fans_num interest_name occupation_name city realname address mobile").split(" "))
				SPUtils.put(c, k, u.getString(k));
			SPUtils.put(c, "username", a.mobile);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until done (tasks run off the main thread and post back), or fails after ~10 s. */
	public static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean();) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}

package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Users;

import com.ab.view.pullview.AbPullListView;
import com.braremex.activity.MainActivity;
import com.braremex.activity.R;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.WebUtitle;

/** Shared by the Robolectric tests: the backend stand-in, accounts, a saved login, waiting for tasks, screen steps. */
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
			SPUtils.putpswd(c, a.password);
			for (String k : ("uid username create_at updated_at create_from nickname email qqnum weixinnum sinanum sex birthday age"
					+ " occupation introduction avatar interest access_token client create_ip login_time last_login_time login_ip status"
					+ " article_num attention_num fans_num interest_name occupation_name city realname address mobile").split(" "))
				SPUtils.put(c, k, u.getString(k));
			SPUtils.put(c, "username", a.mobile);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A fresh account, logged in. */
	public static Backend.Account login(String mobile) {
		Backend.Account a = user(mobile);
		login(a);
		return a;
	}

	/** A login elsewhere: a new token for a, so that the saved one is no longer valid. */
	public static void loginElsewhere(Backend.Account a) {
		Backend b = backend();
		synchronized (b) {
			Users.login(b, a);
		}
	}

	/** Gives a a balance and a payment password (null: none) in the store. */
	public static void fund(Backend.Account a, double money, String payPassword) {
		synchronized (backend()) {
			a.money = money;
			a.payPassword = payPassword;
		}
	}

	/** Stores that a follows each of others. */
	public static void follow(Backend.Account a, Backend.Account... others) {
		Backend b = backend();
		synchronized (b) {
			for (Backend.Account o : others)
				b.follows.add(a.id + ">" + o.id);
		}
	}

	/** Registers mobile (password 123456) with the SMS code and an invitation code (or ""), as RegistActivity does. */
	public static void register(String mobile, String invite) {
		Backend b = backend();
		WebUtitle.doGet(Consts.URL_GETSMSCODE + mobile + "&verify_type=1");
		WebUtitle.doGet(Consts.URL_REGISTER + "?mobile=" + mobile + "&password=123456&verify_code=" + b.lastSms.get(mobile)
				+ "&invited_code=" + invite);
	}

	/** Calls a stand-in route as a's client would; returns the reply. */
	public static JSONObject call(Backend.Account a, String url, String... kv) throws Exception {
		StringBuilder s = new StringBuilder(url + a.token);
		for (int i = 0; i < kv.length; i += 2)
			s.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return new JSONObject(WebUtitle.doGet(s.toString()));
	}

	/** Publishes an idea of a's (need_money 100) through route url; returns its id. */
	public static String publish(Backend.Account a, String url, String title, String... kv) throws Exception {
		String[] all = Stream.concat(Stream.of("post_title", title, "post_content", title, "need_money", "100"), Stream.of(kv))
				.toArray(String[]::new);
		return call(a, url, all).getJSONObject("items").getString("id");
	}

	/** The launcher, switched to tab i. */
	public static MainActivity tab(int i) {
		backend();
		MainActivity m = Robolectric.setupActivity(MainActivity.class);
		((ViewGroup) m.findViewById(R.id.main_tabs)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	/** Detail screen c opened for idea id, once it shows the idea's title. */
	public static <T extends Activity> T open(Class<T> c, String id, String title) {
		return loaded(Robolectric.buildActivity(c, new Intent().putExtra("idea_id", id)).setup().get(), title);
	}

	public static <T extends Activity> T loaded(T d, String title) {
		await(() -> title.equals(text(d, R.id.tv_title)));
		return d;
	}

	/** The intent of the screen a just started, checked to be c. */
	public static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Screen c, opened with the intent a just started it with. */
	public static <T extends Activity> T start(Activity a, Class<T> c) {
		return Robolectric.buildActivity(c, next(a, c)).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of view id, or "" while there is none. */
	public static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for a toast of this text. */
	public static void toast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps on the pull header and the load-more footer of lv, as a pull list whose rows take taps reports them: they open nothing. */
	public static void edges(Activity a, ListView lv) {
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Waits for a toast of this text and for the loading dialog to have gone (a failure the screen recovers from). */
	public static void failed(String text) {
		toast(text);
		await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Types the payment password into the dialog a wallet payment opens, and confirms. */
	public static void payPassword(String pswd) {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_pswd) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_pswd)).setText(pswd);
		d.findViewById(R.id.tv_ok).performClick();
	}

	/** Runs step with the stand-in unreachable (each request fails as on a network error), then brings it back. */
	public static void offline(Runnable step) {
		backend().down = true;
		try {
			step.run();
		} finally {
			backend().down = false;
		}
	}

	/** Runs step, then waits until each worker thread it started has ended (its message loop quits once its request is done). */
	public static void threadsEnd(Runnable step) {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		step.run();
		await(() -> !workersLeft(before));
	}

	/** Whether a worker thread (a plain new Thread) started since before is still alive. */
	private static boolean workersLeft(Set<Thread> before) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && t.getName().startsWith("Thread-"));
	}

	/** Waits, without running the main looper, until each worker thread started since before has ended. */
	public static void workersEnd(Set<Thread> before) {
		for (long end = System.currentTimeMillis() + 10000; workersLeft(before);) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A load-more on lv while the stand-in is down, then one once it is back: waits for that one to add rows rows. */
	public static void loadMoreAfterFailure(AbPullListView lv, int rows) {
		int n = lv.getAdapter().getCount();
		TextView footer = (TextView) lv.getAdapter().getView(n - 1, null, lv);
		offline(() -> {
			lv.onLoadMore();
			await(() -> "加载更多".equals(footer.getText().toString()));
		});
		lv.onLoadMore();
		await(() -> lv.getAdapter().getCount() == n + rows);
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

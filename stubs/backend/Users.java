/*
 * Stand-in for the backend's account side (the real backend cannot be had here): register and log in (also by a
 * third-party openid), SMS codes, passwords, profiles, avatars, interests and occupations (data.json), follows,
 * user lists, chats, notice counts, the poll reply, system notices, feedback and invitations.
 */
package backend;

import static backend.Backend.ok;
import static backend.Backend.put;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Account;
import backend.Backend.Fail;
import backend.Backend.Req;

public class Users {
	static final String[] FIELDS = { "create_at", "updated_at", "create_from", "nickname", "email", "qqnum", "weixinnum",
			"sinanum", "sex", "birthday", "age", "occupation", "introduction", "avatar", "interest", "client", "create_ip",
			"login_time", "last_login_time", "login_ip", "status", "interest_name", "occupation_name", "city", "realname",
			"address", "mobile" };
	/** profile fields a user may edit through URL_MODIFY_USERINFO */
	static final String EDIT = ",nickname,occupation,introduction,city,realname,address,mobile,sex,birthday,age,email,";
	/** third-party kinds by apptype (1 weixin, 2 sina, 3 qq): the profile field that shows the bound name */
	static final String[] APPS = { null, "weixinnum", "sinanum", "qqnum" };
	static final int REWARD = 5;
	static final SecureRandom RANDOM = new SecureRandom();
	static JSONObject data;

	/** An account made directly in the store. */
	public static Account create(Backend b, String mobile, String password, String nickname) {
		Account a = new Account();
		a.id = b.newId();
		a.mobile = mobile;
		a.password = password;
		for (String f : FIELDS)
			put(a.info, f, "");
		put(a.info, "nickname", nickname, "mobile", mobile == null ? "" : mobile, "create_at", Backend.now(), "updated_at",
				Backend.now(), "create_from", "android", "client", "android", "create_ip", "127.0.0.1", "status", "1");
		b.accounts.add(a);
		return a;
	}

	/** A new access token for a; returns a as the login replies carry it. */
	public static JSONObject login(Backend b, Account a) {
		if (a.token != null)
			b.byToken.remove(a.token);
		a.token = UUID.randomUUID().toString().replace("-", "");
		b.byToken.put(a.token, a);
		put(a.info, "last_login_time", a.info.optString("login_time"), "login_time", Backend.now(), "login_ip", "127.0.0.1");
		return toJson(b, a, a);
	}

	/** A user as every caller reads one; token and contact phone only for the user itself. */
	public static JSONObject toJson(Backend b, Account a, Account viewer) {
		JSONObject o = new JSONObject();
		for (String f : FIELDS)
			put(o, f, a.info.optString(f));
		int att = 0, fans = 0;
		for (String f : b.follows) {
			att += f.startsWith(a.id + ">") ? 1 : 0;
			fans += f.endsWith(">" + a.id) ? 1 : 0;
		}
		put(o, "uid", String.valueOf(a.id), "username", a.mobile == null ? "" : a.mobile, "access_token",
				a == viewer && a.token != null ? a.token : "", "mobile", a == viewer ? o.optString("mobile") : "", "attention_num", "" + att,
				"fans_num", "" + fans, "is_attention", viewer != null && b.follows.contains(viewer.id + ">" + a.id) ? "1" : "0",
				"article_num", "0", "join_num", "0", "collect_num", "0", "crowd_num", "0", "tender_num", "0", "bid_num", "0");
		b.counts.accept(a, o);
		return o;
	}

	/** Names of comma-separated ids in data.json's list ("interest" or "occupation"), or null for an unknown id. */
	public static String names(String list, String ids) {
		StringBuilder s = new StringBuilder();
		for (String id : ids.split(",")) {
			String name = null;
			JSONArray top = data.optJSONArray(list);
			for (int i = 0; i < top.length(); i++) {
				JSONArray sub = top.optJSONObject(i).optJSONArray("itemson");
				for (int j = 0; j < sub.length(); j++)
					if (sub.optJSONObject(j).optString("id").equals(id))
						name = sub.optJSONObject(j).optString("name");
			}
			if (name == null)
				return null;
			s.append(s.length() > 0 ? "," : "").append(name);
		}
		return s.toString();
	}

	/** Checks an SMS code against the last one sent to mobile, which it then uses up. */
	public static void code(Backend b, String mobile, String code) throws Fail {
		if (code == null || !code.equals(b.lastSms.get(mobile)))
			throw new Fail("验证码错误");
		b.lastSms.remove(mobile);
	}

	static JSONObject sms(Backend b, String mobile) throws Fail {
		if (mobile == null || !mobile.matches("1[3-9]\\d{9}"))
			throw new Fail("手机号码有误");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		b.lastSms.put(mobile, code);
		System.out.println("SMS " + mobile + " " + code);
		return ok(null, "验证码已发送");
	}

	static boolean to(JSONObject n, Account a) {
		return n.optString("to").equals(String.valueOf(a.id));
	}

	static void notice(Backend b, Account to, String type, String content) {
		b.notices.add(put(new JSONObject(), "id", b.newId(), "to", to.id, "kind", "system", "read", false, "message_type",
				type, "article_id", "", "content", content, "create_at", Backend.now()));
	}

	static JSONArray page(List<JSONObject> all, int page) {
		JSONArray r = new JSONArray();
		for (int i = page < 1 ? 0 : (page - 1) * 10; i < all.size() && (page < 1 || i < page * 10); i++)
			r.put(all.get(i));
		return r;
	}

	static Account other(Backend b, Req q, String name) throws Fail {
		Account a = b.account(q.i(name, -1));
		if (a == null)
			throw new Fail("用户不存在");
		return a;
	}

	/** Users whose nickname holds the keyword, one page of them, as the user lists read them. */
	static JSONObject list(Backend b, Req q, List<Account> from) throws Fail {
		Account me = q.user();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Account a : from)
			if (a.info.optString("nickname").contains(q.p("keyword", "")))
				l.add(toJson(b, a, me));
		return ok(page(l, q.i("page", 0)));
	}

	/** follows of uid (to=false: whom uid follows; to=true: who follows uid) */
	static List<Account> follows(Backend b, int uid, boolean to) {
		List<Account> l = new ArrayList<Account>();
		for (String f : b.follows) {
			String[] p = f.split(">");
			if (Integer.parseInt(p[to ? 1 : 0]) == uid)
				l.add(b.account(Integer.parseInt(p[to ? 0 : 1])));
		}
		return l;
	}

	static JSONObject chat(Backend b, JSONObject c, Account me) {
		Account from = b.account(c.optInt("from"));
		return put(new JSONObject(), "message_id", c.optString("id"), "send_id", c.optString("from"), "receive_id",
				c.optString("to"), "content", c.optString("content"), "create_at", c.optString("create_at"), "nickname",
				from.info.optString("nickname"), "avatar", from.info.optString("avatar"), "read_status",
				c.optBoolean("read") ? "1" : "0");
	}

	/** Lines "mobile password money nickname" make accounts; lines "/path mobile k=v&k=v" make that request as the account. */
	public static void seed(Backend b, String text) throws Exception {
		for (String line : text.split("\n")) {
			String[] w = line.trim().split("\\s+", 4);
			if (w.length < 3 || w[0].startsWith("#"))
				continue;
			if (w[0].startsWith("/")) {
				Backend.Req q = b.new Req(w[0]);
				Backend.parse(w[2], q.params);
				q.params.put("access-token", login(b, b.byMobile(w[1])).getString("access_token"));
				b.routes.get(w[0]).handle(q);
				continue;
			}
			Account a = create(b, w[0], w[1], w.length > 3 ? w[3] : w[0]);
			a.money = Double.parseDouble(w[2]);
		}
	}

	static void register(Backend b) throws Exception {
		try (InputStream in = Users.class.getResourceAsStream("/backend/data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		b.routes.put("/v2/logins", q -> {
			Account a = b.byMobile(q.p("username"));
			if (a == null)
				throw new Fail("该用户不存在");
			if (!q.p("password", "").equals(a.password))
				throw new Fail("密码错误");
			put(a.info, "client", q.p("client", "android"));
			return ok(login(b, a), "登录成功");
		});
		b.routes.put("/v2/logins/applogin", q -> {
			int type = q.i("apptype", 0);
			if (type < 1 || type > 3 || q.p("openid", "").isEmpty())
				throw new Fail("授权失败");
			for (Account a : b.accounts)
				if (q.p("openid").equals(a.info.optString("open" + type)))
					return ok(login(b, a), "登录成功");
			Account a = create(b, null, null, q.p("nickname", "用户"));
			put(a.info, "open" + type, q.p("openid"), APPS[type], q.p("nickname", ""), "sex", q.p("sex", ""), "avatar",
					q.p("avatarurl", ""), "create_from", "" + type, "client", q.p("client", "android"));
			return ok(login(b, a), "登录成功");
		});
		b.routes.put("/v2/logins/getsmscode", q -> {
			Account a = b.byMobile(q.p("mobile"));
			if ("1".equals(q.p("verify_type")) && a != null)
				throw new Fail("该手机号已注册");
			if ("2".equals(q.p("verify_type")) && a == null)
				throw new Fail("该手机号未注册");
			return sms(b, q.p("mobile"));
		});
		b.routes.put("/v2/users/getsmscode", q -> {
			Account me = q.user(), a = b.byMobile(q.p("mobile"));
			if ("5".equals(q.p("verify_type")) ? a != me : a != null && a != me)
				throw new Fail("5".equals(q.p("verify_type")) ? "请使用绑定的手机号" : "该手机号已被注册");
			return sms(b, q.p("mobile"));
		});
		b.routes.put("/v2/logins/userregister", q -> {
			String m = q.p("mobile", "");
			if (!m.matches("1[3-9]\\d{9}"))
				throw new Fail("手机号码有误");
			if (b.byMobile(m) != null)
				throw new Fail("该手机号已注册");
			if (q.p("password", "").isEmpty())
				throw new Fail("密码不能为空");
			Account by = null;
			if (!q.p("invited_code", "").isEmpty() && (by = b.account(q.i("invited_code", 0) - 100000)) == null)
				throw new Fail("邀请码不存在");
			code(b, m, q.p("verify_code"));
			Account a = create(b, m, q.p("password"), q.p("nickname", "用户" + m.substring(7)));
			put(a.info, "client", q.p("client", "android"));
			notice(b, a, "25", "欢迎加入妙想成真");
			if (by != null) {
				put(a.info, "invited_by", by.id);
				put(by.info, "undraw", by.info.optInt("undraw") + REWARD);
				notice(b, by, "25", "您邀请的用户" + a.info.optString("nickname") + "已注册，奖励" + REWARD + "元待领取");
			}
			return ok(login(b, a), "注册成功");
		});
		b.routes.put("/v2/logins/forgetpassword", q -> {
			Account a = b.byMobile(q.p("mobile"));
			if (a == null)
				throw new Fail("该手机号未注册");
			if (q.p("password", "").isEmpty())
				throw new Fail("密码不能为空");
			code(b, a.mobile, q.p("verify_code"));
			a.password = q.p("password");
			return ok(login(b, a), "密码重置成功");
		});
		b.routes.put("/v2/users/appbindmobile", q -> {
			Account a = q.user(), o = b.byMobile(q.p("mobile"));
			if (o != null && o != a)
				throw new Fail("该手机号已被注册");
			if (q.p("password", "").isEmpty())
				throw new Fail("密码不能为空");
			code(b, q.p("mobile"), q.p("verify_code"));
			a.mobile = q.p("mobile");
			a.password = q.p("password");
			put(a.info, "nickname", q.p("nickname", a.info.optString("nickname")), "mobile", a.mobile);
			return ok(toJson(b, a, a), "绑定成功");
		});
		b.routes.put("/v2/users/userrepassword", q -> {
			Account a = q.user();
			if (!q.p("oldpassword", "").equals(a.password))
				throw new Fail("原密码错误");
			if (q.p("password", "").isEmpty())
				throw new Fail("密码不能为空");
			a.password = q.p("password");
			return ok(null, "密码修改成功");
		});
		b.routes.put("/v2/users/userchangemobile", q -> {
			Account a = q.user(), o = b.byMobile(q.p("mobile"));
			if (o != null)
				throw new Fail(o == a ? "与原手机号相同" : "该手机号已被注册");
			code(b, q.p("mobile"), q.p("verify_code"));
			a.mobile = q.p("mobile");
			return ok(toJson(b, a, a), "手机号修改成功");
		});
		b.routes.put("/v2/users/userinfo", q -> {
			Account a = q.user();
			for (String k : q.params.keySet())
				if (EDIT.contains("," + k + ",")) {
					if (k.equals("occupation")) {
						String n = names("occupation", q.p(k));
						if (n == null)
							throw new Fail("岗位不存在");
						put(a.info, "occupation_name", n);
					}
					put(a.info, k, q.p(k), "updated_at", Backend.now());
				}
			return ok(toJson(b, a, a), "修改成功");
		});
		b.routes.put("/v2/users/useravatar", q -> {
			Account a = q.user();
			if (q.files.isEmpty())
				throw new Fail("请选择图片");
			String name = "avatar" + b.newId() + ".jpg";
			b.stored.put(name, q.files.values().iterator().next());
			put(a.info, "avatar", b.url() + "/files/" + name);
			return ok(put(new JSONObject(), "avatar", a.info.optString("avatar")), "头像上传成功");
		});
		b.routes.put("/v2/users/occupation", q -> ok(data.getJSONArray("occupation")));
		b.routes.put("/v2/users/interest", q -> ok(data.getJSONArray("interest")));
		b.routes.put("/v2/users/addinterest", q -> {
			Account a = q.user();
			String n = q.p("interest", "").isEmpty() ? "" : names("interest", q.p("interest"));
			if (n == null)
				throw new Fail("兴趣不存在");
			put(a.info, "interest", q.p("interest", ""), "interest_name", n);
			return ok(null, "添加兴趣成功");
		});
		b.routes.put("/v2/users/userattention", q -> {
			Account a = q.user(), to = other(b, q, "attention_to");
			if (to == a)
				throw new Fail("不能关注自己");
			if ("1".equals(q.p("status"))) {
				b.follows.add(a.id + ">" + to.id);
				return ok(null, "关注成功");
			}
			b.follows.remove(a.id + ">" + to.id);
			return ok(null, "已取消关注");
		});
		b.routes.put("/v2/users/finduser", q -> {
			JSONObject o = toJson(b, other(b, q, "user_id"), q.user());
			return ok(put(o, "occupation", o.optString("occupation_name")));
		});
		b.routes.put("/v2/users/findalluser", q -> list(b, q, b.accounts));
		b.routes.put("/v2/users/getuseractive", q -> {
			List<Account> l = new ArrayList<Account>(b.accounts);
			l.remove(q.user());
			l.sort((x, y) -> {
				int c = toJson(b, y, null).optInt("article_num") - toJson(b, x, null).optInt("article_num");
				return c != 0 ? c : y.info.optString("login_time").compareTo(x.info.optString("login_time"));
			});
			return list(b, q, l);
		});
		b.routes.put("/v2/users/getuserattention", q -> list(b, q, follows(b, q.i("user_id", q.user().id), false)));
		b.routes.put("/v2/users/getuserfans", q -> list(b, q, follows(b, q.i("user_id", q.user().id), true)));
		b.routes.put("/v2/users/userchat", q -> {
			Account a = q.user(), to = other(b, q, "receive_id");
			if (q.p("content", "").isEmpty())
				throw new Fail("内容不能为空");
			JSONObject c = put(new JSONObject(), "id", b.newId(), "from", a.id, "to", to.id, "content", q.p("content"),
					"create_at", Backend.now(), "read", false, "pushed", false);
			b.chats.add(c);
			return ok(chat(b, c, a), "发送成功");
		});
		b.routes.put("/v2/users/getuserchat", q -> {
			Account a = q.user(), o = other(b, q, "user_id");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = b.chats.size() - 1; i >= 0; i--) {
				JSONObject c = b.chats.get(i);
				if (c.optInt("from") == o.id && c.optInt("to") == a.id || c.optInt("from") == a.id && c.optInt("to") == o.id)
					l.add(chat(b, c, a));
			}
			JSONArray r = page(l, q.i("page", 0));
			for (JSONObject c : b.chats)
				if (c.optInt("from") == o.id && c.optInt("to") == a.id)
					put(c, "read", true, "pushed", true);
			return ok(r);
		});
		b.routes.put("/v2/users/getchatlist", q -> {
			Account a = q.user();
			List<JSONObject> l = new ArrayList<JSONObject>();
			List<Integer> seen = new ArrayList<Integer>();
			int unread = 0;
			for (int i = b.chats.size() - 1; i >= 0; i--) {
				JSONObject c = b.chats.get(i);
				boolean in = c.optInt("to") == a.id;
				unread += in && !c.optBoolean("read") ? 1 : 0;
				int with = in ? c.optInt("from") : c.optInt("to");
				if ((in || c.optInt("from") == a.id) && !seen.contains(with)) {
					seen.add(with);
					JSONObject o = chat(b, c, a);
					Account w = b.account(with);
					l.add(put(o, "send_id", "" + with, "nickname", w.info.optString("nickname"), "avatar",
							w.info.optString("avatar"), "read_status", in ? o.optString("read_status") : "1"));
				}
			}
			return put(ok(new JSONArray(l)), "total_count", "" + unread);
		});
		b.routes.put("/v2/users/getusernotice", q -> {
			Account a = q.user();
			String[] kinds = { "at", "reply", "reward", "support", "tender" };
			int[] n = new int[kinds.length + 1];
			for (JSONObject o : b.notices)
				if (to(o, a) && !o.optBoolean("read")) {
					n[kinds.length]++;
					for (int i = 0; i < kinds.length; i++)
						n[i] += kinds[i].equals(o.optString("kind")) ? 1 : 0;
				}
			return ok(put(new JSONObject(), "total_count", "" + n[5], "at_count", "" + n[0], "comment_count", "" + n[1],
					"reward_count", "" + n[2], "support_count", "" + n[3], "tender_count", "" + n[4]));
		});
		b.routes.put("/v2/users/getnotice", q -> {
			Account a = q.user();
			JSONArray chat = new JSONArray();
			for (JSONObject c : b.chats)
				if (c.optInt("to") == a.id && !c.optBoolean("pushed")) {
					Account from = b.account(c.optInt("from"));
					chat.put(put(new JSONObject(), "ct", c.optString("content"), "sid", "" + from.id, "nm",
							from.info.optString("nickname"), "at", from.info.optString("avatar")));
					put(c, "pushed", true);
				}
			JSONObject notice = new JSONObject();
			for (JSONObject n : b.notices)
				if (to(n, a) && !n.optBoolean("read") && !n.optBoolean("pushed")) {
					JSONObject art = n.optJSONObject("article");
					put(notice, "tp", n.has("message_type") ? n.optString("message_type") : switch (n.optString("kind")) {
					case "at" -> "2";
					case "reward" -> "4";
					case "reply" -> "23";
					case "support", "tender" -> "16";
					default -> "25";
					}, "aid", art != null ? art.optString("article_id") : n.optString("article_id"), "title",
							n.optString("nickname", "妙想成真"), "ct", n.optString("content"));
					put(n, "pushed", true);
					break;
				}
			return put(ok(null), "r", "succeed", "notice", notice, "chat", chat);
		});
		b.routes.put("/v2/users/getpush", q -> {
			Account a = q.user();
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = b.notices.size() - 1; i >= 0; i--)
				if (to(b.notices.get(i), a) && "system".equals(b.notices.get(i).optString("kind")))
					l.add(b.notices.get(i));
			JSONArray r = page(l, q.i("page", 1));
			for (int i = 0; i < r.length(); i++)
				put(r.getJSONObject(i), "read", true);
			return ok(r);
		});
		b.routes.put("/v2/users/appbound", q -> {
			Account a = q.user();
			int type = q.i("apptype", 0);
			if (type < 1 || type > 3 || q.p("openid", "").isEmpty())
				throw new Fail("绑定失败");
			for (Account o : b.accounts)
				if (o != a && q.p("openid").equals(o.info.optString("open" + type)))
					throw new Fail("该账号已绑定其他用户");
			put(a.info, "open" + type, q.p("openid"), APPS[type], q.p("nickname", ""));
			return ok(toJson(b, a, a), "绑定成功");
		});
		b.routes.put("/v2/users/appunwrap", q -> {
			Account a = q.user();
			int type = q.i("apptype", 0);
			if (type < 1 || type > 3 || !a.info.has("open" + type))
				throw new Fail("未绑定该账号");
			a.info.remove("open" + type);
			put(a.info, APPS[type], "");
			return ok(null, "解绑成功");
		});
		b.routes.put("/v2/users/addsuggest", q -> {
			Account a = q.user();
			if (q.p("content", "").isEmpty())
				throw new Fail("内容不能为空");
			System.out.println("SUGGEST " + a.id + " " + q.p("content"));
			return ok(null, "感谢您的反馈");
		});
		b.routes.put("/v2/users/getinvite", q -> {
			Account a = q.user();
			int n = 0;
			for (Account o : b.accounts)
				n += o.info.optInt("invited_by") == a.id ? 1 : 0;
			return ok(put(new JSONObject(), "invited_code", "" + (100000 + a.id), "invite_num", "" + n, "draw_num",
					"" + a.info.optInt("draw"), "undraw_num", "" + a.info.optInt("undraw")));
		});
		b.routes.put("/v2/users/getreward", q -> {
			Account a = q.user();
			int n = a.info.optInt("undraw");
			if (n == 0)
				throw new Fail("暂无可领取的奖励");
			put(a.info, "undraw", 0, "draw", a.info.optInt("draw") + n);
			return ok(null, "领取成功");
		});
	}
}

/*
 * Stand-in for the backend's idea side (the real backend cannot be had here): ideas of the four kinds (1 share,
 * 2 crowdfunding, 3 tender, 4 realize), their lists, search, banner ads, support/oppose, comments, collects, reports,
 * bids, return tiers, supports and project updates, and the @/reply/income/support/chosen notices they make.
 * The wallet side is in Wallet.java.
 */
package backend;

import static backend.Backend.ok;
import static backend.Backend.put;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Account;
import backend.Backend.Fail;
import backend.Backend.Req;

public class Ideas {
	static final String[] REASONS = { "色情低俗", "政治敏感", "广告骚扰", "抄袭侵权", "其他" };
	static final Pattern AT = Pattern.compile("@([^\\s@,，:：]+)");

	/** One idea; comments, bids, supports, tiers and updates as the lists read them, plus "by" (uid). */
	static class Art {
		int id, by, type, days = 30;
		long at = System.currentTimeMillis();
		String title = "", text = "", content = "", interest = "", status = "1", propose = "", proposeId = "", range = "1",
				visible = "", created = Backend.now(), finished = "";
		double need, got;
		int rewards;
		List<String> files = new ArrayList<String>();
		Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
		Set<Integer> collects = new LinkedHashSet<Integer>();
		List<JSONObject> comments = new ArrayList<JSONObject>(), bids = new ArrayList<JSONObject>(),
				supports = new ArrayList<JSONObject>(), tiers = new ArrayList<JSONObject>(), updates = new ArrayList<JSONObject>();
		Set<String> reports = new HashSet<String>();
	}

	final Backend b;
	final List<Art> arts = new ArrayList<Art>();

	Ideas(Backend b) {
		this.b = b;
	}

	static String money(double m) {
		return String.format("%.2f", m);
	}

	static JSONObject copy(JSONObject o) {
		JSONObject c = new JSONObject();
		for (Iterator<String> k = o.keys(); k.hasNext();) {
			String n = k.next();
			put(c, n, o.opt(n));
		}
		return c;
	}

	static double amount(String s) {
		try {
			return Math.round(Double.parseDouble(s.trim()) * 100) / 100.0;
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	Art art(Req q) throws Fail {
		for (Art a : arts)
			if (String.valueOf(a.id).equals(q.p("article_id")) && sees(a, q.user()))
				return a;
		throw new Fail("创意不存在");
	}

	static boolean sees(Art a, Account v) {
		return a.by == v.id || "1".equals(a.range) || "2".equals(a.range) && ("," + a.visible + ",").contains("," + v.id + ",");
	}

	static JSONObject find(List<JSONObject> l, int uid) {
		for (JSONObject o : l)
			if (o.optInt("by") == uid)
				return o;
		return null;
	}

	static boolean joined(Art a, int uid) {
		return a.by != uid && (a.votes.containsKey(uid) || find(a.comments, uid) != null || find(a.bids, uid) != null
				|| find(a.supports, uid) != null);
	}

	/** Days left of a project's run. */
	static int left(Art a) {
		return Math.max(0, a.days - (int) ((System.currentTimeMillis() - a.at) / 86400000L));
	}

	/** Adds the author's (or any uid's) nickname and avatar, as every row shows them. */
	JSONObject who(JSONObject o, int uid) {
		Account u = b.account(uid);
		return put(o, "create_by", "" + uid, "nickname", u.info.optString("nickname"), "avatar", u.info.optString("avatar"));
	}

	/** An idea as every list and the detail screen read one. */
	JSONObject json(Art a, Account v) {
		JSONArray f = new JSONArray();
		for (int i = 0; i < a.files.size(); i++)
			f.put(put(new JSONObject(), "pic_id", a.id + "-" + i, "url", a.files.get(i)));
		int up = 0, down = 0;
		for (int x : a.votes.values())
			if (x == 1)
				up++;
			else
				down++;
		String names = a.interest.isEmpty() ? null : Users.names("interest", a.interest);
		int num = a.type == 1 ? a.rewards : a.type == 3 ? a.bids.size() : a.supports.size();
		return put(who(new JSONObject(), a.by), "id", "" + a.id, "post_title", a.title, "post_content", a.text, "content", a.content,
				"create_at", a.created, "support_count", "" + up, "unsupport_count", "" + down, "comment_count",
				"" + a.comments.size(), "comment_status", a.status, "receive_money", money(a.got), "need_money", money(a.need),
				"is_finish", a.finished.isEmpty() ? "0" : "1", "is_attention", a.collects.contains(v.id) ? "1" : "0", "rate",
				"" + (a.need > 0 ? Math.min(100, (int) (a.got * 100 / a.need)) : 0), "havetime", "" + left(a), "supportnum",
				"" + num, "article_type", "" + a.type, "is_tender", find(a.bids, v.id) != null ? "1" : "0", "is_support",
				"" + a.votes.getOrDefault(v.id, 0), "interest_type", a.interest, "interest_name", names == null ? "" : names,
				"propose", a.propose, "propose_id", a.proposeId, "need_time", "" + a.days, "finish_at", a.finished,
				"reward_num", "" + a.tiers.size(), "file", f);
	}

	/** The idea in a notice: "article" {article_id, nickname, avatar, post_content, ...}. */
	JSONObject brief(Art a) {
		Account u = b.account(a.by);
		return put(new JSONObject(), "article_id", "" + a.id, "nickname", u.info.optString("nickname"), "avatar",
				u.info.optString("avatar"), "post_title", a.title, "post_content", a.text, "article_type", "" + a.type);
	}

	/** A notice for to about a (may be null); from (may be null) is the sender shown in the row. */
	void notice(Account to, String kind, Art a, Account from, Object... kv) {
		JSONObject n = put(new JSONObject(), "id", b.newId(), "to", to.id, "kind", kind, "read", false, "create_at", Backend.now(),
				"article_id", a == null ? "" : "" + a.id, "article", a == null ? new JSONObject() : brief(a));
		if (from != null)
			put(n, "send_id", "" + from.id, "nickname", from.info.optString("nickname"), "avatar", from.info.optString("avatar"));
		b.notices.add(put(n, kv));
	}

	/** An "at" notice for each user named as @nickname in text. */
	void ats(Account from, Art a, String text) {
		Set<Account> done = new HashSet<Account>();
		for (Matcher m = AT.matcher(text); m.find();)
			for (Account x : b.accounts)
				if (x != from && m.group(1).equals(x.info.optString("nickname")) && done.add(x) && sees(a, x))
					notice(x, "at", a, from, "content", text);
	}

	/** A page of the ideas the viewer may see that pass f, newest first (or in order). */
	JSONObject list(Req q, Predicate<Art> f, Comparator<Art> order) throws Fail {
		return ok(Users.page(select(q, f, order), q.i("page", 1)));
	}

	/** Without a token (logged out) the lists show what everyone may see. */
	List<JSONObject> select(Req q, Predicate<Art> f, Comparator<Art> order) throws Fail {
		Account me = q.p("access-token", "").isEmpty() ? new Account() : q.user();
		List<Art> l = new ArrayList<Art>();
		for (int i = arts.size() - 1; i >= 0; i--)
			if (sees(arts.get(i), me) && f.test(arts.get(i)))
				l.add(arts.get(i));
		if (order != null)
			l.sort(order);
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (Art a : l)
			r.add(json(a, me));
		return r;
	}

	static boolean keyword(Req q, Art a) {
		String k = q.p("keyword", "");
		return a.title.contains(k) || a.text.contains(k);
	}

	/** article_type as the "my" lists send it: absent for all, 2 for projects (2 and 4). */
	static boolean type(Req q, Art a) {
		int t = q.i("article_type", 0);
		return t == 0 || a.type == t || t == 2 && a.type == 4;
	}

	/** An interest id, or a top-level interest (then any of its sub ids), or "all". */
	static boolean interest(String want, Art a) {
		if (want.isEmpty() || "all".equals(want))
			return true;
		JSONArray top = Users.data.optJSONArray("interest");
		for (String id : a.interest.split(",")) {
			if (id.equals(want))
				return true;
			for (int i = 0; i < top.length(); i++)
				if (top.optJSONObject(i).optString("id").equals(want))
					for (int j = 0; j < top.optJSONObject(i).optJSONArray("itemson").length(); j++)
						if (top.optJSONObject(i).optJSONArray("itemson").optJSONObject(j).optString("id").equals(id))
							return true;
		}
		return false;
	}

	static int hot(Art a) {
		return a.votes.size() + a.comments.size() + a.collects.size() + a.bids.size() + a.supports.size() + a.rewards;
	}

	/** Sets the posted fields of an idea (publish and edit). */
	void fill(Art a, Req q) throws Fail {
		a.title = q.p("post_title", a.title);
		a.text = q.p("post_content", a.text);
		if (a.text.isEmpty())
			throw new Fail("内容不能为空");
		String in = q.p("interest_type", a.interest);
		if (!in.isEmpty() && Users.names("interest", in) == null)
			throw new Fail("兴趣不存在");
		a.interest = in;
		a.range = q.p("range", a.range);
		a.visible = "2".equals(a.range) ? q.p("visible", "") : "";
		if (a.type != 1) {
			double need = amount(q.p("need_money", money(a.need)));
			if (!(need > 0))
				throw new Fail("请输入正确的金额");
			a.need = need;
			a.days = q.i("need_time", a.days);
			if (a.days < 1)
				throw new Fail("请输入正确的天数");
		}
		for (byte[] f : q.files.values()) {
			String name = "idea" + b.newId() + ".jpg";
			b.stored.put(name, f);
			a.files.add(b.url() + "/files/" + name);
		}
	}

	/** A new idea of type t by the user, from the posted fields; from a share idea when article_id is sent. */
	JSONObject publish(Req q, int t) throws Fail {
		Account me = q.user();
		Art a = new Art();
		a.type = t;
		a.by = me.id;
		if (t != 1 && !q.p("article_id", "").isEmpty()) {
			Art from = art(q);
			a.type = t == 2 ? 4 : t;
			a.propose = b.account(from.by).info.optString("nickname");
			a.proposeId = "" + from.id;
			a.interest = from.interest;
		}
		fill(a, q);
		a.id = b.newId();
		arts.add(a);
		ats(me, a, a.text);
		return ok(put(new JSONObject(), "id", "" + a.id), "发布成功");
	}

	JSONObject notices(Req q, String kind) throws Fail {
		Account me = q.user();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = b.notices.size() - 1; i >= 0; i--)
			if (Users.to(b.notices.get(i), me) && kind.equals(b.notices.get(i).optString("kind")))
				l.add(b.notices.get(i));
		JSONArray r = Users.page(l, q.i("page", 1));
		for (int i = 0; i < r.length(); i++)
			put(r.optJSONObject(i), "read", true);
		return ok(r);
	}

	/** Rows of a list kept on an idea, newest first, each with its user's nickname and avatar. */
	JSONObject rows(Req q, List<JSONObject> l) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = l.size() - 1; i >= 0; i--)
			r.add(who(copy(l.get(i)), l.get(i).optInt("by")));
		for (JSONObject o : r)
			o.remove("ship");
		return ok(Users.page(r, q.i("page", 1)));
	}

	static void register(Backend b) {
		Ideas s = new Ideas(b);
		Wallet.register(b, s);
		b.counts = (a, o) -> {
			int n = 0, join = 0, col = 0, crowd = 0, tender = 0, bid = 0;
			for (Art x : s.arts) {
				n += x.by == a.id ? 1 : 0;
				crowd += x.by == a.id && (x.type == 2 || x.type == 4) ? 1 : 0;
				join += joined(x, a.id) ? 1 : 0;
				col += x.collects.contains(a.id) ? 1 : 0;
				JSONObject bd = find(x.bids, a.id);
				tender += bd != null ? 1 : 0;
				bid += bd != null && "1".equals(bd.optString("ranking")) ? 1 : 0;
			}
			put(o, "article_num", "" + n, "join_num", "" + join, "collect_num", "" + col, "crowd_num", "" + crowd, "tender_num",
					"" + tender, "bid_num", "" + bid);
		};
		Map<String, Backend.Route> r = b.routes;
		r.put("/v2/logins/getadvertise", q -> {
			JSONArray l = new JSONArray();
			for (int i = s.arts.size() - 1; i >= 0 && l.length() < 5; i--) {
				Art a = s.arts.get(i);
				if ("1".equals(a.range))
					l.put(put(new JSONObject(), "id", "" + a.id, "date", a.created, "title", a.title, "topicFrom",
							b.account(a.by).info.optString("nickname"), "topic", a.text, "imgUrl", a.files.isEmpty() ? "" : a.files.get(0),
							"isAd", "0", "startTime", a.created, "endTime", "", "targetUrl", "", "width", "", "height", "", "available", "1",
							"article_id", "" + a.id, "article_type", "" + a.type));
			}
			return ok(l);
		});
		r.put("/v2/users/article", q -> s.list(q, a -> a.type == 1, null));
		r.put("/v2/articles/gettender", q -> s.list(q, a -> q.i("article_type", 0) == 0 ? a.type == 2 || a.type == 3
				: a.type == q.i("article_type", 0), null));
		r.put("/v2/articles/getrealize", q -> s.list(q, a -> a.type == 4, null));
		r.put("/v2/users/getallarticle", q -> s.list(q, a -> keyword(q, a), null));
		r.put("/v2/users/getarticlehot", q -> s.list(q, a -> keyword(q, a), (x, y) -> hot(y) - hot(x)));
		r.put("/v2/users/articlesort", q -> s.list(q, a -> interest(q.p("interest_type", ""), a), null));
		r.put("/v2/articles/dynamic", q -> {
			int me = q.user().id;
			return s.list(q, a -> a.by == me || b.follows.contains(me + ">" + a.by), null);
		});
		r.put("/v2/users/getuserarticle", q -> {
			int uid = q.i("user_id", q.user().id);
			return s.list(q, a -> a.by == uid && type(q, a), null);
		});
		r.put("/v2/users/getarticlejoin", q -> {
			int uid = q.i("user_id", q.user().id);
			return s.list(q, a -> joined(a, uid) && type(q, a), null);
		});
		r.put("/v2/users/getarticlecollect", q -> {
			int uid = q.i("user_id", q.user().id);
			return s.list(q, a -> a.collects.contains(uid) && type(q, a), null);
		});
		r.put("/v2/users/search", q -> {
			Account me = q.user();
			JSONArray users = new JSONArray();
			for (Account a : b.accounts)
				if (a.info.optString("nickname").contains(q.p("keyword", "")))
					users.put(Users.toJson(b, a, me));
			return put(ok(null), "itemsuser", users, "itemsarticle", new JSONArray(s.select(q, a -> keyword(q, a), null)));
		});
		r.put("/v2/articles/getarticle", q -> ok(s.json(s.art(q), q.user())));
		r.put("/v2/users/articlesupport", q -> {
			Art a = s.art(q);
			Account me = q.user();
			boolean up = "support".equals(q.p("type"));
			if (!up && !"unsupport".equals(q.p("type")))
				throw new Fail("参数错误");
			int cur = a.votes.getOrDefault(me.id, 0);
			if (cur == (up ? 1 : 2)) {
				a.votes.remove(me.id);
				return ok(null, up ? "取消赞" : "取消踩");
			}
			if (cur != 0)
				throw new Fail(up ? "您已经踩过了" : "您已经赞过了");
			a.votes.put(me.id, up ? 1 : 2);
			return ok(null, up ? "赞" : "踩");
		});
		r.put("/v2/users/getcomment", q -> s.rows(q, s.art(q).comments));
		r.put("/v2/users/addcomment", q -> {
			Art a = s.art(q);
			Account me = q.user();
			String text = q.p("content", "").trim();
			if (text.isEmpty())
				throw new Fail("评论内容不能为空");
			JSONObject c = put(new JSONObject(), "id", "" + b.newId(), "by", me.id, "create_at", Backend.now(), "content", text);
			a.comments.add(c);
			if (a.by != me.id)
				s.notice(b.account(a.by), "reply", a, me, "message_id", c.optString("id"), "content", text, "parent_comment", "");
			s.ats(me, a, text);
			return ok(s.who(copy(c), me.id), "评论成功");
		});
		r.put("/v2/users/articlecollect", q -> {
			Art a = s.art(q);
			int me = q.user().id;
			if (a.collects.remove(me))
				return ok(null, "取消收藏");
			a.collects.add(me);
			return ok(null, "收藏成功");
		});
		r.put("/v2/users/report", q -> {
			q.user();
			JSONArray l = new JSONArray();
			for (int i = 0; i < REASONS.length; i++)
				l.put(put(new JSONObject(), "id", "" + (i + 1), "name", REASONS[i]));
			return ok(l);
		});
		r.put("/v2/users/articlereport", q -> {
			Art a = s.art(q);
			int t = q.i("report_type", 0);
			if (t < 1 || t > REASONS.length)
				throw new Fail("请选择举报原因");
			if (!a.reports.add(q.user().id + ":" + t))
				throw new Fail("您已经举报过了");
			System.out.println("REPORT " + a.id + " " + q.user().id + " " + REASONS[t - 1]);
			return ok(null, "举报成功");
		});
		r.put("/v2/users/addarticle", q -> s.publish(q, 1));
		r.put("/v2/articles/addcrowd", q -> s.publish(q, 2));
		r.put("/v2/articles/addtender", q -> s.publish(q, 3));
		r.put("/v2/users/updatearticle", q -> {
			Art a = s.art(q);
			if (a.by != q.user().id)
				throw new Fail("只能修改自己的创意");
			s.fill(a, q);
			return ok(s.json(a, q.user()), "修改成功");
		});
		r.put("/v2/articles/articledelete", q -> {
			Art a = s.art(q);
			if (a.by != q.user().id)
				throw new Fail("只能删除自己的创意");
			s.arts.remove(a);
			return ok(null, "删除成功");
		});
		r.put("/v2/articles/getbidding", q -> s.rows(q, s.art(q).bids));
		r.put("/v2/articles/addbidding", q -> {
			Art a = s.art(q);
			Account me = q.user();
			if (a.type != 3 || !"1".equals(a.status))
				throw new Fail("该创意不在招标中");
			if (a.by == me.id)
				throw new Fail("不能给自己投标");
			if (find(a.bids, me.id) != null)
				throw new Fail("您已经投过标了");
			if (q.p("post_content", "").trim().isEmpty())
				throw new Fail("方案内容不能为空");
			a.bids.add(put(new JSONObject(), "id", "" + b.newId(), "by", me.id, "create_at", Backend.now(), "post_content",
					q.p("post_content").trim(), "support_count", "0", "ranking", ""));
			return ok(null, "投标成功");
		});
		r.put("/v2/articles/acceptance", q -> {
			Art a = s.art(q);
			if (a.by != q.user().id)
				throw new Fail("只有发布者可以选标");
			JSONObject bid = find(a.bids, q.i("user_id", 0));
			if (bid == null)
				throw new Fail("该用户没有投标");
			if (!"1".equals(a.status))
				throw new Fail("已经选过标了");
			put(bid, "ranking", "1");
			a.status = "2";
			a.finished = Backend.now();
			s.notice(b.account(bid.optInt("by")), "tender", a, null, "nickname", b.account(a.by).info.optString("nickname"),
					"content", "您的方案被选中了：" + bid.optString("post_content"));
			return ok(null, "选标成功");
		});
		r.put("/v2/articles/addrender", q -> {
			Art a = s.art(q);
			if (a.by != q.user().id)
				throw new Fail("只能给自己的项目添加回报");
			String t = q.p("type", "1");
			double m = amount(q.p("set_money", "0"));
			if ("1".equals(t) && !(m > 0))
				throw new Fail("请输入正确的金额");
			if (q.p("support_return", "").isEmpty())
				throw new Fail("回报内容不能为空");
			if (!q.p("set_copies", "").isEmpty() && q.i("set_copies", 0) < 1)
				throw new Fail("份数有误");
			a.tiers.add(put(new JSONObject(), "return_id", "" + b.newId(), "set_money", money(Double.isNaN(m) ? 0 : m),
					"set_copies", q.p("set_copies", ""), "support_return", q.p("support_return"), "type", t, "return_at",
					q.p("return_at", ""), "return_file", "", "support_copies", "0"));
			return ok(null, "添加成功");
		});
		r.put("/v2/articles/getrender", q -> ok(new JSONArray(s.art(q).tiers)));
		r.put("/v2/articles/getsupport", q -> s.rows(q, s.art(q).supports));
		r.put("/v2/articles/projectdynamic", q -> s.rows(q, s.art(q).updates));
		r.put("/v2/articles/adddynamic", q -> {
			Art a = s.art(q);
			if (a.by != q.user().id)
				throw new Fail("只有发布者可以添加项目动态");
			if (q.p("content", "").trim().isEmpty())
				throw new Fail("内容不能为空");
			a.updates.add(put(new JSONObject(), "id", "" + b.newId(), "by", a.by, "create_at", Backend.now(), "content",
					q.p("content").trim()));
			return ok(null, "发布成功");
		});
		r.put("/v2/users/getuserat", q -> s.notices(q, "at"));
		r.put("/v2/users/getcommentlist", q -> s.notices(q, "reply"));
		r.put("/v2/users/getrewardlist", q -> s.notices(q, "reward"));
		r.put("/v2/articles/getmsgsupport", q -> s.notices(q, "support"));
		r.put("/v2/articles/getmsgtender", q -> s.notices(q, "tender"));
	}
}

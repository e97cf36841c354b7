/*
 * Stand-in for the backend's wallet side (the real backend cannot be had here): payment password, balance and records,
 * wallet payments between users (rewards and project supports), withdrawals, and Alipay order info (orders stay
 * unpaid, as the billing stand-in never pays).
 */
package backend;

import static backend.Backend.ok;
import static backend.Backend.put;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;

import backend.Backend.Account;
import backend.Backend.Fail;
import backend.Ideas.Art;

public class Wallet {
	final Backend b;
	/** money moves: {"id","from","to" (uid, 0 for a withdrawal),"money","admire","create_at"} */
	final List<JSONObject> records = new ArrayList<JSONObject>();
	/** Alipay orders: {"out_trade_no","by","total_fee","paid",...} */
	final List<JSONObject> orders = new ArrayList<JSONObject>();

	Wallet(Backend b) {
		this.b = b;
	}

	static void check(Account a, String password, double m) throws Fail {
		if (a.payPassword == null)
			throw new Fail("请先设置支付密码");
		if (!a.payPassword.equals(password))
			throw new Fail("支付密码错误");
		if (!(m > 0))
			throw new Fail("金额有误");
		if (m > a.money + 0.001)
			throw new Fail("余额不足");
	}

	void move(Account from, Account to, double m, String admire) {
		from.money = Math.round((from.money - m) * 100) / 100.0;
		if (to != null)
			to.money = Math.round((to.money + m) * 100) / 100.0;
		records.add(put(new JSONObject(), "id", "" + b.newId(), "from", from.id, "to", to == null ? 0 : to.id, "money", m,
				"admire", admire, "create_at", Backend.now()));
	}

	/** A reply with Alipay order info ("info": {nosign, sign}) for an order of total_fee. */
	JSONObject order(Account a, double fee, String subject, Object... kv) throws Exception {
		if (!(fee > 0))
			throw new Fail("金额有误");
		String no = System.currentTimeMillis() + "" + b.newId();
		orders.add(put(put(new JSONObject(), kv), "out_trade_no", no, "by", a.id, "total_fee", fee, "paid", false));
		String nosign = "out_trade_no=\"" + no + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\""
				+ Ideas.money(fee) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		// The sign is only a Base64 SHA-256 digest of the nosign string with a sign_type of RSA
		// appended, whereas Alipay's mobile.securitypay.pay service expects an RSA signature made
		// with the merchant's private key.
		String sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(nosign.getBytes(StandardCharsets.UTF_8)));
		return put(ok(null, "下单成功"), "info", put(new JSONObject(), "nosign", nosign, "sign", sign + "\"&sign_type=\"RSA\""));
	}

	static void register(Backend b, Ideas s) {
		Wallet w = new Wallet(b);
		b.routes.put("/v2/users/userpaypassword", q -> {
			Account a = q.user();
			if (a.mobile == null)
				throw new Fail("请先绑定手机号");
			if (q.p("paypassword", "").isEmpty())
				throw new Fail("支付密码不能为空");
			Users.code(b, a.mobile, q.p("verify_code"));
			a.payPassword = q.p("paypassword");
			return ok(null, "支付密码设置成功");
		});
		b.routes.put("/v2/users/getwallteinfo", q -> {
			Account a = q.user();
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = w.records.size() - 1; i >= 0; i--) {
				JSONObject r = w.records.get(i);
				boolean in = r.optInt("to") == a.id;
				if (in || r.optInt("from") == a.id) {
					Account o = r.optInt("to") == 0 ? a : b.account(in ? r.optInt("from") : r.optInt("to"));
					l.add(put(Users.toJson(b, o, null), "id", r.optString("id"), "deal_money", Ideas.money(r.optDouble("money")), "admire",
							r.optString("admire"), "symbol", in ? "+" : "-", "user_id", "" + o.id, "create_at", r.optString("create_at")));
				}
			}
			return put(ok(Users.page(l, q.i("page", 1))), "wallte", Ideas.money(a.money));
		});
		b.routes.put("/v2/users/withdraw", q -> {
			Account a = q.user();
			double m = Ideas.amount(q.p("money", ""));
			if (!(m > 0))
				throw new Fail("金额有误");
			if (m > a.money + 0.001)
				throw new Fail("余额不足");
			if (q.p("account", "").trim().isEmpty())
				throw new Fail("请输入支付宝账号");
			w.move(a, null, m, "提现到" + q.p("account").trim());
			return ok(null, "提现申请已提交");
		});
		b.routes.put("/v2/users/alipay", q -> w.order(q.user(), Ideas.amount(q.p("total_fee", "")),
				q.p("pay_to", "").isEmpty() ? "钱包充值" : "打赏", "pay_to", q.p("pay_to", ""), "article_id", q.p("article_id", "")));
		b.routes.put("/v2/users/moneypay", q -> {
			Account a = q.user(), to = b.account(q.i("pay_to", 0));
			if (to == null)
				throw new Fail("用户不存在");
			if (to == a)
				throw new Fail("不能给自己打赏");
			Art art = q.p("article_id", "").isEmpty() ? null : s.art(q);
			double m = Ideas.amount(q.p("deal_money", ""));
			check(a, q.p("paypassword"), m);
			w.move(a, to, m, art == null ? "打赏" : "打赏《" + art.title + "》");
			if (art != null)
				art.rewards++;
			s.notice(to, "reward", art, a, "pay_from", "" + a.id, "deal_money", Ideas.money(m), "content",
					"打赏了你" + Ideas.money(m) + "元");
			return ok(null, "支付成功");
		});
		b.routes.put("/v2/articles/addsupport", q -> {
			Art art = s.art(q);
			Account a = q.user(), to = b.account(art.by);
			if (art.type == 1)
				throw new Fail("该创意不接受支持");
			if (to == a)
				throw new Fail("不能支持自己的项目");
			if (!"1".equals(art.status))
				throw new Fail("项目已结束");
			JSONObject tier = null;
			for (JSONObject t : art.tiers)
				if (t.optString("return_id").equals(q.p("return_id")))
					tier = t;
			boolean copies = tier != null && "1".equals(tier.optString("type"));
			int n = copies ? q.i("support_copies", 0) : 1;
			if (n < 1)
				throw new Fail("份数有误");
			if (copies && !tier.optString("set_copies").isEmpty()
					&& tier.optInt("support_copies") + n > tier.optInt("set_copies"))
				throw new Fail("份数不足");
			double m = copies ? Math.round(tier.optDouble("set_money") * n * 100) / 100.0 : Ideas.amount(q.p("support_copies", ""));
			String pm = q.p("pay_ment", ""), join = "1".equals(q.p("is_join")) ? "1" : "0";
			if ("2".equals(pm))
				return w.order(a, m, "支持《" + art.title + "》", "article_id", "" + art.id, "return_id", q.p("return_id", ""),
						"support_copies", "" + n, "message", q.p("message", ""), "is_join", join);
			if ("1".equals(pm)) {
				check(a, q.p("paypassword"), m);
				w.move(a, to, m, "支持《" + art.title + "》");
			} else if ("1".equals(join))
				m = 0;
			else
				throw new Fail("请选择参与方式");
			art.supports.add(put(new JSONObject(), "id", "" + b.newId(), "by", a.id, "create_at", Backend.now(), "support_money",
					Ideas.money(m), "message", q.p("message", ""), "is_join", join, "return_id", q.p("return_id", ""),
					"support_copies", "" + n, "ship", put(new JSONObject(), "name", q.p("name", ""), "mobile", q.p("mobile", ""),
					"address", q.p("address", ""))));
			if (tier != null)
				put(tier, "support_copies", "" + (tier.optInt("support_copies") + n));
			art.got = Math.round((art.got + m) * 100) / 100.0;
			if (art.need > 0 && art.got >= art.need && art.finished.isEmpty())
				art.finished = Backend.now();
			s.notice(to, "support", art, a, "content", q.p("message", ""), "support_money", Ideas.money(m), "is_join",
					join);
			return ok(null, "支持成功");
		});
	}
}

/*
 * Each time the page starts, load() fetches the article into idea, show() draws it, and then
 * more() fetches the lists below it. Every request is a Task subclass queued on AbTaskQueue. doGet
 * and doPost add the access token and article_id, and send() accepts only replies that carry both
 * result and message. Subclasses change the layout by overriding layout() and the lists by
 * overriding more(), reusing rows() and dynamics(). Most actions are plain Tasks whose default
 * ok() shows the reply and reloads, so counts and flags are redrawn from the server.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.braremex.bean.File;
import com.braremex.bean.Idea;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.WebUtitle;
import com.braremex.view.CircularImage;
import com.braremex.view.PopUpMore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 妙想详情（article_type 1）。找人实现（IdeaDetail2Activity）和众筹/实现（IdeaDetail3Activity）在此之上加各自的部分。
 */
public class IdeaDetail1Activity extends BaseActivity implements OnClickListener {

	protected ImageView iv_title_left, iv_title_right, iv_support, iv_unsupport;
	protected TextView tv_title_middle, tv_name, tv_time, tv_title, tv_content, tv_tag,
			tv_support_num, tv_oppose_num, tv_collect, tv_reward, tv_comment_num, tv_send;
	protected CircularImage civ_avatar;
	protected LinearLayout ll_pic, ll_support, ll_oppose, ll_comment;
	protected EditText et_comment;
	private PopUpMore pop;

	protected User user;
	/**
	 * Null until the first successful load; until then onClick ignores everything except the back
	 * button.
	 */
	protected Idea idea;
	/**
	 * Taken from the launching intent and sent with every request.
	 */
	protected String idea_id = "";
	private AbTaskQueue mAbTaskQueue = AbTaskQueue.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout() is called before initWidget, so a subclass layout must contain every id bound
		// there.
		setContentView(layout());
		idea_id = getIntent().getStringExtra("idea_id");
		user = SPUtils.getuser(this);
		initWidget();
	}

	protected int layout() {
		return R.layout.activity_idea_detail1;
	}

	@Override
	public void onStart() {
		super.onStart();
		// 回到本页（编辑、举报、支持、添加动态之后）都重新加载
		load();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
		civ_avatar = (CircularImage) findViewById(R.id.civ_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		ll_support = (LinearLayout) findViewById(R.id.ll_support);
		ll_oppose = (LinearLayout) findViewById(R.id.ll_oppose);
		iv_support = (ImageView) findViewById(R.id.iv_support);
		iv_unsupport = (ImageView) findViewById(R.id.iv_unsupport);
		tv_support_num = (TextView) findViewById(R.id.tv_support_num);
		tv_oppose_num = (TextView) findViewById(R.id.tv_oppose_num);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_reward = (TextView) findViewById(R.id.tv_reward);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_title_middle.setText("妙想");

		iv_title_left.setOnClickListener(this);
		iv_title_right.setOnClickListener(this);
		civ_avatar.setOnClickListener(this);
		ll_support.setOnClickListener(this);
		ll_oppose.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		tv_reward.setOnClickListener(this);
		tv_send.setOnClickListener(this);
	}

	/**
	 * 一个请求：get() 在任务队列的线程上发出，update() 回到主线程。成功交给 ok()，否则提示服务器的 message。
	 */
	protected abstract class Task extends AbTaskListener {
		/**
		 * Set in get() and read in update(); null means the request failed or its reply was
		 * rejected by send().
		 */
		private JSONObject reply;

		/**
		 * Called from get() and returns the checked reply, or null.
		 */
		abstract JSONObject request();

		// 默认：提示并重新加载
		void ok(JSONObject r) {
			Toast.makeText(IdeaDetail1Activity.this, r.optString("message"), 1000).show();
			load();
		}

		@Override
		public void get() {
			reply = request();
		}

		@Override
		public void update() {
			// There are three outcomes: no reply gives a fixed failure toast, "succeed" goes to
			// ok(), and anything else shows the server's message.
			if (reply == null) {
				Toast.makeText(IdeaDetail1Activity.this, "连接失败", 1000).show();
			} else if ("succeed".equals(reply.optString("result"))) {
				ok(reply);
			} else {
				Toast.makeText(IdeaDetail1Activity.this, reply.optString("message"), 1000).show();
			}
		}
	}

	protected void run(Task task) {
		AbTaskItem item = new AbTaskItem();
		item.listener = task;
		mAbTaskQueue.execute(item);
	}

	/** GET url + token + &article_id= + query */
	protected JSONObject doGet(String url, String query) {
		// query must begin with "&" when it is not empty, since it is appended directly after
		// article_id.
		return send(WebUtitle.doGet(url + user.getAccess_token() + "&article_id=" + idea_id + query));
	}

	/** POST article_id 和成对的 名字, 值 */
	protected JSONObject doPost(String url, String... kv) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("article_id", idea_id));
		// i steps by 2 and stops when a name has no value after it, so an odd trailing name is
		// dropped. For example, ("type", "support") adds type=support, and calling with no pairs
		// posts article_id alone.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return send(WebUtitle.doPost(url + user.getAccess_token(), params));
	}

	/** 回复须有 result 和 message，否则（含连接失败的 "-5"）为 null */
	private JSONObject send(String reply) {
		try {
			JSONObject jsonObj = new JSONObject(reply);
			// Both reads throw when their key is missing, which turns the whole reply into null so
			// Task shows the failure toast.
			jsonObj.getString("result");
			jsonObj.getString("message");
			return jsonObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 取创意，显示后再取评论和各类型自己的列表 */
	protected void load() {
		run(new Task() {
			JSONObject request() {
				return doGet(Consts.URL_GetIdeaDetail, "");
			}

			void ok(JSONObject r) {
				JSONObject o = r.optJSONObject("items");
				// A new Idea is built on each load, so a field missing from the reply becomes
				// optString's empty string instead of keeping its old value.
				idea = new Idea();
				idea.setId(o.optString("id"));
				idea.setPost_title(o.optString("post_title"));
				idea.setPost_content(o.optString("post_content"));
				idea.setContent(o.optString("content"));
				idea.setCreate_by(o.optString("create_by"));
				idea.setCreate_at(o.optString("create_at"));
				idea.setNickname(o.optString("nickname"));
				idea.setAvatar(o.optString("avatar"));
				idea.setSupport_count(o.optString("support_count"));
				idea.setUnsupport_count(o.optString("unsupport_count"));
				idea.setComment_count(o.optString("comment_count"));
				idea.setComment_status(o.optString("comment_status"));
				idea.setArticle_type(o.optString("article_type"));
				idea.setIs_support(o.optString("is_support"));
				idea.setIs_attention(o.optString("is_attention"));
				idea.setIs_tender(o.optString("is_tender"));
				idea.setNeed_money(o.optString("need_money"));
				idea.setReceive_money(o.optString("receive_money"));
				idea.setRate(o.optString("rate"));
				idea.setHavetime(o.optString("havetime"));
				idea.setSupportnum(o.optString("supportnum"));
				idea.setInterest_type(o.optString("interest_type"));
				idea.setInterest_name(o.optString("interest_name"));
				idea.setPropose(o.optString("propose"));
				ArrayList<File> list_file = new ArrayList<File>();
				JSONArray jsonArr_file = o.optJSONArray("file");
				// A missing file array gives an empty list, and show() then draws no pictures.
				for (int j = 0; jsonArr_file != null && j < jsonArr_file.length(); j++) {
					File f = new File();
					f.setPic_id(jsonArr_file.optJSONObject(j).optString("pic_id"));
					f.setUrl(jsonArr_file.optJSONObject(j).optString("url"));
					list_file.add(f);
				}
				idea.setFile(list_file);
				// show() must run before more(), because rows() falls back to idea's avatar,
				// nickname and author.
				show();
				more();
			}
		});
	}

	protected void show() {
		ImageLoader.getInstance().displayImage(idea.getAvatar(), civ_avatar);
		tv_name.setText(idea.getNickname());
		tv_time.setText(idea.getCreate_at());
		tv_title.setText(idea.getPost_title());
		tv_content.setText(idea.getPost_content());
		tv_tag.setText(idea.getInterest_name());
		tv_support_num.setText(idea.getSupport_count());
		tv_oppose_num.setText(idea.getUnsupport_count());
		// An is_support of "1" marks the article liked and "2" disliked; any other value leaves
		// both icons unfilled.
		iv_support.setImageResource("1".equals(idea.getIs_support()) ? R.drawable.like_alt : R.drawable.like);
		iv_unsupport.setImageResource("2".equals(idea.getIs_support()) ? R.drawable.dislike_alt : R.drawable.dislike);
		tv_collect.setText("1".equals(idea.getIs_attention()) ? "已收藏" : "收藏");
		tv_comment_num.setText("评论(" + idea.getComment_count() + ")");

		// The pictures are cleared first because load runs again on every return to this page.
		ll_pic.removeAllViews();
		// All URLs are collected into one array so each image can open the pager at its own index.
		final String[] urls = new String[idea.getFile().size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = idea.getFile().get(i).getUrl();
			ImageView iv = new ImageView(this);
			iv.setAdjustViewBounds(true);
			ImageLoader.getInstance().displayImage(urls[i], iv);
			final int index = i;
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(IdeaDetail1Activity.this, ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", index);
					startActivity(intent);
				}
			});
			ll_pic.addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	/** 评论；子类再加自己的列表 */
	protected void more() {
		run(new Task() {
			JSONObject request() {
				// Only the first page of comments is requested.
				return doGet(Consts.URL_GETCOMMENT, "&page=1");
			}

			void ok(JSONObject r) {
				rows(ll_comment, r.optJSONArray("items"), "", "content");
			}
		});
	}

	/** 每项一行：头像（点开此人）、昵称、时间、prefix + 字段 key；没有头像昵称的行（项目动态）用作者的 */
	protected void rows(LinearLayout ll, JSONArray items, String prefix, String key) {
		// Cleared first because the same container is refilled on every reload.
		ll.removeAllViews();
		for (int i = 0; items != null && i < items.length(); i++) {
			final JSONObject o = items.optJSONObject(i);
			View v = getLayoutInflater().inflate(R.layout.item_detail_row, ll, false);
			ImageView iv = (ImageView) v.findViewById(R.id.iv_row_avatar);
			// The two-argument optString returns its fallback when a key is absent. For example, a
			// project-dynamic row without avatar, nickname or create_by shows the author's values.
			ImageLoader.getInstance().displayImage(o.optString("avatar", idea.getAvatar()), iv);
			((TextView) v.findViewById(R.id.tv_row_name)).setText(o.optString("nickname", idea.getNickname()));
			((TextView) v.findViewById(R.id.tv_row_time)).setText(o.optString("create_at"));
			((TextView) v.findViewById(R.id.tv_row_content)).setText(prefix + o.optString(key));
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					others(o.optString("create_by", idea.getCreate_by()));
				}
			});
			ll.addView(v);
		}
	}

	protected void others(String uid) {
		Intent intent_others = new Intent(this, OthersActivity.class);
		intent_others.putExtra("uid", uid);
		startActivity(intent_others);
	}

	protected boolean mine() {
		// Decides whether the menu is built for the author and whether layout_step adds a dynamic.
		return user.getUid().equals(idea.getCreate_by());
	}

	/**
	 * The task runs only after the positive button is pressed; cancelling does nothing.
	 */
	protected void confirm(String text, final Task task) {
		new AlertDialog.Builder(this).setMessage(text).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						run(task);
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		// Any open menu is dismissed first, so picking one of its items also closes it.
		if (pop != null) {
			pop.dismiss();
		}
		// 创意还没取到时只能返回
		if (idea == null && v.getId() != R.id.iv_title_left) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_title_left:
			back();
			break;
		case R.id.iv_title_right:
			pop = new PopUpMore(this, this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, mine(),
					Integer.valueOf(idea.getArticle_type()));
			pop.showAsDropDown(iv_title_right);
			break;
		case R.id.civ_avatar:
			others(idea.getCreate_by());
			break;
		case R.id.ll_support:
		case R.id.ll_oppose:
			// Both buttons share one request that differs only in type. The default ok() reloads,
			// so the counts and icons update.
			final String type = v.getId() == R.id.ll_support ? "support" : "unsupport";
			run(new Task() {
				JSONObject request() {
					return doPost(Consts.URL_ARTICLESUPPORT, "type", type);
				}
			});
			break;
		case R.id.tv_collect:
			run(new Task() {
				JSONObject request() {
					return doPost(Consts.URL_ARTICLECOLLECT);
				}
			});
			break;
		case R.id.tv_send:
			final String content = et_comment.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入评论内容", 1000).show();
			} else {
				run(new Task() {
					JSONObject request() {
						return doPost(Consts.URL_ADDCOMMENT, "content", content);
					}

					void ok(JSONObject r) {
						et_comment.setText("");
						// Clears the input box, then keeps the default toast and reload.
						super.ok(r);
					}
				});
			}
			break;
		case R.id.tv_reward:
			Intent intent_pay = new Intent(this, PayWayActivity.class);
			intent_pay.putExtra("uid", idea.getCreate_by());
			intent_pay.putExtra("idea_title", idea.getPost_title());
			intent_pay.putExtra("idea_content", idea.getPost_content());
			intent_pay.putExtra("idea_avatar", idea.getAvatar());
			intent_pay.putExtra("pay_to", idea.getCreate_by());
			intent_pay.putExtra("idea_id", idea_id);
			startActivity(intent_pay);
			break;
		case R.id.layout_delete:
			confirm("确定删除？", new Task() {
				JSONObject request() {
					return doPost(Consts.URL_ArticleDelete);
				}

				void ok(JSONObject r) {
					Toast.makeText(IdeaDetail1Activity.this, r.optString("message"), 1000).show();
					// 列表按 posion 删掉这一行
					Intent data = new Intent();
					// Returns -1 when the launching intent carried no "posion" extra.
					data.putExtra("data", getIntent().getIntExtra("posion", -1));
					setResult(RESULT_OK, data);
					finish();
				}
			});
			break;
		case R.id.layout_edit:
			Intent intent_edit = new Intent(this, EditShareActivity.class);
			intent_edit.putExtra("idea_id", idea_id);
			intent_edit.putExtra("post_title", idea.getPost_title());
			intent_edit.putExtra("post_content", idea.getPost_content());
			intent_edit.putExtra("interest_type", idea.getInterest_type());
			intent_edit.putExtra("interest_name", idea.getInterest_name());
			startActivity(intent_edit);
			break;
		case R.id.layout_report:
			Intent intent_report = new Intent(this, ReportActivity.class);
			intent_report.putExtra("idea_id", idea_id);
			startActivity(intent_report);
			break;
		case R.id.layout_do:
			Intent intent_do = new Intent(this, EditDoActivity.class);
			intent_do.putExtra("idea_id", idea_id);
			startActivity(intent_do);
			break;
		case R.id.layout_step:
			// Only the author can add a dynamic; clicks from anyone else are ignored.
			if (mine()) {
				dynamic();
			}
			break;
		}
	}

	/** 项目动态（找人实现、众筹、实现） */
	protected void dynamics(final LinearLayout ll) {
		run(new Task() {
			JSONObject request() {
				// Only the first page of dynamics is requested.
				return doGet(Consts.URL_ProjectDynamic, "&page=1");
			}

			void ok(JSONObject r) {
				rows(ll, r.optJSONArray("items"), "", "content");
			}
		});
	}

	/** 作者添加项目动态 */
	protected void dynamic() {
		Intent intent = new Intent(this, FeedBackActivity.class);
		intent.putExtra("title", "项目动态");
		intent.putExtra("article_id", idea_id);
		startActivity(intent);
	}

	/** 从通知打开（message 为 "1"）时返回主界面 */
	private void back() {
		if ("1".equals(getIntent().getStringExtra("message"))) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key event, including repeats from a held key, goes through back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

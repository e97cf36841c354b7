/*
 * Shows four paged lists of Idea records behind four tab labels, one list visible at a time, each
 * fed from its own server endpoint. For each list, onStart builds a refresh task and a load-more
 * task that run on mAbTaskQueue. A task's get() calls the matching getData method, which parses
 * the JSON response into a list_new buffer, and its update() moves that buffer into the
 * adapter-backed list. The pull list's refresh and load-more callbacks, the tab clicks in onClick
 * and a stored EDIT value read in onResume decide which task runs. One progress dialog (mDialog)
 * and one emptyView are shared by all four lists. Rows open detail screens, and a RESULT_OK reply
 * removes the row by its index.
 */
package com.braremex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.braremex.activity.IdeaDetail1Activity;
import com.braremex.activity.IdeaDetail2Activity;
import com.braremex.activity.IdeaDetail3Activity;
import com.braremex.activity.LoginActivity;
import com.braremex.activity.R;
import com.braremex.adapter.IdeaListAdapter2;
import com.braremex.bean.File;
import com.braremex.bean.Idea;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 2 的fragment
 * 
 */
public class Home_Fragment2 extends BaseFragment implements View.OnClickListener {

	/**
	 * Tab labels. The selected one is coloured bg_title and the other three ccc, always set
	 * together with the visibility of the matching list.
	 */
	private TextView tv_1, tv_2, tv_3, tv_4;
	/**
	 * Pull lists for the four tabs. After each tab switch exactly one is VISIBLE and the rest are
	 * INVISIBLE, so hidden lists keep their loaded rows.
	 */
	private AbPullListView lv_1, lv_2, lv_3, lv_4;
	/**
	 * Each adapter is built over the ArrayList that list1..list4 hold, so those lists are changed
	 * in place and then notifyDataSetChanged is called; assigning new list objects would leave the
	 * adapters on the old ones.
	 */
	private IdeaListAdapter2 adapter1, adapter2, adapter3, adapter4;
	/**
	 * Latest progress dialog. showRoundProcessDialog overwrites it on every call, so each dismiss
	 * reaches only the most recent dialog.
	 */
	private Dialog mDialog;
	/**
	 * Inflated once and reused when the view is recreated, which is also why initWidget runs only
	 * while it is still null.
	 */
	private View root;
	/**
	 * One placeholder shared by all four lists. It is moved into the parent of whichever list
	 * comes back empty.
	 */
	private TextView emptyView;
	/**
	 * Read only in onStart. It is true after a fresh inflate and cleared by onStart, by onResume
	 * with EDIT "1", or by a tab 1 click that starts a list-1 load.
	 */
	private boolean first = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Returns the cached root. On the first call it also wires the widgets, opens the loading
	 * dialog that the first list-1 fetch dismisses, and sets first so that onStart starts that
	 * fetch.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = inflater.inflate(R.layout.activity_tab_home2, null);
			initWidget();
			showRoundProcessDialog(getActivity(),
					R.layout.loading_process_dialog_anim);
			first = true;
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup vg = (ViewGroup) root.getParent();
		if (vg != null) {
			vg.removeView(root);
		}
		return root;
	}

	/**
	 * Applies a one-shot tab request stored under EDIT. "1", "2" and "3" select tabs 1 to 3 and
	 * refresh them through item1, item3 and item5. "0" or any other value leaves the current tab
	 * as it is, and no value here selects tab 4.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Home");
		// Hides a placeholder left by an earlier empty result so that it does not sit over the
		// list about to be selected.
		if (emptyView != null)
			emptyView.setVisibility(View.GONE);

		if ("1".equals(SPUtils.get(getActivity(), "EDIT", "0"))) {
			// 创意
			tv_1.setTextColor(getResources().getColor(R.color.bg_title));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			tv_4.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.VISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			lv_4.setVisibility(View.INVISIBLE);
			// 获取第一页数据
			showRoundProcessDialog(getActivity(),
					R.layout.loading_process_dialog_anim);
			// first is only read in onStart, so clearing it stops a later onStart from queuing
			// another list-1 load on top of this one.
			first = false;
			mAbTaskQueue.execute(item1);
		} else if ("2".equals(SPUtils.get(getActivity(), "EDIT", "0"))) {
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.bg_title));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			tv_4.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.VISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			lv_4.setVisibility(View.INVISIBLE);
			// 获取第一页数据
			showRoundProcessDialog(getActivity(),
					R.layout.loading_process_dialog_anim);
			mAbTaskQueue.execute(item3);
		} else if ("3".equals(SPUtils.get(getActivity(), "EDIT", "0"))) {
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.bg_title));
			tv_4.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.VISIBLE);
			lv_4.setVisibility(View.INVISIBLE);
			// 获取第一页数据
			showRoundProcessDialog(getActivity(),
					R.layout.loading_process_dialog_anim);
			mAbTaskQueue.execute(item5);
		}
		// 重置EDIT,保证下次退出不再回调
		SPUtils.put(getActivity(), "EDIT", "0");
	}
	
	/**
	 * Re-reads the stored user and rebuilds all eight task items and the four pull-list listeners
	 * each time the fragment starts; the getData methods read the user field when they build their
	 * URLs. It relies on initWidget having already created lv_1..lv_4 and the adapters.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 获取用户信息
		user = SPUtils.getuser(getActivity());
		// 创意
		item1 = new AbTaskItem();
		// Refresh of list 1. The update clears list1 first, so a refresh replaces rows rather than
		// appending them; a null or empty buffer leaves list1 empty and shows emptyView.
		item1.listener = new AbTaskListener() {
			// 主线程，用于事件的处理。完成后会直接调用这里
			@Override
			public void update() {
				// 刷新
				list1.clear();
				// Example: a page of 10 items fills list1 with those 10 and empties the buffer. A
				// page of 0 items, or a buffer nulled by a failed request, takes the else path.
				if (list_new1 != null && list_new1.size() > 0) {
					list1.addAll(list_new1);
					list_new1.clear();
				} else {
					// 给ListView 设置空数据时显示内容。
					((ViewGroup) lv_1.getParent()).removeView(emptyView);
					((ViewGroup) lv_1.getParent()).addView(emptyView);
					// Registered after the remove-and-add above, which keeps emptyView in lv_1's
					// parent exactly once even when successive refreshes come back empty.
					lv_1.setEmptyView(emptyView);
				}
				// Called on both branches, so the list also redraws when it has just been cleared.
				adapter1.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Ends the pull header on every outcome, including the empty and failed paths.
				lv_1.stopRefresh();
			}

			// 子线程，耗时的操作
			@Override
			public void get() {
				try {
					// When offline, no request is made and the buffer stays as the last update
					// left it (emptied, or null before any fetch), so update() takes the empty
					// path; the toast goes through mHandler's case 6.
					if (isNetWork(getActivity())) {
						// 获取第一页数据
						pagenum1 = 1;
						// A refresh always restarts at page 1 with a fresh buffer, so the next
						// load-more asks for page 2.
						list_new1 = new ArrayList<Idea>();
						getData1();
					} else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// The buffer can be null here, because getData1 nulls it when its request
					// fails.
					if (list_new1 != null) {
						list_new1.clear();
					}
				}
			}
		};

		// 获取更多
		item2 = new AbTaskItem();
		// Load-more for list 1. New rows are appended after those already shown; when nothing new
		// arrives, list1 is untouched and only the footer is stopped.
		item2.listener = new AbTaskListener() {
			// 主线程，用于事件的处理。完成后会直接调用这里
			@Override
			public void update() {
				// 刷新
				if (list_new1 != null && list_new1.size() > 0) {
					list1.addAll(list_new1);
					adapter1.notifyDataSetChanged();
					list_new1.clear();
					// 关闭进度dialog
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				// Runs on every outcome so that the load-more footer always stops.
				lv_1.stopLoadMore();
			}

			// 子线程，耗时的操作
			@Override
			public void get() {
				try {
					Thread.sleep(700L);
					// 获取下一页数据
					pagenum1 = pagenum1 + 1;
					list_new1 = new ArrayList<Idea>();
					getData1();
					// getData1 nulls the buffer only when the request itself fails, so the page is
					// stepped back. Example: with pages 1 to 3 shown, pagenum1 becomes 4; if that
					// request fails it returns to 3 and the next load-more asks for page 4 again.
					// A successful but empty page keeps pagenum1 at 4.
					if (list_new1 == null) {
						pagenum1 = pagenum1 - 1;
					}
				} catch (Exception e) {
					list_new1.clear();
					// 出现异常，要恢复原页码
					pagenum1 = pagenum1 - 1;
				}
			}
		};
		// 创意LISTVIEW 刷新/加载
		lv_1.setAbOnListViewListener(new AbOnListViewListener() {

			// Pulling lv_1 down reloads page 1 through item1; reaching its footer appends the next
			// page through item2.
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});

		// Same refresh flow as item1, applied to list2, lv_2, adapter2, pagenum2 and getData2.
		item3 = new AbTaskItem();
		item3.listener = new AbTaskListener() {
			@Override
			public void update() {
				// 刷新
				list2.clear();
				if (list_new2 != null && list_new2.size() > 0) {
					list2.addAll(list_new2);
					list_new2.clear();
				} else {
					// 给ListView 设置空数据时显示内容。
					((ViewGroup) lv_2.getParent()).removeView(emptyView);
					((ViewGroup) lv_2.getParent()).addView(emptyView);
					lv_2.setEmptyView(emptyView);
				}
				adapter2.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_2.stopRefresh();
			}

			@Override
			public void get() {
				try {
					if (isNetWork(getActivity())) {
						pagenum2 = 1;
						list_new2 = new ArrayList<Idea>();
						getData2();
					} else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					list_new2.clear();
				}
			}
		};

		// 获取更多
		item4 = new AbTaskItem();
		// Load-more for list 2, as in item2: pagenum2 moves forward one page and steps back when
		// getData2 nulls the buffer.
		item4.listener = new AbTaskListener() {
			// 主线程，用于事件的处理。完成后会直接调用这里
			@Override
			public void update() {
				// 刷新
				if (list_new2 != null && list_new2.size() > 0) {
					list2.addAll(list_new2);
					adapter2.notifyDataSetChanged();
					list_new2.clear();
					// 关闭进度dialog
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_2.stopLoadMore();
			}

			// 子线程，耗时的操作
			@Override
			public void get() {
				try {
					Thread.sleep(700L);
					// 获取下一页数据
					pagenum2 = pagenum2 + 1;
					list_new2 = new ArrayList<Idea>();
					getData2();
					if (list_new2 == null) {
						pagenum2 = pagenum2 - 1;
					}
				} catch (Exception e) {
					list_new2.clear();
					// 出现异常，要恢复原页码
					pagenum2 = pagenum2 - 1;
				}
			}
		};

		// LISTVIEW 刷新/加载
		lv_2.setAbOnListViewListener(new AbOnListViewListener() {

			// Pulling lv_2 down runs item3 (page 1); its footer runs item4 (next page).
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item3);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item4);
			}
		});
		
		// Same refresh flow as item1, applied to list3, lv_3, adapter3, pagenum3 and getData3.
		item5 = new AbTaskItem();
		item5.listener = new AbTaskListener() {
			@Override
			public void update() {
				// 刷新
				list3.clear();
				if (list_new3 != null && list_new3.size() > 0) {
					list3.addAll(list_new3);
					list_new3.clear();
				} else {
					// 给ListView 设置空数据时显示内容。
					((ViewGroup) lv_3.getParent()).removeView(emptyView);
					((ViewGroup) lv_3.getParent()).addView(emptyView);
					lv_3.setEmptyView(emptyView);
				}
				adapter3.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_3.stopRefresh();
			}

			@Override
			public void get() {
				try {
					if (isNetWork(getActivity())) {
						pagenum3 = 1;
						list_new3 = new ArrayList<Idea>();
						getData3();
					} else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					list_new3.clear();
				}
			}
		};
		
		// 获取更多
		item6 = new AbTaskItem();
		// Load-more for list 3: pagenum3 moves forward one page and steps back when getData3 nulls
		// the buffer.
		item6.listener = new AbTaskListener() {
			// 主线程，用于事件的处理。完成后会直接调用这里
			@Override
			public void update() {
				// 刷新
				if (list_new3 != null && list_new3.size() > 0) {
					list3.addAll(list_new3);
					adapter3.notifyDataSetChanged();
					list_new3.clear();
					// 关闭进度dialog
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_3.stopLoadMore();
			}

			// 子线程，耗时的操作
			@Override
			public void get() {
				try {
					Thread.sleep(700L);
					// 获取下一页数据
					pagenum3 = pagenum3 + 1;
					list_new3 = new ArrayList<Idea>();
					getData3();
					if (list_new3 == null) {
						pagenum3 = pagenum3 - 1;
					}
				} catch (Exception e) {
					list_new3.clear();
					// 出现异常，要恢复原页码
					pagenum3 = pagenum3 - 1;
				}
			}
		};
		
		// LISTVIEW 刷新/加载
		lv_3.setAbOnListViewListener(new AbOnListViewListener() {

			// Pulling lv_3 down runs item5 (page 1); its footer runs item6 (next page).
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item5);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item6);
			}
		});
		
		// Same refresh flow as item1, applied to list4, lv_4, adapter4, pagenum4 and getData4.
		item7 = new AbTaskItem();
		item7.listener = new AbTaskListener() {
			@Override
			public void update() {
				// 刷新
				list4.clear();
				if (list_new4 != null && list_new4.size() > 0) {
					list4.addAll(list_new4);
					list_new4.clear();
				} else {
					// 给ListView 设置空数据时显示内容。
					((ViewGroup) lv_4.getParent()).removeView(emptyView);
					((ViewGroup) lv_4.getParent()).addView(emptyView);
					lv_4.setEmptyView(emptyView);
				}
				adapter4.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_4.stopRefresh();
			}

			@Override
			public void get() {
				try {
					if (isNetWork(getActivity())) {
						pagenum4 = 1;
						list_new4 = new ArrayList<Idea>();
						getData4();
					} else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					list_new4.clear();
				}
			}
		};
			
		// 获取更多
		item8 = new AbTaskItem();
		// Load-more for list 4: pagenum4 moves forward one page and steps back when getData4 nulls
		// the buffer.
		item8.listener = new AbTaskListener() {
			// 主线程，用于事件的处理。完成后会直接调用这里
			@Override
			public void update() {
				// 刷新
				if (list_new4 != null && list_new4.size() > 0) {
					list4.addAll(list_new4);
					adapter4.notifyDataSetChanged();
					list_new4.clear();
					// 关闭进度dialog
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_4.stopLoadMore();
			}

			// 子线程，耗时的操作
			@Override
			public void get() {
				try {
					Thread.sleep(700L);
					// 获取下一页数据
					pagenum4 = pagenum4 + 1;
					list_new4 = new ArrayList<Idea>();
					getData4();
					if (list_new4 == null) {
						pagenum4 = pagenum4 - 1;
					}
				} catch (Exception e) {
					list_new4.clear();
					// 出现异常，要恢复原页码
					pagenum4 = pagenum4 - 1;
				}
			}
		};
			
		// LISTVIEW 刷新/加载
		lv_4.setAbOnListViewListener(new AbOnListViewListener() {

			// Pulling lv_4 down runs item7 (page 1); its footer runs item8 (next page).
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item7);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item8);
			}
		});
		// Starts the first list-1 load once per fresh inflate. first is cleared before queuing so
		// that a later onStart skips it. Tabs 2 to 4 load only when they are selected.
		if (first) {
			first = false;
			mAbTaskQueue.execute(item1);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the "Home" page timing that onResume starts with MobclickAgent.
		MobclickAgent.onPageEnd("Home");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Switches tabs by view id. It highlights the clicked label, shows its list, hides the rest
	 * and fetches page 1 only if that list has no rows yet. Example: tapping tv_2 while list2
	 * holds 20 rows only shows lv_2, but with 0 rows it opens the dialog and queues item3.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_1:
			// 重置
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			tv_1.setTextColor(getResources().getColor(R.color.bg_title));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			tv_4.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.VISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			lv_4.setVisibility(View.INVISIBLE);
			// Tab 1 also clears first, so onStart will not queue a second list-1 load.
			if (list1 == null || list1.size() <= 0) {
				showRoundProcessDialog(getActivity(),
						R.layout.loading_process_dialog_anim);
				first = false;
				mAbTaskQueue.execute(item1);
			}
			break;
		case R.id.tv_2:
			// 重置
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.bg_title));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			tv_4.setTextColor(getResources().getColor(R.color.ccc));
			
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.VISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			lv_4.setVisibility(View.INVISIBLE);
			// 如果没有数据，则刷新
			if (list2 == null || list2.size() <= 0) {
				showRoundProcessDialog(getActivity(),
						R.layout.loading_process_dialog_anim);
				mAbTaskQueue.execute(item3);
			}
			break;
		// Tab 3 loads through item5 when list3 is empty.
		case R.id.tv_3:
			// 重置
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.bg_title));
			tv_4.setTextColor(getResources().getColor(R.color.ccc));
			
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.VISIBLE);
			lv_4.setVisibility(View.INVISIBLE);
			// 如果没有数据，则刷新
			if (list3 == null || list3.size() <= 0) {
				showRoundProcessDialog(getActivity(),
						R.layout.loading_process_dialog_anim);
				mAbTaskQueue.execute(item5);
			}
			break;
		// Tab 4 loads through item7 when list4 is empty.
		case R.id.tv_4:
			// 重置
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			tv_4.setTextColor(getResources().getColor(R.color.bg_title));
			
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			lv_4.setVisibility(View.VISIBLE);
			// 如果没有数据，则刷新
			if (list4 == null || list4.size() <= 0) {
				showRoundProcessDialog(getActivity(),
						R.layout.loading_process_dialog_anim);
				mAbTaskQueue.execute(item7);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared queue from AbTaskQueue.getInstance(), assigned in initWidget. All eight task items
	 * run through it.
	 */
	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * Refresh and load-more pairs for lists 1 to 4: item1/item2, item3/item4, item5/item6,
	 * item7/item8. The odd item reloads page 1 and the even one fetches the next page, and all of
	 * them are rebuilt in onStart.
	 */
	private AbTaskItem item1, item2, item3, item4, item5, item6, item7, item8;
	/**
	 * Read in initWidget and again in onStart. Its access token is appended to every request URL,
	 * and the same object is passed to each adapter.
	 */
	private User user;

	@Override
	public void initWidget() {
		// Builds the shared emptyView, looks up the tabs and lists in root and pairs each list
		// with a new ArrayList and adapter, so it must run after root is inflated. The click
		// handlers open a detail screen with a request code per list (101 to 104) that
		// onActivityResult switches on.
		user = SPUtils.getuser(getActivity());
		mAbTaskQueue = AbTaskQueue.getInstance();
		// 设置空数据时显示内容。
		emptyView = new TextView(getActivity());
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		emptyView.setText("暂无数据");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		tv_1 = (TextView) root.findViewById(R.id.tv_1);
		tv_2 = (TextView) root.findViewById(R.id.tv_2);
		tv_3 = (TextView) root.findViewById(R.id.tv_3);
		tv_4 = (TextView) root.findViewById(R.id.tv_4);

		// 创意
		list1 = new ArrayList<Idea>();
		lv_1 = (AbPullListView) root.findViewById(R.id.lv_1);
		adapter1 = new IdeaListAdapter2(getActivity(), list1, user);
		lv_1.setAdapter(adapter1);
		lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list1.size()) {
					return;
				}
				// Example: with 5 rows, arg2 = 3 opens list1.get(2) and sends "posion" 2, the same
				// index that onActivityResult removes under request 101.
				Intent intent_idea = new Intent(getActivity(),
						IdeaDetail1Activity.class);
				intent_idea.putExtra("idea_id", list1.get(arg2 - 1).getId());
				intent_idea.putExtra("posion", arg2 - 1);
				startActivityForResult(intent_idea, 101);
			}
		});

		list2 = new ArrayList<Idea>();
		lv_2 = (AbPullListView) root.findViewById(R.id.lv_2);
		adapter2 = new IdeaListAdapter2(getActivity(), list2, user);
		lv_2.setAdapter(adapter2);
		lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list2.size()) {
					return;
				}
				Intent intent_idea = new Intent(getActivity(),
						IdeaDetail2Activity.class);
				intent_idea.putExtra("idea_id", list2.get(arg2 - 1).getId());
				// Tab 2 also passes the row's is_tender value to its detail screen.
				intent_idea.putExtra("is_tender", list2.get(arg2 - 1)
						.getIs_tender());
				intent_idea.putExtra("posion", arg2 - 1);
				startActivityForResult(intent_idea, 102);
			}
		});

		list3 = new ArrayList<Idea>();
		lv_3 = (AbPullListView) root.findViewById(R.id.lv_3);
		adapter3 = new IdeaListAdapter2(getActivity(), list3, user);
		lv_3.setAdapter(adapter3);
		lv_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) { 
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list3.size()) {
					return;
				}
				// Tab 3 sends only the id and the row index, with request code 103.
				Intent intent_idea = new Intent(getActivity(),
						IdeaDetail3Activity.class);
				intent_idea.putExtra("idea_id",
						list3.get(arg2 - 1).getId());
				intent_idea.putExtra("posion", arg2 - 1);
				startActivityForResult(intent_idea, 103);
			}
		});
		
		list4 = new ArrayList<Idea>();
		lv_4 = (AbPullListView) root.findViewById(R.id.lv_4);
		adapter4 = new IdeaListAdapter2(getActivity(), list4, user);
		lv_4.setAdapter(adapter4);
		lv_4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list4.size()) {
					return;
				}
				// Tab 4 opens the same detail screen as tab 3, but with the fixed extras
				// idea_start "1" and is_tender "0" and request code 104.
				Intent intent_idea = new Intent(getActivity(),
						IdeaDetail3Activity.class);
				intent_idea.putExtra("idea_id",
						list4.get(arg2 - 1).getId());
				intent_idea.putExtra("idea_start", "1");
				intent_idea.putExtra("posion", arg2 - 1);
				intent_idea.putExtra("is_tender", "0");
				startActivityForResult(intent_idea, 104);
			}
		});
		
		// All four labels route to onClick, which tells them apart by view id.
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		tv_4.setOnClickListener(this);
		

	}

	/**
	 * listN holds the rows an adapter shows. list_newN is the page buffer that a task's get()
	 * fills through getDataN and its update() drains into listN. A buffer is null before its first
	 * fetch and after a failed request, and it is empty after update() has drained it.
	 */
	private ArrayList<Idea> list1 = null, list2 = null, list3 = null, list4 = null, list_new1 = null,
			list_new2 = null, list_new3 = null,list_new4 = null;
	/**
	 * Last page requested for each list: a refresh sets it to 1, and a load-more adds 1 and takes
	 * it back off if the request fails.
	 */
	private int pagenum1 = 1, pagenum2 = 1, pagenum3 = 1, pagenum4 = 1;

	/**
	 * 获取创意
	 */
	private void getData1() {
		// Fetches page pagenum1 and appends each parsed item to list_new1, which the caller must
		// already have set to a new list. Example: page 2 requests Consts.URL_ARTICLE + token +
		// "&page=2".
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_ARTICLE + user.getAccess_token()+"&page="+pagenum1);
		try {
			// 执行GET请求
			HttpResponse response = httpClient.execute(httpGet);
			// 获取服务端返回的内容
			HttpEntity entity = response.getEntity();
			// A missing entity adds nothing, which leaves an empty buffer that update() treats as
			// no data.
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj;
					jsonObj = new JSONObject(json);
					// getString throws JSONException when "result" or "message" is missing, which
					// lands in the inner catch with nothing added.
					String recvstr = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							// optString yields "" for a missing key, so absent fields become empty
							// strings. getJSONArray("file") is strict, so an item without "file"
							// ends the loop and only the items before it stay in the buffer.
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr
									.optString("post_title");
							String post_content = jsonObjStr
									.optString("post_content");
							String create_by = jsonObjStr
									.optString("create_by");
							String create_at = jsonObjStr.optString("create_at");
							String support_count = jsonObjStr
									.optString("support_count");
							String unsupport_count = jsonObjStr
									.optString("unsupport_count");
							String comment_count = jsonObjStr
									.optString("comment_count");
							String nickname = jsonObjStr.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							String comment_status = jsonObjStr.optString("comment_status");
							String need_money = jsonObjStr.optString("need_money");
							String is_finish = jsonObjStr.optString("is_finish");
							String is_attention = jsonObjStr.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							String is_support = jsonObjStr.optString("is_support");
										
							JSONArray jsonArr_file = jsonObjStr
									.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							// Each attachment keeps only its pic_id and url.
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file
										.optJSONObject(j);
								File f = new File();
								f.setPic_id(jsonObjStrp
										.optString("pic_id"));
								f.setUrl(jsonObjStrp.optString("url"));
								list_file.add(f);
							}

							Idea idea = new Idea();
							idea.setId(id);
							idea.setPost_title(post_title);
							idea.setPost_content(post_content);
							idea.setCreate_by(create_by);
							idea.setCreate_at(create_at);
							idea.setSupport_count(support_count);
							idea.setUnsupport_count(unsupport_count);
							idea.setComment_count(comment_count);
							idea.setNickname(nickname);
							idea.setAvatar(avatar);
							idea.setComment_status(comment_status);
							idea.setFile(list_file);
							idea.setNeed_money(need_money);
							idea.setReceive_money(jsonObjStr.optString("receive_money"));
							idea.setIs_finish(is_finish);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							idea.setIs_support(is_support);
							
							list_new1.add(idea);
						}
					} else {
						// When the failure message is the authentication-failure text, it closes
						// the dialog, starts LoginActivity with do=finish, finishes the host
						// activity, posts a case-6 toast and drops the stored user. Other failures
						// only leave the buffer empty.
						if ("认证失败".equals(message)) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("do", "finish");
							startActivity(intent);
							getActivity().finish();
							Message msg = new Message();
							msg.what = 6;
							msg.obj = "账号在其他地方登陆";
							mHandler.sendMessage(msg);
							SPUtils.removeuser(getActivity());
						}			
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(getActivity(), "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Nulling the buffer sends update() down its empty path. After a refresh the list is
			// cleared and emptyView is shown. After a load-more the page number is stepped back,
			// only the footer is stopped and the rows already loaded stay.
			list_new1 = null;
		} finally {
			// Runs on every path. It releases the client's connections and closes the progress
			// dialog even when the request fails.
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

	}

	
	/**
	 * 获取招标列表（article_type=3）
	 */
	private void getData2() {
		// Same request, parsing and failure handling as getData1, sent to Consts.URL_GetTender
		// with article_type=3 and pagenum2.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_GetTender + user.getAccess_token()
				+ "&article_type=3"+ "&page=" + pagenum2);
		try {
			// 执行GET请求
			HttpResponse response = httpClient.execute(httpGet);
			// 获取服务端返回的内容
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj;
					jsonObj = new JSONObject(json);
					String recvstr = jsonObj.getString("result");
					// The key must still be present; a response without "message" throws here and
					// adds nothing. A result other than succeed adds no rows and does not open the
					// login screen.
					jsonObj.getString("message");
					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr
									.optString("post_title");
							String post_content = jsonObjStr
									.optString("post_content");
							String create_by = jsonObjStr
									.optString("create_by");
							String create_at = jsonObjStr.optString("create_at");
							String support_count = jsonObjStr
									.optString("support_count");
							String unsupport_count = jsonObjStr
									.optString("unsupport_count");
							String comment_count = jsonObjStr
									.optString("comment_count");
							String nickname = jsonObjStr.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							String comment_status = jsonObjStr.optString("comment_status");
							String need_money = jsonObjStr.optString("need_money");
							String is_finish = jsonObjStr.optString("is_finish");
							String is_attention = jsonObjStr.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							String is_support = jsonObjStr.optString("is_support");
										
							JSONArray jsonArr_file = jsonObjStr
									.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file
										.optJSONObject(j);
								File f = new File();
								f.setPic_id(jsonObjStrp
										.optString("pic_id"));
								f.setUrl(jsonObjStrp.optString("url"));
								list_file.add(f);
							}

							Idea idea = new Idea();
							idea.setId(id);
							idea.setPost_title(post_title);
							idea.setPost_content(post_content);
							idea.setCreate_by(create_by);
							idea.setCreate_at(create_at);
							idea.setSupport_count(support_count);
							idea.setUnsupport_count(unsupport_count);
							idea.setComment_count(comment_count);
							idea.setNickname(nickname);
							idea.setAvatar(avatar);
							idea.setComment_status(comment_status);
							idea.setFile(list_file);
							idea.setNeed_money(need_money);
							idea.setReceive_money(jsonObjStr.optString("receive_money"));
							idea.setIs_finish(is_finish);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							idea.setIs_support(is_support);
							
							list_new2.add(idea);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(getActivity(), "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Nulling the buffer makes item4 step pagenum2 back and sends item3's update() down
			// its empty path.
			list_new2 = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

	}
	
	/**
	 * 获取招标列表（article_type=2）
	 */
	private void getData3() {
		// Same flow as getData2 on the same endpoint, but with article_type=2 and pagenum3.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_GetTender + user.getAccess_token()
				+ "&article_type=2"+ "&page=" + pagenum3);
		try {
			// 执行GET请求
			HttpResponse response = httpClient.execute(httpGet);
			// 获取服务端返回的内容
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj;
					jsonObj = new JSONObject(json);
					String recvstr = jsonObj.getString("result");
					jsonObj.getString("message");
					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr
									.optString("post_title");
							String post_content = jsonObjStr
									.optString("post_content");
							String create_by = jsonObjStr
									.optString("create_by");
							String create_at = jsonObjStr.optString("create_at");
							String support_count = jsonObjStr
									.optString("support_count");
							String unsupport_count = jsonObjStr
									.optString("unsupport_count");
							String comment_count = jsonObjStr
									.optString("comment_count");
							String nickname = jsonObjStr.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							String comment_status = jsonObjStr.optString("comment_status");
							String need_money = jsonObjStr.optString("need_money");
							String is_finish = jsonObjStr.optString("is_finish");
							String is_attention = jsonObjStr.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							String is_support = jsonObjStr.optString("is_support");
										
							JSONArray jsonArr_file = jsonObjStr
									.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file
										.optJSONObject(j);
								File f = new File();
								f.setPic_id(jsonObjStrp
										.optString("pic_id"));
								f.setUrl(jsonObjStrp.optString("url"));
								list_file.add(f);
							}

							Idea idea = new Idea();
							idea.setId(id);
							idea.setPost_title(post_title);
							idea.setPost_content(post_content);
							idea.setCreate_by(create_by);
							idea.setCreate_at(create_at);
							idea.setSupport_count(support_count);
							idea.setUnsupport_count(unsupport_count);
							idea.setComment_count(comment_count);
							idea.setNickname(nickname);
							idea.setAvatar(avatar);
							idea.setComment_status(comment_status);
							idea.setFile(list_file);
							idea.setNeed_money(need_money);
							idea.setReceive_money(jsonObjStr.optString("receive_money"));
							idea.setIs_finish(is_finish);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							idea.setIs_support(is_support);
							
							list_new3.add(idea);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(getActivity(), "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Nulling the buffer makes item6 step pagenum3 back and sends item5's update() down
			// its empty path.
			list_new3 = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

	}
	
	/**
	 * 获取实现列表
	 */
	private void getData4() {
		// Same flow as getData2, sent to Consts.URL_GetRealize with only the token and pagenum4.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_GetRealize + user.getAccess_token()+"&page="+pagenum4);
		try {
			// 执行GET请求
			HttpResponse response = httpClient.execute(httpGet);
			// 获取服务端返回的内容
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj;
					jsonObj = new JSONObject(json);
					String recvstr = jsonObj.getString("result");
					jsonObj.getString("message");
					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr
									.optString("post_title");
							String post_content = jsonObjStr
									.optString("post_content");
							String create_by = jsonObjStr
									.optString("create_by");
							String create_at = jsonObjStr.optString("create_at");
							String support_count = jsonObjStr
									.optString("support_count");
							String unsupport_count = jsonObjStr
									.optString("unsupport_count");
							String comment_count = jsonObjStr
									.optString("comment_count");
							String nickname = jsonObjStr.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							String comment_status = jsonObjStr.optString("comment_status");
							String need_money = jsonObjStr.optString("need_money");
							String is_finish = jsonObjStr.optString("is_finish");
							String is_attention = jsonObjStr.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							String is_support = jsonObjStr.optString("is_support");
										
							JSONArray jsonArr_file = jsonObjStr
									.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file
										.optJSONObject(j);
								File f = new File();
								f.setPic_id(jsonObjStrp
										.optString("pic_id"));
								f.setUrl(jsonObjStrp.optString("url"));
								list_file.add(f);
							}

							Idea idea = new Idea();
							idea.setId(id);
							idea.setPost_title(post_title);
							idea.setPost_content(post_content);
							idea.setCreate_by(create_by);
							idea.setCreate_at(create_at);
							idea.setSupport_count(support_count);
							idea.setUnsupport_count(unsupport_count);
							idea.setComment_count(comment_count);
							idea.setNickname(nickname);
							idea.setAvatar(avatar);
							idea.setComment_status(comment_status);
							idea.setFile(list_file);
							idea.setNeed_money(need_money);
							idea.setReceive_money(jsonObjStr.optString("receive_money"));
							idea.setIs_finish(is_finish);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							idea.setIs_support(is_support);
							
							list_new4.add(idea);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(getActivity(), "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Nulling the buffer makes item8 step pagenum4 back and sends item7's update() down
			// its empty path.
			list_new4 = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

	}
		
	
	/**
	 * 显示进度的等待窗口
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param layout
	 *            对话框中的布局文件xml
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes HOME and SEARCH key events sent to the dialog; every
				// other key, back included, gets the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};

		// Each call builds a new dialog and stores it in mDialog. It shows the caller's layout
		// instead of alert content, and every caller in this class passes
		// loading_process_dialog_anim.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(layout);
	}

	/**
	 * 处理UI线程的消息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built without a Looper argument, so messages are handled on the thread that created
			// the fragment; the background get() methods post here to reach the UI. Case 1 opens
			// the dialog, case 2 appends list_new1 to list1, case 3 hides emptyView, and case 6
			// toasts msg.obj, where the "" + turns a null into the text "null".
			switch (msg.what) {
			case 1:
				showRoundProcessDialog(getActivity(),
						R.layout.loading_process_dialog_anim);
				break;
			case 2:
				if (list_new1 != null) {
					list1.addAll(list_new1);
					adapter1.notifyDataSetChanged();
					list_new1.clear();
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				break;
			case 3:
				emptyView.setVisibility(View.GONE);
				break;
			case 6:
				Toast.makeText(getActivity(), "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code matches the list whose row opened the detail screen. On RESULT_OK, the
		// index under "data" is removed from that list; -1, the default when the extra is missing,
		// removes nothing. Example: request 103 coming back with data=2 removes list3.get(2) and
		// redraws lv_3.
		switch (requestCode) {
		case 101:
			if (resultCode == Activity.RESULT_OK) {
				// 清理删除的对应数据
				int posion = data.getIntExtra("data", -1);
				if (posion >= 0) {
					list1.remove(posion);
					adapter1.notifyDataSetChanged();
				}
			}
			break;
			
		case 102:
			if (resultCode == Activity.RESULT_OK) {
				// 清理删除的对应数据
				int posion = data.getIntExtra("data", -1);
				if (posion >= 0) {
					list2.remove(posion);
					adapter2.notifyDataSetChanged();
				}
			}
			break;
			
		case 103:
			if (resultCode == Activity.RESULT_OK) {
				// 清理删除的对应数据
				int posion = data.getIntExtra("data", -1);
				if (posion >= 0) {
					list3.remove(posion);
					adapter3.notifyDataSetChanged();
				}
			}
			break;	
		case 104:
			if (resultCode == Activity.RESULT_OK) {
				// 清理删除的对应数据
				int posion = data.getIntExtra("data", -1);
				if (posion >= 0) {
					list4.remove(posion);
					adapter4.notifyDataSetChanged();
				}
			}
			break;	
			
		default:
			break;
		}
	}
}

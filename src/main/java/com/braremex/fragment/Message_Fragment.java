/*
 * Shows a two-page message tab: a chat-session list and a notice page with mention, reply and
 * reward counts. The pages can be switched by swiping the ViewPager or by tapping the two header
 * labels, and an indicator line slides beneath them. onCreateView inflates the layout, shows a
 * loading dialog, builds the widgets and starts two background threads: one fetches chats with
 * HttpClient, the other fetches notice counts through WebUtitle.doGet. The threads pass results to
 * mHandler as message 1 (chat badge), message 2 (notice counts) or message 3 (failed chat fetch),
 * or post a Runnable to it. onResume repeats both fetches on later resumes when the stored user
 * has an access token.
 */
package com.braremex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braremex.activity.ChatActivity;
import com.braremex.activity.NoticeAtMeListActivity;
import com.braremex.activity.NoticeReplyListActivity;
import com.braremex.activity.NoticeRewardListActivity;
import com.braremex.activity.R;
import com.braremex.adapter.ChatListAdapter;
import com.braremex.adapter.ViewPagerAdapter;
import com.braremex.bean.Chat;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.WebUtitle;
import com.braremex.view.CircleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message_Fragment extends BaseFragment {

	private ViewPager mVp;
	private ImageView mIv;
	/**
	 * mTv1 and mTv2 are the header labels for page 0 (messages) and page 1 (notices).
	 */
	private TextView  mTv1, mTv2;
	private ListView lv_message;
	private TextView tv_callme;
	private TextView tv_callme_num;
	private TextView tv_replyme_num;
	private TextView tv_giveme_num;
	private LinearLayout ll_callme;
	private LinearLayout ll_replyme;
	private LinearLayout ll_giveme;
	/**
	 * message and notice are the two page views inflated in InitViewpager; message holds the chat
	 * ListView and notice holds the three count rows.
	 */
	private View message;
	private View notice;
	
	/**
	 * Reloaded from SPUtils in onCreateView and onResume; its access token is appended to both
	 * request URLs.
	 */
	private User user;
	
	private List<View> pagers;
	
	private Dialog mDialog;
	
	private View root;
	private CircleView tv_message_num;
	private CircleView tv_notice_num;
	
	/**
	 * The same instance backs ChatListAdapter and the item click handler. It is changed only on
	 * the handler's thread, by the posted Runnable and by case 3.
	 */
	private ArrayList<Chat> list = new ArrayList<Chat>();
	
	private ChatListAdapter adapter;
	
	/** 当前页索引及指示条动画参数 **/
	int currentIndex = 0;
	/**
	 * All set in InitmIvPosition: width is the screen width minus 80dp, line_width is the
	 * indicator width, weight_width is 80dp in pixels, and offset centres the line in half of
	 * width.
	 */
	private int width = 0;
	private int line_width = 0;
	private int weight_width = 0;
	private int offset = 0;
	
	/**
	 * The counts stay strings. getNotiveCount writes them on its worker thread before sending
	 * message 2, and handler case 2 hides a badge when its value is "0" or empty.
	 */
	String all_count = "0";
	String at_count = "0";
	String comment_count = "0";
	String reward_count = "0";
	
	/**
	 * The first onResume after creation only clears this, because onCreateView has already started
	 * both fetches; later resumes fetch again.
	 */
	private boolean isfirst = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.activity_tab_message, null);		
		// The dialog is shown before the threads start; either fetch may dismiss it.
		showRoundProcessDialog(getActivity(), R.layout.loading_process_dialog_anim);
		user = SPUtils.getuser(getActivity());
		initWidget();
		// Each thread quits its looper before Looper.loop(), so it ends once the fetch is done.
		new Thread(new Runnable() {  
            @Override  
            public void run() {  
                Looper.prepare();  
                getchatlist();
                Looper.myLooper().quit();
                Looper.loop();
            }  
        }).start();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				getNotiveCount();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
		// Resetting here stops the resume that follows a re-created view from starting duplicate
		// fetches.
		isfirst = true;
		return root;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		user = SPUtils.getuser(getActivity());
		// With an empty token nothing is fetched and isfirst keeps its value, so the next resume
		// that has a token still counts as the first.
		if(!StringUtils.isEmpty(user.getAccess_token())){
			if(!isfirst){
				new Thread(new Runnable() {  
					@Override  
					public void run() {  
						Looper.prepare();  
						getchatlist();
						Looper.myLooper().quit();
						Looper.loop();
					}  
				}).start();
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						getNotiveCount();
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			}
			isfirst = false;
		}	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    /** 初始化控件 */
    public void initWidget() {
		tv_message_num = (CircleView)root.findViewById(R.id.tv_message_num);
		tv_notice_num = (CircleView)root.findViewById(R.id.tv_notice_num);
		
		int strColor = Color.argb(255, 54, 70, 93);
		tv_message_num.setBackgroundColor(strColor);
		tv_notice_num.setBackgroundColor(strColor);
		
		this.mIv  = (ImageView) root.findViewById(R.id.line_message);  
		this.mTv1 = (TextView) root.findViewById(R.id.tv_message);
		this.mTv2 = (TextView) root.findViewById(R.id.tv_notice);
		// TvonClick subtracts 1, so label 1 maps to page 0 and label 2 maps to page 1.
		this.mTv1.setOnClickListener(new TvonClick(1));
		this.mTv2.setOnClickListener(new TvonClick(2));
		
		InitViewpager();
		InitmIvPosition();
    }
    private void InitViewpager() {
        this.mVp = (ViewPager) this.root.findViewById(R.id.ViewPager);
        this.mVp.setCurrentItem(0);
        this.mVp.setOnPageChangeListener(new MyOnClickPagerChange());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        this.message = inflater.inflate(R.layout.message_message, null);
        this.notice = inflater.inflate(R.layout.message_notice, null); 	
        
        lv_message = (ListView)message.findViewById(R.id.lv_message);
        
        // The adapter wraps the list instance itself, so a later in-place clear or addAll plus
        // notifyDataSetChanged is enough to redraw the list.
        adapter = new ChatListAdapter(getActivity(), list);
        lv_message.setAdapter(adapter);
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent_chat = new Intent(getActivity(),ChatActivity.class);
				// The position indexes list directly and passes the tapped row's sender id and
				// nickname as the "userid" and "username" extras.
				intent_chat.putExtra("userid", list.get(position).getSend_id());
				intent_chat.putExtra("username", list.get(position).getNickname());
				startActivity(intent_chat);
			}
		});
        
		tv_callme = (TextView)notice.findViewById(R.id.tv_callme);
		tv_callme.setText("@我的");
		tv_callme_num = (TextView)notice.findViewById(R.id.tv_callme_num);
		tv_replyme_num = (TextView)notice.findViewById(R.id.tv_replyme_num);
		tv_giveme_num = (TextView)notice.findViewById(R.id.tv_giveme_num);
		ll_callme = (LinearLayout)notice.findViewById(R.id.ll_callme);
		ll_replyme = (LinearLayout)notice.findViewById(R.id.ll_replyme);
		ll_giveme = (LinearLayout)notice.findViewById(R.id.ll_giveme);		
		ll_callme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				Intent intent_atme = new Intent(getActivity(), NoticeAtMeListActivity.class);
				startActivity(intent_atme);
			}
		});
		ll_replyme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				Intent intent_reply = new Intent(getActivity(), NoticeReplyListActivity.class);
				startActivity(intent_reply);
			}
		});
		ll_giveme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				startActivity(new Intent(getActivity(), NoticeRewardListActivity.class));
			}
		});
		
		// The order in which pages are added fixes their indices (0 messages, 1 notices), which
		// TvonClick and onPageSelected rely on.
		pagers = new ArrayList<View>();
		pagers.add(message);
		pagers.add(notice);

        this.mVp.setAdapter(new ViewPagerAdapter(pagers));
		
	}
    private void InitmIvPosition() {
        DisplayMetrics metric = new DisplayMetrics();   
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);   
        // Example at 1080px and density 3: weight_width = 240, width = 840; with a 144px icon,
        // offset = (420 - 144) / 2 = 138, and the matrix shifts the line by 138 + 120 = 258.
        weight_width = dipTopx(getActivity(), 80);
        width = metric.widthPixels - weight_width;   
        line_width = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher).getWidth();// 用ic_launcher图片的宽度作为指示条宽度
        offset=((width / 2) - line_width) / 2;   
        Matrix matrix = new Matrix();   
        matrix.postTranslate(offset+weight_width/2, 0);   
        mIv.setImageMatrix(matrix);  
    }
    
	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 80dp at
	 * density 1.5 gives 120.5, which becomes 120.
	 */
	public int dipTopx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	 //指示条的滑动监听器
    class MyOnClickPagerChange implements ViewPager.OnPageChangeListener {
    	
		public void onPageScrollStateChanged(int arg0) {			
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		/**
		 * The slide distance 2*offset+line_width equals half of width: with the numbers above,
		 * 2*138 + 144 = 420 = 840 / 2, so the line moves exactly one tab.
		 */
		@Override  
        public void onPageSelected(int arg0) { 
        	
			// An animation is built only for a move between page 0 and page 1 that starts from the
			// other page.
			TranslateAnimation animation = null; 
			switch (arg0) {
				case 0:
					//当从第二个页面返回到第一个页面时,图片的滑动实例
					if(currentIndex==1){
						animation=new TranslateAnimation(2*offset+line_width,0,0,0);			
					}
					break;
				case 1:
					//当从第一个页面到第二个页面的滑动实例
					if(currentIndex==0){
					   animation= new TranslateAnimation(0,2*offset+line_width,0,0);			
					}
					break;
				default:
					break;
				}
			try {
				// currentIndex is assigned before the animation calls, so it tracks the selected
				// page even when no animation was created.
				currentIndex=arg0;
				// setFillAfter keeps the line at its end position. The animation only moves the
				// drawing, while the image matrix still holds the page-0 position.
				animation.setFillAfter(true);		
				animation.setDuration(300);
				mIv.startAnimation(animation);
			} catch (Exception e) {
			}
		    
        }
	}
    //头标的onClick监听器
	class TvonClick implements View.OnClickListener {
		int mark;

		public TvonClick(int index) {
			mark = index - 1;
		}

		public void onClick(View view) {
			// setCurrentItem triggers onPageSelected, so tapping a label also animates the
			// indicator.
			mVp.setCurrentItem(mark);
		}
	}
	
	//显示加载进度框，屏蔽Home键和搜索键
    public void showRoundProcessDialog(Context mContext, int layout) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Home and Search key events; every other key, Back
                // included, gets default handling.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        };
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();
        // 注意此处要放在show之后 否则会报异常
        mDialog.setContentView(layout);
    }
	/**
	 * 获取私信会话
	 */
    private void getchatlist() {
		HttpClient httpClient = new DefaultHttpClient();
		// The token is concatenated onto the URL constant without any encoding.
		HttpGet httpGet = new HttpGet(Consts.URL_GETCHATLIST + user.getAccess_token()); 
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(json);
					// getString throws JSONException when "result" or "message" is missing, which
					// skips to the inner catch; the dialog is still dismissed afterwards.
					String result = jsonObj.getString("result");
					jsonObj.getString("message");
					if ("succeed".equals(result)) {
						// total_count is carried as message 1's obj and shown on the messages
						// badge.
						String total_count = jsonObj.getString("total_count");
						JSONArray items= jsonObj.getJSONArray("items");
						// The adapter's list is refilled on the main thread, the only one that
						// touches it; message 1 then sets the message badge.
						final ArrayList<Chat> chats = new ArrayList<Chat>();
						String content = "";
						String send_id = "";
						String read_status = "";
						String message_id = "";
						String create_at = "";
						String nickname = "";
						String avatar = "";
						// optString returns an empty string for a missing key, so absent fields
						// become "" rather than causing a failure.
						for (int i = 0; i < items.length(); i++) {
							JSONObject jsonObjStr = items.optJSONObject(i);	
							content = jsonObjStr.optString("content");
							send_id = jsonObjStr.optString("send_id");
							read_status = jsonObjStr.optString("read_status");
							message_id = jsonObjStr.optString("message_id");
							create_at = jsonObjStr.optString("create_at");
							nickname = jsonObjStr.optString("nickname");
							avatar = jsonObjStr.optString("avatar");
							Chat chat = new Chat();
							chat.setContent(content);
							chat.setSend_id(send_id);
							chat.setRead_status(read_status);
							chat.setMessage_id(message_id);
							chat.setCreate_at(create_at);
							chat.setNickname(nickname);
							chat.setAvatar(avatar);
							chats.add(chat);
						}
						// post and sendMessage queue in order on the same handler, so the list is
						// refilled before case 1 runs notifyDataSetChanged again.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								list.clear();
								list.addAll(chats);
								adapter.notifyDataSetChanged();
							}
						});
						Message msg = new Message();
						msg.what = 1;
						msg.obj = total_count;
						mHandler.sendMessage(msg);	
					} else {
						// On a non-succeed result message 3 empties the list and refreshes the view
						// to show no chats.
						mHandler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached only when the response has an entity, whether or not the JSON parsed.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down on every path, including exceptions.
			httpClient.getConnectionManager().shutdown();
		}
	}
    /**
     * 获取通知总数、@我的数、回复数、打赏数
     */
    private void getNotiveCount() {
		// An empty response or "-5" does nothing and leaves the dialog for the other fetch to
		// dismiss.
		String recvstr = WebUtitle.doGet(Consts.URL_GETNOTICECOUNT + user.getAccess_token());
		if(StringUtils.isEmpty(recvstr)) {		
			
		}else if(recvstr.equals("-5")){
			
		} else {			
			try {				
				JSONObject jsonObj1 = new JSONObject(recvstr);
				String result = jsonObj1.getString("result");
				jsonObj1.getString("message");
				if (result.equals("succeed")) {
					// items is read as a string and parsed again as an object; a missing count key
					// throws JSONException and leaves the earlier counts unchanged.
					JSONObject jo = new JSONObject(jsonObj1.getString("items"));
					all_count = jo.getString("total_count");
					at_count = jo.getString("at_count");
					comment_count = jo.getString("comment_count");
					reward_count = jo.getString("reward_count");

					mHandler.sendEmptyMessage(2);
					// The finally block also dismisses the dialog, so it closes on every path once
					// a non-empty response arrives, including the JSONException return.
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			} catch (JSONException e) {
				System.out.println("JSON异常：" + e.getMessage());
				return;
			} finally {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}
	}
    /**
     * 消息菜单Handler
     */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Appending "" turns the count object carried in obj into text.
				String msgcount = msg.obj + "";
				if(!StringUtils.isEmpty(msgcount)){
				    tv_message_num.setText(msgcount);
				}else{
					tv_message_num.setVisibility(View.INVISIBLE);
				}
				tv_message_num.setText(msg.obj + "");
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// Each count in case 2 follows the same rule: hide the badge for "0" or empty,
				// otherwise show it with the count.
				if("0".equals(at_count) || "".equals(at_count)){
					tv_callme_num.setVisibility(View.INVISIBLE);
				}else{
					tv_callme_num.setVisibility(View.VISIBLE);
					tv_callme_num.setText(at_count);
				}
				if("0".equals(comment_count) || "".equals(comment_count)){
					tv_replyme_num.setVisibility(View.INVISIBLE);
				}else{
					tv_replyme_num.setVisibility(View.VISIBLE);
					tv_replyme_num.setText(comment_count);
				}
				if("0".equals(reward_count) || "".equals(reward_count)){
					tv_giveme_num.setVisibility(View.INVISIBLE);
				}else{
					tv_giveme_num.setVisibility(View.VISIBLE);
					tv_giveme_num.setText(reward_count);
				}
				// all_count drives the badge on the notice tab header, not a row on the notice
				// page.
				if("0".equals(all_count) || "".equals(all_count)){
					tv_notice_num.setVisibility(View.INVISIBLE);
				}else{
					tv_notice_num.setVisibility(View.VISIBLE);
					tv_notice_num.setText(all_count);
				}
				break;
			case 3:
				// Empties the list on a failed chat fetch and refreshes it.
				list.clear();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
}

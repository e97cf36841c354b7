/*
 * Shows up to six report reasons for an article and sends the one the user picks. onCreate reads
 * idea_id from the intent and the stored User. getdata then fetches the reasons on a worker thread
 * using the user's access token, fills list and signals mHandler, which fills the matching
 * TextViews on the main thread. Tapping a reason starts report on another thread with that
 * reason's id and closes the screen at once. Tapping rl_report only closes it.
 */
package com.braremex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.bean.Report;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rl_report;
	private TextView tv_report1,tv_report2,tv_report3,tv_report4,tv_report5,tv_report6;
	/**
	 * Article id from the idea_id intent extra, sent by report as article_id.
	 */
	private String idea_id="";
	/**
	 * Report reasons in server order, where entry i backs tv_report(i+1). getdata fills it, and
	 * the handler and the click cases read it.
	 */
	private ArrayList<Report> list=new ArrayList<Report>();
	/**
	 * Stored user whose access token is appended to both request URLs.
	 */
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		idea_id=getIntent().getStringExtra("idea_id");
		user=SPUtils.getuser(this);
		initWidget();
		// The reasons load off the main thread because getdata blocks on HTTP.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getdata();
			}
		}).start();
		
	}

	@Override 
	public void onResume() { 
	    super.onResume(); 
	    MobclickAgent.onPageStart("Report"); 
	    MobclickAgent.onResume(this);
	} 
	@Override 
	public void onPause() { 
	    super.onPause(); 
	    MobclickAgent.onPageEnd("Report"); 
	    MobclickAgent.onPause(this);
	} 
	
	@Override
	public void initWidget() {
		rl_report=(RelativeLayout)findViewById(R.id.rl_report);
		tv_report1 = (TextView)findViewById(R.id.tv_report1);
		tv_report2 = (TextView)findViewById(R.id.tv_report2);
		tv_report3 = (TextView)findViewById(R.id.tv_report3);
		tv_report4 = (TextView)findViewById(R.id.tv_report4);
		tv_report5 = (TextView)findViewById(R.id.tv_report5);
		tv_report6 = (TextView)findViewById(R.id.tv_report6);
		
		rl_report.setOnClickListener(this);
		tv_report1.setOnClickListener(this);
		tv_report2.setOnClickListener(this);
		tv_report3.setOnClickListener(this);
		tv_report4.setOnClickListener(this);
		tv_report5.setOnClickListener(this);
		tv_report6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// rl_report closes the screen without sending a report.
		case R.id.rl_report:
			finish();
			break;
		// Each reason view maps to the list entry at the same position, so tv_report1 sends
		// list.get(0).getId(). The thread is started before finish, and it keeps running after the
		// screen closes.
		case R.id.tv_report1:
			new Thread(new Runnable() {
				@Override
				public void run() {
					report(idea_id, list.get(0).getId());
				}
			}).start();
			finish();
			break;
		case R.id.tv_report2:
			new Thread(new Runnable() {
				@Override
				public void run() {
					report(idea_id, list.get(1).getId());
				}
			}).start();
			finish();
			break;
		case R.id.tv_report3:
			new Thread(new Runnable() {
				@Override
				public void run() {
					report(idea_id, list.get(2).getId());
				}
			}).start();
			finish();
			break;
		case R.id.tv_report4:
			new Thread(new Runnable() {
				@Override
				public void run() {
					report(idea_id, list.get(3).getId());
				}
			}).start();
			finish();
			break;
		case R.id.tv_report5:
			new Thread(new Runnable() {
				@Override
				public void run() {
					report(idea_id, list.get(4).getId());
				}
			}).start();
			finish();
			break;
		case R.id.tv_report6:
			new Thread(new Runnable() {
				@Override
				public void run() {
					report(idea_id, list.get(5).getId());
				}
			}).start();
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts article_id and report_type as a UTF-8 form to Consts.URL_ARTICLEREPORT with the access
	 * token appended. A looper is prepared first because the reply is toasted from this worker
	 * thread.
	 */
	private void report(String article_id,String report_type){
		Looper.prepare();
		HttpPost httpPost=new HttpPost(Consts.URL_ARTICLEREPORT+user.getAccess_token());
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("article_id", article_id));
		params.add(new BasicNameValuePair("report_type", report_type));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// Only a 200 reply is read. Other statuses, network errors and bad JSON are only
			// logged, with no toast.
			if (httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
				String recvstr=EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:"+recvstr);
				try {
					JSONObject jsonObj=new JSONObject(recvstr);
					String result=jsonObj.getString("result");  
					String message=jsonObj.getString("message");  
					// Both outcomes show the server's message unchanged.
					if("succeed".equals(result)){
						Toast.makeText(this, message, 1000).show();
					}else{
						Toast.makeText(this, message, 1000).show();
					}
					}catch(JSONException e){
						e.printStackTrace();
					}
			}
		}  catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Looper.myLooper().quit();
		Looper.loop();
	}
	
	/**
	 * Fetches the reason list with a GET to Consts.URL_Report plus the access token. The body is
	 * read as UTF-8 whatever the HTTP status is.
	 */
	private void getdata() {
		
		HttpClient httpClient=new DefaultHttpClient();
		HttpGet httpGet=new HttpGet(Consts.URL_Report+user.getAccess_token());
		
		try {
			HttpResponse httpResponse=httpClient.execute(httpGet);
			HttpEntity httpEntity=httpResponse.getEntity();
			if (httpEntity!=null) {
				String json=EntityUtils.toString(httpEntity,"utf-8");
				try {
					JSONObject jsonObj=new JSONObject(json);
					String result=jsonObj.getString("result");  
		    		String message=jsonObj.getString("message"); 
		    		if ("succeed".equals(result)) {
		    			JSONArray jsonArr=jsonObj.getJSONArray("items");
		    			// Each item needs both id and name. A missing key throws and sends the
		    			// failure toast; reasons added before it stay in list, but message 1 is
		    			// not sent.
		    			for (int i = 0; i < jsonArr.length(); i++) {
		    				 JSONObject jsonObjStr = jsonArr.optJSONObject(i);  
		    				 String id=jsonObjStr.getString("id");
		    				 String name=jsonObjStr.getString("name");
		    				 
		    				 Report report=new Report();
		    				 report.setId(id);
		    				 report.setName(name);
		    				 list.add(report);
		    			}
		    			// Message 1 is sent only after the loop, so the handler sees the complete
		    			// list.
		    			mHandler.sendEmptyMessage(1);
		    			
		    			
					}else {
						// this thread has no looper, so the toast goes through the handler
						mHandler.obtainMessage(6, message).sendToTarget();
					}
		    		} catch (JSONException e1) {
		    			e1.printStackTrace();
		    			mHandler.obtainMessage(6, "链接失败").sendToTarget();
		    		}
			}else {
				mHandler.obtainMessage(6, "连接失败").sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The client is shut down on every path, which releases its connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so it is bound to the main
	 * looper and its messages run where views may be changed. what 6 carries toast text in obj;
	 * what 1 means list has been filled.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				// Concatenating with an empty string turns obj into text.
				Toast.makeText(ReportActivity.this, msg.obj+"", 1000).show();
				break;
			case 1:
				// Only the first six entries get a view, and any further ones are ignored. With
				// fewer than six entries, the remaining views are left untouched.
				for (int i = 0; i < list.size(); i++) {
					if (i==0) {
						tv_report1.setText(list.get(i).getName());
						tv_report1.setVisibility(View.VISIBLE);
					}else if(1==i){
						tv_report2.setText(list.get(i).getName());
						tv_report2.setVisibility(View.VISIBLE);
					}else if (2==i) {
						tv_report3.setText(list.get(i).getName());
						tv_report3.setVisibility(View.VISIBLE);
					}else if (3==i) {
						tv_report4.setText(list.get(i).getName());
						tv_report4.setVisibility(View.VISIBLE);
					}else if (4==i) {
						tv_report5.setText(list.get(i).getName());
						tv_report5.setVisibility(View.VISIBLE);
					}else if (5==i) {
						tv_report6.setText(list.get(i).getName());
						tv_report6.setVisibility(View.VISIBLE);
					}
				}
				
				break;
				
				
			default:
				break;
			}
		}

	};
}

// Stand-in for the AndBase library's AbPullListView: a ListView with one header row (refresh) and
// a footer row (load more). A tap on either, or an over-scroll past the top or bottom by touch,
// calls the listener; stopRefresh/stopLoadMore end the request.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

/**
 * Unlike AndBase's view, which fires refresh only when the header is pulled past its height and
 * released, this stub fires on the first touch over-scroll; repeat calls are ignored until
 * stopRefresh or stopLoadMore.
 */
public class AbPullListView extends ListView {
	private AbOnListViewListener listener;
	private final TextView header, footer;
	private boolean refreshing, loading;

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = row(context, "下拉刷新");
		footer = row(context, "加载更多");
		header.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onRefresh();
			}
		});
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onLoadMore();
			}
		});
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
	}

	private static TextView row(Context context, String text) {
		TextView v = new TextView(context);
		v.setText(text);
		v.setGravity(Gravity.CENTER);
		int p = (int) (12 * context.getResources().getDisplayMetrics().density);
		v.setPadding(p, p, p, p);
		return v;
	}

	public void setAbOnListViewListener(AbOnListViewListener l) {
		listener = l;
	}

	public void onRefresh() {
		if (listener != null && !refreshing) {
			refreshing = true;
			header.setText("正在刷新…");
			listener.onRefresh();
		}
	}

	public void onLoadMore() {
		if (listener != null && !loading) {
			loading = true;
			footer.setText("正在加载…");
			listener.onLoadMore();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("加载更多");
	}

	@Override
	protected boolean overScrollBy(int dx, int dy, int sx, int sy, int rx, int ry, int mx, int my, boolean touch) {
		if (touch && dy < 0) {
			onRefresh();
		} else if (touch && dy > 0) {
			onLoadMore();
		}
		return super.overScrollBy(dx, dy, sx, sy, rx, ry, mx, my, touch);
	}
}

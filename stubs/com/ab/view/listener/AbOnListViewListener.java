// Stand-in for the AndBase library's AbOnListViewListener: the pull list's refresh / load-more callbacks.
package com.ab.view.listener;

public interface AbOnListViewListener {
	void onRefresh();

	void onLoadMore();
}

/*
 * Builds an ad carousel in code. A FrameLayout holds a ViewPager with one centre-cropped ImageView
 * per ADInfo, plus a bottom-centred row of dot ImageViews, one per entry. Page images are loaded
 * by URL through ImageLoader. A tap on a page reports its index to the onCallBack passed in, and
 * each page change recolours the dots so only the current index uses the POINT_CLICK resource.
 */
package com.braremex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braremex.bean.ADInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页轮播广告: 每页一张广告图, 底部一排圆点标出当前页, 点击图片回调其位置
 */
public class BannerFragment extends Fragment {
	/** 圆点的宽高(像素) */
	public static int POINT_WIDE = 20;
	/** 当前页圆点、其他页圆点的图片资源 */
	public static int POINT_CLICK;
	/**
	 * Both dot resources are static and stay 0 until assigned. They must be set before
	 * onCreateView runs, because it ends with select(0).
	 */
	public static int POINT_NOT_CLICK;

	private List<ADInfo> infos;
	private onCallBack callBack;
	private ImageView[] points;

	public interface onCallBack {
		void imageViewClick(int position);
	}

	public BannerFragment(List<ADInfo> infos, onCallBack callBack) {
		this.infos = infos;
		this.callBack = callBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		ViewPager pager = new ViewPager(getActivity());
		root.addView(pager);
		LinearLayout row = new LinearLayout(getActivity());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// With the default POINT_WIDE of 20, the dot row sits 10 px above the bottom edge. Each
		// dot below gets 5 px of margin on either side.
		lp.bottomMargin = POINT_WIDE / 2;
		root.addView(row, lp);
		// The dot count is fixed from infos.size() when the view is created, and select walks this
		// array.
		points = new ImageView[infos.size()];
		for (int i = 0; i < points.length; i++) {
			points[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(POINT_WIDE, POINT_WIDE);
			plp.leftMargin = plp.rightMargin = POINT_WIDE / 4;
			row.addView(points[i], plp);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return infos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView iv = new ImageView(getActivity());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(infos.get(position).getImgUrl(), iv);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the final parameter captured when the page was built, so
						// each page reports its own index.
						callBack.imageViewClick(position);
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages are rebuilt on demand. instantiateItem creates a new ImageView each time,
				// and this removes exactly the view that call returned.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// onPageSelected fires only on page changes, so the first dot is lit here explicitly.
		select(0);
		return root;
	}

	private void select(int position) {
		for (int i = 0; i < points.length; i++) {
			points[i].setImageResource(i == position ? POINT_CLICK : POINT_NOT_CLICK);
		}
	}
}

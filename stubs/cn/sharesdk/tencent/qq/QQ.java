// Stand-in for the ShareSDK QQ platform (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public QQ(Context context) {
		super(context);
	}

	public String getName() {
		return "QQ";
	}
}

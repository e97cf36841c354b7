/*
 * Receives callbacks from the Yixin share SDK; every incoming message is accepted and ignored.
 */
package com.braremex.activity.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

/**
 * 易信回调Activity
 *
 */
public class YXEntryActivity extends YixinHandlerActivity {

	@Override
	public void onReceiveMessageFromYX(YXMessage message) {
	}
}

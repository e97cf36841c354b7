// Stand-in for the ShareSDK Yixin YXMessage: a message from Yixin (none ever arrives).
package cn.sharesdk.yixin.utils;

public class YXMessage {
}

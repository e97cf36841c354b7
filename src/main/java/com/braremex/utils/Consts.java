/*
 * Collects app-wide constants: shared-preference keys, the external storage root path and the
 * server endpoint URLs. Every endpoint is the base URL, taken from the braremex.url system
 * property with a fallback default, joined with a versioned API path. All values are computed once
 * when the class initializes, so the property must be set before Consts is first used. Most
 * endpoints end with an open access-token= query parameter that callers complete by appending the
 * token, as PollingService does with URL_NOTICE.
 */
package com.braremex.utils;

import android.os.Environment;

public class Consts {

	public static class Config {
		/**
		 * A compile-time constant, so its value is inlined into the classes that read it; changing
		 * it needs those classes recompiled.
		 */
		public final static boolean DEVELOPER_MODE = false;
	}

	public static final String USERNAME = "username";// 用户名
	public static final String DRAFT = "draft";// 草稿箱
	/**
	 * Notification switch keys; PollingService reads these same names as string literals, so
	 * renaming one here leaves that service reading the old name.
	 */
	public static final String OPEN_MSG_TOME = "openmsgtome";// 私信通知
	public static final String OPEN_MSG_ATME = "openmsgatme";// @我的通知
	public static final String OPEN_MSG_NIGHT = "openmsgnight";// 夜间开关
	/**
	 * Master switch: when false PollingService never polls, while the night switch above limits
	 * polling to 10:00..22:00.
	 */
	public static final String OPEN_MSG = "openmsg";// 开启通知
	/**
	 * Resolved once at class load and ends with a slash so file names can be appended directly,
	 * e.g. a root of /sdcard becomes /sdcard/.
	 */
	public static final String ROOT_SDCARD = Environment.getExternalStorageDirectory().getPath() + "/";// sd卡根目录

	/**
	 * Read once during class initialization; the endpoint strings below are built from its value
	 * at that moment, so reassigning it later leaves them unchanged.
	 */
	private static String URL = System.getProperty("braremex.url", "http://api.example");
	/**
	 * The login-group paths here carry no token parameter, unlike the users and articles paths
	 * below.
	 */
	public static final String URL_Advertise = URL + "/v2/logins/getadvertise";
	public static final String URL_LOGINS = URL + "/v2/logins";
	public static final String URL_LOGINS3 = URL + "/v2/logins/applogin";
	/**
	 * From here on most paths end with access-token=, and the caller appends the token directly to
	 * the string.
	 */
	public static final String URL_BindMobile = URL + "/v2/users/appbindmobile?access-token=";
	public static final String URL_REGISTER = URL + "/v2/logins/userregister";
	public static final String URL_MODIFY_PSWD = URL + "/v2/users/userrepassword?access-token=";
	public static final String URL_FORGET_PSWD = URL + "/v2/logins/forgetpassword";
	public static final String URL_MODIFY_USERINFO = URL + "/v2/users/userinfo?access-token=";
	public static final String URL_MODIFY_USERAVATAR = URL + "/v2/users/useravatar?access-token=";
	public static final String URL_OCCUPATION = URL + "/v2/users/occupation?access-token=";
	public static final String URL_INTEREST = URL + "/v2/users/interest?access-token=";
	public static final String URL_ADDINTEREST = URL + "/v2/users/addinterest?access-token=";
	public static final String URL_ARTICLESUPPORT = URL + "/v2/users/articlesupport?access-token=";
	public static final String URL_GETCOMMENT = URL + "/v2/users/getcomment?access-token=";
	public static final String URL_GETCOMMENTJOIN = URL + "/v2/users/getcommentjoin?access-token=";
	public static final String URL_ADDCOMMENT = URL + "/v2/users/addcomment?access-token=";
	public static final String URL_ARTICLEREPORT = URL + "/v2/users/articlereport?access-token=";
	public static final String URL_ARTICLECOLLECT = URL + "/v2/users/articlecollect?access-token=";
	public static final String URL_ADDARTICLE = URL + "/v2/users/addarticle?access-token=";
	public static final String URL_UpdateArticle = URL + "/v2/users/updatearticle?access-token=";
	public static final String URL_USERATTENTION = URL + "/v2/users/userattention?access-token=";
	public static final String URL_FINDUSER = URL + "/v2/users/finduser?access-token=";
	public static final String URL_SEARCH = URL + "/v2/users/search?access-token=";
	public static final String URL_AllUser = URL + "/v2/users/findalluser?access-token=";
	public static final String URL_ALLARTICLE = URL + "/v2/users/getallarticle?access-token=";
	public static final String URL_Dynamic = URL + "/v2/articles/dynamic?access-token=";
	public static final String URL_ARTICLEHOT = URL + "/v2/users/getarticlehot?access-token=";
	public static final String URL_USERACTIVE = URL + "/v2/users/getuseractive?access-token=";
	public static final String URL_ARTICLESORT = URL + "/v2/users/articlesort?access-token=";
	public static final String URL_GETARTICLEJOIN = URL + "/v2/users/getarticlejoin?access-token=";
	public static final String URL_GETARTICLECOLLECT = URL + "/v2/users/getarticlecollect?access-token=";
	/**
	 * Same string as URL_GetUserArticle further down; both reach one endpoint.
	 */
	public static final String URL_GETUSERARTICLE = URL + "/v2/users/getuserarticle?access-token=";
	public static final String URL_GETUSERATTENTION = URL + "/v2/users/getuserattention?access-token=";
	public static final String URL_GETUSERFANS = URL + "/v2/users/getuserfans?access-token=";
	public static final String URL_USERCHAT = URL + "/v2/users/userchat?access-token=";
	public static final String URL_GETCHATLIST = URL + "/v2/users/getchatlist?access-token=";
	public static final String URL_GETUSERCHAT = URL + "/v2/users/getuserchat?access-token=";
	public static final String URL_GETNOTICECOUNT = URL + "/v2/users/getusernotice?access-token=";
	public static final String URL_GETUSERAT = URL + "/v2/users/getuserat?access-token=";
	public static final String URL_GETCOMMENTLIST = URL + "/v2/users/getcommentlist?access-token=";
	public static final String URL_GetRewardList = URL + "/v2/users/getrewardlist?access-token=";
	public static final String URL_GetMsgSupportList = URL + "/v2/articles/getmsgsupport?access-token=";
	public static final String URL_GetMsgTenderList = URL + "/v2/articles/getmsgtender?access-token=";
	/**
	 * Polled by PollingService, which appends the user's access token and expects a JSON reply
	 * with r, chat and notice.
	 */
	public static final String URL_NOTICE = URL + "/v2/users/getnotice?access-token=";
	/**
	 * Ends with mobile= instead of a token, so the caller appends a phone number, whereas
	 * URL_GETSMSCODE2 below takes the access token.
	 */
	public static final String URL_GETSMSCODE = URL + "/v2/logins/getsmscode?mobile=";
	public static final String URL_GETSMSCODE2 = URL + "/v2/users/getsmscode?access-token=";
	public static final String URL_CHANGEMOBILE = URL + "/v2/users/userchangemobile?access-token=";
	public static final String URL_APPBIND = URL + "/v2/users/appbound?access-token=";
	public static final String URL_APPUNBIND = URL + "/v2/users/appunwrap?access-token=";
	/**
	 * Payment and wallet endpoints, like the rest, carry the token only in the query string.
	 */
	public static final String URL_Alipay = URL + "/v2/users/alipay?access-token=";
	public static final String URL_WalletPay = URL + "/v2/users/moneypay?access-token=";
	public static final String URL_WalletPassword = URL + "/v2/users/userpaypassword?access-token=";
	public static final String URL_WalletInfo = URL + "/v2/users/getwallteinfo?access-token=";
	public static final String URL_Withdraw = URL + "/v2/users/withdraw?access-token=";
	/**
	 * Ends without a parameter, so nothing is appended to it.
	 */
	public static final String URL_GetVersion = URL + "/v2/logins/getversion";
	public static final String URL_GetPush = URL + "/v2/users/getpush?access-token=";
	public static final String URL_AddCrowd = URL + "/v2/articles/addcrowd?access-token=";
	public static final String URL_AddTender = URL + "/v2/articles/addtender?access-token=";
	public static final String URL_ARTICLE = URL + "/v2/users/article?access-token=";
	public static final String URL_GetTender = URL + "/v2/articles/gettender?access-token=";
	public static final String URL_GetRealize = URL + "/v2/articles/getrealize?access-token=";
	public static final String URL_GetIdeaDetail = URL + "/v2/articles/getarticle?access-token=";
	public static final String URL_GetBidding = URL + "/v2/articles/getbidding?access-token=";
	public static final String URL_GetSupport = URL + "/v2/articles/getsupport?access-token=";
	public static final String URL_AddBiding = URL + "/v2/articles/addbidding?access-token=";
	public static final String URL_AddSupport = URL + "/v2/articles/addsupport?access-token=";
	/**
	 * Duplicates the value of URL_GETUSERARTICLE.
	 */
	public static final String URL_GetUserArticle = URL + "/v2/users/getuserarticle?access-token=";
	public static final String URL_Acceptance = URL + "/v2/articles/acceptance?access-token=";
	public static final String URL_Report = URL + "/v2/users/report?access-token=";
	public static final String URL_ArticleDelete = URL + "/v2/articles/articledelete?access-token=";
	public static final String URL_AddRender = URL + "/v2/articles/addrender?access-token=";
	public static final String URL_ProjectDynamic = URL + "/v2/articles/projectdynamic?access-token=";
	public static final String URL_Getrender = URL + "/v2/articles/getrender?access-token=";
	public static final String URL_AddSuggest = URL + "/v2/users/addsuggest?access-token=";
	public static final String URL_GetInvite = URL + "/v2/users/getinvite?access-token=";
	public static final String URL_GetReward = URL + "/v2/users/getreward?access-token=";
	/**
	 * Adding an endpoint means one more concatenation here; keep the leading slash, since the
	 * default base has no trailing one.
	 */
	public static final String URL_AddDynamic = URL + "/v2/articles/adddynamic?access-token=";
}

/*
 * Wraps one private SharedPreferences file for the app: typed put and get by key, a salted PBKDF2
 * hash for the login password, and saving, loading and removing a User's profile fields under
 * fixed keys, plus whole-file clear, contains and dump. Every write goes through
 * SharedPreferencesCompat.apply, which calls the editor's apply method when reflection finds it
 * and commits otherwise. putuser, getuser and removeuser must list the same key strings, or a
 * field written by one is missed by another. removeuser also drops the "pswd" hash that putpswd
 * writes.
 */
package com.braremex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.braremex.bean.User;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * SharePreferences存储工具类
 *
 */
public class SPUtils {
	/**
	 * Name of the single preferences file that every method opens; changing it leaves whatever was
	 * stored under the old name unread.
	 */
	public static final String FILE_NAME = "sp_idea";

	/**
	 * 存储
	 * @param context
	 * @param key  添加传递的键值
	 * @param object 添加传递的Value
	 */
	public static void put(Context context, String key, Object object) {
		// The value's runtime type picks the typed setter. Any other type is stored as its
		// toString text: for example, a Double 1.5 becomes "1.5" and must be read back with a
		// String default. A null object reaches the last branch and throws NullPointerException.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object.toString());
		}
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 读取
	 * @param context
	 * @param key  的键值
	 * @param defaultObject  默认的Value
	 * @return
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		// The default's type picks the getter, so the caller decides how the key is read. A
		// default of any other type, or null, returns null.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return null;
	}
	
	/**
	 * 存储登录密码：不存明文，"pswd"下存十六进制的"盐:散列"（随机16字节盐，PBKDF2WithHmacSHA1）
	 * @param context
	 * @param pswd  登录密码
	 */
	public static void putpswd(Context context, String pswd) {
		// A fresh 16-byte salt on each call means that storing the same password twice gives
		// different strings. The value is 32 hex chars of salt, a colon, then 64 hex chars of the
		// 32-byte derived key, 97 chars in all.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		put(context, "pswd", hex(salt) + ":" + hex(pbkdf2(pswd, salt)));
	}

	/**
	 * 核对密码与存下的是否一致
	 * @param context
	 * @param pswd  输入的密码
	 * @return 一致为true；没有存过密码（或存的不是"盐:散列"）时为false
	 */
	public static boolean checkpswd(Context context, String pswd) {
		// With nothing stored, the "" default splits to one element and the method returns false.
		// The salt part must be exactly 32 lowercase hex chars, which is what hex writes.
		String[] stored = ((String) get(context, "pswd", "")).split(":");
		if (stored.length != 2 || !stored[0].matches("[0-9a-f]{32}")) {
			return false;
		}
		// Each pair of hex digits becomes one byte: "ff" parses to 255, and the cast gives -1,
		// which undoes hex's output.
		byte[] salt = new byte[stored[0].length() / 2];
		for (int i = 0; i < salt.length; i++) {
			salt[i] = (byte) Integer.parseInt(stored[0].substring(2 * i, 2 * i + 2), 16);
		}
		// The input is re-derived with the stored salt and compared to the stored hash as hex
		// text. Both arrays must match in length and in every byte.
		return MessageDigest.isEqual(stored[1].getBytes(), hex(pbkdf2(pswd, salt)).getBytes());
	}

	/**
	 * Derives a 256-bit (32-byte) key with 10000 iterations of PBKDF2-HMAC-SHA1. putpswd and
	 * checkpswd both rely on these settings, so changing them makes every stored hash stop
	 * matching. A missing algorithm is rethrown as an unchecked exception.
	 */
	private static byte[] pbkdf2(String pswd, byte[] salt) {
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(pswd.toCharArray(), salt, 10000, 256)).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes two lowercase hex digits per byte, negatives included: byte -1 formats as "ff", so a
	 * 16-byte salt gives 32 chars.
	 */
	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * 存储User
	 * @param context
	 * @param user  对象
	 */
	public static void putuser(Context context, User user) {
		
		// Every profile field is written as a String in one edit, so all of them are flushed
		// together by the single apply at the end.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putString("uid",user.getUid());
		editor.putString("username",user.getUsername());
		editor.putString("create_at",user.getCreate_at());
		editor.putString("updated_at",user.getUpdated_at());
		editor.putString("create_from",user.getCreate_from());
		editor.putString("nickname",user.getNickname());
		editor.putString("email",user.getEmail());
		editor.putString("qqnum",user.getQQnum());
		editor.putString("weixinnum",user.getWeixinnum());
		editor.putString("sinanum",user.getSinanum());
		editor.putString("sex",user.getSex());
		editor.putString("birthday",user.getBirthdayd());
		editor.putString("age",user.getAge());
		editor.putString("occupation",user.getOccupation());
		editor.putString("introduction",user.getIntroduction());
		editor.putString("avatar",user.getAvatar());
		editor.putString("interest",user.getInterest());
		editor.putString("access_token",user.getAccess_token());
		editor.putString("client",user.getClient());
		editor.putString("create_ip",user.getCreate_ip());
		editor.putString("login_time",user.getLogin_time());
		editor.putString("last_login_time",user.getLast_login_time());
		editor.putString("login_ip",user.getLogin_ip());
		editor.putString("status",user.getStatus());
		editor.putString("article_num",user.getArticle_num());
		editor.putString("attention_num",user.getAttention_num());
		editor.putString("fans_num",user.getFans_num());
		editor.putString("interest_name",user.getInterest_name());
		editor.putString("occupation_name",user.getOccupation_name());
		editor.putString("city",user.getCity());
		editor.putString("realname",user.getRealname());
		editor.putString("address",user.getAddress());
		editor.putString("mobile",user.getMobile());
		
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 读取User
	 * @param context
	 * @return User 对象
	 */
	public static User getuser(Context context) {
		
		// Always returns a new User. A key that was never written, or was removed by removeuser,
		// comes back as "" rather than null, so callers cannot tell an empty field from a missing
		// one.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		
		User user=new User();
		
		user.setUid( sp.getString("uid", ""));
		user.setUsername(sp.getString("username", ""));
		user.setCreate_at(sp.getString("create_at", ""));
		user.setUpdated_at(sp.getString("updated_at", ""));
		user.setCreate_from(sp.getString("create_from", ""));
		user.setNickname(sp.getString("nickname", ""));
		user.setEmail(sp.getString("email", ""));
		user.setQQnum(sp.getString("qqnum", ""));
		user.setWeixinnum(sp.getString("weixinnum", ""));
		user.setSinanum(sp.getString("sinanum", ""));
		user.setSex(sp.getString("sex", ""));
		user.setBirthday(sp.getString("birthday", ""));
		user.setAge(sp.getString("age", ""));
		user.setOccupation(sp.getString("occupation", ""));
		user.setIntroduction(sp.getString("introduction", ""));
		user.setAvatar(sp.getString("avatar", ""));
		user.setInterest(sp.getString("interest", ""));
		user.setAccess_token(sp.getString("access_token", ""));
		user.setClient(sp.getString("client", ""));
		user.setCreate_ip(sp.getString("create_ip", ""));
		user.setLogin_time(sp.getString("login_time", ""));
		user.setLast_login_time(sp.getString("last_login_time", ""));
		user.setLogin_ip(sp.getString("login_ip", ""));
		user.setStatus(sp.getString("status", ""));
		user.setArticle_num(sp.getString("article_num", ""));
		user.setAttention_num(sp.getString("attention_num", ""));
		user.setFans_num(sp.getString("fans_num", ""));
		user.setInterest_name(sp.getString("interest_name", ""));
		user.setOccupation_name(sp.getString("occupation_name", ""));
		
		user.setCity(sp.getString("city", ""));
		user.setRealname(sp.getString("realname", ""));
		user.setAddress(sp.getString("address", ""));
		user.setMobile(sp.getString("mobile", ""));
		return user;
	}
	
	/**
	 * 移除
	 * @param context
	 * @param key  的键值
	 */
	public static void remove(Context context, String key) {
		// Removing an absent key changes nothing; the edit is flushed through
		// SharedPreferencesCompat like every write.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * 移除User
	 * @param context
	 */
	public static void removeuser(Context context) {
		// Drops only the keys that putuser writes, plus "pswd", in one edit. Unlike clear, it
		// leaves keys written through put untouched.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		
		editor.remove("uid");
		editor.remove("username");
		editor.remove("create_at");
		editor.remove("updated_at");
		editor.remove("create_from");
		editor.remove("nickname");
		editor.remove("email");
		editor.remove("qqnum");
		editor.remove("weixinnum");
		editor.remove("sinanum");
		editor.remove("sex");
		editor.remove("birthday");
		editor.remove("age");
		editor.remove("occupation");
		editor.remove("introduction");
		editor.remove("avatar");
		editor.remove("interest");
		editor.remove("access_token");
		editor.remove("client");
		editor.remove("create_ip");
		editor.remove("login_time");
		editor.remove("last_login_time");
		editor.remove("login_ip");
		editor.remove("status");
		editor.remove("article_num");
		editor.remove("attention_num");
		editor.remove("fans_num");
		editor.remove("interest_name");
		editor.remove("occupation_name");

		// "pswd" is written by putpswd, not putuser, so after this call checkpswd returns false
		// until a new password is stored.
		editor.remove("pswd");
		editor.remove("city");
		editor.remove("realname");
		editor.remove("address");
		editor.remove("mobile");
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * 清除所有数据
	 * @param context
	 */
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Empties the whole file, including the password hash and any keys written through put.
		editor.clear();
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 查询某个key是否存在
	 * @param context
	 * @param key  的键值
	 * @return
	 */
	public static boolean contains(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Checks presence only, so a key holding an empty string still counts.
		return sp.contains(key);
	}

	/**
	 * 返回所有的键值对
	 * @param context
	 * @return
	 */
	public static Map<String, ?> getAll(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Values keep the type they were written with: for example, put with an Integer comes back
		// as an Integer.
		return sp.getAll();
	}

	/**
	 * 通过反射调用apply，找不到时退回commit
	 *
	 */
	private static class SharedPreferencesCompat {
		/**
		 * Looked up once, when the nested class is first used, and shared by every apply call.
		 * Null means every write goes through commit.
		 */
		private static final Method sApplyMethod = findApplyMethod();

		// 反射查找apply的方法
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static Method findApplyMethod() {
			try {
				Class clz = SharedPreferences.Editor.class;
				return clz.getMethod("apply");
			} catch (NoSuchMethodException e) {
			}

			return null;
		}

		/**
		 * apply queues the write and returns at once, while commit writes synchronously and
		 * returns a flag that is ignored here. A failed invoke also falls through to commit, so
		 * the edit is still written.
		 */
		public static void apply(SharedPreferences.Editor editor) {
			try {
				if (sApplyMethod != null) {
					sApplyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			editor.commit();
		}
	}

}

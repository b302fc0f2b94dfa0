/*
 * JSON and cache-key helpers built around one shared Gson that skips fields marked @JsonIgnore.
 * json2Object and object2JSON go through that instance. getParamsMD5 serializes the params with it
 * and hashes the text into a hex key. deserializeCache reverses a stored CacheBean by loading its
 * recorded class name and parsing its data, and returns null when the class or data cannot be
 * read.
 */
package cn.dallator.framework.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cn.dallator.framework.annotation.JsonIgnore;
import cn.dallator.framework.pojos.CacheBean;
import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.pojos.IResult;

/**
 * JSON与缓存相关的工具
 */
public final class FUtils {
	/**
	 * Built once at class load and reused by every method here; a Gson instance can be shared
	 * across threads.
	 */
	private static final Gson GSON = newIgnoreGson();

	private FUtils() {
	}

	/**
	 * @return 跳过@JsonIgnore字段(以及static/transient字段)的Gson
	 */
	public static Gson newIgnoreGson() {
		return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				return f.getAnnotation(JsonIgnore.class) != null;
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		}).create();
	}

	public static <T> T json2Object(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String object2JSON(Object obj) {
		return GSON.toJson(obj);
	}

	/**
	 * 缓存键: MD5(action + 身份Id + 参数字段的JSON)<br/>
	 * 不含公共参数(time/crc每次都不同)和tag, 所以同样的参数得到同样的键
	 */
	public static String getParamsMD5(IParams params) {
		// The "|" separators keep the parts from running together, so action "ab" with id "c" and
		// action "a" with id "bc" hash differently.
		return md5(params.getAction() + "|" + params.getId() + "|" + GSON.toJson(params));
	}

	/**
	 * @return 缓存中的结果对象, 类或数据无效时返回null
	 */
	public static IResult deserializeCache(CacheBean cache) {
		try {
			return (IResult) json2Object(cache.data, Class.forName(cache.className));
		} catch (ClassNotFoundException e) {
			Log.w("FUtils", "cache class not found: " + cache.className);
		} catch (JsonParseException e) {
			Log.w("FUtils", "cache data invalid: " + cache.className);
		}
		return null;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, high nibble first, and masking with
				// 0xF handles negative bytes: byte -1 (0xFF) gives "ff", so a 16-byte digest
				// always gives 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

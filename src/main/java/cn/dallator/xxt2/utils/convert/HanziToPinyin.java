/*
 * Builds pinyin sort keys for names using ICU's Han-Latin then Latin-ASCII transliterator, created
 * once in a lazily built singleton. getSortKey walks the name one character at a time. appendToken
 * joins the pieces with single spaces and drops empty ones.
 */
package cn.dallator.xxt2.utils.convert;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音，用于生成联系人的排序键
 */
public class HanziToPinyin {

	private static HanziToPinyin sInstance;

	private final Transliterator mTransliterator;

	private HanziToPinyin() {
		mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	/**
	 * synchronized so that two threads calling it for the first time cannot each create an
	 * instance.
	 */
	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	/**
	 * 排序键：每个汉字写作"大写拼音 汉字"，其他连续字符原样保留，之间以空格分隔。
	 * 例如 "张三" 得到 "ZHANG 张 SAN 三"，null 得到 null。
	 */
	public synchronized String getSortKey(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				// Flushes any non-Han run gathered so far, trimmed, before the Han character's
				// tokens. A run of spaces alone trims to empty and is dropped.
				appendToken(sb, other.toString().trim());
				other.setLength(0);
				// Latin-ASCII strips tone marks, so the pinyin is plain letters. It is then
				// upper-cased with Locale.US so the result does not depend on the device's locale
				// case rules.
				String pinyin = mTransliterator.transliterate(String.valueOf(c)).trim();
				appendToken(sb, pinyin.toUpperCase(Locale.US));
				appendToken(sb, String.valueOf(c));
			} else {
				other.append(c);
			}
		}
		// Flushes the trailing non-Han run. A name with no Han characters, such as "Li Lei", comes
		// back as is, because non-Han text is never upper-cased.
		appendToken(sb, other.toString().trim());
		return sb.toString();
	}

	private static void appendToken(StringBuilder sb, String token) {
		// Empty tokens are skipped, so no double spaces appear.
		if (token.length() == 0) {
			return;
		}
		if (sb.length() > 0) {
			sb.append(' ');
		}
		sb.append(token);
	}
}

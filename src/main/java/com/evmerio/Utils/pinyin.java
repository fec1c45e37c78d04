package com.evmerio.Utils;

/** Chinese text spelled in Latin letters (pinyin without tones or spaces): "中国" gives "zhongguo". */
public class pinyin {
	private static Object transliterator;

	/** Uses the platform's ICU (Android 10 and later); elsewhere the text comes back unchanged. */
	public static synchronized String cn2Spell(String chinese) {
		if (chinese == null)
			return "";
		try {
			if (transliterator == null)
				transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
			String spelled = ((android.icu.text.Transliterator) transliterator).transliterate(chinese);
			return spelled.replaceAll("\\s+", "");
		} catch (Throwable e) {
			return chinese;
		}
	}
}

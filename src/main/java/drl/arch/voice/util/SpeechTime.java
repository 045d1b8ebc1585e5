/*
 * Estimates reading length of a text as a count: characters when Chinese appears, otherwise words,
 * after removing punctuation.
 */
package drl.arch.voice.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class SpeechTime {

	/**
	 * 中英文混合时，计算文段所需时长。 如无法识别的字符，按空格计。 标点不计时间
	 * 
	 * @param text
	 *            文本内容
	 * @return 时长（按字数或词数计）
	 */
	public static long textTime(String text) {

		if (TextUtils.isEmpty(text)) {
			return 0;
		}
		// 把标点去掉先
		String s = text.replaceAll("[，。；’‘“”？！：、]*", "");
		s = s.replaceAll("[,.;'\"?!:]*", "");

		// For example, "你好ab" counts 4 code units; "hello world" splits into 2 words.
		if (s.matches(".*[\\u4E00-\\u9FA5].*")) {
			try {
				return s.getBytes("UTF-16BE").length / 2;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String[] a = s.trim().split("\\W+");
		return a.length;
	}

}

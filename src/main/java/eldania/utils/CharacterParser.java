/*
 * Turns a string into pinyin letters by looking up each character through PinyinUtils. One shared
 * instance is created when the class loads.
 */
package eldania.utils;

import java.io.Serializable;

/**
 * 汉字转拼音（小写、不带声调），读音来自 pinyin4j。Contact 持有它，所以可序列化。
 */
public class CharacterParser implements Serializable {

	private static final long serialVersionUID = 1L;

	private static CharacterParser sInstance = new CharacterParser();

	public static CharacterParser getInstance() {
		return sInstance;
	}

	/**
	 * 每个汉字换成它的常用读音，其他字符原样保留，例如“张三a”得到 "zhangsana"。
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		// A null input gives an empty string.
		if (chs != null) {
			for (int i = 0; i < chs.length(); i++) {
				char c = chs.charAt(i);
				String[] pys = PinyinUtils.toPinyins(c);
				if (pys == null) {
					sb.append(c);
				} else {
					sb.append(pys[0]);
				}
			}
		}
		return sb.toString();
	}
}

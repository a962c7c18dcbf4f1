/*
 * Turns a name into pinyin units and a sort key. chineseStringToPinyinUnit walks the name one char
 * at a time and asks toPinyins for each char's toneless lowercase readings. getSortKey then joins
 * the units, using each Chinese unit's first reading. The shared FORMAT is set in the static block
 * before any lookup runs.
 */
package eldania.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.List;

import eldania.bean.PinyinUnit;

/**
 * 把名字拆成拼音单元并生成排序用的 sortKey，读音来自 pinyin4j。
 */
public class PinyinUtils {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so readings hold only plain lowercase letters.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 汉字（U+4E00 到 U+9FA5）的不带声调读音，去掉重复的；不是汉字或查不到时返回 null。
	 */
	static String[] toPinyins(char c) {
		if (c < '\u4E00' || c > '\u9FA5') {
			return null;
		}
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (all == null || all.length == 0) {
				return null;
			}
			// Readings that differ only by tone become equal once tones are dropped. The
			// LinkedHashSet removes those repeats but keeps pinyin4j's order, so the first reading
			// stays first.
			LinkedHashSet<String> set = new LinkedHashSet<String>();
			for (String py : all) {
				set.add(py);
			}
			return set.toArray(new String[set.size()]);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/**
	 * 每个汉字成为一个单元（带读音），相连的其他字符合成一个原样单元，依次加入 pinyinUnits。
	 * name 为 null 或空时不加任何单元。
	 */
	public static void chineseStringToPinyinUnit(String name, List<PinyinUnit> pinyinUnits) {
		if (name == null || name.length() == 0 || pinyinUnits == null) {
			return;
		}
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			String[] pys = toPinyins(c);
			if (pys == null) {
				other.append(c);
				continue;
			}
			// A run of other chars ends at a Chinese char, so it is added as one unit first; for
			// example, "A1张" gives the units "A1" then "张".
			if (other.length() > 0) {
				pinyinUnits.add(otherUnit(other.toString()));
				other.setLength(0);
			}
			PinyinUnit unit = new PinyinUnit();
			unit.setPinyin(true);
			unit.setText(String.valueOf(c));
			for (String py : pys) {
				unit.getPinyins().add(py);
			}
			pinyinUnits.add(unit);
		}
		// Adds a trailing run, as in "Tom", which never meets a Chinese char.
		if (other.length() > 0) {
			pinyinUnits.add(otherUnit(other.toString()));
		}
	}

	private static PinyinUnit otherUnit(String text) {
		PinyinUnit unit = new PinyinUnit();
		unit.setPinyin(false);
		unit.setText(text);
		return unit;
	}

	/**
	 * 排序键：每个汉字写成“常用读音 汉字”，其他文字原样，各段以空格分开。
	 * 例如“张三”得到 "zhang 张 san 三"，“Tom”得到 "Tom"，没有单元时为 ""。
	 */
	public static String getSortKey(List<PinyinUnit> pinyinUnits) {
		StringBuilder sb = new StringBuilder();
		if (pinyinUnits != null) {
			for (PinyinUnit unit : pinyinUnits) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				if (unit.isPinyin()) {
					// Uses only the first reading. Units built by chineseStringToPinyinUnit always
					// have at least one, since toPinyins returns null rather than an empty array.
					sb.append(unit.getPinyins().get(0)).append(' ').append(unit.getText());
				} else {
					sb.append(unit.getText());
				}
			}
		}
		return sb.toString();
	}
}

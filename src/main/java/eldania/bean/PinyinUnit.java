/*
 * Mutable holder for one segment. pinyins starts as an empty list and has no setter, so readings
 * are added to the list that getPinyins returns.
 */
package eldania.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 名字中的一段：一个汉字及其拼音读音，或一段原样保留的非汉字文字。
 */
public class PinyinUnit {

	/**
	 * true 表示 text 是一个汉字，pinyins 为其读音（第一个为常用读音）。
	 */
	private boolean pinyin;
	private String text;
	private List<String> pinyins = new ArrayList<String>();

	public boolean isPinyin() {
		return pinyin;
	}

	public void setPinyin(boolean pinyin) {
		this.pinyin = pinyin;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getPinyins() {
		return pinyins;
	}
}

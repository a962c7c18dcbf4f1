/*
 * Contact whose display name drives three derived values, all set by setName: a sort key, one
 * index letter and a token of initials and whole spelling. The derived fields are excluded from
 * fastjson output and from xUtils columns. Equality and hash depend only on name and sortKey. The
 * index letter is "*" for a Users of any of the three TYPE_S_GONG_ZHONG types, an uppercase A–Z
 * letter when the key or name starts with one, and "#" otherwise.
 */
package eldania.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import eldania.utils.CharacterParser;
import eldania.utils.PinyinUtils;

public class Contact implements Serializable{
	
	@JSONField(serialize=false)
	@Transient
	private String name;// 显示的数据
	@JSONField(serialize=false)
	@Transient
	private String sortKey;
	@JSONField(serialize=false)
	@Transient
	private String sortLetters;  //显示数据拼音的首字母
	@JSONField(serialize=false)
	@Transient
	private SortToken sortToken = new SortToken();
	@JSONField(serialize=false)
	@Transient
	private CharacterParser characterParser = CharacterParser.getInstance();
	/**
	 * Matches a run of CJK ideographs from U+4E00 to U+9FA5; parseSortKey splits the key on these
	 * runs.
	 */
	private String chReg = "[\\u4E00-\\u9FA5]+";
	

	
	public Contact() {
		super();
	}
	
	public Contact(String name) {
		super();

		setName(name);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((sortKey == null) ? 0 : sortKey.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Contact other = (Contact) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (sortKey == null) {
			if (other.sortKey != null)
				return false;
		} else if (!sortKey.equals(other.sortKey))
			return false;
		return true;
	}



	/**
	 * Removes spaces, then splits on runs of CJK ideographs. Each non-empty piece adds its first
	 * character to simpleSpell and its full text to wholeSpell. Example: "ZHANG 张 SAN 三" becomes
	 * "ZHANG张SAN三", which splits into "ZHANG" and "SAN", giving "ZS" and "ZHANGSAN". A null or
	 * empty key gives empty strings.
	 */
	private SortToken parseSortKey(String sortKey) {
		SortToken token = new SortToken();
		if(sortKey!=null && sortKey.length()>0){
			String enStrs[] = sortKey.replace(" ", "").split(chReg);
			for(int i = 0,length=enStrs.length; i < length; i++){
				if(enStrs[i].length()>0){
					token.simpleSpell += enStrs[i].charAt(0);
					token.wholeSpell += enStrs[i];
				}
			}
		}

		return token;
	}
	
	
	/**
	 * 根据sortKey返回去中英文的第一个字符
	 * @param sortKey
	 * @return
	 */
	private String getSortLetterBySortKey(String sortKey){
		// Returns null for a null or blank key, so setName falls back to getSortLetter on the
		// name.
		if(sortKey == null||"".equals(sortKey.trim())){
			return null;
		}
		String letter = "#";
		// Only the first character of the trimmed key counts: "zhang" gives "Z", and "3d" fails
		// the A–Z test and leaves "#".
		String sortString = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);

		// Only a Users has a user type; any other Contact sorts by its letter alone.
		Users u = this instanceof Users ? (Users) this : null;
		if (u != null && u.getColUtype() != null) {
			if (u.getColUtype().equals(Users.TYPE_S_GONG_ZHONG_WEB)
					|| u.getColUtype().equals(Users.TYPE_S_GONG_ZHONG_NATIVE)
					|| u.getColUtype().equals(Users.TYPE_S_GONG_ZHONG)){
				letter = "*";
			}else{
				if (sortString.matches("[A-Z]")) {
					letter = sortString.toUpperCase(Locale.CHINESE);
				}
			}
		}else{
			// 正则判断字符是否是字母
			if (sortString.matches("[A-Z]")) {
				letter = sortString.toUpperCase(Locale.CHINESE);
			}
		}

		return letter;
	}

	private String getSortLetter(String name) {
		String letter = "#";
		// An empty name has no first letter and keeps "#".
		if(name != null && name.length() > 0){
			// Applies the same rules to the first character of the string getSelling returns for
			// the name.
			String pinyin = characterParser.getSelling(name);
			String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);

			Users u = this instanceof Users ? (Users) this : null;
			if (u != null && u.getColUtype() != null) {
				if (u.getColUtype().equals(Users.TYPE_S_GONG_ZHONG_WEB)
						|| u.getColUtype().equals(Users.TYPE_S_GONG_ZHONG_NATIVE)
						|| u.getColUtype().equals(Users.TYPE_S_GONG_ZHONG)){
					letter = "*";
				}else{
					if (sortString.matches("[A-Z]")) {
						letter = sortString.toUpperCase(Locale.CHINESE);
					}
				}
			}else{
				// 正则判断字符是否是字母
				if (sortString.matches("[A-Z]")) {
					letter = sortString.toUpperCase(Locale.CHINESE);
				}
			}
		}

		return letter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		List<PinyinUnit> pys = new ArrayList<>();
		PinyinUtils.chineseStringToPinyinUnit(name,pys);
		// Order matters here: sortKey is computed first, because the sort letter and the token are
		// derived from it. The name-based letter is used only when the key is blank.
		sortKey = PinyinUtils.getSortKey(pys).toUpperCase(Locale.getDefault());
		String sortLetters = getSortLetterBySortKey(sortKey);
		if(sortLetters == null){
		    sortLetters = getSortLetter(name);
		}
		sortToken = parseSortKey(sortKey);
		this.sortLetters = sortLetters;
	}

	public String getSortKey() {
		return sortKey;
	}

	/**
	 * Replaces only the key; sortLetters and sortToken keep the values from the last setName.
	 */
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public SortToken getSortToken() {
		return sortToken;
	}

	public void setSortToken(SortToken sortToken) {
		this.sortToken = sortToken;
	}

	@Override
	public String toString() {
		return "Contact{" +
				"name='" + name + '\'' +
				", sortKey='" + sortKey + '\'' +
				", sortLetters='" + sortLetters + '\'' +
				", sortToken=" + sortToken +
				", characterParser=" + characterParser +
				", chReg='" + chReg + '\'' +
				'}';
	}

	/**
	 * 排序后的title
	 */
	public static class SortToken implements Serializable {
        /**
		 * 简拼
		 */
		public String simpleSpell = "";
        /**
         * 全拼
         */
        public String wholeSpell = "";
        /**
         * 原中文名
         */
        public String chName = "";
    }
}

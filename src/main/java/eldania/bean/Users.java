/*
 * Holds one user record that does triple duty: xUtils maps it to a table with colUid as a
 * caller-supplied primary key, fastjson writes it out minus every field marked serialize=false,
 * and it is Serializable. Identity rests on colUid alone, so equals and hashCode treat two objects
 * with the same id as one user whatever their other fields hold. The name is written through
 * setUserName, which also passes it to the inherited Contact name and swaps in a fixed title for
 * school administrators; that swap reads colUtype, so the type has to be set first.
 */
package eldania.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户
 *
 */
@Table
public class Users extends Contact implements Serializable {
	@JSONField(serialize = false)
	@Transient
	private static final long serialVersionUID = 1L;

	public Users(){
	}

	/**
	 * NoAutoIncrement means the database does not generate this key, so colUid must be set before
	 * saving; an unset id stays 0.
	 */
	@NoAutoIncrement
	@Id
	private long colUid;// 用户id

	/**
	 * Account, password, last access, valid flag, photo path and school id go to the table but are
	 * left out of fastjson output.
	 */
	@JSONField(serialize=false)
	@Column
	private String colAccount;// 登录名

	@JSONField(serialize=false)
	@Column
	private String colPasswd;

	@Column
	private String colUtype;// 用户类型

	@JSONField(serialize=false)
	@Column
	private Date colLastAccess;

	@Column
	@JSONField(serialize=false)
	private Short colValid;

	@Column
	@JSONField(serialize=false)
	private String colPhotoPath;

	@JSONField(serialize = false)
	@Column
	private Long schoolId;//学校ID

	@Column
	private String userName;//名字


	@Column
	private String phoneNumber;//电话号码

	@Column
	private String avatar;// 头像

	public long getColUid() {
		return colUid;
	}

	public void setColUid(long colUid) {
		this.colUid = colUid;
	}

	public String getColAccount() {
		return colAccount;
	}

	public void setColAccount(String colAccount) {
		this.colAccount = colAccount;
	}

	public String getColPasswd() {
		return colPasswd;
	}

	public void setColPasswd(String colPasswd) {
		this.colPasswd = colPasswd;
	}

	public String getColUtype() {
		return colUtype;
	}

	public void setColUtype(String colUtype) {
		this.colUtype = colUtype;
	}

	public Date getColLastAccess() {
		return colLastAccess;
	}

	public void setColLastAccess(Date colLastAccess) {
		this.colLastAccess = colLastAccess;
	}

	public Short getColValid() {
		return colValid;
	}

	public void setColValid(Short colValid) {
		this.colValid = colValid;
	}

	public String getColPhotoPath() {
		return colPhotoPath;
	}

	public void setColPhotoPath(String colPhotoPath) {
		this.colPhotoPath = colPhotoPath;
	}

	public Long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	public String getUserName() {
		return userName;
	}


	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setUserName(String userName) {
		// The check reads colUtype as it is at this moment, so if setColUtype runs later the plain
		// name stays; with colUtype "EADM" any argument, null included, becomes "校长".
		if (TYPE_EADMIN.equals(colUtype)) {
			userName = "校长";
		}
		// The inherited Contact name and userName get the same, possibly replaced, value.
		this.setName(userName);
		this.userName = userName;
	}

	@Transient
	@JSONField(serialize=false)
	public static final String TYPE_SUPERADMIN = "SUADM";// 基库管理员
	@Transient
	@JSONField(serialize=false)
	public static final String TYPE_EADMIN = "EADM";// 学校管理员
	@Transient
	@JSONField(serialize=false)
	public static final String TYPE_TEACHER = "TEAC";// 教师
	@Transient
	@JSONField(serialize=false)
	public static final String TYPE_STUDENT = "STUD";// 学生
	@Transient
	@JSONField(serialize=false)
	public static final String TYPE_PARENT = "PARE";// 家长
	@Transient
	@JSONField(serialize=false)
	public static final String TYPE_PARENT_NEW = "PAREN";// 家长
	@Transient
	@JSONField(serialize=false)
	public static final String TYPE_S_GONG_ZHONG = "SGZH";// 公众号

	public static final String TYPE_S_GONG_ZHONG_NATIVE = "SGZH_NATIVE";// 公众号

	public static final String TYPE_S_GONG_ZHONG_WEB = "SGZH_WEB";// 公众号

	@JSONField(serialize = false)
	public final static String TYPE_CHAT_GROUP_INFORMER = "CHAT_GROUP_INFORMER";// user list item informer key

	/**
	 * 重写相等方法，只要userid相同的话，就认为是同一个用户
	 */
	@Override
	public boolean equals(Object o) {
		// Only colUid is compared, and a subclass of Users passes the instanceof test; a null
		// argument fails it and gives false.
		return o instanceof Users && ((Users) o).getColUid() == this.getColUid();
	}

	/**
	 * 重写hashcode方法，只要uid相同，就返回相同的标识
	 */
	@Override
	public int hashCode() {
		// The cast drops the upper 32 bits, e.g. ids 1 and 4294967297 both hash to 1, which still
		// agrees with equals comparing the full long.
		return (int) colUid;
	}


	@JSONField(serialize = false)
	public static final String DEFAULT_PASSWORD = "00000000";

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Transient keeps this out of the table, yet with no serialize=false fastjson still writes it.
	 */
	@Transient
	private String schoolName;




	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}

/*
 * xUtils table entity for a chat message. It holds the host, target and other ids, content,
 * creation time, delivery and read state, and a command. toType tells what kind of target toId
 * names, and state tracks sending progress. The sender is stored as a foreign key to a MessageUser
 * row, and an attached cloud file is looked up by its messageId column. toUser and toChatGroup are
 * transient and are not stored. The user setters convert any Users into a MessageUser.
 */
package eldania.bean;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

@Table
public class Message implements Serializable {

	/**
	 * Values of state.
	 */
	public static final int STATE_SENDING = 0;// 发送中
	public static final int STATE_SEND_FAILED = 1;// 发送失败
	public static final int STATE_SEND_OK = 2;// 发送成功

	/**
	 * Values of toType; each one says what kind of target toId refers to.
	 */
	public static final int TO_TYPE_USER = 1;// 到人
	public static final int TO_TYPE_CLASS = 2;// 到班级
	public static final int TO_TYPE_ONLINE_CLASS = 3;// 到在线互动的班级
	public static final int TO_TYPE_CHAT_GROUP = 4; //讨论组 到群组的消息

	/**
	 * Values of showType.
	 */
	public static final int SHOW_TYPE_NORMAL=0;
	public static final int SHOW_TYPE_TIP=1;
	private static final long serialVersionUID = 1L;

	@Id
	private long id;// 消息的id。

	@Column
	private String uuid;

	@Column
	private long hostId;

	@Column
	private long toId;

	@Column
	private String content;

	@Column
	private Date createTime;

	@Column
	private int valid;

	@Column
	private int toType;

	@Column
	private long biuId;

	@Column
	private int state;

	@Column
	private String command;

	@Column
	private int readState;

	@Column
	private int readUserCount;

	@Column
	private int showType;

	/**
	 * 静默消息
	 */
	private boolean isSilence;

	/**
	 * Loaded by finding the CloudFile whose messageId column equals this message's id.
	 */
	@Finder(valueColumn = "id",targetColumn = "messageId")
	private CloudFile cloudFile;

	/**
	 * Persisted as the sender's colUid in this table's userId column.
	 */
	@Foreign(column = "userId", foreign = "colUid")
	private MessageUser fromUser;// 消息的发送方。

	@Transient
	private MessageUser toUser;

	@Transient
	private ChatGroup toChatGroup;

	public CloudFile getCloudFile() {
		return cloudFile;
	}

	public void setCloudFile(CloudFile cloudFile) {
		this.cloudFile = cloudFile;
	}

	public boolean isSilence() {
		return isSilence;
	}

	public void setSilence(boolean silence) {
		isSilence = silence;
	}

	public long getBiuId() {
		return biuId;
	}

	public void setBiuId(long biuId) {
		this.biuId = biuId;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public int getReadUserCount() {
		return readUserCount;
	}

	public void setReadUserCount(int readUserCount) {
		this.readUserCount = readUserCount;
	}

	public long getHostId() {
		return hostId;
	}

	public void setHostId(long hostId) {
		this.hostId = hostId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public MessageUser getFromUser() {
		return fromUser;
	}

	public void setFromUser(Users fromUser) {
		// A MessageUser is kept as the same instance. Any other Users is copied into a new
		// MessageUser through a fastjson round trip, so only the properties fastjson writes carry
		// over, and later changes to the argument are not seen here.
		if (fromUser instanceof MessageUser)
			this.fromUser = (MessageUser) fromUser;
		else
			this.fromUser = JSON.parseObject(JSON.toJSONString(fromUser),
					MessageUser.class);
	}

	public String getUuid() {
		return uuid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public long getToId() {
		return toId;
	}

	public void setToId(long toId) {
		this.toId = toId;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public MessageUser getToUser() {
		return toUser;
	}

	public void setToUser(Users toUser) {
		// Uses the same conversion as setFromUser.
		if (toUser instanceof MessageUser)
			this.toUser = (MessageUser) toUser;
		else
			this.toUser = JSON.parseObject(JSON.toJSONString(toUser),
					MessageUser.class);
	}

	public ChatGroup getToChatGroup() {
		return toChatGroup;
	}

	public void setToChatGroup(ChatGroup toChatGroup) {
		this.toChatGroup = toChatGroup;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}
}

/*
 * Annotated for the xUtils database, which maps the class to a table.
 */
package eldania.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 消息附带的云盘文件；messageId 对应其所属 Message 的 id。
 */
@Table
public class CloudFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * messageId is stored as a column of that table.
	 */
	@Column
	private long messageId;

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
}

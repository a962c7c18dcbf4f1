/*
 * Transfer record for uploads, stored through xUtils. It adds the message UUID, parent cloud file
 * id and chat group id columns to those of TransferFile.
 */
package eldania.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 操作类型为上传的文件信息
 */
@Table
public class UploadTransferFile extends TransferFile {

    @Override
    public int getType() {
        // A fixed type of 1 marks every row of this class as an upload.
        return 1;
    }

    @Column
    private String messageUUID;
    @Column
    private String parentCloudFileId;
    @Column
    private long chatGroupId;

    public String getMessageUUID() {
        return messageUUID;
    }

    public void setMessageUUID(String messageUUID) {
        this.messageUUID = messageUUID;
    }

    public String getParentCloudFileId() {
        return parentCloudFileId;
    }

    public void setParentCloudFileId(String parentCloudFileId) {
        this.parentCloudFileId = parentCloudFileId;
    }

    public long getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(long chatGroupId) {
        this.chatGroupId = chatGroupId;
    }
}

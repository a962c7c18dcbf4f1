package eldania.bean;

/**
 * 传输中的文件记录；子类以 getType() 说明操作类型（如上传）。
 */
public abstract class TransferFile {

    /**
     * Subclasses define what each number stands for.
     */
    public abstract int getType();
}

/*
 * Serializable marker class with only a fixed serialVersionUID.
 */
package eldania.bean;

import java.io.Serializable;

/**
 * 讨论组，消息发往群组时作为 Message 的接收方。
 */
public class ChatGroup implements Serializable {

	private static final long serialVersionUID = 1L;

}

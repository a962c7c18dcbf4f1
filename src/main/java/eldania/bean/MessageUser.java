/*
 * Users subtype with its own xUtils table, used as the sender and receiver type in Message.
 */
package eldania.bean;

import com.lidroid.xutils.db.annotation.Table;

@Table
public class MessageUser extends Users {
	
	private static final long serialVersionUID = 1L;

	public MessageUser() {

	}



}

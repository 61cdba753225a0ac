/*
 * Stand-in for EaseMob's com.easemob.chat.EMConversation (chat service SDK, not served by any
 * registry). A conversation held in memory; no messages arrive, so nothing is unread.
 */
package com.easemob.chat;

public class EMConversation {

	public enum EMConversationType {
		Chat, ChatRoom
	}

	private EMConversationType type;

	EMConversation(EMConversationType type) {
		this.type = type;
	}

	public EMConversationType getType() {
		return type;
	}

	public int getUnreadMsgCount() {
		return 0;
	}
}

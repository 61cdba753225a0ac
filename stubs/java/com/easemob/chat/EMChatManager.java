/*
 * Stand-in for EaseMob's com.easemob.chat.EMChatManager (chat service SDK, not served by any
 * registry). Conversations are kept in memory, created on first request.
 */
package com.easemob.chat;

import java.util.Hashtable;

public class EMChatManager {

	private static EMChatManager instance;

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** Returns the conversation with username, creating an empty one if there is none. */
	public synchronized EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(type);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** Unread messages over all conversations. */
	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}
}

package com.elvalio.itelmobiledialer.ims;

/** The type of SendMessageActivity.chatStore; nothing uses it. */
final class ChatStore {
}

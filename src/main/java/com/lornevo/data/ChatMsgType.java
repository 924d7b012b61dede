package com.lornevo.data;

/**
 * One entry of the chat screen's option panel (ChatOptionLayout).
 */
public class ChatMsgType {

}

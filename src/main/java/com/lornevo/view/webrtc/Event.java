package com.lornevo.view.webrtc;

/**
 *
 * 用于webrtc的消息
 *
 */
public class Event {
}

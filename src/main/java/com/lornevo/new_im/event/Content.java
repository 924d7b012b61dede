package com.lornevo.new_im.event;

/**
 *
 * content基础类
 */
public class Content {

}

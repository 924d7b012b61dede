package com.lornevo.data;

import com.lornevo.data.msgs.UrlEntity;

/**
 * A launcher (springboard) entry; it is a url entity.
 */
public class Launcher extends UrlEntity {

	private static final long serialVersionUID = 1L;

}

/*
 * Empty body type for leave messages; it adds no fields to Content.
 */
package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;

public class ConferenceLeaveContent extends Content {

}

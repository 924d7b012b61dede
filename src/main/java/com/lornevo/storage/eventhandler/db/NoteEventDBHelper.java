/*
 * Abstract base tying note event handlers to EventStorageHandler, with no members.
 */
package com.lornevo.storage.eventhandler.db;

import com.lornevo.storage.eventhandler.EventStorageHandler;

public abstract class NoteEventDBHelper extends EventStorageHandler {
}

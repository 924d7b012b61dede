/*
 * Abstract DataObject subtype that adds nothing; SimpleUser and SimpleUserGroup extend it.
 */
package com.lornevo.data;

public abstract class SimpleObject extends DataObject {

}

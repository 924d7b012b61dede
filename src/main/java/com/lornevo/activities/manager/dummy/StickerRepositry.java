/*
 * Declares an empty class with no fields or methods.
 */
package com.lornevo.activities.manager.dummy;

public class StickerRepositry {

}

/*
 * Defines an empty class; it carries no fields or behaviour.
 */
package com.lornevo.http.download;

public class DownloadEvent {
}

/*
 * Declares an empty interface with no methods, adding no behavior to implementors.
 */
package org.brivonix;

public interface IModule {
}

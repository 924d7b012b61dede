package com.lornevo;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * Os.dup as a device answers it, where Robolectric (no native code) answers null: the same open
 * file, so that ExifInterface reads the picture of a file descriptor (as the picture editor's
 * ImageEditFragment asks it). For the start (@Config(shadows = OsDupShadow.class)).
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class OsDupShadow extends ShadowLinux {

    @Implementation
    protected FileDescriptor dup(FileDescriptor fd) {
        return fd;
    }
}

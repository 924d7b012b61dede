/*
 * Checks whether a protobuf message has a field given by name, looking the name up in the supplied
 * descriptor.
 */
package com.lornevo.new_im.util;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

public class PBUtils {
    public static boolean hasField(GeneratedMessageV3 message, Descriptors.Descriptor descriptor, String fieldName) {
        Descriptors.FieldDescriptor field = descriptor.findFieldByName(fieldName);
        // An unknown name gives false instead of passing a null field descriptor to the message.
        return field != null && message.hasField(field);
    }
}

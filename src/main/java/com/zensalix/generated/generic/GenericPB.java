package com.zensalix.generated.generic;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.List;

public final class GenericPB {
  private GenericPB() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  public interface ListValuesOrBuilder extends
      // @@protoc_insertion_point(interface_extends:ListValues)
      MessageOrBuilder {

    /**
     * <code>repeated string stringValue = 1;</code>
     * @return A list containing the stringValue.
     */
    List<String>
        getStringValueList();
    /**
     * <code>repeated string stringValue = 1;</code>
     * @return The count of stringValue.
     */
    int getStringValueCount();
    /**
     * <code>repeated string stringValue = 1;</code>
     * @param index The index of the element to return.
     * @return The stringValue at the given index.
     */
    String getStringValue(int index);
    /**
     * <code>repeated string stringValue = 1;</code>
     * @param index The index of the value to return.
     * @return The bytes of the stringValue at the given index.
     */
    com.google.protobuf.ByteString
        getStringValueBytes(int index);

    /**
     * <code>repeated sint32 sintValue = 2;</code>
     * @return A list containing the sintValue.
     */
    List<Integer> getSintValueList();
    /**
     * <code>repeated sint32 sintValue = 2;</code>
     * @return The count of sintValue.
     */
    int getSintValueCount();
    /**
     * <code>repeated sint32 sintValue = 2;</code>
     * @param index The index of the element to return.
     * @return The sintValue at the given index.
     */
    int getSintValue(int index);

    /**
     * <code>repeated sint64 slongValue = 3;</code>
     * @return A list containing the slongValue.
     */
    List<Long> getSlongValueList();
    /**
     * <code>repeated sint64 slongValue = 3;</code>
     * @return The count of slongValue.
     */
    int getSlongValueCount();
    /**
     * <code>repeated sint64 slongValue = 3;</code>
     * @param index The index of the element to return.
     * @return The slongValue at the given index.
     */
    long getSlongValue(int index);

    /**
     * <code>repeated double doubleValue = 4;</code>
     * @return A list containing the doubleValue.
     */
    List<Double> getDoubleValueList();
    /**
     * <code>repeated double doubleValue = 4;</code>
     * @return The count of doubleValue.
     */
    int getDoubleValueCount();
    /**
     * <code>repeated double doubleValue = 4;</code>
     * @param index The index of the element to return.
     * @return The doubleValue at the given index.
     */
    double getDoubleValue(int index);
  }

  /**
   * Protobuf type {@code ListValues}
   */
  public static final class ListValues extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:ListValues)
      ListValuesOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use ListValues.newBuilder() to construct.
    private ListValues(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    private ListValues() {
      stringValue_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      sintValue_ = java.util.Collections.emptyList();
      slongValue_ = java.util.Collections.emptyList();
      doubleValue_ = java.util.Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return UnknownFieldSet.getDefaultInstance();
    }
    private ListValues(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      int mutable_bitField0_ = 0;
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!input.skipField(tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              String s = input.readStringRequireUtf8();
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                stringValue_ = new com.google.protobuf.LazyStringArrayList();
                mutable_bitField0_ |= 0x00000001;
              }
              stringValue_.add(s);
              break;
            }
            case 16: {
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                sintValue_ = new java.util.ArrayList<Integer>();
                mutable_bitField0_ |= 0x00000002;
              }
              sintValue_.add(input.readSInt32());
              break;
            }
            case 18: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002) && input.getBytesUntilLimit() > 0) {
                sintValue_ = new java.util.ArrayList<Integer>();
                mutable_bitField0_ |= 0x00000002;
              }
              while (input.getBytesUntilLimit() > 0) {
                sintValue_.add(input.readSInt32());
              }
              input.popLimit(limit);
              break;
            }

            case 24: {
              if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                slongValue_ = new java.util.ArrayList<Long>();
                mutable_bitField0_ |= 0x00000004;
              }
              slongValue_.add(input.readSInt64());
              break;
            }
            case 26: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              if (!((mutable_bitField0_ & 0x00000004) == 0x00000004) && input.getBytesUntilLimit() > 0) {
                slongValue_ = new java.util.ArrayList<Long>();
                mutable_bitField0_ |= 0x00000004;
              }
              while (input.getBytesUntilLimit() > 0) {
                slongValue_.add(input.readSInt64());
              }
              input.popLimit(limit);
              break;
            }
            case 33: {
              if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                doubleValue_ = new java.util.ArrayList<Double>();
                mutable_bitField0_ |= 0x00000008;
              }
              doubleValue_.add(input.readDouble());
              break;
            }
            case 34: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              if (!((mutable_bitField0_ & 0x00000008) == 0x00000008) && input.getBytesUntilLimit() > 0) {
                doubleValue_ = new java.util.ArrayList<Double>();
                mutable_bitField0_ |= 0x00000008;
              }
              while (input.getBytesUntilLimit() > 0) {
                doubleValue_.add(input.readDouble());
              }
              input.popLimit(limit);
              break;
            }

          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(this);
      } finally {
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          stringValue_ = stringValue_.getUnmodifiableView();
        }
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          sintValue_ = java.util.Collections.unmodifiableList(sintValue_);
        }
        if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
          slongValue_ = java.util.Collections.unmodifiableList(slongValue_);
        }
        if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
          doubleValue_ = java.util.Collections.unmodifiableList(doubleValue_);
        }
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return GenericPB.internal_static_ListValues_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return GenericPB.internal_static_ListValues_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ListValues.class, Builder.class);
    }

    public static final int STRINGVALUE_FIELD_NUMBER = 1;
    private com.google.protobuf.LazyStringList stringValue_;
    /**
     * <code>repeated string stringValue = 1;</code>
     * @return A list containing the stringValue.
     */
    @Override
    public com.google.protobuf.ProtocolStringList
        getStringValueList() {
      return stringValue_;
    }
    /**
     * <code>repeated string stringValue = 1;</code>
     * @return The count of stringValue.
     */
    @Override
    public int getStringValueCount() {
      return stringValue_.size();
    }
    /**
     * <code>repeated string stringValue = 1;</code>
     * @param index The index of the element to return.
     * @return The stringValue at the given index.
     */
    @Override
    public String getStringValue(int index) {
      return stringValue_.get(index);
    }
    /**
     * <code>repeated string stringValue = 1;</code>
     * @param index The index of the value to return.
     * @return The bytes of the stringValue at the given index.
     */
    @Override
    public com.google.protobuf.ByteString
        getStringValueBytes(int index) {
      return stringValue_.getByteString(index);
    }

    public static final int SINTVALUE_FIELD_NUMBER = 2;
    private List<Integer> sintValue_;
    /**
     * <code>repeated sint32 sintValue = 2;</code>
     * @return A list containing the sintValue.
     */
    @java.lang.Override
    public List<Integer>
        getSintValueList() {
      return sintValue_;
    }
    /**
     * <code>repeated sint32 sintValue = 2;</code>
     * @return The count of sintValue.
     */
    public int getSintValueCount() {
      return sintValue_.size();
    }
    /**
     * <code>repeated sint32 sintValue = 2;</code>
     * @param index The index of the element to return.
     * @return The sintValue at the given index.
     */
    public int getSintValue(int index) {
      return sintValue_.get(index);
    }
    private int sintValueMemoizedSerializedSize = -1;

    public static final int SLONGVALUE_FIELD_NUMBER = 3;
    private List<Long> slongValue_;
    /**
     * <code>repeated sint64 slongValue = 3;</code>
     * @return A list containing the slongValue.
     */
    @java.lang.Override
    public List<Long>
        getSlongValueList() {
      return slongValue_;
    }
    /**
     * <code>repeated sint64 slongValue = 3;</code>
     * @return The count of slongValue.
     */
    public int getSlongValueCount() {
      return slongValue_.size();
    }
    /**
     * <code>repeated sint64 slongValue = 3;</code>
     * @param index The index of the element to return.
     * @return The slongValue at the given index.
     */
    public long getSlongValue(int index) {
      return slongValue_.get(index);
    }
    private int slongValueMemoizedSerializedSize = -1;

    public static final int DOUBLEVALUE_FIELD_NUMBER = 4;
    private List<Double> doubleValue_;
    /**
     * <code>repeated double doubleValue = 4;</code>
     * @return A list containing the doubleValue.
     */
    @java.lang.Override
    public List<Double>
        getDoubleValueList() {
      return doubleValue_;
    }
    /**
     * <code>repeated double doubleValue = 4;</code>
     * @return The count of doubleValue.
     */
    public int getDoubleValueCount() {
      return doubleValue_.size();
    }
    /**
     * <code>repeated double doubleValue = 4;</code>
     * @param index The index of the element to return.
     * @return The doubleValue at the given index.
     */
    public double getDoubleValue(int index) {
      return doubleValue_.get(index);
    }
    private int doubleValueMemoizedSerializedSize = -1;

    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
        throws IOException {
      getSerializedSize();
      for (int i = 0; i < stringValue_.size(); i++) {
        GeneratedMessageV3.writeString(output, 1, stringValue_.getRaw(i));
      }
      if (getSintValueList().size() > 0) {
        output.writeUInt32NoTag(18);
        output.writeUInt32NoTag(sintValueMemoizedSerializedSize);
      }
      for (int i = 0; i < sintValue_.size(); i++) {
        output.writeSInt32NoTag(sintValue_.get(i));
      }
      if (getSlongValueList().size() > 0) {
        output.writeUInt32NoTag(26);
        output.writeUInt32NoTag(slongValueMemoizedSerializedSize);
      }
      for (int i = 0; i < slongValue_.size(); i++) {
        output.writeSInt64NoTag(slongValue_.get(i));
      }
      if (getDoubleValueList().size() > 0) {
        output.writeUInt32NoTag(34);
        output.writeUInt32NoTag(doubleValueMemoizedSerializedSize);
      }
      for (int i = 0; i < doubleValue_.size(); i++) {
        output.writeDoubleNoTag(doubleValue_.get(i));
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      {
        int dataSize = 0;
        for (int i = 0; i < stringValue_.size(); i++) {
          dataSize += computeStringSizeNoTag(stringValue_.getRaw(i));
        }
        size += dataSize;
        size += 1 * getStringValueList().size();
      }
      {
        int dataSize = 0;
        for (int i = 0; i < sintValue_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeSInt32SizeNoTag(sintValue_.get(i));
        }
        size += dataSize;
        if (!getSintValueList().isEmpty()) {
          size += 1;
          size += com.google.protobuf.CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
        }
        sintValueMemoizedSerializedSize = dataSize;
      }
      {
        int dataSize = 0;
        for (int i = 0; i < slongValue_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeSInt64SizeNoTag(slongValue_.get(i));
        }
        size += dataSize;
        if (!getSlongValueList().isEmpty()) {
          size += 1;
          size += com.google.protobuf.CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
        }
        slongValueMemoizedSerializedSize = dataSize;
      }
      {
        int dataSize = 0;
        dataSize = 8 * getDoubleValueList().size();
        size += dataSize;
        if (!getDoubleValueList().isEmpty()) {
          size += 1;
          size += com.google.protobuf.CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
        }
        doubleValueMemoizedSerializedSize = dataSize;
      }
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof ListValues)) {
        return super.equals(obj);
      }
      ListValues other = (ListValues) obj;

      if (!getStringValueList()
          .equals(other.getStringValueList())) return false;
      if (!getSintValueList()
          .equals(other.getSintValueList())) return false;
      if (!getSlongValueList()
          .equals(other.getSlongValueList())) return false;
      if (!getDoubleValueList()
          .equals(other.getDoubleValueList())) return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptorForType().hashCode();
      if (getStringValueCount() > 0) {
        hash = (37 * hash) + STRINGVALUE_FIELD_NUMBER;
        hash = (53 * hash) + getStringValueList().hashCode();
      }
      if (getSintValueCount() > 0) {
        hash = (37 * hash) + SINTVALUE_FIELD_NUMBER;
        hash = (53 * hash) + getSintValueList().hashCode();
      }
      if (getSlongValueCount() > 0) {
        hash = (37 * hash) + SLONGVALUE_FIELD_NUMBER;
        hash = (53 * hash) + getSlongValueList().hashCode();
      }
      if (getDoubleValueCount() > 0) {
        hash = (37 * hash) + DOUBLEVALUE_FIELD_NUMBER;
        hash = (53 * hash) + getDoubleValueList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static ListValues parseFrom(
        com.google.protobuf.ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ListValues parseFrom(
        com.google.protobuf.ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ListValues parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ListValues parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ListValues parseFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static ListValues parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static ListValues parseDelimitedFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static ListValues parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static ListValues parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static ListValues parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ListValues prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code ListValues}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:ListValues)
        ListValuesOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return GenericPB.internal_static_ListValues_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return GenericPB.internal_static_ListValues_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ListValues.class, Builder.class);
      }

      // Construct using com.zensalix.generated.generic.GenericPB.ListValues.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (ListValues.alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        super.clear();
        stringValue_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000001);
        sintValue_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        slongValue_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        doubleValue_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return GenericPB.internal_static_ListValues_descriptor;
      }

      @Override
      public ListValues getDefaultInstanceForType() {
        return ListValues.getDefaultInstance();
      }

      @Override
      public ListValues build() {
        ListValues result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public ListValues buildPartial() {
        ListValues result = new ListValues(this);
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          stringValue_ = stringValue_.getUnmodifiableView();
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.stringValue_ = stringValue_;
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          sintValue_ = java.util.Collections.unmodifiableList(sintValue_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.sintValue_ = sintValue_;
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          slongValue_ = java.util.Collections.unmodifiableList(slongValue_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.slongValue_ = slongValue_;
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          doubleValue_ = java.util.Collections.unmodifiableList(doubleValue_);
          bitField0_ = (bitField0_ & ~0x00000008);
        }
        result.doubleValue_ = doubleValue_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        if (other instanceof ListValues) {
          return mergeFrom((ListValues)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ListValues other) {
        if (other == ListValues.getDefaultInstance()) return this;
        if (!other.stringValue_.isEmpty()) {
          if (stringValue_.isEmpty()) {
            stringValue_ = other.stringValue_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureStringValueIsMutable();
            stringValue_.addAll(other.stringValue_);
          }
          onChanged();
        }
        if (!other.sintValue_.isEmpty()) {
          if (sintValue_.isEmpty()) {
            sintValue_ = other.sintValue_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureSintValueIsMutable();
            sintValue_.addAll(other.sintValue_);
          }
          onChanged();
        }
        if (!other.slongValue_.isEmpty()) {
          if (slongValue_.isEmpty()) {
            slongValue_ = other.slongValue_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureSlongValueIsMutable();
            slongValue_.addAll(other.slongValue_);
          }
          onChanged();
        }
        if (!other.doubleValue_.isEmpty()) {
          if (doubleValue_.isEmpty()) {
            doubleValue_ = other.doubleValue_;
            bitField0_ = (bitField0_ & ~0x00000008);
          } else {
            ensureDoubleValueIsMutable();
            doubleValue_.addAll(other.doubleValue_);
          }
          onChanged();
        }
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        ListValues parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (ListValues) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      private com.google.protobuf.LazyStringList stringValue_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      private void ensureStringValueIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          stringValue_ = new com.google.protobuf.LazyStringArrayList(stringValue_);
          bitField0_ |= 0x00000001;
         }
      }
      /**
       * <code>repeated string stringValue = 1;</code>
       * @return A list containing the stringValue.
       */
      public com.google.protobuf.ProtocolStringList
          getStringValueList() {
        return stringValue_.getUnmodifiableView();
      }
      /**
       * <code>repeated string stringValue = 1;</code>
       * @return The count of stringValue.
       */
      public int getStringValueCount() {
        return stringValue_.size();
      }
      /**
       * <code>repeated string stringValue = 1;</code>
       * @param index The index of the element to return.
       * @return The stringValue at the given index.
       */
      public String getStringValue(int index) {
        return stringValue_.get(index);
      }
      /**
       * <code>repeated string stringValue = 1;</code>
       * @param index The index of the value to return.
       * @return The bytes of the stringValue at the given index.
       */
      public com.google.protobuf.ByteString
          getStringValueBytes(int index) {
        return stringValue_.getByteString(index);
      }
      /**
       * <code>repeated string stringValue = 1;</code>
       * @param index The index to set the value at.
       * @param value The stringValue to set.
       * @return This builder for chaining.
       */
      public Builder setStringValue(
          int index, String value) {
        if (value == null) { throw new NullPointerException(); }
        ensureStringValueIsMutable();
        stringValue_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string stringValue = 1;</code>
       * @param value The stringValue to add.
       * @return This builder for chaining.
       */
      public Builder addStringValue(
          String value) {
        if (value == null) { throw new NullPointerException(); }
        ensureStringValueIsMutable();
        stringValue_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string stringValue = 1;</code>
       * @param values The stringValue to add.
       * @return This builder for chaining.
       */
      public Builder addAllStringValue(
          Iterable<String> values) {
        ensureStringValueIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, stringValue_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string stringValue = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearStringValue() {
        stringValue_ =
          com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string stringValue = 1;</code>
       * @param value The bytes of the stringValue to add.
       * @return This builder for chaining.
       */
      public Builder addStringValueBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        checkByteStringIsUtf8(value);
        ensureStringValueIsMutable();
        stringValue_.add(value);
        onChanged();
        return this;
      }

      private List<Integer> sintValue_ = java.util.Collections.emptyList();
      private void ensureSintValueIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          sintValue_ = new java.util.ArrayList<Integer>(sintValue_);
          bitField0_ |= 0x00000002;
         }
      }
      /**
       * <code>repeated sint32 sintValue = 2;</code>
       * @return A list containing the sintValue.
       */
      public List<Integer>
          getSintValueList() {
        return java.util.Collections.unmodifiableList(sintValue_);
      }
      /**
       * <code>repeated sint32 sintValue = 2;</code>
       * @return The count of sintValue.
       */
      public int getSintValueCount() {
        return sintValue_.size();
      }
      /**
       * <code>repeated sint32 sintValue = 2;</code>
       * @param index The index of the element to return.
       * @return The sintValue at the given index.
       */
      public int getSintValue(int index) {
        return sintValue_.get(index);
      }
      /**
       * <code>repeated sint32 sintValue = 2;</code>
       * @param index The index to set the value at.
       * @param value The sintValue to set.
       * @return This builder for chaining.
       */
      public Builder setSintValue(
          int index, int value) {
        ensureSintValueIsMutable();
        sintValue_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated sint32 sintValue = 2;</code>
       * @param value The sintValue to add.
       * @return This builder for chaining.
       */
      public Builder addSintValue(int value) {
        ensureSintValueIsMutable();
        sintValue_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated sint32 sintValue = 2;</code>
       * @param values The sintValue to add.
       * @return This builder for chaining.
       */
      public Builder addAllSintValue(
          Iterable<? extends Integer> values) {
        ensureSintValueIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, sintValue_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated sint32 sintValue = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearSintValue() {
        sintValue_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
        return this;
      }

      private List<Long> slongValue_ = java.util.Collections.emptyList();
      private void ensureSlongValueIsMutable() {
        if (!((bitField0_ & 0x00000004) == 0x00000004)) {
          slongValue_ = new java.util.ArrayList<Long>(slongValue_);
          bitField0_ |= 0x00000004;
         }
      }
      /**
       * <code>repeated sint64 slongValue = 3;</code>
       * @return A list containing the slongValue.
       */
      public List<Long>
          getSlongValueList() {
        return java.util.Collections.unmodifiableList(slongValue_);
      }
      /**
       * <code>repeated sint64 slongValue = 3;</code>
       * @return The count of slongValue.
       */
      public int getSlongValueCount() {
        return slongValue_.size();
      }
      /**
       * <code>repeated sint64 slongValue = 3;</code>
       * @param index The index of the element to return.
       * @return The slongValue at the given index.
       */
      public long getSlongValue(int index) {
        return slongValue_.get(index);
      }
      /**
       * <code>repeated sint64 slongValue = 3;</code>
       * @param index The index to set the value at.
       * @param value The slongValue to set.
       * @return This builder for chaining.
       */
      public Builder setSlongValue(
          int index, long value) {
        ensureSlongValueIsMutable();
        slongValue_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated sint64 slongValue = 3;</code>
       * @param value The slongValue to add.
       * @return This builder for chaining.
       */
      public Builder addSlongValue(long value) {
        ensureSlongValueIsMutable();
        slongValue_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated sint64 slongValue = 3;</code>
       * @param values The slongValue to add.
       * @return This builder for chaining.
       */
      public Builder addAllSlongValue(
          Iterable<? extends Long> values) {
        ensureSlongValueIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, slongValue_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated sint64 slongValue = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearSlongValue() {
        slongValue_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
        return this;
      }

      private List<Double> doubleValue_ = java.util.Collections.emptyList();
      private void ensureDoubleValueIsMutable() {
        if (!((bitField0_ & 0x00000008) == 0x00000008)) {
          doubleValue_ = new java.util.ArrayList<Double>(doubleValue_);
          bitField0_ |= 0x00000008;
         }
      }
      /**
       * <code>repeated double doubleValue = 4;</code>
       * @return A list containing the doubleValue.
       */
      public List<Double>
          getDoubleValueList() {
        return java.util.Collections.unmodifiableList(doubleValue_);
      }
      /**
       * <code>repeated double doubleValue = 4;</code>
       * @return The count of doubleValue.
       */
      public int getDoubleValueCount() {
        return doubleValue_.size();
      }
      /**
       * <code>repeated double doubleValue = 4;</code>
       * @param index The index of the element to return.
       * @return The doubleValue at the given index.
       */
      public double getDoubleValue(int index) {
        return doubleValue_.get(index);
      }
      /**
       * <code>repeated double doubleValue = 4;</code>
       * @param index The index to set the value at.
       * @param value The doubleValue to set.
       * @return This builder for chaining.
       */
      public Builder setDoubleValue(
          int index, double value) {
        ensureDoubleValueIsMutable();
        doubleValue_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated double doubleValue = 4;</code>
       * @param value The doubleValue to add.
       * @return This builder for chaining.
       */
      public Builder addDoubleValue(double value) {
        ensureDoubleValueIsMutable();
        doubleValue_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated double doubleValue = 4;</code>
       * @param values The doubleValue to add.
       * @return This builder for chaining.
       */
      public Builder addAllDoubleValue(
          Iterable<? extends Double> values) {
        ensureDoubleValueIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, doubleValue_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated double doubleValue = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearDoubleValue() {
        doubleValue_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return this;
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return this;
      }


      // @@protoc_insertion_point(builder_scope:ListValues)
    }

    // @@protoc_insertion_point(class_scope:ListValues)
    private static final ListValues DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new ListValues();
    }

    public static ListValues getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<ListValues>
        PARSER = new AbstractParser<ListValues>() {
      @Override
      public ListValues parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new ListValues(input, extensionRegistry);
      }
    };

    public static Parser<ListValues> parser() {
      return PARSER;
    }

    @Override
    public Parser<ListValues> getParserForType() {
      return PARSER;
    }

    @Override
    public ListValues getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  private static final Descriptors.Descriptor
    internal_static_ListValues_descriptor;
  private static final GeneratedMessageV3.FieldAccessorTable
      internal_static_ListValues_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\n\u0014GenericRequest.proto\"]\n\nListValues\u0012\u0013\n\u000bstringValue\u0018\u0001 \u0003(\t\u0012\u0011\n\tsintValue\u0018\u0002 \u0003(\u0011\u0012\u0012\n\nslongValue\u0018\u0003 \u0003(\u0012\u0012\u0013\n\u000bdoubleValue\u0018\u0004 \u0003(\u0001B)\n\u001ccom.pbdata.generated.genericB\tGenericPBb\u0006proto3"
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          @Override
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    internal_static_ListValues_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_ListValues_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_ListValues_descriptor,
        new String[] { "StringValue", "SintValue", "SlongValue", "DoubleValue", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}

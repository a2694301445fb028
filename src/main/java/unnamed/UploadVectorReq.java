/*
 * Defines two protocol buffer message classes: a batch request with an int32 Type, a ModelName
 * string and a repeated list of item records, and the item record itself, which has a file
 * identifier, part number, type, suffix, 64-bit modify time and a packed list of floats. Each
 * message is immutable and is built through a nested builder whose buildPartial hands its field
 * values to a new message. Parsing runs in a private constructor that reads tags from a
 * CodedInputStream; the static PARSER wraps it, and every parseFrom overload reaches it.
 * Serialization skips fields left at their default values, and the record's writeTo depends on
 * lengths memoized by getSerializedSize. The static block at the end builds the descriptors and
 * field accessor tables that getDescriptor and reflection use.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Internal;
import com.google.protobuf.Parser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.Message;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as a namespace holding both message classes, their shared OrBuilder interface and the
 * static descriptor state they look up.
 */
public final class UploadVectorReq {
  /**
   * Immutable message with Type (field 1, int32), ModelName (field 2, string) and Data (field 3,
   * repeated UploadVectorData); instances come from the builder, the parser or DEFAULT_INSTANCE.
   */
  public static final class BatchUploadVectorReq extends
      GeneratedMessageV3 implements MessageOrBuilder {
    private static final long serialVersionUID = 0;

    /**
     * Used only by the builder's buildPartial, which assigns every field right after this call.
     */
    private BatchUploadVectorReq(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    /**
     * Sets proto3 defaults (type_ is already 0). The parsing constructor starts here, so any field
     * absent from the input keeps these values.
     */
    private BatchUploadVectorReq() {
      modelName_ = "";
      data_ = Collections.emptyList();
    }

    /**
     * Reflection hook in the protobuf runtime that needs a blank instance of this class.
     */
    @Override
    protected Object newInstance(
            GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new BatchUploadVectorReq();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    /**
     * Reads fields until readTag returns 0 at end of input, or until parseUnknownField reports an
     * end-group tag. Each tag is (field number << 3) | wire type: 8 is field 1 as a varint, 18 is
     * field 2 length-delimited, and 26 = (3 << 3) | 2 is one length-delimited Data element.
     */
    private BatchUploadVectorReq(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      // Rejects a null registry before any bytes are read, so the failure is a
      // NullPointerException and never a half-parsed message.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      // Bit 0 records whether data_ has been replaced by a private ArrayList. Until then data_ is
      // the shared immutable empty list, which cannot take add calls.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          if (tag == 0) {
            done = true;
          } else if (tag == 8) {

            // A repeated tag overwrites the earlier value, so the last occurrence in the input
            // wins.
            type_ = input.readInt32();
          } else if (tag == 18) {
            // Throws InvalidProtocolBufferException when the bytes are not valid UTF-8, so the
            // message cannot hold a malformed name.
            String s = input.readStringRequireUtf8();

            modelName_ = s;
          } else if (tag == 26) {
            // The first Data element swaps in a fresh ArrayList; later elements append to that
            // same list.
            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
              data_ = new ArrayList<UploadVectorData>();
              mutable_bitField0_ |= 0x00000001;
            }
            // Each element is a nested length-delimited message, decoded by UploadVectorData's
            // parser with the same extension registry.
            data_.add(
                input.readMessage(UploadVectorData.parser(), extensionRegistry));
          } else {
            // Unrecognized fields are kept in unknownFields, so writeTo writes them back out; a
            // false return (end-group tag) stops the loop.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message so callers such as the builder's mergeFrom can keep
        // the fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Wraps any other I/O failure in the protobuf exception type, still carrying the partial
        // message.
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partial message exposes an unmodifiable
        // Data list and a frozen unknown-field set.
        if (((mutable_bitField0_ & 0x00000001) != 0)) {
          data_ = Collections.unmodifiableList(data_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor that the outer class's static block assigns; referencing it triggers
     * that block if it has not yet run.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return UploadVectorReq.batchUploadVectorReqDescriptor;
    }

    /**
     * Binds the reflective accessors to this class and its builder on first use; later calls
     * return the table that is already bound.
     */
    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return UploadVectorReq.batchUploadVectorReqFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              BatchUploadVectorReq.class, BatchUploadVectorReqBuilder.class);
    }

    public static final int TYPE_FIELD_NUMBER = 1;
    private int type_;
    /**
     * <code>int32 Type = 1;</code>
     * @return The type.
     */
    public int getType() {
      return type_;
    }

    /**
     * Holds either a String or a ByteString. The two getters below convert it and cache the
     * result; volatile lets other threads see the cached form.
     */
    public static final int MODEL_NAME_FIELD_NUMBER = 2;
    private volatile Object modelName_;
    /**
     * <code>string ModelName = 2;</code>
     * @return The modelName.
     */
    public String getModelName() {
      // A parsed message stores a String, but a ByteString can arrive through a builder merge; in
      // that case it is decoded once and the String replaces it.
      Object ref = modelName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        modelName_ = s;
        return s;
      }
    }
    /**
     * <code>string ModelName = 2;</code>
     * @return The bytes for modelName.
     */
    public ByteString
        getModelNameBytes() {
      // Encodes the String to UTF-8 once and caches the ByteString, so the field may switch form
      // depending on which getter ran last; both getters accept either form.
      Object ref = modelName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        modelName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int DATA_FIELD_NUMBER = 3;
    /**
     * After construction this is either Collections.emptyList, an unmodifiable wrapper, or a list
     * frozen by the builder; the getters return it as is, without copying.
     */
    private List<UploadVectorData> data_;
    /**
     * <code>repeated UploadVectorData Data = 3;</code>
     */
    public List<UploadVectorData> getDataList() {
      return data_;
    }
    /**
     * <code>
     * repeated UploadVectorData Data = 3;
     * </code>
     */
    public List<? extends UploadVectorDataOrBuilder>
        getDataOrBuilderList() {
      return data_;
    }
    /**
     * <code>repeated UploadVectorData Data = 3;</code>
     */
    public int getDataCount() {
      return data_.size();
    }
    /**
     * <code>repeated UploadVectorData Data = 3;</code>
     */
    public UploadVectorData getData(int index) {
      // An index outside 0 to getDataCount() - 1 throws IndexOutOfBoundsException from the list.
      return data_.get(index);
    }
    /**
     * <code>
     * repeated UploadVectorData Data = 3;
     * </code>
     */
    public UploadVectorDataOrBuilder getDataOrBuilder(
        int index) {
      return data_.get(index);
    }

    /**
     * Cache for isInitialized: -1 means not yet checked, 0 false, 1 true. This message has no
     * required fields, so the check stores 1 and returns true.
     */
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
      // Writes fields in field-number order and leaves out proto3 defaults; a Type of 0 takes no
      // bytes at all.
      if (type_ != 0) {
        output.writeInt32(1, type_);
      }
      // getModelNameBytes serves as the empty test and also caches the encoded bytes, so
      // writeString emits them without encoding a second time.
      if (!getModelNameBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 2, modelName_);
      }
      // Each element is written with tag 26 and a length prefix; that prefix comes from the
      // element's own memoized size.
      for (int i = 0; i < data_.size(); i++) {
        output.writeMessage(3, data_.get(i));
      }
      // Unknown fields go last, after all known fields.
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // memoizedSize is -1 until the first computation. Because the message is immutable, the
      // cached value stays correct.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // Worked size: type_ = 5 takes 1 tag byte plus 1 varint byte, so 2 bytes; a negative int32
      // is sign-extended to a 10-byte varint, so 11 bytes.
      if (type_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(1, type_);
      }
      if (!getModelNameBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(2, modelName_);
      }
      for (int i = 0; i < data_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(3, data_.get(i));
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      // An object of another class goes to the superclass comparison; same-class objects are
      // compared field by field below, unknown fields included.
      if (!(obj instanceof BatchUploadVectorReq)) {
        return super.equals(obj);
      }
      BatchUploadVectorReq other = (BatchUploadVectorReq) obj;

      if (getType()
          != other.getType()) return false;
      if (!getModelName()
          .equals(other.getModelName())) return false;
      if (!getDataList()
          .equals(other.getDataList())) return false;
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // A memoized hash of 0 means not computed, so a message whose hash really is 0 is hashed
      // again on each call.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Mixes in the descriptor, then for each field its number times 37 and its value times 53.
      // Type and ModelName are mixed even at their defaults; Data only when non-empty.
      int hash = 779;
      hash = (37 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + TYPE_FIELD_NUMBER;
      hash = (53 * hash) + getType();
      hash = (37 * hash) + MODEL_NAME_FIELD_NUMBER;
      hash = (53 * hash) + getModelName().hashCode();
      if (getDataCount() > 0) {
        hash = (37 * hash) + DATA_FIELD_NUMBER;
        hash = (53 * hash) + getDataList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * The byte-buffer, ByteString and byte-array overloads call parser() directly and report
     * failures as InvalidProtocolBufferException.
     */
    public static BatchUploadVectorReq parseFrom(
            ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data);
    }
    public static BatchUploadVectorReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data, extensionRegistry);
    }
    public static BatchUploadVectorReq parseFrom(
            ByteString data)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data);
    }
    public static BatchUploadVectorReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data, extensionRegistry);
    }
    public static BatchUploadVectorReq parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data);
    }
    public static BatchUploadVectorReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data, extensionRegistry);
    }
    /**
     * The stream overloads go through parseWithIOException, which rethrows an underlying
     * IOException as itself and does not wrap it.
     */
    public static BatchUploadVectorReq parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static BatchUploadVectorReq parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then parses exactly that many bytes, so several messages
     * can share one stream.
     */
    public static BatchUploadVectorReq parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static BatchUploadVectorReq parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static BatchUploadVectorReq parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static BatchUploadVectorReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public BatchUploadVectorReqBuilder
        newBuilderForType() {
      return newBuilder();
    }

    /**
     * Produces an empty builder, because the default instance's toBuilder skips merging.
     */
    public static BatchUploadVectorReqBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * The returned builder starts with the prototype's non-default fields and its Data elements
     * appended.
     */
    public static BatchUploadVectorReqBuilder newBuilder(BatchUploadVectorReq prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeBatchReq(prototype);
    }
    @Override
    public BatchUploadVectorReqBuilder toBuilder() {
      // Merging the default instance would copy nothing, so it gets a bare builder; any other
      // instance merges itself into the new builder.
      return this == DEFAULT_INSTANCE
          ? new BatchUploadVectorReqBuilder() : new BatchUploadVectorReqBuilder().mergeBatchReq(this);
    }

    /**
     * A builder with a parent sends onChanged notifications upward when it is nested inside
     * another builder.
     */
    @Override
    protected BatchUploadVectorReqBuilder newBuilderForType(
        GeneratedMessageV3.BuilderParent parent) {
      BatchUploadVectorReqBuilder builder = new BatchUploadVectorReqBuilder(parent);
      return builder;
    }

    public static BatchUploadVectorReq getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Shared all-default instance; mergeBatchReq and toBuilder test for it by identity to skip
     * work.
     */
    private static final BatchUploadVectorReq DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new BatchUploadVectorReq();
    }

    @Override
    public BatchUploadVectorReq getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    /**
     * parsePartialFrom just runs the parsing constructor; AbstractParser's parseFrom methods add
     * the initialization check, which always passes for this message.
     */
    private static final Parser<BatchUploadVectorReq>
        PARSER = new com.google.protobuf.AbstractParser<BatchUploadVectorReq>() {
      @Override
      public BatchUploadVectorReq parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new BatchUploadVectorReq(input, extensionRegistry);
      }
    };

    public static Parser<BatchUploadVectorReq> parser() {
      return PARSER;
    }

    @Override
    public Parser<BatchUploadVectorReq> getParserForType() {
      return PARSER;
    }

    /**
     * Mutable builder for the batch message. Data lives either in data_ or in dataBuilder_, never
     * both: once getDataFieldBuilder runs, data_ is null and every Data operation goes through
     * dataBuilder_.
     */
    public static final class BatchUploadVectorReqBuilder extends
        GeneratedMessageV3.Builder<BatchUploadVectorReqBuilder> implements MessageOrBuilder {
      private int type_;
      /**
       * <code>int32 Type = 1;</code>
       * @param value The type to set.
       * @return This builder for chaining.
       */
      public BatchUploadVectorReqBuilder setType(int value) {

        type_ = value;
        // onChanged lets a parent builder, if there is one, know this builder's contents changed.
        onChanged();
        return this;
      }

      /**
       * Holds a String or a ByteString; mergeBatchReq copies the other message's raw form directly
       * into it.
       */
      private Object modelName_ = "";
      /**
       * <code>string ModelName = 2;</code>
       * @param value The modelName to set.
       * @return This builder for chaining.
       */
      public BatchUploadVectorReqBuilder setModelName(
          String value) {
        // getClass on a null value throws NullPointerException, so a null name is rejected before
        // any state changes.
        value.getClass();
  
        modelName_ = value;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared immutable empty list; bit 0 of bitField0_ says whether data_ is an
       * ArrayList this builder owns.
       */
      private List<UploadVectorData> data_ =
        Collections.emptyList();
      /**
       * Copy-on-write: a list shared with a built message or adopted from another message is
       * copied before the first change, so the other owner never sees it change.
       */
      private void ensureDataIsMutable() {
        if (!((bitField0_ & 0x00000001) != 0)) {
          data_ = new ArrayList<UploadVectorData>(data_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Null until getDataFieldBuilder is called; after that it holds the Data elements and data_
       * stays null.
       */
      private RepeatedFieldBuilderV3<
          UploadVectorData, UploadVectorData.UploadVectorDataBuilder, UploadVectorDataOrBuilder> dataBuilder_;

      /**
       * <code>repeated UploadVectorData Data = 3;</code>
       */
      public BatchUploadVectorReqBuilder addAllData(
          Iterable<? extends UploadVectorData> values) {
        // Without a field builder the values are appended to the owned list; otherwise they are
        // handed to dataBuilder_, which does its own change notification.
        if (dataBuilder_ == null) {
          ensureDataIsMutable();
          com.google.protobuf.AbstractMessageLite.Builder.addAll(values, data_);
          onChanged();
        } else {
          dataBuilder_.addAllMessages(values);
        }
        return this;
      }
      private RepeatedFieldBuilderV3<
          UploadVectorData, UploadVectorData.UploadVectorDataBuilder, UploadVectorDataOrBuilder>
          getDataFieldBuilder() {
        // Moves the current list into a RepeatedFieldBuilderV3, passing whether the list is
        // already owned (so it can be used in place), the parent for notifications and the clean
        // flag. It then nulls data_, so the two stores never both hold elements.
        if (dataBuilder_ == null) {
          dataBuilder_ = new RepeatedFieldBuilderV3<
              UploadVectorData, UploadVectorData.UploadVectorDataBuilder, UploadVectorDataOrBuilder>(
                  data_,
                  ((bitField0_ & 0x00000001) != 0),
                  getParentForChildren(),
                  isClean());
          data_ = null;
        }
        return dataBuilder_;
      }

      @Override
      public BatchUploadVectorReq getDefaultInstanceForType() {
        return BatchUploadVectorReq.getDefaultInstance();
      }

      @Override
      public BatchUploadVectorReq build() {
        // buildPartial does the work; the initialization check cannot fail for this message, so
        // the exception branch is not reached.
        BatchUploadVectorReq result = buildPartial();
        if (!result.isInitialized()) {
        throw com.google.protobuf.AbstractMessage.Builder
          .newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public BatchUploadVectorReq buildPartial() {
        // Scalars are copied across. An owned list is frozen and bit 0 is cleared, so the next
        // change in this builder copies first and leaves the list now held by result alone.
        BatchUploadVectorReq result = new BatchUploadVectorReq(this);
        result.type_ = type_;
        result.modelName_ = modelName_;
        if (dataBuilder_ == null) {
          if (((bitField0_ & 0x00000001) != 0)) {
            // Example: after adding two elements (bit 0 set) a build wraps the same ArrayList; a
            // later addAllData copies those two elements into a new list before adding, so the
            // built message still holds two.
            data_ = Collections.unmodifiableList(data_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.data_ = data_;
        } else {
          // With a field builder, the built list comes from dataBuilder_.build() and holds built
          // element messages.
          result.data_ = dataBuilder_.build();
        }
        onBuilt();
        return result;
      }

      /**
       * Only bit 0x1 is used: it marks data_ in this builder, and vector_ in the record's builder,
       * as an owned mutable list.
       */
      private int bitField0_;

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
        return UploadVectorReq.batchUploadVectorReqDescriptor;
      }

      @Override
      public BatchUploadVectorReqBuilder clone() {
        return super.clone();
      }
      @Override
      public BatchUploadVectorReqBuilder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public BatchUploadVectorReqBuilder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }

      @Override
      protected GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return UploadVectorReq.batchUploadVectorReqFieldAccessorTable
            .ensureFieldAccessorsInitialized(BatchUploadVectorReq.class, BatchUploadVectorReqBuilder.class);
      }
      @Override
      public final BatchUploadVectorReqBuilder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
      @Override
      public final BatchUploadVectorReqBuilder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }
      /**
       * Parses a whole message and merges it in. On a parse error the finally block still merges
       * whatever was read before the exception leaves.
       */
      @Override
      public BatchUploadVectorReqBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        BatchUploadVectorReq parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (BatchUploadVectorReq) e.getUnfinishedMessage();
          // Returns the IOException underneath if the failure came from I/O; otherwise the
          // protobuf exception itself is thrown.
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeBatchReq(parsedMessage);
          }
        }
        return this;
      }

      private BatchUploadVectorReqBuilder() {
        maybeForceBuilderInitialization();
      }

      private BatchUploadVectorReqBuilder(
          GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      /**
       * Creates dataBuilder_ up front only when the runtime's alwaysUseFieldBuilders flag is set;
       * otherwise it is created lazily.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessageV3.alwaysUseFieldBuilders) {
          getDataFieldBuilder();
        }
      }

      /**
       * Same-type messages go through the typed merge; any other Message is merged by the
       * superclass's descriptor-driven code.
       */
      @Override
      public BatchUploadVectorReqBuilder mergeFrom(
          Message other) {
        if (other instanceof BatchUploadVectorReq) {
          return mergeBatchReq((BatchUploadVectorReq)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merge rules: a scalar is overwritten only when the other value is non-default, so a merge
       * can never reset a field to 0 or to an empty string. Data elements are appended. Example:
       * this Type 3 and other Type 0 keeps 3; other Type 7 gives 7.
       */
      public BatchUploadVectorReqBuilder mergeBatchReq(BatchUploadVectorReq other) {
        if (other == BatchUploadVectorReq.getDefaultInstance()) return this;
        if (other.getType() != 0) {
          setType(other.getType());
        }
        if (!other.getModelName().isEmpty()) {
          // Copies the other message's raw String or ByteString without converting it.
          modelName_ = other.modelName_;

          onChanged();
        }
        if (dataBuilder_ == null) {
          if (!other.data_.isEmpty()) {
            // An empty builder list adopts the other message's immutable list without copying;
            // clearing bit 0 forces a copy before any later change.
            if (data_.isEmpty()) {
              data_ = other.data_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureDataIsMutable();
              data_.addAll(other.data_);
            }
            onChanged();
          }
        } else {
          if (!other.data_.isEmpty()) {
            // An empty field builder is disposed and the list adopted directly, saving one wrapper
            // per element; the field builder is rebuilt only when alwaysUseFieldBuilders is set.
            if (dataBuilder_.isEmpty()) {
              dataBuilder_.dispose();
              dataBuilder_ = null;
              data_ = other.data_;
              bitField0_ = (bitField0_ & ~0x00000001);
              dataBuilder_ = 
                GeneratedMessageV3.alwaysUseFieldBuilders
                   ? getDataFieldBuilder() : null;
            } else {
              dataBuilder_.addAllMessages(other.data_);
            }
          }
        }
        // Unknown fields are merged too. The final onChanged fires even when nothing else changed.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }
    }

  }

  /**
   * Immutable record with LocalFileId (1, string), PartId (2, int32), Type (3, int32), Suffix (4,
   * string), ModifyTime (5, int64) and Vector (6, repeated float written packed).
   */
  public static final class UploadVectorData extends
      GeneratedMessageV3 implements UploadVectorDataOrBuilder {
    private static final long serialVersionUID = 0;

    private UploadVectorData(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    /**
     * Defaults: empty strings, zero numbers, and an empty immutable FloatList for vector_.
     */
    private UploadVectorData() {
      localFileId_ = "";
      suffix_ = "";
      vector_ = emptyFloatList();
    }

    @Override
    protected Object newInstance(
            GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new UploadVectorData();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    /**
     * Tags: 10 = field 1 string, 16 = field 2 varint, 24 = field 3 varint, 34 = field 4 string, 40
     * = field 5 varint, 50 = field 6 as a packed block and 53 = field 6 as one fixed32 float. Both
     * forms of field 6 are accepted and may be mixed; values accumulate in input order.
     */
    private UploadVectorData(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              String s = input.readStringRequireUtf8();

              localFileId_ = s;
              break;
            }
            case 16: {

              partId_ = input.readInt32();
              break;
            }
            case 24: {

              type_ = input.readInt32();
              break;
            }
            case 34: {
              String s = input.readStringRequireUtf8();

              suffix_ = s;
              break;
            }
            case 40: {

              modifyTime_ = input.readInt64();
              break;
            }
            case 50: {
              // pushLimit confines reads to the block's declared length and returns the previous
              // limit, which popLimit restores. Each float is a fixed 4 bytes, so a 12-byte block
              // yields 3 floats.
              int length = input.pushLimit(input.readRawVarint32());
              // Allocates only for a non-empty block, so a zero-length packed block leaves vector_
              // as it was.
              if (!((mutable_bitField0_ & 0x00000001) != 0) && input.getBytesUntilLimit() > 0) {
                vector_ = newFloatList();
                mutable_bitField0_ |= 0x00000001;
              }
              while (input.getBytesUntilLimit() > 0) {
                vector_.addFloat(input.readFloat());
              }
              input.popLimit(length);
              break;
            }
            case 53: {
              // The unpacked form allocates the mutable list on its first float, the same way the
              // packed path does.
              if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                vector_ = newFloatList();
                mutable_bitField0_ |= 0x00000001;
              }
              vector_.addFloat(input.readFloat());
              break;
            }
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Freezes the FloatList so any later add on this message's list throws.
        if (((mutable_bitField0_ & 0x00000001) != 0)) {
          vector_.makeImmutable();
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return UploadVectorReq.uploadVectorDataDescriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return UploadVectorReq.uploadVectorDataFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UploadVectorData.class, UploadVectorDataBuilder.class);
    }

    public static final int LOCAL_FILE_ID_FIELD_NUMBER = 1;
    /**
     * String or ByteString with the same lazy conversion and caching as ModelName in the batch
     * message.
     */
    private volatile Object localFileId_;
    /**
     * <code>string LocalFileId = 1;</code>
     * @return The localFileId.
     */
    public String getLocalFileId() {
      Object ref = localFileId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        localFileId_ = s;
        return s;
      }
    }
    /**
     * <code>string LocalFileId = 1;</code>
     * @return The bytes for localFileId.
     */
    public ByteString
        getLocalFileIdBytes() {
      Object ref = localFileId_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        localFileId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int PART_ID_FIELD_NUMBER = 2;
    private int partId_;
    /**
     * <code>int32 PartId = 2;</code>
     * @return The partId.
     */
    public int getPartId() {
      return partId_;
    }

    public static final int TYPE_FIELD_NUMBER = 3;
    private int type_;
    /**
     * <code>int32 Type = 3;</code>
     * @return The type.
     */
    public int getType() {
      return type_;
    }

    public static final int SUFFIX_FIELD_NUMBER = 4;
    private volatile Object suffix_;
    /**
     * <code>string Suffix = 4;</code>
     * @return The suffix.
     */
    public String getSuffix() {
      Object ref = suffix_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        suffix_ = s;
        return s;
      }
    }
    /**
     * <code>string Suffix = 4;</code>
     * @return The bytes for suffix.
     */
    public ByteString
        getSuffixBytes() {
      Object ref = suffix_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        suffix_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int MODIFY_TIME_FIELD_NUMBER = 5;
    private long modifyTime_;
    /**
     * <code>int64 ModifyTime = 5;</code>
     * @return The modifyTime.
     */
    public long getModifyTime() {
      return modifyTime_;
    }

    public static final int VECTOR_FIELD_NUMBER = 6;
    /**
     * A FloatList stores primitive floats; getVectorList exposes it as List<Float>, which boxes on
     * access, while getVector reads the primitive with getFloat.
     */
    private Internal.FloatList vector_;
    /**
     * <code>repeated float Vector = 6;</code>
     * @return A list containing the vector.
     */
    public List<Float>
        getVectorList() {
      return vector_;
    }
    /**
     * <code>repeated float Vector = 6;</code>
     * @return The count of vector.
     */
    public int getVectorCount() {
      return vector_.size();
    }
    /**
     * <code>repeated float Vector = 6;</code>
     * @param index The index of the element to return.
     * @return The vector at the given index.
     */
    public float getVector(int index) {
      return vector_.getFloat(index);
    }
    /**
     * Byte length of the packed Vector payload, set by getSerializedSize; writeTo uses it as the
     * length prefix, so sizing must happen before writing.
     */
    private int vectorMemoizedSerializedSize = -1;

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
      // Called only for its side effect: it makes sure vectorMemoizedSerializedSize is set. On a
      // message never sized the prefix would otherwise be -1.
      getSerializedSize();
      if (!getLocalFileIdBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 1, localFileId_);
      }
      if (partId_ != 0) {
        output.writeInt32(2, partId_);
      }
      if (type_ != 0) {
        output.writeInt32(3, type_);
      }
      if (!getSuffixBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 4, suffix_);
      }
      if (modifyTime_ != 0L) {
        output.writeInt64(5, modifyTime_);
      }
      // Packed form: tag 50, the payload length, then the raw floats with no per-element tags.
      // Example: 3 floats write 50, 12, then 12 float bytes.
      if (getVectorList().size() > 0) {
        output.writeUInt32NoTag(50);
        output.writeUInt32NoTag(vectorMemoizedSerializedSize);
      }
      for (int i = 0; i < vector_.size(); i++) {
        output.writeFloatNoTag(vector_.getFloat(i));
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!getLocalFileIdBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(1, localFileId_);
      }
      if (partId_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(2, partId_);
      }
      if (type_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(3, type_);
      }
      if (!getSuffixBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(4, suffix_);
      }
      if (modifyTime_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(5, modifyTime_);
      }
      {
        // Every float takes 4 bytes. Example: 3 floats give dataSize 12, plus 1 tag byte and 1
        // length byte, so 14 bytes for field 6; an empty list adds nothing.
        int dataSize = 0;
        dataSize = 4 * getVectorList().size();
        size += dataSize;
        if (!getVectorList().isEmpty()) {
          // Tag 50 fits in one varint byte.
          size += 1;
          size += CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
        }
        // Memoized even for an empty list (as 0), so writeTo never reads a stale value.
        vectorMemoizedSerializedSize = dataSize;
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof UploadVectorData)) {
        return super.equals(obj);
      }
      UploadVectorData other = (UploadVectorData) obj;

      if (!getLocalFileId()
          .equals(other.getLocalFileId())) return false;
      if (getPartId()
          != other.getPartId()) return false;
      if (getType()
          != other.getType()) return false;
      if (!getSuffix()
          .equals(other.getSuffix())) return false;
      if (getModifyTime()
          != other.getModifyTime()) return false;
      if (!getVectorList()
          .equals(other.getVectorList())) return false;
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Same mixing scheme as the batch message; the long ModifyTime is folded to an int by
      // Internal.hashLong, and Vector is mixed in only when non-empty.
      int hash = 779;
      hash = (37 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + LOCAL_FILE_ID_FIELD_NUMBER;
      hash = (53 * hash) + getLocalFileId().hashCode();
      hash = (37 * hash) + PART_ID_FIELD_NUMBER;
      hash = (53 * hash) + getPartId();
      hash = (37 * hash) + TYPE_FIELD_NUMBER;
      hash = (53 * hash) + getType();
      hash = (37 * hash) + SUFFIX_FIELD_NUMBER;
      hash = (53 * hash) + getSuffix().hashCode();
      hash = (37 * hash) + MODIFY_TIME_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getModifyTime());
      if (getVectorCount() > 0) {
        hash = (37 * hash) + VECTOR_FIELD_NUMBER;
        hash = (53 * hash) + getVectorList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static UploadVectorData parseFrom(
            ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data);
    }
    public static UploadVectorData parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data, extensionRegistry);
    }
    public static UploadVectorData parseFrom(
            ByteString data)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data);
    }
    public static UploadVectorData parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data, extensionRegistry);
    }
    public static UploadVectorData parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data);
    }
    public static UploadVectorData parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().parseFrom(data, extensionRegistry);
    }
    public static UploadVectorData parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static UploadVectorData parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static UploadVectorData parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static UploadVectorData parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static UploadVectorData parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static UploadVectorData parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public UploadVectorDataBuilder
        newBuilderForType() {
      return newBuilder();
    }

    public static UploadVectorDataBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static UploadVectorDataBuilder newBuilder(UploadVectorData prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeVectorData(prototype);
    }
    @Override
    public UploadVectorDataBuilder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new UploadVectorDataBuilder() : new UploadVectorDataBuilder().mergeVectorData(this);
    }

    @Override
    protected UploadVectorDataBuilder newBuilderForType(
        GeneratedMessageV3.BuilderParent parent) {
      UploadVectorDataBuilder builder = new UploadVectorDataBuilder(parent);
      return builder;
    }

    public static UploadVectorData getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final UploadVectorData DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new UploadVectorData();
    }

    @Override
    public UploadVectorData getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<UploadVectorData>
        PARSER = new com.google.protobuf.AbstractParser<UploadVectorData>() {
      @Override
      public UploadVectorData parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new UploadVectorData(input, extensionRegistry);
      }
    };

    public static Parser<UploadVectorData> parser() {
      return PARSER;
    }

    @Override
    public Parser<UploadVectorData> getParserForType() {
      return PARSER;
    }

    /**
     * Builder for the record: plain scalar fields plus a copy-on-write FloatList; it has no nested
     * message fields, so no field builders are needed.
     */
    public static final class UploadVectorDataBuilder extends
        GeneratedMessageV3.Builder<UploadVectorDataBuilder> implements UploadVectorDataOrBuilder {
      private Object localFileId_ = "";
      /**
       * <code>string LocalFileId = 1;</code>
       * @param value The localFileId to set.
       * @return This builder for chaining.
       */
      public UploadVectorDataBuilder setLocalFileId(
          String value) {
        // Rejects null through getClass before assigning, the same as setSuffix below.
        value.getClass();
  
        localFileId_ = value;
        onChanged();
        return this;
      }

      private int partId_ ;
      /**
       * <code>int32 PartId = 2;</code>
       * @param value The partId to set.
       * @return This builder for chaining.
       */
      public UploadVectorDataBuilder setPartId(int value) {

        partId_ = value;
        onChanged();
        return this;
      }

      private int type_ ;
      /**
       * <code>int32 Type = 3;</code>
       * @param value The type to set.
       * @return This builder for chaining.
       */
      public UploadVectorDataBuilder setType(int value) {

        type_ = value;
        onChanged();
        return this;
      }

      private Object suffix_ = "";
      /**
       * <code>string Suffix = 4;</code>
       * @param value The suffix to set.
       * @return This builder for chaining.
       */
      public UploadVectorDataBuilder setSuffix(
          String value) {
        value.getClass();
  
        suffix_ = value;
        onChanged();
        return this;
      }

      private long modifyTime_ ;
      /**
       * <code>int64 ModifyTime = 5;</code>
       * @param value The modifyTime to set.
       * @return This builder for chaining.
       */
      public UploadVectorDataBuilder setModifyTime(long value) {

        modifyTime_ = value;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared empty FloatList; bit 0 of bitField0_ marks vector_ as a copy this
       * builder owns.
       */
      private Internal.FloatList vector_ = emptyFloatList();
      /**
       * mutableCopy makes a new mutable FloatList holding the current values, so a list shared
       * with a built message or adopted in a merge is never changed.
       */
      private void ensureVectorIsMutable() {
        if (!((bitField0_ & 0x00000001) != 0)) {
          vector_ = mutableCopy(vector_);
          bitField0_ |= 0x00000001;
         }
      }
      /**
       * <code>repeated float Vector = 6;</code>
       * @param values The vector to add.
       * @return This builder for chaining.
       */
      public UploadVectorDataBuilder addAllVector(
          Iterable<? extends Float> values) {
        // Makes the list owned before appending, then notifies any parent builder.
        ensureVectorIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, vector_);
        onChanged();
        return this;
      }

      @Override
      public UploadVectorData getDefaultInstanceForType() {
        return UploadVectorData.getDefaultInstance();
      }

      @Override
      public UploadVectorData build() {
        UploadVectorData result = buildPartial();
        if (!result.isInitialized()) {
        throw com.google.protobuf.AbstractMessage.Builder
          .newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public UploadVectorData buildPartial() {
        // The result shares the builder's FloatList object, which is why it is frozen first and
        // bit 0 cleared.
        UploadVectorData result = new UploadVectorData(this);
        result.localFileId_ = localFileId_;
        result.partId_ = partId_;
        result.type_ = type_;
        result.suffix_ = suffix_;
        result.modifyTime_ = modifyTime_;
        // Example: addAllVector of 1f and 2f sets bit 0; buildPartial freezes that list; a later
        // addAllVector of 3f first copies 1f and 2f, so the built message keeps two values.
        if (((bitField0_ & 0x00000001) != 0)) {
          vector_.makeImmutable();
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.vector_ = vector_;
        onBuilt();
        return result;
      }

      private int bitField0_;

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
        return UploadVectorReq.uploadVectorDataDescriptor;
      }

      @Override
      public UploadVectorDataBuilder clone() {
        return super.clone();
      }
      @Override
      public UploadVectorDataBuilder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public UploadVectorDataBuilder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }

      @Override
      protected GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return UploadVectorReq.uploadVectorDataFieldAccessorTable
            .ensureFieldAccessorsInitialized(UploadVectorData.class, UploadVectorDataBuilder.class);
      }
      @Override
      public final UploadVectorDataBuilder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
      @Override
      public final UploadVectorDataBuilder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }
      /**
       * Same recovery as the batch builder: whatever was parsed before a failure is merged before
       * the exception is rethrown.
       */
      @Override
      public UploadVectorDataBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        UploadVectorData parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (UploadVectorData) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeVectorData(parsedMessage);
          }
        }
        return this;
      }

      private UploadVectorDataBuilder() {
        maybeForceBuilderInitialization();
      }

      private UploadVectorDataBuilder(
          GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      /**
       * There are no message-typed fields, so the flag has nothing to create here.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessageV3.alwaysUseFieldBuilders) {
        }
      }

      @Override
      public UploadVectorDataBuilder mergeFrom(
          Message other) {
        if (other instanceof UploadVectorData) {
          return mergeVectorData((UploadVectorData)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Non-default scalars overwrite, strings are copied in raw form, and Vector values are
       * appended; a default instance returns at once.
       */
      public UploadVectorDataBuilder mergeVectorData(UploadVectorData other) {
        if (other == UploadVectorData.getDefaultInstance()) return this;
        if (!other.getLocalFileId().isEmpty()) {
          localFileId_ = other.localFileId_;

          onChanged();
        }
        if (other.getPartId() != 0) {
          setPartId(other.getPartId());
        }
        if (other.getType() != 0) {
          setType(other.getType());
        }
        if (!other.getSuffix().isEmpty()) {
          suffix_ = other.suffix_;

          onChanged();
        }
        if (other.getModifyTime() != 0L) {
          setModifyTime(other.getModifyTime());
        }
        if (!other.vector_.isEmpty()) {
          if (vector_.isEmpty()) {
            // Adopts the other message's frozen list without copying; clearing bit 0 forces a copy
            // before the next change.
            vector_ = other.vector_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureVectorIsMutable();
            vector_.addAll(other.vector_);
          }
          onChanged();
        }
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }
    }

  }

  /**
   * Implemented by UploadVectorData and its builder; it declares no accessors of its own, so
   * reading through it relies on the MessageOrBuilder methods.
   */
  public interface UploadVectorDataOrBuilder extends
      MessageOrBuilder {
  }

  /**
   * Descriptor and accessor-table fields, each assigned once by the static block below and read by
   * both message classes and their builders.
   */
  private static final Descriptors.Descriptor
    batchUploadVectorReqDescriptor;
  private static final 
    GeneratedMessageV3.FieldAccessorTable batchUploadVectorReqFieldAccessorTable;
  private static final Descriptors.Descriptor
    uploadVectorDataDescriptor;
  private static final 
    GeneratedMessageV3.FieldAccessorTable uploadVectorDataFieldAccessorTable;

  public static Descriptors.FileDescriptor getFileDescriptor() {
      return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Builds the file descriptor from its serialized form and selects message types by index: 0
    // for the batch request, 1 for the record. That order must match the nested classes'
    // descriptor lookups.
    String[] descriptorData = {
      ""
    };
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    batchUploadVectorReqDescriptor =
      getFileDescriptor().getMessageTypes().get(0);
    // Accessor names map to methods by prefix, for example "Data" to getDataList, and must appear
    // in field-number order: Type, ModelName, Data.
    batchUploadVectorReqFieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        batchUploadVectorReqDescriptor,
        new String[] { "Type", "ModelName", "Data", });
    uploadVectorDataDescriptor =
      getFileDescriptor().getMessageTypes().get(1);
    // Same mapping for the record, in field order 1 to 6; "Vector" resolves to the repeated-float
    // accessors such as getVectorList.
    uploadVectorDataFieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        uploadVectorDataDescriptor,
        new String[] { "LocalFileId", "PartId", "Type", "Suffix", "ModifyTime", "Vector", });
  }
}

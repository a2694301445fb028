/*
 * Defines three protocol-buffer message classes. SingleVectorResp holds a boolean result, two
 * strings named errorcode and errormsg, and a packed float list. FileVector pairs a string id with
 * a packed float list, and BatchVectorResp holds the same status fields as SingleVectorResp plus a
 * repeated list of FileVector messages. The outer class's static blocks build the file descriptor
 * first, then take message types 0, 1 and 2 and pair each with a reflective accessor table that
 * the nested classes read. Bytes enter through the static parseFrom methods, go to each class's
 * PARSER and end in a private stream constructor that fills the fields and freezes its lists;
 * values built by hand go through a nested Builder whose buildPartial hands its lists over to the
 * new message.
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
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outer holder that owns the file descriptor and the per-message descriptors and accessor tables;
 * the nested message classes reach them by static reference rather than holding their own copies.
 */
public final class TextImageVectorResp {
  /**
   * Returns the file descriptor set in the first static block; the second static block calls this,
   * and Java runs static initializers in textual order, so the descriptor is already assigned by
   * then.
   */
  public static Descriptors.FileDescriptor getDescriptor2() {
    return descriptor;
  }
  /**
   * Assigned once, in the static block below, and only read afterwards.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized descriptor data is passed as an array of chunks so that long content can be
    // split across several string constants.
    String[] descriptorData = {
      ""
    };
    // The empty dependency array means the message types are resolved from this data alone, with
    // no imported files.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {
      });
  }

  /**
   * Each message type gets a descriptor plus a FieldAccessorTable; the nested classes return these
   * from getDescriptor and internalGetFieldAccessorTable, which power reflective access such as
   * setField and the descriptor-based equals fallback.
   */
  private static final Descriptors.Descriptor singleVectorRespDescriptor;
  private static final
    GeneratedMessageV3.FieldAccessorTable singleVectorRespFieldAccessorTable;
  private static final Descriptors.Descriptor fileVectorDescriptor;
  private static final
    GeneratedMessageV3.FieldAccessorTable fileVectorFieldAccessorTable;
  private static final Descriptors.Descriptor batchVectorRespDescriptor;
  private static final
    GeneratedMessageV3.FieldAccessorTable batchVectorRespFieldAccessorTable;

  static {
    // Message types are taken by position, so index 0 must describe SingleVectorResp, 1 FileVector
    // and 2 BatchVectorResp; a different order in the descriptor would bind the wrong fields to
    // each class.
    singleVectorRespDescriptor = getDescriptor2().getMessageTypes().get(0);
    // Camel-case field names, in descriptor field order; the accessor table resolves getX and setX
    // style methods from these names when ensureFieldAccessorsInitialized first runs.
    String[] SingleVectorRespStrings3 =
        new String[] {
      "Result", "Errorcode", "Errormsg", "Data"
    };
    singleVectorRespFieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(singleVectorRespDescriptor,
        SingleVectorRespStrings3);
    fileVectorDescriptor =
      getDescriptor2().getMessageTypes().get(1);
    // Two names for FileVector's two fields, the string id and the float list, in field-number
    // order.
    String[] FileVectorStrings3 =
        new String[] {
      "FileId", "Vector"
    };
    fileVectorFieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(fileVectorDescriptor,
        FileVectorStrings3);
    batchVectorRespDescriptor =
      getDescriptor2().getMessageTypes().get(2);
    // Same four names as SingleVectorResp, because BatchVectorResp uses the same field layout
    // except that field 4 holds FileVector messages instead of floats.
    String[] BatchVectorRespStrings3 =
        new String[] {
      "Result", "Errorcode", "Errormsg", "Data"
    };
    batchVectorRespFieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(batchVectorRespDescriptor,
        BatchVectorRespStrings3);
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Generic erasure turns the cast into a no-op at run time, so the original throwable escapes
    // unchanged; the RuntimeException return type only lets callers write throw sneakyThrow(t) so
    // the compiler sees the branch end.
    throw (T) thrown;
  }

  /**
   * Shared by FileVector and its Builder; BatchVectorResp uses it as the element type of its
   * read-only views and of its RepeatedFieldBuilderV3.
   */
  public interface FileVectorOrBuilder extends
      MessageOrBuilder {
  }

  /**
   * Immutable message with result as field 1, errorcode as field 2, errormsg as field 3 and data
   * as packed repeated field 4; every field is proto3-style, so default values are never written.
   */
  public static final class SingleVectorResp extends
      GeneratedMessageV3 implements
      MessageOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Byte length of the packed float payload, written by getSerializedSize and read by writeTo as
     * the length prefix; it stays -1 until the size has been computed once.
     */
    private int dataMemoizedSerializedSize = -1;
    /**
     * Used by Builder.buildPartial, which assigns the field values right after this returns.
     */
    private SingleVectorResp(
        GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Sets the proto3 defaults: empty strings and the shared empty float list, with result_ left
     * false by Java's default.
     */
    private SingleVectorResp() {
      errorcode_ = "";
      errormsg_ = "";
      data_ = emptyFloatList();
    }

    /**
     * Called by the protobuf runtime when it needs a fresh blank instance without going through a
     * builder.
     */
    @Override
    protected Object newInstance(
        GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new SingleVectorResp();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Wire-format decoder behind PARSER; it reads tags until input ends and switches on each tag,
     * where a tag is (field number << 3) | wire type.
     */
    private SingleVectorResp(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        {
      this();
      try {
        // A null registry fails fast with an NPE, which the outer catch passes through sneakyThrow
        // unchanged.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        // Bit 0 records that data_ has been replaced by a fresh mutable list during this parse;
        // until then data_ is the shared empty list and must not be appended to.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
        try {
          boolean done = false;
          while (!done) {
            // readTag returns 0 once the input is exhausted, which ends the loop through case 0.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Tags not handled below are kept in unknownFields so they survive a re-serialize;
              // parseUnknownField returns false on an end-group tag, which also ends the loop.
              default: {
                if (!parseUnknownField(
                    input, unknownFields,
                    extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // 8 is field 1 with varint wire type (1 << 3 | 0).
              case 8: {

                result_ = input.readBool();
                break;
              }
              // 18 is field 2, length-delimited (2 << 3 | 2); readStringRequireUtf8 throws
              // InvalidProtocolBufferException on bytes that are not valid UTF-8.
              case 18: {
                String s = input.readStringRequireUtf8();

                errorcode_ = s;
                break;
              }
              // 26 is field 3, length-delimited (3 << 3 | 2), decoded the same way as field 2.
              case 26: {
                String s = input.readStringRequireUtf8();

                errormsg_ = s;
                break;
              }
              // 37 is field 4 with fixed32 wire type (4 << 3 | 5): one unpacked float per tag.
              // Accepting it next to tag 34 lets both packed and unpacked encodings of the same
              // list parse into data_.
              case 37: {
                if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                  data_ = newFloatList();
                  mutable_bitField0_ |=
                      0x00000001;
                }
                data_.addFloat(input.readFloat());
                break;
              }
              // 34 is field 4 length-delimited (4 << 3 | 2), the packed form. pushLimit confines
              // reads to the declared length, the loop reads 4-byte floats until that limit, and
              // popLimit restores the outer limit; for example, a length of 12 yields three
              // floats. Several packed runs append to the same list.
              case 34: {
                int length = input.pushLimit(input.readRawVarint32());
                // The list is created only when the run has bytes, so a zero-length packed run
                // leaves the shared empty list untouched.
                if (!((mutable_bitField0_ & 0x00000001) != 0) && input.getBytesUntilLimit() > 0) {
                  data_ = newFloatList();
                  mutable_bitField0_ |= 0x00000001;
                }
                while (input.getBytesUntilLimit() > 0) {
                  data_.addFloat(input.readFloat());
                }
                input.popLimit(length);
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Attaching the partly filled instance lets Builder.mergeFrom recover the fields read
          // before the error.
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          // Any other I/O failure is wrapped into the protobuf exception type, also carrying the
          // partial message.
          throw new InvalidProtocolBufferException(
              e).setUnfinishedMessage(this);
        } finally {
          if (((mutable_bitField0_ & 0x00000001) != 0)) {
            // Only a list created by this parse is frozen; the shared empty default needs no
            // change.
            data_.makeImmutable();
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      } catch (Throwable t) {
        // The constructor declares no checked exceptions, so the InvalidProtocolBufferException
        // built above is rethrown this way; callers such as parseWithIOException still see it as
        // thrown.
        throw sneakyThrow(t);
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return TextImageVectorResp.singleVectorRespDescriptor;
    }

    /**
     * ensureFieldAccessorsInitialized binds the reflective accessors lazily on first use and
     * returns the same table afterwards.
     */
    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return TextImageVectorResp.singleVectorRespFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SingleVectorResp.class, SingleVectorResp.Builder.class);
    }
    public static final int RESULT_FIELD_NUMBER = 1;
    private boolean result_;

    public boolean getResult() {
      return result_;
    }

    public static final int ERRORCODE_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString. Each getter below swaps in the form it returns and
     * caches it; volatile makes the swapped value visible to other threads, and either form yields
     * the same text.
     */
    private volatile Object errorcode_;

    /**
     * Decodes a cached ByteString to a String and stores it back, so repeated calls decode only
     * once until getErrorcodeBytes swaps the form again.
     */
    public String getErrorcode() {
      Object ref = errorcode_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        errorcode_ = s;
        return s;
      }
    }

    /**
     * Encodes a cached String to UTF-8 and stores the ByteString; writeTo and getSerializedSize
     * call this first, so serializing encodes the string once.
     */
    public ByteString
        getErrorcodeBytes() {
      Object ref = errorcode_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        errorcode_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int ERRORMSG_FIELD_NUMBER = 3;
    /**
     * Same String-or-ByteString caching as errorcode_.
     */
    private volatile Object errormsg_;

    /**
     * Decodes and caches like getErrorcode.
     */
    public String getErrormsg() {
      Object ref = errormsg_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        errormsg_ = s;
        return s;
      }
    }

    /**
     * Encodes and caches like getErrorcodeBytes.
     */
    public ByteString
        getErrormsgBytes() {
      Object ref = errormsg_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        errormsg_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int DATA_FIELD_NUMBER = 4;
    /**
     * Primitive float list, so elements are stored without boxing. After parsing or buildPartial
     * it is either frozen or the shared empty list.
     */
    private Internal.FloatList data_;

    /**
     * Returns the internal list itself; there is no defensive copy, so callers see the message's
     * own list.
     */
    public List<Float>
        getDataList() {
      return data_;
    }

    public int getDataCount() {
      return data_.size();
    }

    public float getData(int index) {
      return data_.getFloat(index);
    }
    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * No field here is checked as required, so the first call stores 1 and every call returns
     * true.
     */
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * getSerializedSize is called first for its side effect: it fills dataMemoizedSerializedSize,
     * which the packed length prefix below needs. Fields still at their default (false or empty)
     * are skipped.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (result_ != false) {
        output.writeBool(1, result_);
      }
      if (!getErrorcodeBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 2, errorcode_);
      }
      if (!getErrormsgBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 3, errormsg_);
      }
      // Packed encoding: the tag 34, the payload byte length, then raw floats. For example, two
      // floats write 34, 8, then 8 bytes; with an empty list nothing is written, because the loop
      // below runs zero times.
      if (getDataList().size() > 0) {
        output.writeUInt32NoTag(34);
        output.writeUInt32NoTag(dataMemoizedSerializedSize);
      }
      for (int i = 0; i < data_.size(); i++) {
        output.writeFloatNoTag(data_.getFloat(i));
      }
      // Unknown fields go after the known ones, so a message parsed with unrecognized tags writes
      // them back out.
      unknownFields.writeTo(output);
    }

    /**
     * Cached in the inherited memoizedSize, which starts at -1; the message never changes after
     * construction, so the cached value stays correct.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (result_ != false) {
        size += CodedOutputStream
          .computeBoolSize(1, result_);
      }
      if (!getErrorcodeBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(2, errorcode_);
      }
      if (!getErrormsgBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(3, errormsg_);
      }
      {
        // Each float takes 4 bytes. A non-empty list adds 1 byte for tag 34 and a varint for the
        // length: 3 floats give 12 + 1 + 1 = 14 bytes, while 40 floats give 160 + 1 + 2 = 163,
        // since 160 needs a two-byte varint.
        int dataSize = 0;
        dataSize = 4 * getDataList().size();
        size += dataSize;
        if (!getDataList().isEmpty()) {
          size += 1;
          size += CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
        }
        // Stored even when the list is empty (0); writeTo skips the header in that case, so the
        // value is then unused.
        dataMemoizedSerializedSize = dataSize;
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    /**
     * Objects of another class fall back to the descriptor-based comparison in the superclass.
     * Strings are compared through the getters, so a String and a ByteString holding the same text
     * are equal.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof SingleVectorResp)) {
        return super.equals(obj);
      }
      SingleVectorResp other = (SingleVectorResp) obj;

      if (getResult()
          != other.getResult()) return false;
      if (!getErrorcode()
          .equals(other.getErrorcode()))
        return false;
      if (!getErrormsg()
          .equals(other.getErrormsg()))
        return false;
      if (!getDataList()
          .equals(other.getDataList())) return false;
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    /**
     * Memoized in the inherited memoizedHashCode, where 0 means not yet computed. Each field mixes
     * in its field number times 37 and then its value times 53; the list is mixed in only when
     * non-empty, which matches equals, since all empty lists are equal.
     */
    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 779;
      hash = (37 * hash) + getDescriptor()
          .hashCode();
      hash = (37 * hash) + RESULT_FIELD_NUMBER;
      hash = (53 * hash) + Internal
          .hashBoolean(getResult());
      hash = (37 * hash) + ERRORCODE_FIELD_NUMBER;
      hash = (53 * hash) + getErrorcode().hashCode();
      hash = (37 * hash) + ERRORMSG_FIELD_NUMBER;
      hash = (53 * hash) + getErrormsg().hashCode();
      if (getDataCount() > 0) {
        hash = (37 * hash) + DATA_FIELD_NUMBER;
        hash = (53 * hash) + getDataList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * The parseFrom overloads all delegate to PARSER. Byte-based inputs throw
     * InvalidProtocolBufferException on bad data; stream inputs go through parseWithIOException,
     * which rethrows the underlying IOException. parseDelimitedFrom first reads a varint length
     * prefix and then parses exactly that many bytes.
     */
    public static SingleVectorResp parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SingleVectorResp parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SingleVectorResp
        parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static SingleVectorResp
        parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SingleVectorResp parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SingleVectorResp parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SingleVectorResp parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SingleVectorResp parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static SingleVectorResp parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static SingleVectorResp parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static SingleVectorResp parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SingleVectorResp parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Returns a fresh empty builder, the same as newBuilder().
     */
    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Starts from an empty builder and merges the prototype, so only its non-default fields are
     * carried over.
     */
    public static Builder newBuilder(SingleVectorResp prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeResp(prototype);
    }
    /**
     * The default instance needs no merge because merging it changes nothing; any other instance
     * is merged into a new empty builder.
     */
    @Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeResp(this);
    }

    @Override
    protected Builder newBuilderForType(
        GeneratedMessageV3.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable accumulator for SingleVectorResp. Bit 0 of bitField0 means data_ is a private
     * mutable copy owned by this builder; when clear, data_ may be shared with a message or be the
     * empty default, and it is copied before any change.
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<
          Builder> implements
        MessageOrBuilder {
      private int bitField0;

      @Override
      protected GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return TextImageVectorResp.singleVectorRespFieldAccessorTable
            .ensureFieldAccessorsInitialized(
                SingleVectorResp.class, SingleVectorResp.Builder.class);
      }
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * SingleVectorResp has no message-typed fields, so there is no field builder to create here.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessageV3
                .alwaysUseFieldBuilders) {
        }
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return TextImageVectorResp.singleVectorRespDescriptor;
      }

      @Override
      public SingleVectorResp getDefaultInstanceForType() {
        return SingleVectorResp.getDefaultInstance();
      }

      /**
       * isInitialized returns true for this type, so build returns what buildPartial produced.
       */
      @Override
      public SingleVectorResp build() {
        SingleVectorResp result = buildPartial();
        if (!result.isInitialized()) {
          throw com.google.protobuf.AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Hands the list over to the new message: when the builder owned a mutable copy it is frozen
       * and bit 0 is cleared, so a later edit in this builder makes a new copy instead of changing
       * the message's list.
       */
      @Override
      public SingleVectorResp buildPartial() {
        SingleVectorResp result = new SingleVectorResp(this);
        result.result_ = result_;
        result.errorcode_ = errorcode_;
        result.errormsg_ = errormsg_;
        if (((bitField0 & 0x00000001) != 0)) {
          data_.makeImmutable();
          bitField0 = (bitField0 & ~0x00000001);
        }
        result.data_ = data_;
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
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      /**
       * A SingleVectorResp takes the field-by-field path below; any other message type goes
       * through the superclass's descriptor-driven merge.
       */
      @Override
      public Builder mergeFrom(Message other) {
        if (other instanceof SingleVectorResp) {
          return mergeResp((SingleVectorResp)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Proto3 merge: result and each string are overwritten only when the other message holds a
       * non-default value, so merging false or "" never clears a value already set. The default
       * instance is skipped by identity.
       */
      public Builder mergeResp(SingleVectorResp other) {
        if (other == SingleVectorResp.getDefaultInstance()) return this;
        if (other.getResult() != false) {
          setResult(other.getResult());
        }
        if (!other.getErrorcode().isEmpty()) {
          errorcode_ = other.errorcode_;
          onChanged();
        }
        if (!other.getErrormsg().isEmpty()) {
          errormsg_ = other.errormsg_;
          onChanged();
        }
        // Lists concatenate: a builder holding [1, 2] merged with [3] ends with [1, 2, 3]. An
        // empty builder list instead adopts the other list by reference with bit 0 cleared, which
        // defers the copy until something is appended.
        if (!other.data_.isEmpty()) {
          if (data_.isEmpty()) {
            data_ = other.data_;
            bitField0 = (bitField0 & ~0x00000001);
          } else {
            ensureDataIsMutable();
            data_.addAll(other.data_);
          }
          onChanged();
        }
        // The other message's unknown fields are merged in, and onChanged notifies any parent
        // builder.
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * Parses into a temporary message and merges it in. On a parse error the finally block still
       * merges the partial message before the unwrapped IOException propagates, so fields read
       * before the error are kept in this builder.
       */
      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          {
        try {
          SingleVectorResp parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (SingleVectorResp) e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (parsedMessage != null) {
              mergeResp(parsedMessage);
            }
          }
          return this;
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }


      /**
       * Builder copy of field 1; buildPartial copies it into the message.
       */
      private boolean result_ ;

      /**
       * onChanged lets a parent builder that embeds this one know its cached state is stale.
       */
      public Builder setResult(boolean value) {

        result_ = value;
        onChanged();
        return this;
      }

      /**
       * Keeps whatever form, String or ByteString, mergeResp copied from another message;
       * buildPartial passes it on unchanged.
       */
      private Object errorcode_ = "";

      private Object errormsg_ = "";

      private Internal.FloatList data_ = emptyFloatList();
      /**
       * Copy-on-write: the first change after adopting a shared or empty list replaces it with a
       * mutable copy and sets bit 0, and later changes reuse that copy.
       */
      private void ensureDataIsMutable() {
        if (!((bitField0 & 0x00000001) != 0)) {
          data_ = mutableCopy(data_);
          bitField0 |= 0x00000001;
         }
      }

      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

    }

    /**
     * Shared all-default instance; newBuilder starts from it and mergeResp skips it by identity.
     */
    @SuppressWarnings("serial")
    private static final SingleVectorResp
        DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new SingleVectorResp();
    }
    public static SingleVectorResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * parsePartialFrom runs the stream constructor; AbstractParser's parseFrom variants call it
     * and then check isInitialized, which always passes for this type.
     */
    private static final Parser<SingleVectorResp>
        PARSER = new com.google.protobuf.AbstractParser<SingleVectorResp>() {
      @Override
      public SingleVectorResp parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          {
        return new SingleVectorResp(input, extensionRegistry);
      }
    };

    /**
     * Gives callers the shared PARSER, for example for readMessage or delimited reads.
     */
    public static Parser<SingleVectorResp> parser() {
      return PARSER;
    }

    @Override
    public Parser<SingleVectorResp> getParserForType() {
      return PARSER;
    }

    @Override
    public SingleVectorResp getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Immutable message pairing fileId as field 1 with a packed float list as field 2;
   * BatchVectorResp carries these as its repeated elements.
   */
  public static final class FileVector extends
      GeneratedMessageV3 implements
      FileVectorOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Packed payload length for vector_, filled by getSerializedSize and read by writeTo; -1 until
     * computed.
     */
    private int vectorMemoizedSerializedSize = -1;
    private FileVector(
        GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Proto3 defaults: an empty id and the shared empty float list.
     */
    private FileVector() {
      fileId_ = "";
      vector_ = emptyFloatList();
    }

    @Override
    protected Object newInstance(
        GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new FileVector();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Stream decoder behind PARSER, with the same loop, partial-message and freezing rules as
     * SingleVectorResp's decoder.
     */
    private FileVector(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        {
      this();
      try {
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        // Bit 0 records that vector_ has been replaced by a fresh mutable list during this parse.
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
              // Unrecognized tags are kept in unknownFields; an end-group tag stops the loop.
              default: {
                if (!parseUnknownField(
                    input, unknownFields,
                    extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // 10 is field 1, length-delimited (1 << 3 | 2); the bytes must be valid UTF-8 or
              // parsing fails.
              case 10: {
                String s = input.readStringRequireUtf8();

                fileId_ = s;
                break;
              }
              // 21 is field 2 as a single unpacked float (2 << 3 | 5), accepted alongside the
              // packed form.
              case 21: {
                if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                  vector_ = newFloatList();
                  mutable_bitField0_ |=
                      0x00000001;
                }
                vector_.addFloat(input.readFloat());
                break;
              }
              // 18 is field 2 packed (2 << 3 | 2): floats are read 4 bytes at a time until the
              // pushed limit, so a length of 8 yields two floats.
              case 18: {
                int length = input.pushLimit(input.readRawVarint32());
                // A zero-length run leaves the shared empty list in place.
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
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // The partial message travels with the exception, so Builder.mergeFrom can keep what was
          // read.
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(
              e).setUnfinishedMessage(this);
        } finally {
          // Only a list created by this parse is frozen, and this happens on failure too.
          if (((mutable_bitField0_ & 0x00000001) != 0)) {
            vector_.makeImmutable();
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      } catch (Throwable t) {
        throw sneakyThrow(t);
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return TextImageVectorResp.fileVectorDescriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return TextImageVectorResp.fileVectorFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FileVector.class, FileVector.Builder.class);
    }
    public static final int FILE_ID_FIELD_NUMBER = 1;
    /**
     * Holds a String or ByteString, swapped and cached by the two getters below; volatile
     * publishes the swap to other threads.
     */
    private volatile Object fileId_;

    /**
     * Decodes a cached ByteString once and stores the String.
     */
    public String getFileId() {
      Object ref = fileId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        fileId_ = s;
        return s;
      }
    }

    /**
     * Encodes the String to UTF-8 once and caches it, so serializing reuses the bytes.
     */
    public ByteString
        getFileIdBytes() {
      Object ref = fileId_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        fileId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int VECTOR_FIELD_NUMBER = 2;
    /**
     * Primitive float list, frozen after parsing or building, or the shared empty list.
     */
    private Internal.FloatList vector_;

    /**
     * Returns the internal list without copying.
     */
    public List<Float>
        getVectorList() {
      return vector_;
    }

    public int getVectorCount() {
      return vector_.size();
    }

    public float getVector(int index) {
      return vector_.getFloat(index);
    }
    private byte memoizedIsInitialized = -1;

    /**
     * Nothing is checked as required, so the result is cached as 1 and true is returned.
     */
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * getSerializedSize runs first to fill vectorMemoizedSerializedSize for the packed header; an
     * empty id is not written.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (!getFileIdBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 1, fileId_);
      }
      // Tag 18, then the payload length, then raw floats; an empty list writes nothing.
      if (getVectorList().size() > 0) {
        output.writeUInt32NoTag(18);
        output.writeUInt32NoTag(vectorMemoizedSerializedSize);
      }
      for (int i = 0; i < vector_.size(); i++) {
        output.writeFloatNoTag(vector_.getFloat(i));
      }
      unknownFields.writeTo(output);
    }

    /**
     * For an id "ab" and two floats: the id takes 1 tag + 1 length + 2 bytes = 4, the floats take
     * 8 + 1 + 1 = 10, for 14 in total before unknown fields. The result is memoized in
     * memoizedSize.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (!getFileIdBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(1, fileId_);
      }
      {
        int dataSize = 0;
        dataSize = 4 * getVectorList().size();
        size += dataSize;
        if (!getVectorList().isEmpty()) {
          size += 1;
          size += CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
        }
        // Stored even when 0; writeTo then skips the header.
        vectorMemoizedSerializedSize = dataSize;
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    /**
     * The id is compared through getFileId, so String and ByteString forms with the same text
     * match; other classes use the superclass comparison.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof FileVector)) {
        return super.equals(obj);
      }
      FileVector other = (FileVector) obj;

      if (!getFileId()
          .equals(other.getFileId())) return false;
      if (!getVectorList()
          .equals(other.getVectorList())) return false;
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    /**
     * Memoized; the id always contributes and the vector only when non-empty, consistent with
     * equals.
     */
    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 779;
      hash = (37 * hash) + getDescriptor()
          .hashCode();
      hash = (37 * hash) + FILE_ID_FIELD_NUMBER;
      hash = (53 * hash) + getFileId().hashCode();
      if (getVectorCount() > 0) {
        hash = (37 * hash) + VECTOR_FIELD_NUMBER;
        hash = (53 * hash) + getVectorList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * All parse entry points delegate to PARSER; stream forms rethrow the underlying IOException,
     * and delimited forms read a varint length first.
     */
    public static FileVector parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FileVector parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FileVector
        parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static FileVector
        parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FileVector parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FileVector parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FileVector parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static FileVector parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static FileVector parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static FileVector parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static FileVector parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static FileVector parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Fresh empty builder taken from the default instance.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Only the prototype's non-default fields are merged into the new builder.
     */
    public static Builder newBuilder(FileVector prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeVector(prototype);
    }
    /**
     * Skips the no-op merge for the default instance.
     */
    @Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeVector(this);
    }

    @Override
    protected Builder newBuilderForType(
        GeneratedMessageV3.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable accumulator for FileVector, using bit 0 of bitField0 to mark that vector_ is a
     * private mutable copy.
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<
          Builder> implements
        FileVectorOrBuilder {
      private int bitField0;

      @Override
      protected GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return TextImageVectorResp.fileVectorFieldAccessorTable
            .ensureFieldAccessorsInitialized(
                FileVector.class, FileVector.Builder.class);
      }
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * FileVector has no message-typed fields, so nothing is created here.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessageV3
                .alwaysUseFieldBuilders) {
        }
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return TextImageVectorResp.fileVectorDescriptor;
      }

      @Override
      public FileVector getDefaultInstanceForType() {
        return FileVector.getDefaultInstance();
      }

      /**
       * isInitialized always holds for this type, so build returns the buildPartial result.
       */
      @Override
      public FileVector build() {
        FileVector result = buildPartial();
        if (!result.isInitialized()) {
          throw com.google.protobuf.AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Freezes an owned list and clears bit 0 before the message takes it, so later builder edits
       * copy first instead of changing the built message.
       */
      @Override
      public FileVector buildPartial() {
        FileVector result = new FileVector(this);
        result.fileId_ = fileId_;
        if (((bitField0 & 0x00000001) != 0)) {
          vector_.makeImmutable();
          bitField0 = (bitField0 & ~0x00000001);
        }
        result.vector_ = vector_;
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
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      /**
       * Same-type merges go field by field below; other messages use the reflective merge.
       */
      @Override
      public Builder mergeFrom(Message other) {
        if (other instanceof FileVector) {
          return mergeVector((FileVector)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * A non-empty id overwrites and an empty one is ignored. Vectors concatenate, and an empty
       * builder list adopts the other list by reference until an append forces a copy.
       */
      public Builder mergeVector(FileVector other) {
        if (other == FileVector.getDefaultInstance()) return this;
        if (!other.getFileId().isEmpty()) {
          fileId_ = other.fileId_;
          onChanged();
        }
        if (!other.vector_.isEmpty()) {
          if (vector_.isEmpty()) {
            vector_ = other.vector_;
            bitField0 = (bitField0 & ~0x00000001);
          } else {
            ensureVectorIsMutable();
            vector_.addAll(other.vector_);
          }
          onChanged();
        }
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * Merges whatever was parsed, even on failure, before the error propagates.
       */
      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          {
        try {
          FileVector parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (FileVector) e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (parsedMessage != null) {
              mergeVector(parsedMessage);
            }
          }
          return this;
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }


      /**
       * Holds the form copied from a merged message; buildPartial passes it on as is.
       */
      private Object fileId_ = "";

      private Internal.FloatList vector_ = emptyFloatList();
      /**
       * Copy-on-write guard: copies a shared or empty list once and sets bit 0.
       */
      private void ensureVectorIsMutable() {
        if (!((bitField0 & 0x00000001) != 0)) {
          vector_ = mutableCopy(vector_);
          bitField0 |= 0x00000001;
         }
      }

      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

    }

    /**
     * Shared default instance, used as the starting point for builders and as the identity check
     * in mergeVector.
     */
    @SuppressWarnings("serial")
    private static final FileVector
        DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new FileVector();
    }
    public static FileVector getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * parsePartialFrom runs the stream constructor; BatchVectorResp's decoder calls
     * FileVector.parser() to read each nested element.
     */
    private static final Parser<FileVector>
        PARSER = new com.google.protobuf.AbstractParser<FileVector>() {
      @Override
      public FileVector parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          {
        return new FileVector(input, extensionRegistry);
      }
    };

    public static Parser<FileVector> parser() {
      return PARSER;
    }

    @Override
    public Parser<FileVector> getParserForType() {
      return PARSER;
    }

    @Override
    public FileVector getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Immutable message with the same status fields as SingleVectorResp, but with field 4 holding
   * repeated embedded FileVector messages.
   */
  public static final class BatchVectorResp extends
      GeneratedMessageV3 implements
      MessageOrBuilder {
    private static final long serialVersionUID = 0L;
    private BatchVectorResp(
        GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * The defaults use Collections.emptyList(), an immutable list, so it must be replaced before
     * anything is added.
     */
    private BatchVectorResp() {
      errorcode_ = "";
      errormsg_ = "";
      data_ = Collections.emptyList();
    }

    @Override
    protected Object newInstance(
        GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new BatchVectorResp();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Stream decoder with the same loop, partial-message and cleanup rules as the other two
     * decoders.
     */
    private BatchVectorResp(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        {
      this();
      try {
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        // Bit 0 records that data_ has been swapped for a fresh ArrayList during this parse.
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
              default: {
                if (!parseUnknownField(
                    input, unknownFields,
                    extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // 8 is field 1 as a varint.
              case 8: {

                result_ = input.readBool();
                break;
              }
              // 18 is field 2; invalid UTF-8 fails the parse.
              case 18: {
                String s = input.readStringRequireUtf8();

                errorcode_ = s;
                break;
              }
              // 26 is field 3, decoded the same way.
              case 26: {
                String s = input.readStringRequireUtf8();

                errormsg_ = s;
                break;
              }
              // 34 is field 4, one length-delimited FileVector per tag; readMessage parses it with
              // FileVector's parser within the given length, and elements keep their wire order.
              case 34: {
                if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                  data_ = new ArrayList<FileVector>();
                  mutable_bitField0_ |= 0x00000001;
                }
                data_.add(
                    input.readMessage(FileVector.parser(), extensionRegistry));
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
          // The list built here is wrapped as unmodifiable, on failure as well, so the partial
          // message cannot be changed either.
          if (((mutable_bitField0_ & 0x00000001) != 0)) {
            data_ = Collections.unmodifiableList(data_);
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      } catch (Throwable t) {
        throw sneakyThrow(t);
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return TextImageVectorResp.batchVectorRespDescriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return TextImageVectorResp.batchVectorRespFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              BatchVectorResp.class, BatchVectorResp.Builder.class);
    }
    public static final int RESULT_FIELD_NUMBER = 1;
    private boolean result_;

    public boolean getResult() {
      return result_;
    }

    public static final int ERRORCODE_FIELD_NUMBER = 2;
    /**
     * String or ByteString, swapped and cached by the getters below.
     */
    private volatile Object errorcode_;

    /**
     * Decodes once and caches the String.
     */
    public String getErrorcode() {
      Object ref = errorcode_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        errorcode_ = s;
        return s;
      }
    }

    /**
     * Encodes once and caches the bytes for serialization.
     */
    public ByteString
        getErrorcodeBytes() {
      Object ref = errorcode_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        errorcode_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int ERRORMSG_FIELD_NUMBER = 3;
    /**
     * Same dual-form caching as errorcode_.
     */
    private volatile Object errormsg_;

    public String getErrormsg() {
      Object ref = errormsg_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        errormsg_ = s;
        return s;
      }
    }

    public ByteString
        getErrormsgBytes() {
      Object ref = errormsg_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        errormsg_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int DATA_FIELD_NUMBER = 4;
    /**
     * Either the immutable empty list, an unmodifiable list from parsing, or the list handed over
     * by Builder.buildPartial.
     */
    private List<FileVector> data_;

    /**
     * Returns the internal list without copying.
     */
    public List<FileVector>
        getDataList() {
      return data_;
    }

    /**
     * The same list viewed through the read-only interface; a FileVector is its own OrBuilder.
     */
    public List<? extends FileVectorOrBuilder>
        getDataOrBuilderList() {
      return data_;
    }

    public int getDataCount() {
      return data_.size();
    }

    public FileVector getData(int index) {
      return data_.get(index);
    }

    public FileVectorOrBuilder getDataOrBuilder(
        int index) {
      return data_.get(index);
    }
    private byte memoizedIsInitialized = -1;

    /**
     * No field is checked as required, and nested FileVectors are not checked either, so the
     * result is cached as 1 and true is returned.
     */
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * No packed field is written here, so there is no getSerializedSize call up front;
     * writeMessage writes each element's tag and length, taking the length from that element's own
     * memoized size.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (result_ != false) {
        output.writeBool(1, result_);
      }
      if (!getErrorcodeBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 2, errorcode_);
      }
      if (!getErrormsgBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 3, errormsg_);
      }
      for (int i = 0; i < data_.size(); i++) {
        output.writeMessage(4, data_.get(i));
      }
      unknownFields.writeTo(output);
    }

    /**
     * Each element costs tag + length varint + its body: a 14-byte FileVector adds 1 + 1 + 14 = 16
     * bytes. The total is memoized in memoizedSize.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (result_ != false) {
        size += CodedOutputStream
          .computeBoolSize(1, result_);
      }
      if (!getErrorcodeBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(2, errorcode_);
      }
      if (!getErrormsgBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(3, errormsg_);
      }
      for (int i = 0; i < data_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(4, data_.get(i));
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    /**
     * Lists are compared element by element through FileVector.equals; other classes go to the
     * superclass comparison.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof BatchVectorResp)) {
        return super.equals(obj);
      }
      BatchVectorResp other = (BatchVectorResp) obj;

      if (getResult()
          != other.getResult()) return false;
      if (!getErrorcode()
          .equals(other.getErrorcode()))
        return false;
      if (!getErrormsg()
          .equals(other.getErrormsg()))
        return false;
      if (!getDataList()
          .equals(other.getDataList())) return false;
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    /**
     * Memoized; the list contributes only when non-empty, which keeps the hash consistent with
     * equals.
     */
    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 779;
      hash = (37 * hash) + getDescriptor()
          .hashCode();
      hash = (37 * hash) + RESULT_FIELD_NUMBER;
      hash = (53 * hash) + Internal
          .hashBoolean(getResult());
      hash = (37 * hash) + ERRORCODE_FIELD_NUMBER;
      hash = (53 * hash) + getErrorcode().hashCode();
      hash = (37 * hash) + ERRORMSG_FIELD_NUMBER;
      hash = (53 * hash) + getErrormsg().hashCode();
      if (getDataCount() > 0) {
        hash = (37 * hash) + DATA_FIELD_NUMBER;
        hash = (53 * hash) + getDataList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Every parse entry point delegates to PARSER; stream forms rethrow the underlying
     * IOException, and delimited forms read a varint length prefix first.
     */
    public static BatchVectorResp parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static BatchVectorResp parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static BatchVectorResp
        parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static BatchVectorResp
        parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static BatchVectorResp parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static BatchVectorResp parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static BatchVectorResp parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static BatchVectorResp parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static BatchVectorResp parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static BatchVectorResp parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static BatchVectorResp parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static BatchVectorResp parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Fresh empty builder taken from the default instance.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Merges the prototype's non-default fields into an empty builder.
     */
    public static Builder newBuilder(BatchVectorResp prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeResp(prototype);
    }
    /**
     * The default instance needs no merge.
     */
    @Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeResp(this);
    }

    @Override
    protected Builder newBuilderForType(
        GeneratedMessageV3.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable accumulator for BatchVectorResp. The list lives either in data_, guarded by bit 0 of
     * bitField0, or, once getDataFieldBuilder has run, in dataBuilder_ with data_ set to null;
     * each step below checks which mode is active.
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<
          Builder> implements
        MessageOrBuilder {
      private int bitField0;

      @Override
      protected GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return TextImageVectorResp.batchVectorRespFieldAccessorTable
            .ensureFieldAccessorsInitialized(
                BatchVectorResp.class, BatchVectorResp.Builder.class);
      }
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the runtime flag alwaysUseFieldBuilders is set, the field builder is created up
       * front, so the builder starts in field-builder mode.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessageV3
                .alwaysUseFieldBuilders) {
          getDataFieldBuilder();
        }
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return TextImageVectorResp.batchVectorRespDescriptor;
      }

      @Override
      public BatchVectorResp getDefaultInstanceForType() {
        return BatchVectorResp.getDefaultInstance();
      }

      /**
       * isInitialized is always true for this type, so no exception is raised here.
       */
      @Override
      public BatchVectorResp build() {
        BatchVectorResp result = buildPartial();
        if (!result.isInitialized()) {
          throw com.google.protobuf.AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * In list mode an owned list is wrapped as unmodifiable and bit 0 cleared before the message
       * takes it; in field-builder mode dataBuilder_.build() produces the list, building any
       * nested element builders.
       */
      @Override
      public BatchVectorResp buildPartial() {
        BatchVectorResp result = new BatchVectorResp(this);
        result.result_ = result_;
        result.errorcode_ = errorcode_;
        result.errormsg_ = errormsg_;
        if (dataBuilder_ == null) {
          if (((bitField0 & 0x00000001) != 0)) {
            data_ = Collections.unmodifiableList(data_);
            bitField0 = (bitField0 & ~0x00000001);
          }
          result.data_ = data_;
        } else {
          result.data_ = dataBuilder_.build();
        }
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
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      /**
       * Same-type merges use mergeResp; any other message uses the reflective merge.
       */
      @Override
      public Builder mergeFrom(Message other) {
        if (other instanceof BatchVectorResp) {
          return mergeResp((BatchVectorResp)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Status fields are overwritten only by non-default values. In list mode an empty list
       * adopts the other list by reference, and a non-empty one copies itself and appends.
       */
      public Builder mergeResp(BatchVectorResp other) {
        if (other == BatchVectorResp.getDefaultInstance()) return this;
        if (other.getResult() != false) {
          setResult(other.getResult());
        }
        if (!other.getErrorcode().isEmpty()) {
          errorcode_ = other.errorcode_;
          onChanged();
        }
        if (!other.getErrormsg().isEmpty()) {
          errormsg_ = other.errormsg_;
          onChanged();
        }
        if (dataBuilder_ == null) {
          if (!other.data_.isEmpty()) {
            if (data_.isEmpty()) {
              data_ = other.data_;
              bitField0 = (bitField0 & ~0x00000001);
            } else {
              ensureDataIsMutable();
              data_.addAll(other.data_);
            }
            onChanged();
          }
        } else {
          if (!other.data_.isEmpty()) {
            if (dataBuilder_.isEmpty()) {
              dataBuilder_.dispose();
              dataBuilder_ = null;
              data_ = other.data_;
              bitField0 = (bitField0 & ~0x00000001);
              dataBuilder_ =
                GeneratedMessageV3.alwaysUseFieldBuilders ?
                   getDataFieldBuilder() : null;
            } else {
              dataBuilder_.addAllMessages(other.data_);
            }
          }
        }
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * Merges the partially parsed message even when parsing fails, then lets the unwrapped
       * IOException propagate.
       */
      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          {
        try {
          BatchVectorResp parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (BatchVectorResp) e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (parsedMessage != null) {
              mergeResp(parsedMessage);
            }
          }
          return this;
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }


      /**
       * Builder copy of field 1.
       */
      private boolean result_ ;

      public Builder setResult(boolean value) {

        result_ = value;
        onChanged();
        return this;
      }

      /**
       * Copied in whatever form mergeResp found; buildPartial passes it on unchanged.
       */
      private Object errorcode_ = "";

      private Object errormsg_ = "";

      /**
       * Starts as the immutable empty list, so ensureDataIsMutable must copy it before anything is
       * appended.
       */
      private List<FileVector> data_ =
        Collections.emptyList();
      /**
       * Copy-on-write into a new ArrayList the first time the list is changed after adopting a
       * shared one, then bit 0 is set.
       */
      private void ensureDataIsMutable() {
        if (!((bitField0 & 0x00000001) != 0)) {
          data_ = new ArrayList<FileVector>(data_);
          bitField0 |= 0x00000001;
         }
      }

      /**
       * Non-null only after getDataFieldBuilder runs; from then on it replaces data_ as the list's
       * storage.
       */
      private RepeatedFieldBuilderV3<
          FileVector, FileVector.Builder, FileVectorOrBuilder> dataBuilder_;

      /**
       * Creates the field builder once, passing the current list, whether this builder owns it
       * (bit 0), the parent for change notices and the current clean state. data_ is then nulled,
       * so any later list-mode code must not run without checking dataBuilder_ first.
       */
      private RepeatedFieldBuilderV3<
          FileVector, FileVector.Builder, FileVectorOrBuilder>
          getDataFieldBuilder() {
        if (dataBuilder_ == null) {
          dataBuilder_ = new RepeatedFieldBuilderV3<
              FileVector, FileVector.Builder, FileVectorOrBuilder>(
                  data_,
                  ((bitField0 & 0x00000001) != 0),
                  getParentForChildren(),
                  isClean());
          data_ = null;
        }
        return dataBuilder_;
      }
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

    }

    /**
     * Shared default instance; mergeResp skips it by identity and newBuilder starts from it.
     */
    @SuppressWarnings("serial")
    private static final BatchVectorResp
        DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new BatchVectorResp();
    }
    public static BatchVectorResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * parsePartialFrom runs the stream constructor, which parses nested elements with
     * FileVector.parser().
     */
    private static final Parser<BatchVectorResp>
        PARSER = new com.google.protobuf.AbstractParser<BatchVectorResp>() {
      @Override
      public BatchVectorResp parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          {
        return new BatchVectorResp(input, extensionRegistry);
      }
    };

    public static Parser<BatchVectorResp> parser() {
      return PARSER;
    }

    @Override
    public Parser<BatchVectorResp> getParserForType() {
      return PARSER;
    }

    @Override
    public BatchVectorResp getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

}

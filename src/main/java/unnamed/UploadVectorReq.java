package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.d0_2;
import com.google.protobuf.h1_2;
import com.google.protobuf.k_2;
import com.google.protobuf.o1_2;
import com.google.protobuf.s0_2;
import com.google.protobuf.t_2;
import com.google.protobuf.y0_2;
import com.google.protobuf.z1_2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UploadVectorReq {
  public static final class BatchUploadVectorReq extends
      GeneratedMessageV3 implements y0_2 {
    private static final long serialVersionUID = 0;

    private BatchUploadVectorReq(GeneratedMessageV3.b_2<?> builder) {
      super(builder);
    }

    private BatchUploadVectorReq() {
      modelName_ = "";
      data_ = Collections.emptyList();
    }

    @Override
    protected Object newInstance(
            GeneratedMessageV3.f_2 unused) {
      return new BatchUploadVectorReq();
    }

    @Override
    public final z1_2 getUnknownFields() {
      return this.unknownFields;
    }

    private BatchUploadVectorReq(
        k_2 input,
        t_2 extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      int mutable_bitField0_ = 0;
      z1_2.b_2 unknownFields =
          z1_2.i();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.L();
          if (tag == 0) {
            done = true;
          } else if (tag == 8) {

            type_ = input.z();
          } else if (tag == 18) {
            String s = input.K();

            modelName_ = s;
          } else if (tag == 26) {
            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
              data_ = new ArrayList<UploadVectorData>();
              mutable_bitField0_ |= 0x00000001;
            }
            data_.add(
                input.B(UploadVectorData.parser(), extensionRegistry));
          } else {
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        if (((mutable_bitField0_ & 0x00000001) != 0)) {
          data_ = Collections.unmodifiableList(data_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.b_2
        getDescriptor() {
      return UploadVectorReq.batchUploadVectorReqDescriptor;
    }

    @Override
    protected GeneratedMessageV3.e_2
        internalGetFieldAccessorTable() {
      return UploadVectorReq.batchUploadVectorReqFieldAccessorTable
          .d(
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

    public static final int MODEL_NAME_FIELD_NUMBER = 2;
    private volatile Object modelName_;
    /**
     * <code>string ModelName = 2;</code>
     * @return The modelName.
     */
    public String getModelName() {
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
      if (type_ != 0) {
        output.G0(1, type_);
      }
      if (!getModelNameBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 2, modelName_);
      }
      for (int i = 0; i < data_.size(); i++) {
        output.K0(3, data_.get(i));
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (type_ != 0) {
        size += CodedOutputStream
          .x(1, type_);
      }
      if (!getModelNameBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(2, modelName_);
      }
      for (int i = 0; i < data_.size(); i++) {
        size += CodedOutputStream
          .G(3, data_.get(i));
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
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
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

    public static BatchUploadVectorReq parseFrom(
            ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parser().l(data);
    }
    public static BatchUploadVectorReq parseFrom(
            ByteBuffer data,
            t_2 extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().f(data, extensionRegistry);
    }
    public static BatchUploadVectorReq parseFrom(
            ByteString data)
        throws InvalidProtocolBufferException {
      return parser().c(data);
    }
    public static BatchUploadVectorReq parseFrom(
            ByteString data,
            t_2 extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().b(data, extensionRegistry);
    }
    public static BatchUploadVectorReq parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parser().a(data);
    }
    public static BatchUploadVectorReq parseFrom(
            byte[] data,
            t_2 extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().g(data, extensionRegistry);
    }
    public static BatchUploadVectorReq parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static BatchUploadVectorReq parseFrom(
            InputStream input,
            t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static BatchUploadVectorReq parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static BatchUploadVectorReq parseDelimitedFrom(
            InputStream input,
            t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static BatchUploadVectorReq parseFrom(
        k_2 input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static BatchUploadVectorReq parseFrom(
            k_2 input,
            t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public BatchUploadVectorReqBuilder
        newBuilderForType() {
      return newBuilder();
    }

    public static BatchUploadVectorReqBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static BatchUploadVectorReqBuilder newBuilder(BatchUploadVectorReq prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeBatchReq(prototype);
    }
    @Override
    public BatchUploadVectorReqBuilder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new BatchUploadVectorReqBuilder() : new BatchUploadVectorReqBuilder().mergeBatchReq(this);
    }

    @Override
    protected BatchUploadVectorReqBuilder newBuilderForType(
        GeneratedMessageV3.c_2 parent) {
      BatchUploadVectorReqBuilder builder = new BatchUploadVectorReqBuilder(parent);
      return builder;
    }

    public static BatchUploadVectorReq getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final BatchUploadVectorReq DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new BatchUploadVectorReq();
    }

    @Override
    public BatchUploadVectorReq getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    private static final h1_2<BatchUploadVectorReq>
        PARSER = new com.google.protobuf.c_2<BatchUploadVectorReq>() {
      @Override
      public BatchUploadVectorReq m(
          k_2 input,
          t_2 extensionRegistry)
          throws InvalidProtocolBufferException {
        return new BatchUploadVectorReq(input, extensionRegistry);
      }
    };

    public static h1_2<BatchUploadVectorReq> parser() {
      return PARSER;
    }

    @Override
    public h1_2<BatchUploadVectorReq> getParserForType() {
      return PARSER;
    }

    public static final class BatchUploadVectorReqBuilder extends
        GeneratedMessageV3.b_2<BatchUploadVectorReqBuilder> implements y0_2 {
      private int type_;
      /**
       * <code>int32 Type = 1;</code>
       * @param value The type to set.
       * @return This builder for chaining.
       */
      public BatchUploadVectorReqBuilder setType(int value) {

        type_ = value;
        Z();
        return this;
      }

      private Object modelName_ = "";
      /**
       * <code>string ModelName = 2;</code>
       * @param value The modelName to set.
       * @return This builder for chaining.
       */
      public BatchUploadVectorReqBuilder setModelName(
          String value) {
        value.getClass();
  
        modelName_ = value;
        Z();
        return this;
      }

      private List<UploadVectorData> data_ =
        Collections.emptyList();
      private void ensureDataIsMutable() {
        if (!((bitField0_ & 0x00000001) != 0)) {
          data_ = new ArrayList<UploadVectorData>(data_);
          bitField0_ |= 0x00000001;
         }
      }

      private com.google.protobuf.o1_2<
          UploadVectorData, UploadVectorData.UploadVectorDataBuilder, UploadVectorDataOrBuilder> dataBuilder_;

      /**
       * <code>repeated UploadVectorData Data = 3;</code>
       */
      public BatchUploadVectorReqBuilder addAllData(
          Iterable<? extends UploadVectorData> values) {
        if (dataBuilder_ == null) {
          ensureDataIsMutable();
          com.google.protobuf.b_2.a_2.a(values, data_);
          Z();
        } else {
          dataBuilder_.b(values);
        }
        return this;
      }
      private com.google.protobuf.o1_2<
          UploadVectorData, UploadVectorData.UploadVectorDataBuilder, UploadVectorDataOrBuilder>
          getDataFieldBuilder() {
        if (dataBuilder_ == null) {
          dataBuilder_ = new com.google.protobuf.o1_2<
              UploadVectorData, UploadVectorData.UploadVectorDataBuilder, UploadVectorDataOrBuilder>(
                  data_,
                  ((bitField0_ & 0x00000001) != 0),
                  R(),
                  W());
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
        BatchUploadVectorReq result = f();
        if (!result.isInitialized()) {
        throw com.google.protobuf.a_2.a_3
          .E(result);
        }
        return result;
      }

      @Override
      public BatchUploadVectorReq f() {
        BatchUploadVectorReq result = new BatchUploadVectorReq(this);
        result.type_ = type_;
        result.modelName_ = modelName_;
        if (dataBuilder_ == null) {
          if (((bitField0_ & 0x00000001) != 0)) {
            data_ = Collections.unmodifiableList(data_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.data_ = data_;
        } else {
          result.data_ = dataBuilder_.d();
        }
        Y();
        return result;
      }

      private int bitField0_;

      @Override
      public Descriptors.b_2 getDescriptorForType() {
        return UploadVectorReq.batchUploadVectorReqDescriptor;
      }

      @Override
      public BatchUploadVectorReqBuilder clone() {
        return super.clone();
      }
      @Override
      public BatchUploadVectorReqBuilder k(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.k(field, value);
      }
      @Override
      public BatchUploadVectorReqBuilder c(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.c(field, value);
      }

      @Override
      protected GeneratedMessageV3.e_2
          T() {
        return UploadVectorReq.batchUploadVectorReqFieldAccessorTable
            .d(BatchUploadVectorReq.class, BatchUploadVectorReqBuilder.class);
      }
      @Override
      public final BatchUploadVectorReqBuilder D(
          final z1_2 unknownFields) {
        return super.D(unknownFields);
      }
      @Override
      public final BatchUploadVectorReqBuilder Q(
          final z1_2 unknownFields) {
        return super.Q(unknownFields);
      }
      @Override
      public BatchUploadVectorReqBuilder j(
          k_2 input,
          t_2 extensionRegistry)
          throws IOException {
        BatchUploadVectorReq parsedMessage = null;
        try {
          parsedMessage = PARSER.m(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (BatchUploadVectorReq) e.getUnfinishedMessage();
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
          GeneratedMessageV3.c_2 parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (GeneratedMessageV3.alwaysUseFieldBuilders) {
          getDataFieldBuilder();
        }
      }

      @Override
      public BatchUploadVectorReqBuilder N(
          s0_2 other) {
        if (other instanceof BatchUploadVectorReq) {
          return mergeBatchReq((BatchUploadVectorReq)other);
        } else {
          super.N(other);
          return this;
        }
      }

      public BatchUploadVectorReqBuilder mergeBatchReq(BatchUploadVectorReq other) {
        if (other == BatchUploadVectorReq.getDefaultInstance()) return this;
        if (other.getType() != 0) {
          setType(other.getType());
        }
        if (!other.getModelName().isEmpty()) {
          modelName_ = other.modelName_;

          Z();
        }
        if (dataBuilder_ == null) {
          if (!other.data_.isEmpty()) {
            if (data_.isEmpty()) {
              data_ = other.data_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureDataIsMutable();
              data_.addAll(other.data_);
            }
            Z();
          }
        } else {
          if (!other.data_.isEmpty()) {
            if (dataBuilder_.i()) {
              dataBuilder_.e();
              dataBuilder_ = null;
              data_ = other.data_;
              bitField0_ = (bitField0_ & ~0x00000001);
              dataBuilder_ = 
                GeneratedMessageV3.alwaysUseFieldBuilders
                   ? getDataFieldBuilder() : null;
            } else {
              dataBuilder_.b(other.data_);
            }
          }
        }
        this.D(other.unknownFields);
        Z();
        return this;
      }
    }

  }

  public static final class UploadVectorData extends
      GeneratedMessageV3 implements UploadVectorDataOrBuilder {
    private static final long serialVersionUID = 0;

    private UploadVectorData(GeneratedMessageV3.b_2<?> builder) {
      super(builder);
    }

    private UploadVectorData() {
      localFileId_ = "";
      suffix_ = "";
      vector_ = emptyFloatList();
    }

    @Override
    protected Object newInstance(
            GeneratedMessageV3.f_2 unused) {
      return new UploadVectorData();
    }

    @Override
    public final z1_2 getUnknownFields() {
      return this.unknownFields;
    }

    private UploadVectorData(
        k_2 input,
        t_2 extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      int mutable_bitField0_ = 0;
      z1_2.b_2 unknownFields =
          z1_2.i();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.L();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              String s = input.K();

              localFileId_ = s;
              break;
            }
            case 16: {

              partId_ = input.z();
              break;
            }
            case 24: {

              type_ = input.z();
              break;
            }
            case 34: {
              String s = input.K();

              suffix_ = s;
              break;
            }
            case 40: {

              modifyTime_ = input.A();
              break;
            }
            case 50: {
              int length = input.q(input.D());
              if (!((mutable_bitField0_ & 0x00000001) != 0) && input.e() > 0) {
                vector_ = newFloatList();
                mutable_bitField0_ |= 0x00000001;
              }
              while (input.e() > 0) {
                vector_.q(input.x());
              }
              input.p(length);
              break;
            }
            case 53: {
              if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                vector_ = newFloatList();
                mutable_bitField0_ |= 0x00000001;
              }
              vector_.q(input.x());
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
        if (((mutable_bitField0_ & 0x00000001) != 0)) {
          vector_.r();
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.b_2
        getDescriptor() {
      return UploadVectorReq.uploadVectorDataDescriptor;
    }

    @Override
    protected GeneratedMessageV3.e_2
        internalGetFieldAccessorTable() {
      return UploadVectorReq.uploadVectorDataFieldAccessorTable
          .d(
              UploadVectorData.class, UploadVectorDataBuilder.class);
    }

    public static final int LOCAL_FILE_ID_FIELD_NUMBER = 1;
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
    private d0_2.f_2 vector_;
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
      getSerializedSize();
      if (!getLocalFileIdBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 1, localFileId_);
      }
      if (partId_ != 0) {
        output.G0(2, partId_);
      }
      if (type_ != 0) {
        output.G0(3, type_);
      }
      if (!getSuffixBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 4, suffix_);
      }
      if (modifyTime_ != 0L) {
        output.I0(5, modifyTime_);
      }
      if (getVectorList().size() > 0) {
        output.c1(50);
        output.c1(vectorMemoizedSerializedSize);
      }
      for (int i = 0; i < vector_.size(); i++) {
        output.B0(vector_.getFloat(i));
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
          .x(2, partId_);
      }
      if (type_ != 0) {
        size += CodedOutputStream
          .x(3, type_);
      }
      if (!getSuffixBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(4, suffix_);
      }
      if (modifyTime_ != 0L) {
        size += CodedOutputStream
          .z(5, modifyTime_);
      }
      {
        int dataSize = 0;
        dataSize = 4 * getVectorList().size();
        size += dataSize;
        if (!getVectorList().isEmpty()) {
          size += 1;
          size += CodedOutputStream
              .y(dataSize);
        }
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
      hash = (53 * hash) + d0_2.h(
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
      return parser().l(data);
    }
    public static UploadVectorData parseFrom(
            ByteBuffer data,
            t_2 extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().f(data, extensionRegistry);
    }
    public static UploadVectorData parseFrom(
            ByteString data)
        throws InvalidProtocolBufferException {
      return parser().c(data);
    }
    public static UploadVectorData parseFrom(
            ByteString data,
            t_2 extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().b(data, extensionRegistry);
    }
    public static UploadVectorData parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parser().a(data);
    }
    public static UploadVectorData parseFrom(
            byte[] data,
            t_2 extensionRegistry)
        throws InvalidProtocolBufferException {
      return parser().g(data, extensionRegistry);
    }
    public static UploadVectorData parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static UploadVectorData parseFrom(
            InputStream input,
            t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static UploadVectorData parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static UploadVectorData parseDelimitedFrom(
            InputStream input,
            t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static UploadVectorData parseFrom(
        k_2 input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static UploadVectorData parseFrom(
            k_2 input,
            t_2 extensionRegistry)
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
        GeneratedMessageV3.c_2 parent) {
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

    private static final h1_2<UploadVectorData>
        PARSER = new com.google.protobuf.c_2<UploadVectorData>() {
      @Override
      public UploadVectorData m(
          k_2 input,
          t_2 extensionRegistry)
          throws InvalidProtocolBufferException {
        return new UploadVectorData(input, extensionRegistry);
      }
    };

    public static h1_2<UploadVectorData> parser() {
      return PARSER;
    }

    @Override
    public h1_2<UploadVectorData> getParserForType() {
      return PARSER;
    }

    public static final class UploadVectorDataBuilder extends
        GeneratedMessageV3.b_2<UploadVectorDataBuilder> implements UploadVectorDataOrBuilder {
      private Object localFileId_ = "";
      /**
       * <code>string LocalFileId = 1;</code>
       * @param value The localFileId to set.
       * @return This builder for chaining.
       */
      public UploadVectorDataBuilder setLocalFileId(
          String value) {
        value.getClass();
  
        localFileId_ = value;
        Z();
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
        Z();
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
        Z();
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
        Z();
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
        Z();
        return this;
      }

      private d0_2.f_2 vector_ = emptyFloatList();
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
        ensureVectorIsMutable();
        com.google.protobuf.b_2.a_2.a(
            values, vector_);
        Z();
        return this;
      }

      @Override
      public UploadVectorData getDefaultInstanceForType() {
        return UploadVectorData.getDefaultInstance();
      }

      @Override
      public UploadVectorData build() {
        UploadVectorData result = f();
        if (!result.isInitialized()) {
        throw com.google.protobuf.a_2.a_3
          .E(result);
        }
        return result;
      }

      @Override
      public UploadVectorData f() {
        UploadVectorData result = new UploadVectorData(this);
        result.localFileId_ = localFileId_;
        result.partId_ = partId_;
        result.type_ = type_;
        result.suffix_ = suffix_;
        result.modifyTime_ = modifyTime_;
        if (((bitField0_ & 0x00000001) != 0)) {
          vector_.r();
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.vector_ = vector_;
        Y();
        return result;
      }

      private int bitField0_;

      @Override
      public Descriptors.b_2 getDescriptorForType() {
        return UploadVectorReq.uploadVectorDataDescriptor;
      }

      @Override
      public UploadVectorDataBuilder clone() {
        return super.clone();
      }
      @Override
      public UploadVectorDataBuilder k(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.k(field, value);
      }
      @Override
      public UploadVectorDataBuilder c(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.c(field, value);
      }

      @Override
      protected GeneratedMessageV3.e_2
          T() {
        return UploadVectorReq.uploadVectorDataFieldAccessorTable
            .d(UploadVectorData.class, UploadVectorDataBuilder.class);
      }
      @Override
      public final UploadVectorDataBuilder D(
          final z1_2 unknownFields) {
        return super.D(unknownFields);
      }
      @Override
      public final UploadVectorDataBuilder Q(
          final z1_2 unknownFields) {
        return super.Q(unknownFields);
      }
      @Override
      public UploadVectorDataBuilder j(
          k_2 input,
          t_2 extensionRegistry)
          throws IOException {
        UploadVectorData parsedMessage = null;
        try {
          parsedMessage = PARSER.m(input, extensionRegistry);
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
          GeneratedMessageV3.c_2 parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (GeneratedMessageV3.alwaysUseFieldBuilders) {
        }
      }

      @Override
      public UploadVectorDataBuilder N(
          s0_2 other) {
        if (other instanceof UploadVectorData) {
          return mergeVectorData((UploadVectorData)other);
        } else {
          super.N(other);
          return this;
        }
      }

      public UploadVectorDataBuilder mergeVectorData(UploadVectorData other) {
        if (other == UploadVectorData.getDefaultInstance()) return this;
        if (!other.getLocalFileId().isEmpty()) {
          localFileId_ = other.localFileId_;

          Z();
        }
        if (other.getPartId() != 0) {
          setPartId(other.getPartId());
        }
        if (other.getType() != 0) {
          setType(other.getType());
        }
        if (!other.getSuffix().isEmpty()) {
          suffix_ = other.suffix_;

          Z();
        }
        if (other.getModifyTime() != 0L) {
          setModifyTime(other.getModifyTime());
        }
        if (!other.vector_.isEmpty()) {
          if (vector_.isEmpty()) {
            vector_ = other.vector_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureVectorIsMutable();
            vector_.addAll(other.vector_);
          }
          Z();
        }
        this.D(other.unknownFields);
        Z();
        return this;
      }
    }

  }

  public interface UploadVectorDataOrBuilder extends
      y0_2 {
  }

  private static final Descriptors.b_2
    batchUploadVectorReqDescriptor;
  private static final 
    GeneratedMessageV3.e_2 batchUploadVectorReqFieldAccessorTable;
  private static final Descriptors.b_2
    uploadVectorDataDescriptor;
  private static final 
    GeneratedMessageV3.e_2 uploadVectorDataFieldAccessorTable;

  public static Descriptors.FileDescriptor getFileDescriptor() {
      return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      ""
    };
    descriptor = Descriptors.FileDescriptor
      .w(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    batchUploadVectorReqDescriptor =
      getFileDescriptor().o().get(0);
    batchUploadVectorReqFieldAccessorTable = new
      GeneratedMessageV3.e_2(
        batchUploadVectorReqDescriptor,
        new String[] { "Type", "ModelName", "Data", });
    uploadVectorDataDescriptor =
      getFileDescriptor().o().get(1);
    uploadVectorDataFieldAccessorTable = new
      GeneratedMessageV3.e_2(
        uploadVectorDataDescriptor,
        new String[] { "LocalFileId", "PartId", "Type", "Suffix", "ModifyTime", "Vector", });
  }
}

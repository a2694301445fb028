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
import com.google.protobuf.v0_2;
import com.google.protobuf.y0_2;
import com.google.protobuf.z1_2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TextImageVectorResp {
  public static Descriptors.FileDescriptor getDescriptor2() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      ""
    };
    descriptor = Descriptors.FileDescriptor
      .w(descriptorData, new Descriptors.FileDescriptor[] {
      });
  }

  private static final Descriptors.b_2 singleVectorRespDescriptor;
  private static final
    GeneratedMessageV3.e_2 singleVectorRespFieldAccessorTable;
  private static final Descriptors.b_2 fileVectorDescriptor;
  private static final
    GeneratedMessageV3.e_2 fileVectorFieldAccessorTable;
  private static final Descriptors.b_2 batchVectorRespDescriptor;
  private static final
    GeneratedMessageV3.e_2 batchVectorRespFieldAccessorTable;

  static {
    singleVectorRespDescriptor = getDescriptor2().o().get(0);
    String[] SingleVectorRespStrings3 =
        new String[] {
      "Result", "Errorcode", "Errormsg", "Data"
    };
    singleVectorRespFieldAccessorTable = new
      GeneratedMessageV3.e_2(singleVectorRespDescriptor,
        SingleVectorRespStrings3);
    fileVectorDescriptor =
      getDescriptor2().o().get(1);
    String[] FileVectorStrings3 =
        new String[] {
      "FileId", "Vector"
    };
    fileVectorFieldAccessorTable = new
      GeneratedMessageV3.e_2(fileVectorDescriptor,
        FileVectorStrings3);
    batchVectorRespDescriptor =
      getDescriptor2().o().get(2);
    String[] BatchVectorRespStrings3 =
        new String[] {
      "Result", "Errorcode", "Errormsg", "Data"
    };
    batchVectorRespFieldAccessorTable = new
      GeneratedMessageV3.e_2(batchVectorRespDescriptor,
        BatchVectorRespStrings3);
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public interface FileVectorOrBuilder extends
      y0_2 {
  }

  public static final class SingleVectorResp extends
      GeneratedMessageV3 implements
      y0_2 {
    private static final long serialVersionUID = 0L;
    private int dataMemoizedSerializedSize = -1;
    private SingleVectorResp(
        GeneratedMessageV3.b_2<?> builder) {
      super(builder);
    }
    private SingleVectorResp() {
      errorcode_ = "";
      errormsg_ = "";
      data_ = emptyFloatList();
    }

    @Override
    protected Object newInstance(
        GeneratedMessageV3.f_2 unused) {
      return new SingleVectorResp();
    }

    @Override
    public final z1_2
    getUnknownFields() {
      return this.unknownFields;
    }
    private SingleVectorResp(
        k_2 input,
        t_2 extensionRegistry)
        {
      this();
      try {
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
              default: {
                if (!parseUnknownField(
                    input, unknownFields,
                    extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              case 8: {

                result_ = input.r();
                break;
              }
              case 18: {
                String s = input.K();

                errorcode_ = s;
                break;
              }
              case 26: {
                String s = input.K();

                errormsg_ = s;
                break;
              }
              case 37: {
                if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                  data_ = newFloatList();
                  mutable_bitField0_ |=
                      0x00000001;
                }
                data_.q(input.x());
                break;
              }
              case 34: {
                int length = input.q(input.D());
                if (!((mutable_bitField0_ & 0x00000001) != 0) && input.e() > 0) {
                  data_ = newFloatList();
                  mutable_bitField0_ |= 0x00000001;
                }
                while (input.e() > 0) {
                  data_.q(input.x());
                }
                input.p(length);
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
            data_.r();
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      } catch (Throwable t) {
        throw sneakyThrow(t);
      }
    }
    public static final Descriptors.b_2
        getDescriptor() {
      return TextImageVectorResp.singleVectorRespDescriptor;
    }

    @Override
    protected GeneratedMessageV3.e_2
        internalGetFieldAccessorTable() {
      return TextImageVectorResp.singleVectorRespFieldAccessorTable
          .d(
              SingleVectorResp.class, SingleVectorResp.Builder.class);
    }
    public static final int RESULT_FIELD_NUMBER = 1;
    private boolean result_;

    public boolean getResult() {
      return result_;
    }

    public static final int ERRORCODE_FIELD_NUMBER = 2;
    private volatile Object errorcode_;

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
    private d0_2.f_2 data_;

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
    private byte memoizedIsInitialized = -1;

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

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (result_ != false) {
        output.m0(1, result_);
      }
      if (!getErrorcodeBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 2, errorcode_);
      }
      if (!getErrormsgBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 3, errormsg_);
      }
      if (getDataList().size() > 0) {
        output.c1(34);
        output.c1(dataMemoizedSerializedSize);
      }
      for (int i = 0; i < data_.size(); i++) {
        output.B0(data_.getFloat(i));
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (result_ != false) {
        size += CodedOutputStream
          .e(1, result_);
      }
      if (!getErrorcodeBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(2, errorcode_);
      }
      if (!getErrormsgBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(3, errormsg_);
      }
      {
        int dataSize = 0;
        dataSize = 4 * getDataList().size();
        size += dataSize;
        if (!getDataList().isEmpty()) {
          size += 1;
          size += CodedOutputStream
            .y(dataSize);
        }
        dataMemoizedSerializedSize = dataSize;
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

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 779;
      hash = (37 * hash) + getDescriptor()
          .hashCode();
      hash = (37 * hash) + RESULT_FIELD_NUMBER;
      hash = (53 * hash) + d0_2
          .c(getResult());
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

    public static SingleVectorResp parseFrom(
        ByteBuffer data)
        {
      return PARSER.l(data);
    }
    public static SingleVectorResp parseFrom(
        ByteBuffer data,
        t_2 extensionRegistry)
        {
      return PARSER.f(data, extensionRegistry);
    }
    public static SingleVectorResp
        parseFrom(
        ByteString data)
        {
      return PARSER.c(data);
    }

    public static SingleVectorResp
        parseFrom(
        ByteString data,
        t_2 extensionRegistry)
        {
      return PARSER.b(data, extensionRegistry);
    }
    public static SingleVectorResp parseFrom(byte[] data)
        {
      return PARSER.a(data);
    }
    public static SingleVectorResp parseFrom(
        byte[] data,
        t_2 extensionRegistry)
        {
      return PARSER.g(data, extensionRegistry);
    }
    public static SingleVectorResp parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SingleVectorResp parseFrom(
        InputStream input,
        t_2 extensionRegistry)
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
        t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static SingleVectorResp parseFrom(
        k_2 input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SingleVectorResp parseFrom(
        k_2 input,
        t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(SingleVectorResp prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeResp(prototype);
    }
    @Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeResp(this);
    }

    @Override
    protected Builder newBuilderForType(
        GeneratedMessageV3.c_2 parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    public static final class Builder extends
        GeneratedMessageV3.b_2<
          Builder> implements
        y0_2 {
      private int bitField0;

      @Override
      protected GeneratedMessageV3.e_2
          T() {
        return TextImageVectorResp.singleVectorRespFieldAccessorTable
            .d(
                SingleVectorResp.class, SingleVectorResp.Builder.class);
      }
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          GeneratedMessageV3.c_2 parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessageV3
                .alwaysUseFieldBuilders) {
        }
      }

      @Override
      public Descriptors.b_2
          getDescriptorForType() {
        return TextImageVectorResp.singleVectorRespDescriptor;
      }

      @Override
      public SingleVectorResp getDefaultInstanceForType() {
        return SingleVectorResp.getDefaultInstance();
      }

      @Override
      public SingleVectorResp build() {
        SingleVectorResp result = f();
        if (!result.isInitialized()) {
          throw com.google.protobuf.a_2.a_3.E(result);
        }
        return result;
      }

      @Override
      public SingleVectorResp f() {
        SingleVectorResp result = new SingleVectorResp(this);
        result.result_ = result_;
        result.errorcode_ = errorcode_;
        result.errormsg_ = errormsg_;
        if (((bitField0 & 0x00000001) != 0)) {
          data_.r();
          bitField0 = (bitField0 & ~0x00000001);
        }
        result.data_ = data_;
        Y();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder k(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.k(field, value);
      }
      @Override
      public Builder c(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.c(field, value);
      }
      @Override
      public Builder N(s0_2 other) {
        if (other instanceof SingleVectorResp) {
          return mergeResp((SingleVectorResp)other);
        } else {
          super.N(other);
          return this;
        }
      }

      public Builder mergeResp(SingleVectorResp other) {
        if (other == SingleVectorResp.getDefaultInstance()) return this;
        if (other.getResult() != false) {
          setResult(other.getResult());
        }
        if (!other.getErrorcode().isEmpty()) {
          errorcode_ = other.errorcode_;
          Z();
        }
        if (!other.getErrormsg().isEmpty()) {
          errormsg_ = other.errormsg_;
          Z();
        }
        if (!other.data_.isEmpty()) {
          if (data_.isEmpty()) {
            data_ = other.data_;
            bitField0 = (bitField0 & ~0x00000001);
          } else {
            ensureDataIsMutable();
            data_.addAll(other.data_);
          }
          Z();
        }
        D(other.unknownFields);
        Z();
        return this;
      }

      @Override
      public Builder j(
          k_2 input,
          t_2 extensionRegistry)
          {
        try {
          SingleVectorResp parsedMessage = null;
          try {
            parsedMessage = PARSER.m(input, extensionRegistry);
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

      @Override
      public v0_2.a_2 z(
          k_2 input,
          t_2 extensionRegistry) {
        return j(input, extensionRegistry);
      }

      private boolean result_ ;

      public Builder setResult(boolean value) {

        result_ = value;
        Z();
        return this;
      }

      private Object errorcode_ = "";

      private Object errormsg_ = "";

      private d0_2.f_2 data_ = emptyFloatList();
      private void ensureDataIsMutable() {
        if (!((bitField0 & 0x00000001) != 0)) {
          data_ = mutableCopy(data_);
          bitField0 |= 0x00000001;
         }
      }

      public final Builder Q(
          final z1_2 unknownFields) {
        return super.Q(unknownFields);
      }

      public final Builder D(
          final z1_2 unknownFields) {
        return super.D(unknownFields);
      }

    }

    @SuppressWarnings("serial")
    private static final SingleVectorResp
        DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new SingleVectorResp();
    }
    public static SingleVectorResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final h1_2<SingleVectorResp>
        PARSER = new com.google.protobuf.c_2<SingleVectorResp>() {
      @Override
      public SingleVectorResp m(
          k_2 input,
          t_2 extensionRegistry)
          {
        return new SingleVectorResp(input, extensionRegistry);
      }
    };

    public static h1_2<SingleVectorResp> parser() {
      return PARSER;
    }

    @Override
    public h1_2<SingleVectorResp> getParserForType() {
      return PARSER;
    }

    @Override
    public SingleVectorResp getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  public static final class FileVector extends
      GeneratedMessageV3 implements
      FileVectorOrBuilder {
    private static final long serialVersionUID = 0L;
    private int vectorMemoizedSerializedSize = -1;
    private FileVector(
        GeneratedMessageV3.b_2<?> builder) {
      super(builder);
    }
    private FileVector() {
      fileId_ = "";
      vector_ = emptyFloatList();
    }

    @Override
    protected Object newInstance(
        GeneratedMessageV3.f_2 unused) {
      return new FileVector();
    }

    @Override
    public final z1_2
    getUnknownFields() {
      return this.unknownFields;
    }
    private FileVector(
        k_2 input,
        t_2 extensionRegistry)
        {
      this();
      try {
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
              default: {
                if (!parseUnknownField(
                    input, unknownFields,
                    extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              case 10: {
                String s = input.K();

                fileId_ = s;
                break;
              }
              case 21: {
                if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                  vector_ = newFloatList();
                  mutable_bitField0_ |=
                      0x00000001;
                }
                vector_.q(input.x());
                break;
              }
              case 18: {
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
      } catch (Throwable t) {
        throw sneakyThrow(t);
      }
    }
    public static final Descriptors.b_2
        getDescriptor() {
      return TextImageVectorResp.fileVectorDescriptor;
    }

    @Override
    protected GeneratedMessageV3.e_2
        internalGetFieldAccessorTable() {
      return TextImageVectorResp.fileVectorFieldAccessorTable
          .d(
              FileVector.class, FileVector.Builder.class);
    }
    public static final int FILE_ID_FIELD_NUMBER = 1;
    private volatile Object fileId_;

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
    private d0_2.f_2 vector_;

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

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (!getFileIdBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 1, fileId_);
      }
      if (getVectorList().size() > 0) {
        output.c1(18);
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

    public static FileVector parseFrom(
        ByteBuffer data)
        {
      return PARSER.l(data);
    }
    public static FileVector parseFrom(
        ByteBuffer data,
        t_2 extensionRegistry)
        {
      return PARSER.f(data, extensionRegistry);
    }
    public static FileVector
        parseFrom(
        ByteString data)
        {
      return PARSER.c(data);
    }

    public static FileVector
        parseFrom(
        ByteString data,
        t_2 extensionRegistry)
        {
      return PARSER.b(data, extensionRegistry);
    }
    public static FileVector parseFrom(byte[] data)
        {
      return PARSER.a(data);
    }
    public static FileVector parseFrom(
        byte[] data,
        t_2 extensionRegistry)
        {
      return PARSER.g(data, extensionRegistry);
    }
    public static FileVector parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static FileVector parseFrom(
        InputStream input,
        t_2 extensionRegistry)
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
        t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static FileVector parseFrom(
        k_2 input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static FileVector parseFrom(
        k_2 input,
        t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(FileVector prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeVector(prototype);
    }
    @Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeVector(this);
    }

    @Override
    protected Builder newBuilderForType(
        GeneratedMessageV3.c_2 parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    public static final class Builder extends
        GeneratedMessageV3.b_2<
          Builder> implements
        FileVectorOrBuilder {
      private int bitField0;

      @Override
      protected GeneratedMessageV3.e_2
          T() {
        return TextImageVectorResp.fileVectorFieldAccessorTable
            .d(
                FileVector.class, FileVector.Builder.class);
      }
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          GeneratedMessageV3.c_2 parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessageV3
                .alwaysUseFieldBuilders) {
        }
      }

      @Override
      public Descriptors.b_2
          getDescriptorForType() {
        return TextImageVectorResp.fileVectorDescriptor;
      }

      @Override
      public FileVector getDefaultInstanceForType() {
        return FileVector.getDefaultInstance();
      }

      @Override
      public FileVector build() {
        FileVector result = f();
        if (!result.isInitialized()) {
          throw com.google.protobuf.a_2.a_3.E(result);
        }
        return result;
      }

      @Override
      public FileVector f() {
        FileVector result = new FileVector(this);
        result.fileId_ = fileId_;
        if (((bitField0 & 0x00000001) != 0)) {
          vector_.r();
          bitField0 = (bitField0 & ~0x00000001);
        }
        result.vector_ = vector_;
        Y();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder k(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.k(field, value);
      }
      @Override
      public Builder c(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.c(field, value);
      }
      @Override
      public Builder N(s0_2 other) {
        if (other instanceof FileVector) {
          return mergeVector((FileVector)other);
        } else {
          super.N(other);
          return this;
        }
      }

      public Builder mergeVector(FileVector other) {
        if (other == FileVector.getDefaultInstance()) return this;
        if (!other.getFileId().isEmpty()) {
          fileId_ = other.fileId_;
          Z();
        }
        if (!other.vector_.isEmpty()) {
          if (vector_.isEmpty()) {
            vector_ = other.vector_;
            bitField0 = (bitField0 & ~0x00000001);
          } else {
            ensureVectorIsMutable();
            vector_.addAll(other.vector_);
          }
          Z();
        }
        D(other.unknownFields);
        Z();
        return this;
      }

      @Override
      public Builder j(
          k_2 input,
          t_2 extensionRegistry)
          {
        try {
          FileVector parsedMessage = null;
          try {
            parsedMessage = PARSER.m(input, extensionRegistry);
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

      @Override
      public v0_2.a_2 z(
          k_2 input,
          t_2 extensionRegistry) {
        return j(input, extensionRegistry);
      }

      private Object fileId_ = "";

      private d0_2.f_2 vector_ = emptyFloatList();
      private void ensureVectorIsMutable() {
        if (!((bitField0 & 0x00000001) != 0)) {
          vector_ = mutableCopy(vector_);
          bitField0 |= 0x00000001;
         }
      }

      public final Builder Q(
          final z1_2 unknownFields) {
        return super.Q(unknownFields);
      }

      public final Builder D(
          final z1_2 unknownFields) {
        return super.D(unknownFields);
      }

    }

    @SuppressWarnings("serial")
    private static final FileVector
        DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new FileVector();
    }
    public static FileVector getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final h1_2<FileVector>
        PARSER = new com.google.protobuf.c_2<FileVector>() {
      @Override
      public FileVector m(
          k_2 input,
          t_2 extensionRegistry)
          {
        return new FileVector(input, extensionRegistry);
      }
    };

    public static h1_2<FileVector> parser() {
      return PARSER;
    }

    @Override
    public h1_2<FileVector> getParserForType() {
      return PARSER;
    }

    @Override
    public FileVector getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  public static final class BatchVectorResp extends
      GeneratedMessageV3 implements
      y0_2 {
    private static final long serialVersionUID = 0L;
    private BatchVectorResp(
        GeneratedMessageV3.b_2<?> builder) {
      super(builder);
    }
    private BatchVectorResp() {
      errorcode_ = "";
      errormsg_ = "";
      data_ = Collections.emptyList();
    }

    @Override
    protected Object newInstance(
        GeneratedMessageV3.f_2 unused) {
      return new BatchVectorResp();
    }

    @Override
    public final z1_2
    getUnknownFields() {
      return this.unknownFields;
    }
    private BatchVectorResp(
        k_2 input,
        t_2 extensionRegistry)
        {
      this();
      try {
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
              default: {
                if (!parseUnknownField(
                    input, unknownFields,
                    extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              case 8: {

                result_ = input.r();
                break;
              }
              case 18: {
                String s = input.K();

                errorcode_ = s;
                break;
              }
              case 26: {
                String s = input.K();

                errormsg_ = s;
                break;
              }
              case 34: {
                if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                  data_ = new ArrayList<FileVector>();
                  mutable_bitField0_ |= 0x00000001;
                }
                data_.add(
                    input.B(FileVector.parser(), extensionRegistry));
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
            data_ = Collections.unmodifiableList(data_);
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      } catch (Throwable t) {
        throw sneakyThrow(t);
      }
    }
    public static final Descriptors.b_2
        getDescriptor() {
      return TextImageVectorResp.batchVectorRespDescriptor;
    }

    @Override
    protected GeneratedMessageV3.e_2
        internalGetFieldAccessorTable() {
      return TextImageVectorResp.batchVectorRespFieldAccessorTable
          .d(
              BatchVectorResp.class, BatchVectorResp.Builder.class);
    }
    public static final int RESULT_FIELD_NUMBER = 1;
    private boolean result_;

    public boolean getResult() {
      return result_;
    }

    public static final int ERRORCODE_FIELD_NUMBER = 2;
    private volatile Object errorcode_;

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
    private List<FileVector> data_;

    public List<FileVector>
        getDataList() {
      return data_;
    }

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

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (result_ != false) {
        output.m0(1, result_);
      }
      if (!getErrorcodeBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 2, errorcode_);
      }
      if (!getErrormsgBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 3, errormsg_);
      }
      for (int i = 0; i < data_.size(); i++) {
        output.K0(4, data_.get(i));
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (result_ != false) {
        size += CodedOutputStream
          .e(1, result_);
      }
      if (!getErrorcodeBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(2, errorcode_);
      }
      if (!getErrormsgBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(3, errormsg_);
      }
      for (int i = 0; i < data_.size(); i++) {
        size += CodedOutputStream
          .G(4, data_.get(i));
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

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 779;
      hash = (37 * hash) + getDescriptor()
          .hashCode();
      hash = (37 * hash) + RESULT_FIELD_NUMBER;
      hash = (53 * hash) + d0_2
          .c(getResult());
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

    public static BatchVectorResp parseFrom(
        ByteBuffer data)
        {
      return PARSER.l(data);
    }
    public static BatchVectorResp parseFrom(
        ByteBuffer data,
        t_2 extensionRegistry)
        {
      return PARSER.f(data, extensionRegistry);
    }
    public static BatchVectorResp
        parseFrom(
        ByteString data)
        {
      return PARSER.c(data);
    }

    public static BatchVectorResp
        parseFrom(
        ByteString data,
        t_2 extensionRegistry)
        {
      return PARSER.b(data, extensionRegistry);
    }
    public static BatchVectorResp parseFrom(byte[] data)
        {
      return PARSER.a(data);
    }
    public static BatchVectorResp parseFrom(
        byte[] data,
        t_2 extensionRegistry)
        {
      return PARSER.g(data, extensionRegistry);
    }
    public static BatchVectorResp parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static BatchVectorResp parseFrom(
        InputStream input,
        t_2 extensionRegistry)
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
        t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static BatchVectorResp parseFrom(
        k_2 input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static BatchVectorResp parseFrom(
        k_2 input,
        t_2 extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(BatchVectorResp prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeResp(prototype);
    }
    @Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeResp(this);
    }

    @Override
    protected Builder newBuilderForType(
        GeneratedMessageV3.c_2 parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    public static final class Builder extends
        GeneratedMessageV3.b_2<
          Builder> implements
        y0_2 {
      private int bitField0;

      @Override
      protected GeneratedMessageV3.e_2
          T() {
        return TextImageVectorResp.batchVectorRespFieldAccessorTable
            .d(
                BatchVectorResp.class, BatchVectorResp.Builder.class);
      }
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          GeneratedMessageV3.c_2 parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessageV3
                .alwaysUseFieldBuilders) {
          getDataFieldBuilder();
        }
      }

      @Override
      public Descriptors.b_2
          getDescriptorForType() {
        return TextImageVectorResp.batchVectorRespDescriptor;
      }

      @Override
      public BatchVectorResp getDefaultInstanceForType() {
        return BatchVectorResp.getDefaultInstance();
      }

      @Override
      public BatchVectorResp build() {
        BatchVectorResp result = f();
        if (!result.isInitialized()) {
          throw com.google.protobuf.a_2.a_3.E(result);
        }
        return result;
      }

      @Override
      public BatchVectorResp f() {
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
          result.data_ = dataBuilder_.d();
        }
        Y();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder k(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.k(field, value);
      }
      @Override
      public Builder c(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.c(field, value);
      }
      @Override
      public Builder N(s0_2 other) {
        if (other instanceof BatchVectorResp) {
          return mergeResp((BatchVectorResp)other);
        } else {
          super.N(other);
          return this;
        }
      }

      public Builder mergeResp(BatchVectorResp other) {
        if (other == BatchVectorResp.getDefaultInstance()) return this;
        if (other.getResult() != false) {
          setResult(other.getResult());
        }
        if (!other.getErrorcode().isEmpty()) {
          errorcode_ = other.errorcode_;
          Z();
        }
        if (!other.getErrormsg().isEmpty()) {
          errormsg_ = other.errormsg_;
          Z();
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
            Z();
          }
        } else {
          if (!other.data_.isEmpty()) {
            if (dataBuilder_.i()) {
              dataBuilder_.e();
              dataBuilder_ = null;
              data_ = other.data_;
              bitField0 = (bitField0 & ~0x00000001);
              dataBuilder_ =
                GeneratedMessageV3.alwaysUseFieldBuilders ?
                   getDataFieldBuilder() : null;
            } else {
              dataBuilder_.b(other.data_);
            }
          }
        }
        D(other.unknownFields);
        Z();
        return this;
      }

      @Override
      public Builder j(
          k_2 input,
          t_2 extensionRegistry)
          {
        try {
          BatchVectorResp parsedMessage = null;
          try {
            parsedMessage = PARSER.m(input, extensionRegistry);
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

      @Override
      public v0_2.a_2 z(
          k_2 input,
          t_2 extensionRegistry) {
        return j(input, extensionRegistry);
      }

      private boolean result_ ;

      public Builder setResult(boolean value) {

        result_ = value;
        Z();
        return this;
      }

      private Object errorcode_ = "";

      private Object errormsg_ = "";

      private List<FileVector> data_ =
        Collections.emptyList();
      private void ensureDataIsMutable() {
        if (!((bitField0 & 0x00000001) != 0)) {
          data_ = new ArrayList<FileVector>(data_);
          bitField0 |= 0x00000001;
         }
      }

      private o1_2<
          FileVector, FileVector.Builder, FileVectorOrBuilder> dataBuilder_;

      private o1_2<
          FileVector, FileVector.Builder, FileVectorOrBuilder>
          getDataFieldBuilder() {
        if (dataBuilder_ == null) {
          dataBuilder_ = new o1_2<
              FileVector, FileVector.Builder, FileVectorOrBuilder>(
                  data_,
                  ((bitField0 & 0x00000001) != 0),
                  R(),
                  W());
          data_ = null;
        }
        return dataBuilder_;
      }
      public final Builder Q(
          final z1_2 unknownFields) {
        return super.Q(unknownFields);
      }

      public final Builder D(
          final z1_2 unknownFields) {
        return super.D(unknownFields);
      }

    }

    @SuppressWarnings("serial")
    private static final BatchVectorResp
        DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new BatchVectorResp();
    }
    public static BatchVectorResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final h1_2<BatchVectorResp>
        PARSER = new com.google.protobuf.c_2<BatchVectorResp>() {
      @Override
      public BatchVectorResp m(
          k_2 input,
          t_2 extensionRegistry)
          {
        return new BatchVectorResp(input, extensionRegistry);
      }
    };

    public static h1_2<BatchVectorResp> parser() {
      return PARSER;
    }

    @Override
    public h1_2<BatchVectorResp> getParserForType() {
      return PARSER;
    }

    @Override
    public BatchVectorResp getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

}

/*
 * Holds one symbol with a double value as a protobuf-lite message and reads and writes it in the
 * wire format. Presence bits in bitField0_ decide what writeTo sends and what getSerializedSize
 * counts, and the has-methods report them. dynamicMethod serves the library's requests for new
 * instances and builders, merging, stream parsing and the shared parser, all based on the
 * immutable default instance from the static block.
 */
package app.protocol.message.model;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * One statistics entry on the mx/stats topics (low, high, volume lists): symbol (1), value (2).
 */
public final class StatsMessage extends GeneratedMessageLite<StatsMessage, StatsMessage.Builder> implements MessageLiteOrBuilder {
    private static final StatsMessage DEFAULT_INSTANCE;
    private static volatile Parser<StatsMessage> PARSER;
    /**
     * Bit 1 marks symbol and bit 2 marks value; a clear bit drops the field from the output
     * whatever it holds.
     */
    private int bitField0_;
    private String symbol_ = "";
    /**
     * Reads as 0.0 when unset; hasValue tells that apart from a zero that was sent.
     */
    private double value_;

    private StatsMessage() {
    }

    public String getSymbol() {
        return this.symbol_;
    }

    public boolean hasSymbol() {
        return (1 & this.bitField0_) == 1;
    }

    public double getValue() {
        return this.value_;
    }

    public boolean hasValue() {
        return (2 & this.bitField0_) == 2;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((1 & this.bitField0_) == 1) {
            output.writeString(1, this.symbol_);
        }
        if ((2 & this.bitField0_) == 2) {
            // A double goes out as a tag and eight fixed bytes, not as a varint.
            output.writeDouble(2, this.value_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 marks a size not yet computed; later calls reuse the stored total, so the fields must
        // be final before the first call.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((1 & this.bitField0_) == 1) {
            size += CodedOutputStream.computeStringSize(1, this.symbol_);
        }
        if ((2 & this.bitField0_) == 2) {
            // A set value adds the tag byte plus 8, 9 bytes in all; symbol "AB" adds 1 + 1 + 2 =
            // 4.
            size += CodedOutputStream.computeDoubleSize(2, this.value_);
        }
        size += unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<StatsMessage, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(StatsMessage.DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new StatsMessage();
            case IS_INITIALIZED:
                // No required fields.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // No repeated field here, so there is nothing to freeze.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                StatsMessage other = (StatsMessage) arg1;
                this.symbol_ = visitor.visitString(hasSymbol(), this.symbol_, other.hasSymbol(), other.symbol_);
                // In a merge, a value set in other replaces this one.
                this.value_ = visitor.visitDouble(hasValue(), this.value_, other.hasValue(), other.value_);
                // Only a merge joins the presence bits, so merged fields read as present
                // afterwards.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Tag = (field number << 3) | wire type; 0 ends the input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Tag 10 is field 1, length-delimited: 1 << 3 | 2.
                            case 10:
                                this.bitField0_ |= 1;
                                this.symbol_ = input.readString();
                                break;
                            // Tag 17 is field 2 with wire type 1, the 64-bit type a double uses: 2
                            // << 3 | 1 = 17.
                            case 17:
                                this.bitField0_ |= 2;
                                this.value_ = input.readDouble();
                                break;
                            default:
                                // Unrecognised tags are stored as unknown fields; a false result
                                // ends the loop.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The fields read before the failure stay reachable through the unfinished
                        // message on the exception.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioException) {
                        InvalidProtocolBufferException exception = new InvalidProtocolBufferException(ioException.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // The lock is taken only on the first request; the inner null test keeps a second
                // thread from building another parser.
                if (PARSER == null) {
                    synchronized (StatsMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE both end here.
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE = new StatsMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static Parser<StatsMessage> parser() {
        // Shares the single parser created in GET_PARSER.
        return DEFAULT_INSTANCE.getParserForType();
    }
}

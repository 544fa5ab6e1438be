/*
 * Protocol-buffer lite message for one row of a depth table, with a symbol string, an int64 level
 * and two doubles for the bid and ask prices. Each field's presence is kept as a bit in
 * bitField0_, so a zero price that was sent can be told apart from a missing one. parser() returns
 * a shared parser that fills a new instance through the MERGE_FROM_STREAM case of dynamicMethod.
 * writeTo and getSerializedSize cover only fields whose bit is set, plus any unknown fields, and
 * the static DEFAULT_INSTANCE is immutable and shared.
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
 * One market-depth row on the mx/depth topics: symbol (1), level (2), bid price (3), ask price (4).
 */
public final class DepthMessage extends GeneratedMessageLite<DepthMessage, DepthMessage.Builder> implements MessageLiteOrBuilder {
    /**
     * Empty shared instance, frozen at class load; the Builder and the parser start from it.
     */
    private static final DepthMessage DEFAULT_INSTANCE;
    private static volatile Parser<DepthMessage> PARSER;
    /**
     * Presence bits: 1 for symbol, 2 for level, 4 for bid price, 8 for ask price.
     */
    private int bitField0_;
    private String symbol_ = "";
    /**
     * Defaults to 0; hasLevel shows whether a level was actually sent.
     */
    private long level_;
    private double bidPrice_;
    private double askPrice_;

    private DepthMessage() {
    }

    public String getSymbol() {
        return this.symbol_;
    }

    public boolean hasSymbol() {
        return (1 & this.bitField0_) == 1;
    }

    public long getLevel() {
        return this.level_;
    }

    public boolean hasLevel() {
        return (2 & this.bitField0_) == 2;
    }

    public double getBidPrice() {
        return this.bidPrice_;
    }

    public boolean hasBidPrice() {
        return (4 & this.bitField0_) == 4;
    }

    public double getAskPrice() {
        return this.askPrice_;
    }

    public boolean hasAskPrice() {
        // True only when field 4 was read or merged in, so an ask of 0.0 that was sent still
        // reports true.
        return (8 & this.bitField0_) == 8;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((1 & this.bitField0_) == 1) {
            output.writeString(1, this.symbol_);
        }
        if ((2 & this.bitField0_) == 2) {
            // The level is written as a varint, so small levels take one byte, while a negative
            // level takes ten because int64 is sign-extended.
            output.writeInt64(2, this.level_);
        }
        if ((4 & this.bitField0_) == 4) {
            output.writeDouble(3, this.bidPrice_);
        }
        if ((8 & this.bitField0_) == 8) {
            output.writeDouble(4, this.askPrice_);
        }
        // Unknown fields kept from parsing are appended after the known ones, so a round trip
        // preserves them.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; the first count is stored in memoizedSerializedSize and
        // returned on later calls.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((1 & this.bitField0_) == 1) {
            size += CodedOutputStream.computeStringSize(1, this.symbol_);
        }
        if ((2 & this.bitField0_) == 2) {
            // Mirrors writeInt64: the varint size grows with the level's magnitude and is largest
            // for negative values.
            size += CodedOutputStream.computeInt64Size(2, this.level_);
        }
        if ((4 & this.bitField0_) == 4) {
            size += CodedOutputStream.computeDoubleSize(3, this.bidPrice_);
        }
        if ((8 & this.bitField0_) == 8) {
            size += CodedOutputStream.computeDoubleSize(4, this.askPrice_);
        }
        size += unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * No setters are declared; the Builder offers only the inherited behaviour, starting from the
     * default instance.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<DepthMessage, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DepthMessage.DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new DepthMessage();
            case IS_INITIALIZED:
                // No required fields.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                DepthMessage other = (DepthMessage) arg1;
                this.symbol_ = visitor.visitString(hasSymbol(), this.symbol_, other.hasSymbol(), other.symbol_);
                // During a merge, each visit takes the other message's value only when the other
                // has that field set.
                this.level_ = visitor.visitLong(hasLevel(), this.level_, other.hasLevel(), other.level_);
                this.bidPrice_ = visitor.visitDouble(hasBidPrice(), this.bidPrice_, other.hasBidPrice(), other.bidPrice_);
                this.askPrice_ = visitor.visitDouble(hasAskPrice(), this.askPrice_, other.hasAskPrice(), other.askPrice_);
                // Only a merge ORs in the other message's presence bits; other visitors leave this
                // message's bits as they are.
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
                        // Tag 10 is field 1 as a string and 16 = (2 << 3) | 0 is field 2 as a
                        // varint; 25 = (3 << 3) | 1 and 33 = (4 << 3) | 1 are fields 3 and 4 as
                        // fixed 64-bit doubles.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // The bit is set alongside the read, so presence follows the input
                                // even for an empty symbol.
                                this.bitField0_ |= 1;
                                this.symbol_ = input.readString();
                                break;
                            case 16:
                                this.bitField0_ |= 2;
                                // readInt64 accepts the full signed range, matching the
                                // sign-extended varint written by writeInt64.
                                this.level_ = input.readInt64();
                                break;
                            case 25:
                                this.bitField0_ |= 4;
                                this.bidPrice_ = input.readDouble();
                                break;
                            case 33:
                                this.bitField0_ |= 8;
                                this.askPrice_ = input.readDouble();
                                break;
                            default:
                                // Unrecognised tags go to unknownFields; a false result, as for an
                                // end-group tag, stops the loop.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly parsed message goes with the exception, and the
                        // RuntimeException wrapper passes it out of dynamicMethod, which declares
                        // no checked exceptions; the runtime parser unwraps it.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioException) {
                        // A stream IOException becomes an InvalidProtocolBufferException carrying
                        // its message and the partial result.
                        InvalidProtocolBufferException exception = new InvalidProtocolBufferException(ioException.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    }
                }
                // The parsed values stay on this instance; control then falls to the final return
                // of DEFAULT_INSTANCE.
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER builds a single parser on first
                // use, even with concurrent callers.
                if (PARSER == null) {
                    synchronized (DepthMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE = new DepthMessage();
        // Freezes the shared default once at class load, before any builder or parser uses it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Hands out the shared parser via getParserForType, which dynamicMethod answers in its
     * GET_PARSER case.
     */
    public static Parser<DepthMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}

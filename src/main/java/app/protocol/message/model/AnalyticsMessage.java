/*
 * Protocol-buffer lite message carrying a symbol string and two optional doubles, each marked
 * present by a bit in bitField0_, so an unsent double can be told apart from 0.0. parser() returns
 * a shared parser that fills a new instance through the MERGE_FROM_STREAM case of dynamicMethod.
 * writeTo and getSerializedSize then emit only the fields whose bit is set, plus any unknown
 * fields kept from input. The static DEFAULT_INSTANCE is shared and immutable, and there are no
 * public setters, so values come only from parsing or merging.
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
 * Computed values of a warrant or option on the mx/analytics topics: symbol (1), delta (2), implied
 * volatility (3).
 */
public final class AnalyticsMessage extends GeneratedMessageLite<AnalyticsMessage, AnalyticsMessage.Builder> implements MessageLiteOrBuilder {
    /**
     * Empty shared instance; the Builder, the parser and GET_DEFAULT_INSTANCE all start from it.
     */
    private static final AnalyticsMessage DEFAULT_INSTANCE;
    private static volatile Parser<AnalyticsMessage> PARSER;
    /**
     * Presence bits: 1 for symbol, 2 for delta, 4 for implied volatility.
     */
    private int bitField0_;
    private String symbol_ = "";
    /**
     * Defaults to 0.0; use hasDelta to tell a sent zero from a missing value.
     */
    private double delta_;
    private double impliedVolatility_;

    private AnalyticsMessage() {
    }

    public String getSymbol() {
        return this.symbol_;
    }

    public boolean hasSymbol() {
        return (1 & this.bitField0_) == 1;
    }

    public double getDelta() {
        return this.delta_;
    }

    public boolean hasDelta() {
        // True only when field 2 was read or merged in, whatever its value.
        return (2 & this.bitField0_) == 2;
    }

    public double getImpliedVolatility() {
        return this.impliedVolatility_;
    }

    public boolean hasImpliedVolatility() {
        return (4 & this.bitField0_) == 4;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((1 & this.bitField0_) == 1) {
            output.writeString(1, this.symbol_);
        }
        if ((2 & this.bitField0_) == 2) {
            // A double is always written as 8 fixed bytes after its tag, whatever its value.
            output.writeDouble(2, this.delta_);
        }
        if ((4 & this.bitField0_) == 4) {
            output.writeDouble(3, this.impliedVolatility_);
        }
        // Unknown fields from parsing are written after the known ones, so a round trip keeps
        // them.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet counted; the first result is cached in memoizedSerializedSize and
        // reused on later calls.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((1 & this.bitField0_) == 1) {
            size += CodedOutputStream.computeStringSize(1, this.symbol_);
        }
        if ((2 & this.bitField0_) == 2) {
            // computeDoubleSize is one tag byte plus 8 bytes for these field numbers, so each set
            // double adds 9.
            size += CodedOutputStream.computeDoubleSize(2, this.delta_);
        }
        if ((4 & this.bitField0_) == 4) {
            size += CodedOutputStream.computeDoubleSize(3, this.impliedVolatility_);
        }
        size += unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * The Builder declares no setters and relies on the inherited GeneratedMessageLite.Builder
     * behaviour from the default instance.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<AnalyticsMessage, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(AnalyticsMessage.DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AnalyticsMessage();
            case IS_INITIALIZED:
                // No required fields.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                AnalyticsMessage other = (AnalyticsMessage) arg1;
                this.symbol_ = visitor.visitString(hasSymbol(), this.symbol_, other.hasSymbol(), other.symbol_);
                // For a merge, the other message's value wins only when the other has the field;
                // otherwise this value is kept.
                this.delta_ = visitor.visitDouble(hasDelta(), this.delta_, other.hasDelta(), other.delta_);
                this.impliedVolatility_ = visitor.visitDouble(hasImpliedVolatility(), this.impliedVolatility_, other.hasImpliedVolatility(), other.impliedVolatility_);
                // Presence bits are combined only when merging; other visitors, such as the
                // equality check, leave them unchanged.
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
                        // 10 is field 1 as a length-delimited string, while 17 = (2 << 3) | 1 and
                        // 25 = (3 << 3) | 1 are fields 2 and 3 as fixed 64-bit values.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // The bit is set before the value is read, so a symbol sent as ""
                                // still counts as present.
                                this.bitField0_ |= 1;
                                this.symbol_ = input.readString();
                                break;
                            case 17:
                                this.bitField0_ |= 2;
                                this.delta_ = input.readDouble();
                                break;
                            case 25:
                                this.bitField0_ |= 4;
                                this.impliedVolatility_ = input.readDouble();
                                break;
                            default:
                                // An unrecognised tag is kept in unknownFields; a false result, as
                                // for an end-group tag, ends the loop.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partial message goes with the exception, and the RuntimeException
                        // wrapper lets it leave dynamicMethod, which declares no checked
                        // exceptions; the runtime parser unwraps it.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioException) {
                        // An IOException from the stream is turned into an
                        // InvalidProtocolBufferException with the same message and the partial
                        // result.
                        InvalidProtocolBufferException exception = new InvalidProtocolBufferException(ioException.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    }
                }
                // Parsing fills this instance; control then reaches the final return of
                // DEFAULT_INSTANCE.
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER creates the parser once, even
                // under concurrent first calls.
                if (PARSER == null) {
                    synchronized (AnalyticsMessage.class) {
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
        DEFAULT_INSTANCE = new AnalyticsMessage();
        // Runs once at class load before any parser exists, so every parse starts from a frozen
        // default.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returns the shared parser through getParserForType, which asks dynamicMethod for GET_PARSER.
     */
    public static Parser<AnalyticsMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}

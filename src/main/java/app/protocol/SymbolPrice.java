/*
 * Holds a symbol with a price and a volume as a protobuf lite message, and converts it to and from
 * the wire format. Presence bits in bitField0_ record which of the three fields are set; parsing
 * sets them, and writeTo, getSerializedSize and the has methods read them. GeneratedMessageLite
 * sends construction, merging, parsing, initialization checks and parser lookup through
 * dynamicMethod. The initialization check requires the symbol in field 1, while price and volume
 * may be absent.
 */
package app.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class SymbolPrice extends GeneratedMessageLite<SymbolPrice, SymbolPrice.Builder> implements MessageLiteOrBuilder {
    /**
     * Frozen empty message created at class load, used as the Builder's starting point and as
     * dynamicMethod's non-null success marker.
     */
    private static final SymbolPrice DEFAULT_INSTANCE;
    private static volatile Parser<SymbolPrice> PARSER;
    /**
     * Bit 1 marks the symbol, bit 2 the price and bit 4 the volume, matching field numbers 1 to 3.
     */
    private int bitField0_;
    private double price_;
    /**
     * Starts as an empty string, so an unset symbol reads as empty rather than null; hasSymbol
     * tells unset from set.
     */
    private String symbol_ = "";
    private double volume_;
    /**
     * -1 means not yet checked, 0 means known to lack the symbol, 1 means known to have it.
     */
    private byte memoizedIsInitialized = -1;

    private SymbolPrice() {
    }

    public String getSymbol() {
        return this.symbol_;
    }

    public boolean hasSymbol() {
        return (1 & this.bitField0_) == 1;
    }

    public boolean hasVolume() {
        return (4 & this.bitField0_) == 4;
    }

    public boolean hasPrice() {
        return (2 & this.bitField0_) == 2;
    }

    /**
     * Emits symbol, price and volume in field order, skipping any whose bit is clear, and then
     * writes the retained unknown fields.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((1 & this.bitField0_) == 1) {
            output.writeString(1, getSymbol());
        }
        if ((2 & this.bitField0_) == 2) {
            output.writeDouble(2, this.price_);
        }
        if ((4 & this.bitField0_) == 4) {
            output.writeDouble(3, this.volume_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Cached after the first computation, with -1 meaning not yet computed. Each present double
     * takes 9 bytes, a one-byte tag plus eight data bytes, so a message with symbol "X", price and
     * volume set totals 3 + 9 + 9 = 21 bytes.
     */
    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int computed = 0;
        if ((1 & this.bitField0_) == 1) {
            computed = CodedOutputStream.computeStringSize(1, getSymbol()) + 0;
        }
        if ((2 & this.bitField0_) == 2) {
            computed += CodedOutputStream.computeDoubleSize(2, this.price_);
        }
        if ((4 & this.bitField0_) == 4) {
            computed += CodedOutputStream.computeDoubleSize(3, this.volume_);
        }
        int total = computed + unknownFields.getSerializedSize();
        this.memoizedSerializedSize = total;
        return total;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<SymbolPrice, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(SymbolPrice.DEFAULT_INSTANCE);
        }

    }

    /**
     * Cases that return answer directly, while MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE break to
     * the final return of DEFAULT_INSTANCE.
     */
    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean initialized = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SymbolPrice();
            // DEFAULT_INSTANCE signals initialized and null signals not initialized. With arg0
            // true the result is cached, so a message parsed without a symbol stores 0 and later
            // checks return null straight away.
            case IS_INITIALIZED:
                byte isInitialized = this.memoizedIsInitialized;
                if (isInitialized == 1) {
                    return DEFAULT_INSTANCE;
                }
                if (isInitialized == 0) {
                    return null;
                }
                if (((Boolean) arg0).booleanValue()) {
                    if (hasSymbol()) {
                        initialized = true;
                    }
                    if (!initialized) {
                        this.memoizedIsInitialized = 0;
                        return null;
                    }
                    this.memoizedIsInitialized = 1;
                } else if (!hasSymbol()) {
                    return null;
                }
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Copies or merges each field through the visitor using both sides' presence flags.
            // Only the merge visitor ORs the presence bits, so a price present in either message
            // stays marked.
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                SymbolPrice other = (SymbolPrice) arg1;
                this.symbol_ = visitor.visitString(hasSymbol(), this.symbol_, other.hasSymbol(), other.symbol_);
                this.price_ = visitor.visitDouble(hasPrice(), this.price_, other.hasPrice(), other.price_);
                this.volume_ = visitor.visitDouble(hasVolume(), this.volume_, other.hasVolume(), other.volume_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads fields until the end of input or an unknown field that cannot be skipped.
                while (!done) {
                    try {
                        // Tag 10 is field 1 as a length-delimited string, while 17 and 25 are
                        // fields 2 and 3 with the 64-bit wire type that doubles use; a tag of 0
                        // ends the input.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 10) {
                                String symbol = input.readString();
                                this.bitField0_ = 1 | this.bitField0_;
                                this.symbol_ = symbol;
                                continue;
                            } else if (tag == 17) {
                                this.bitField0_ |= 2;
                                this.price_ = input.readDouble();
                                continue;
                            } else if (tag == 25) {
                                this.bitField0_ |= 4;
                                this.volume_ = input.readDouble();
                                continue;
                            } else if (parseUnknownField(tag, input)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioException) {
                        InvalidProtocolBufferException exception = new InvalidProtocolBufferException(ioException.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER creates one shared parser for the
                // class, even when the first calls arrive concurrently.
                if (PARSER == null) {
                    synchronized (SymbolPrice.class) {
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
        // Builds and freezes the shared default at class load, before any Builder or parser uses
        // it.
        SymbolPrice defaultInstance = new SymbolPrice();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.makeImmutable();
    }

    /**
     * Gets the shared parser through getParserForType, which ends in the GET_PARSER case.
     */
    public static Parser<SymbolPrice> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}

/*
 * Holds one security record as a protobuf lite message with eight fields, and converts it to and
 * from the protobuf wire format. Each field has a presence bit in bitField0_. Parsing sets the bit
 * when it stores a value, writeTo and getSerializedSize emit only fields whose bit is set, and the
 * has methods read the same bits. GeneratedMessageLite sends construction, merging, parsing,
 * initialization checks and parser lookup through dynamicMethod, which switches on the requested
 * operation. The symbol code in field 1 is the only field the initialization check requires, so a
 * message without it counts as uninitialized.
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

public final class SecurityInfo extends GeneratedMessageLite<SecurityInfo, SecurityInfo.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared empty instance, built and frozen in the static block. The Builder starts from it, and
     * dynamicMethod returns it as a non-null marker of success.
     */
    private static final SecurityInfo DEFAULT_INSTANCE;
    /**
     * Created lazily under a class lock in GET_PARSER. It is volatile so that a thread reading it
     * outside the lock sees a fully built parser once the field is non-null.
     */
    private static volatile Parser<SecurityInfo> PARSER;
    /**
     * Presence bits keyed by field number: 1 symbol code, 2 market, 4 ratio, 8 timestamp, 16
     * description, 32 quantity, 64 currency, 128 note. They follow field numbers, not the order of
     * the Java fields below.
     */
    private int bitField0_;
    /**
     * String fields start as empty strings, so an unset field reads as empty rather than null;
     * only the has methods tell an unset field from a set one.
     */
    private String currency_ = "";
    private String description_ = "";
    private String market_ = "";
    private String note_ = "";
    private float ratio_;
    private long quantity_;
    private long timestamp_;
    private String symbolCode_ = "";
    /**
     * Caches the initialization check: -1 means not yet checked, 0 means known to lack the symbol
     * code, 1 means known to have it.
     */
    private byte memoizedIsInitialized = -1;

    private SecurityInfo() {
    }

    public String getDescription() {
        return this.description_;
    }

    public String getCurrency() {
        return this.currency_;
    }

    public String getMarket() {
        return this.market_;
    }

    public String getNote() {
        return this.note_;
    }

    public String getSymbolCode() {
        return this.symbolCode_;
    }

    /**
     * Each has method masks bitField0_ with its field's bit, so it reports whether the value was
     * parsed or merged in, not whether it differs from its default.
     */
    public boolean hasDescription() {
        return (16 & this.bitField0_) == 16;
    }

    public boolean hasCurrency() {
        return (64 & this.bitField0_) == 64;
    }

    public boolean hasMarket() {
        return (2 & this.bitField0_) == 2;
    }

    public boolean hasRatio() {
        return (4 & this.bitField0_) == 4;
    }

    public boolean hasTimestamp() {
        return (8 & this.bitField0_) == 8;
    }

    public boolean hasNote() {
        return (128 & this.bitField0_) == 128;
    }

    public boolean hasSymbolCode() {
        return (1 & this.bitField0_) == 1;
    }

    public boolean hasQuantity() {
        return (32 & this.bitField0_) == 32;
    }

    /**
     * Writes only fields whose presence bit is set, in field-number order 1 to 8, then appends the
     * unknown fields kept from parsing so they survive a round trip.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((1 & this.bitField0_) == 1) {
            output.writeString(1, getSymbolCode());
        }
        if ((2 & this.bitField0_) == 2) {
            output.writeString(2, getMarket());
        }
        if ((4 & this.bitField0_) == 4) {
            output.writeFloat(3, this.ratio_);
        }
        if ((8 & this.bitField0_) == 8) {
            output.writeInt64(4, this.timestamp_);
        }
        if ((16 & this.bitField0_) == 16) {
            output.writeString(5, getDescription());
        }
        if ((32 & this.bitField0_) == 32) {
            output.writeInt64(6, this.quantity_);
        }
        if ((64 & this.bitField0_) == 64) {
            output.writeString(7, getCurrency());
        }
        if ((128 & this.bitField0_) == 128) {
            output.writeString(8, getNote());
        }
        unknownFields.writeTo(output);
    }

    /**
     * Computes the size once and caches it in memoizedSerializedSize, where -1 means not yet
     * computed. For example, with only symbol code "AB" set and no unknown fields, the size is one
     * tag byte, one length byte and two data bytes, 4 in total.
     */
    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int computed = 0;
        if ((1 & this.bitField0_) == 1) {
            computed = CodedOutputStream.computeStringSize(1, getSymbolCode()) + 0;
        }
        if ((2 & this.bitField0_) == 2) {
            computed += CodedOutputStream.computeStringSize(2, getMarket());
        }
        if ((4 & this.bitField0_) == 4) {
            computed += CodedOutputStream.computeFloatSize(3, this.ratio_);
        }
        if ((8 & this.bitField0_) == 8) {
            computed += CodedOutputStream.computeInt64Size(4, this.timestamp_);
        }
        if ((16 & this.bitField0_) == 16) {
            computed += CodedOutputStream.computeStringSize(5, getDescription());
        }
        if ((32 & this.bitField0_) == 32) {
            computed += CodedOutputStream.computeInt64Size(6, this.quantity_);
        }
        if ((64 & this.bitField0_) == 64) {
            computed += CodedOutputStream.computeStringSize(7, getCurrency());
        }
        if ((128 & this.bitField0_) == 128) {
            computed += CodedOutputStream.computeStringSize(8, getNote());
        }
        int total = computed + unknownFields.getSerializedSize();
        this.memoizedSerializedSize = total;
        return total;
    }

    /**
     * Seeded from DEFAULT_INSTANCE; its constructor is private, so builders come from the
     * NEW_BUILDER case in dynamicMethod.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<SecurityInfo, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(SecurityInfo.DEFAULT_INSTANCE);
        }

    }

    /**
     * Single dispatch point that GeneratedMessageLite calls for each lifecycle operation. Cases
     * that break instead of returning, namely stream merging and default-instance lookup, fall
     * through to the final return of DEFAULT_INSTANCE.
     */
    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Set only in the IS_INITIALIZED branch, once the required symbol code is found.
        boolean initialized = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SecurityInfo();
            // Returns DEFAULT_INSTANCE for initialized and null for not initialized, and the
            // Boolean in arg0 decides whether the answer is cached. For example, checking a
            // message without field 1 with arg0 true stores 0, so every later check returns null
            // at once without looking at the bits.
            case IS_INITIALIZED:
                byte isInitialized = this.memoizedIsInitialized;
                if (isInitialized == 1) {
                    return DEFAULT_INSTANCE;
                }
                if (isInitialized == 0) {
                    return null;
                }
                if (((Boolean) arg0).booleanValue()) {
                    if (hasSymbolCode()) {
                        initialized = true;
                    }
                    if (!initialized) {
                        this.memoizedIsInitialized = 0;
                        return null;
                    }
                    this.memoizedIsInitialized = 1;
                } else if (!hasSymbolCode()) {
                    return null;
                }
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Copies or merges each field through the visitor, passing both sides' presence flags
            // so the visitor can choose which value wins. Presence bits are ORed only for the
            // merge visitor, so after a merge a field set on either side stays marked as set.
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                SecurityInfo other = (SecurityInfo) arg1;
                this.symbolCode_ = visitor.visitString(hasSymbolCode(), this.symbolCode_, other.hasSymbolCode(), other.symbolCode_);
                this.market_ = visitor.visitString(hasMarket(), this.market_, other.hasMarket(), other.market_);
                this.ratio_ = visitor.visitFloat(hasRatio(), this.ratio_, other.hasRatio(), other.ratio_);
                this.timestamp_ = visitor.visitLong(hasTimestamp(), this.timestamp_, other.hasTimestamp(), other.timestamp_);
                this.description_ = visitor.visitString(hasDescription(), this.description_, other.hasDescription(), other.description_);
                this.quantity_ = visitor.visitLong(hasQuantity(), this.quantity_, other.hasQuantity(), other.quantity_);
                this.currency_ = visitor.visitString(hasCurrency(), this.currency_, other.hasCurrency(), other.currency_);
                this.note_ = visitor.visitString(hasNote(), this.note_, other.hasNote(), other.note_);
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
                        // A tag packs the field number and wire type as number times 8 plus type.
                        // So 10, 42, 58 and 66 are fields 1, 5, 7 and 8 as length-delimited
                        // strings, 29 is field 3 as a 32-bit float, and 32 and 48 are fields 4 and
                        // 6 as varints. A tag of 0 marks the end of input.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 10) {
                                String symbolCode = input.readString();
                                this.bitField0_ = 1 | this.bitField0_;
                                this.symbolCode_ = symbolCode;
                                continue;
                            } else if (tag == 18) {
                                String market = input.readString();
                                this.bitField0_ |= 2;
                                this.market_ = market;
                                continue;
                            } else if (tag == 29) {
                                this.bitField0_ |= 4;
                                this.ratio_ = input.readFloat();
                                continue;
                            } else if (tag == 32) {
                                this.bitField0_ |= 8;
                                this.timestamp_ = input.readInt64();
                                continue;
                            } else if (tag == 42) {
                                String description = input.readString();
                                this.bitField0_ |= 16;
                                this.description_ = description;
                                continue;
                            } else if (tag == 48) {
                                this.bitField0_ |= 32;
                                this.quantity_ = input.readInt64();
                                continue;
                            } else if (tag == 58) {
                                String currency = input.readString();
                                this.bitField0_ |= 64;
                                this.currency_ = currency;
                                continue;
                            } else if (tag == 66) {
                                String note = input.readString();
                                this.bitField0_ |= 128;
                                this.note_ = note;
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
                        // Turns a plain I/O failure into an InvalidProtocolBufferException with
                        // the same message, so callers find one exception type inside the wrapper
                        // in both cases.
                        InvalidProtocolBufferException exception = new InvalidProtocolBufferException(ioException.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    } catch (Throwable throwable) {
                        // Any other RuntimeException or Error propagates unchanged.
                        throw throwable;
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking: the unlocked read skips the lock once the parser exists,
                // and the second check inside stops two racing threads from each creating one.
                if (PARSER == null) {
                    synchronized (SecurityInfo.class) {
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
        // Runs once at class load, so DEFAULT_INSTANCE exists before any Builder or parser is
        // requested. It is frozen because builders and the parser share it.
        SecurityInfo defaultInstance = new SecurityInfo();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.makeImmutable();
    }

    /**
     * Returns the shared, lazily built parser through getParserForType, which reaches the
     * GET_PARSER case.
     */
    public static Parser<SecurityInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}

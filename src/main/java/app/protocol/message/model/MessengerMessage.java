/*
 * Protocol-buffer lite message for a command sent by the server, carrying three optional strings
 * (code, subject and content), each marked present by a bit in bitField0_. parser() returns a
 * shared parser that fills a new instance through the MERGE_FROM_STREAM case of dynamicMethod.
 * writeTo and getSerializedSize emit only the fields whose bit is set, followed by unknown fields
 * kept from input. The static DEFAULT_INSTANCE is immutable and shared, and with no public
 * setters, instances get their values only from parsing or merging.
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
 * Server command on a messenger topic: code (1, e.g. DISCONNECT or METAUPDATE), subject (2) and content (3;
 * for METAUPDATE the Symbol JSON).
 */
public final class MessengerMessage extends GeneratedMessageLite<MessengerMessage, MessengerMessage.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared empty instance; Builder construction and GET_DEFAULT_INSTANCE refer to it.
     */
    private static final MessengerMessage DEFAULT_INSTANCE;
    private static volatile Parser<MessengerMessage> PARSER;
    /**
     * Presence bits: 1 for code, 2 for subject, 4 for content, matching field numbers 1 to 3.
     */
    private int bitField0_;
    /**
     * Starts as "", so a missing code reads as "" and hasCode is needed to tell it from a code
     * sent empty.
     */
    private String code_ = "";
    private String subject_ = "";
    private String content_ = "";

    private MessengerMessage() {
    }

    public String getCode() {
        return this.code_;
    }

    public boolean hasCode() {
        // True only once field 1 was read from input or merged in from a message that had it.
        return (1 & this.bitField0_) == 1;
    }

    public String getSubject() {
        return this.subject_;
    }

    public boolean hasSubject() {
        return (2 & this.bitField0_) == 2;
    }

    public String getContent() {
        return this.content_;
    }

    public boolean hasContent() {
        return (4 & this.bitField0_) == 4;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields go out in field-number order, and only those marked present are written, so
        // absent fields stay absent after a round trip.
        if ((1 & this.bitField0_) == 1) {
            output.writeString(1, this.code_);
        }
        if ((2 & this.bitField0_) == 2) {
            output.writeString(2, this.subject_);
        }
        if ((4 & this.bitField0_) == 4) {
            output.writeString(3, this.content_);
        }
        // Unknown fields from parsing are written last, so tags this class does not know are
        // passed on unchanged.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been counted; the count is cached in memoizedSerializedSize
        // and reused.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((1 & this.bitField0_) == 1) {
            // computeStringSize counts the tag, the length varint and the UTF-8 bytes, so a long
            // content raises the size by more than its character count when it holds non-ASCII
            // text.
            size += CodedOutputStream.computeStringSize(1, this.code_);
        }
        if ((2 & this.bitField0_) == 2) {
            size += CodedOutputStream.computeStringSize(2, this.subject_);
        }
        if ((4 & this.bitField0_) == 4) {
            size += CodedOutputStream.computeStringSize(3, this.content_);
        }
        size += unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * The Builder has no setters of its own and uses only what GeneratedMessageLite.Builder
     * provides from the default instance.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<MessengerMessage, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(MessengerMessage.DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new MessengerMessage();
            case IS_INITIALIZED:
                // No required fields.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                MessengerMessage other = (MessengerMessage) arg1;
                // For a merge, each string is replaced only when the other message has that field;
                // otherwise this message's value stays.
                this.code_ = visitor.visitString(hasCode(), this.code_, other.hasCode(), other.code_);
                this.subject_ = visitor.visitString(hasSubject(), this.subject_, other.hasSubject(), other.subject_);
                this.content_ = visitor.visitString(hasContent(), this.content_, other.hasContent(), other.content_);
                // Presence bits are ORed together only for a merge; other visitors, such as the
                // equality check, do not touch them.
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
                        // 10, 18 and 26 are fields 1, 2 and 3, each with wire type 2, the
                        // length-delimited form used for strings: (n << 3) | 2.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // The bit is set before the value is read, so a code sent as ""
                                // still counts as present.
                                this.bitField0_ |= 1;
                                this.code_ = input.readString();
                                break;
                            case 18:
                                this.bitField0_ |= 2;
                                this.subject_ = input.readString();
                                break;
                            case 26:
                                this.bitField0_ |= 4;
                                this.content_ = input.readString();
                                break;
                            default:
                                // An unrecognised tag is kept in unknownFields; a false result, as
                                // for an end-group tag, ends parsing.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached, and the RuntimeException wrapper
                        // carries it out of dynamicMethod, which declares no checked exceptions;
                        // the runtime parser unwraps it.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioException) {
                        // A plain IOException is reported the same way, as an
                        // InvalidProtocolBufferException with the partial message.
                        InvalidProtocolBufferException exception = new InvalidProtocolBufferException(ioException.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    }
                }
                // Parsed values remain on this instance; control then reaches the final return of
                // DEFAULT_INSTANCE.
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER makes sure only one parser is ever
                // created for this class.
                if (PARSER == null) {
                    synchronized (MessengerMessage.class) {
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
        DEFAULT_INSTANCE = new MessengerMessage();
        // Freezes the default once at class load, so the instance shared by the Builder and the
        // parser never changes.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returns the shared parser via getParserForType, which dynamicMethod serves in its GET_PARSER
     * case.
     */
    public static Parser<MessengerMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}

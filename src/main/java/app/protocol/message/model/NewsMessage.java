/*
 * Holds one news item as a protobuf-lite message and converts it to and from the wire format. Each
 * of the seven single fields has a presence bit in bitField0_ that parsing sets, the has-methods
 * test, and writeTo and getSerializedSize use to skip unset fields. Category is repeated and has
 * no bit, so an empty list simply writes nothing. The library calls dynamicMethod to create
 * instances and builders, merge, parse from a stream and get the parser, all starting from the
 * immutable default instance built in the static block.
 */
package app.protocol.message.model;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.List;

/**
 * Live news item on the mx/news topics: id (1), headline (2), content (3), language (4), dailyNewsNo (5),
 * timestamp (6, int64, epoch ms), flash (7, bool) and the repeated category (8).
 */
public final class NewsMessage extends GeneratedMessageLite<NewsMessage, NewsMessage.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared empty, immutable message; the static block at the end builds it, and the builder, the
     * parser and parser() all start from it.
     */
    private static final NewsMessage DEFAULT_INSTANCE;
    /**
     * Created lazily in the GET_PARSER branch; volatile so the double-checked null test sees a
     * fully built parser.
     */
    private static volatile Parser<NewsMessage> PARSER;
    /**
     * One presence bit per single field, in field order: 1 id, 2 headline, 4 content, 8 language,
     * 16 dailyNewsNo, 32 timestamp, 64 flash. A field whose bit is clear is neither written nor
     * counted in the size, whatever value it holds.
     */
    private int bitField0_;
    /**
     * Unset strings read as empty rather than null; the matching has-method tells an empty value
     * from an absent one.
     */
    private String id_ = "";
    private String headline_ = "";
    private String content_ = "";
    private String language_ = "";
    private String dailyNewsNo_ = "";
    private long timestamp_;
    private boolean flash_;
    /**
     * Starts as the shared empty list; parsing replaces it with a modifiable copy before the first
     * add.
     */
    private Internal.ProtobufList<String> category_ = emptyProtobufList();

    private NewsMessage() {
    }

    public String getId() {
        return this.id_;
    }

    public boolean hasId() {
        // Tests only the bit, so an id read from the wire with an empty value still counts as
        // present.
        return (1 & this.bitField0_) == 1;
    }

    public String getHeadline() {
        return this.headline_;
    }

    public boolean hasHeadline() {
        return (2 & this.bitField0_) == 2;
    }

    public String getContent() {
        return this.content_;
    }

    public boolean hasContent() {
        return (4 & this.bitField0_) == 4;
    }

    public String getLanguage() {
        return this.language_;
    }

    public boolean hasLanguage() {
        return (8 & this.bitField0_) == 8;
    }

    public String getDailyNewsNo() {
        return this.dailyNewsNo_;
    }

    public boolean hasDailyNewsNo() {
        return (16 & this.bitField0_) == 16;
    }

    public long getTimestamp() {
        return this.timestamp_;
    }

    public boolean hasTimestamp() {
        return (32 & this.bitField0_) == 32;
    }

    public boolean getFlash() {
        return this.flash_;
    }

    public boolean hasFlash() {
        return (64 & this.bitField0_) == 64;
    }

    public List<String> getCategoryList() {
        // Returns the stored list, not a copy; once MAKE_IMMUTABLE has run, changes through it are
        // refused.
        return this.category_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields go out in field-number order and only when their bit is set; each category
        // element becomes its own field 8 entry.
        if ((1 & this.bitField0_) == 1) {
            output.writeString(1, this.id_);
        }
        if ((2 & this.bitField0_) == 2) {
            output.writeString(2, this.headline_);
        }
        if ((4 & this.bitField0_) == 4) {
            output.writeString(3, this.content_);
        }
        if ((8 & this.bitField0_) == 8) {
            output.writeString(4, this.language_);
        }
        if ((16 & this.bitField0_) == 16) {
            output.writeString(5, this.dailyNewsNo_);
        }
        if ((32 & this.bitField0_) == 32) {
            output.writeInt64(6, this.timestamp_);
        }
        if ((64 & this.bitField0_) == 64) {
            output.writeBool(7, this.flash_);
        }
        for (int i = 0; i < this.category_.size(); i++) {
            output.writeString(8, this.category_.get(i));
        }
        // Unknown fields kept during parsing are written last, so they survive a round trip.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize is -1 until the first call; after that the stored total is
        // returned unchanged, so it only stays right while the fields no longer change.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((1 & this.bitField0_) == 1) {
            // A string costs a tag byte, a length varint and its UTF-8 bytes: id "abc" takes 1 + 1
            // + 3 = 5 bytes.
            size += CodedOutputStream.computeStringSize(1, this.id_);
        }
        if ((2 & this.bitField0_) == 2) {
            size += CodedOutputStream.computeStringSize(2, this.headline_);
        }
        if ((4 & this.bitField0_) == 4) {
            size += CodedOutputStream.computeStringSize(3, this.content_);
        }
        if ((8 & this.bitField0_) == 8) {
            size += CodedOutputStream.computeStringSize(4, this.language_);
        }
        if ((16 & this.bitField0_) == 16) {
            size += CodedOutputStream.computeStringSize(5, this.dailyNewsNo_);
        }
        if ((32 & this.bitField0_) == 32) {
            size += CodedOutputStream.computeInt64Size(6, this.timestamp_);
        }
        if ((64 & this.bitField0_) == 64) {
            // A bool is one tag byte plus one value byte, 2 in all.
            size += CodedOutputStream.computeBoolSize(7, this.flash_);
        }
        for (int i = 0; i < this.category_.size(); i++) {
            size += CodedOutputStream.computeStringSize(8, this.category_.get(i));
        }
        size += unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Only created through the NEW_BUILDER branch, wrapping the default instance.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<NewsMessage, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(NewsMessage.DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NewsMessage();
            case IS_INITIALIZED:
                // No required fields.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezes the repeated field; the single fields are changed only by the VISIT and
                // MERGE_FROM_STREAM branches.
                this.category_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                NewsMessage other = (NewsMessage) arg1;
                // The visitor gets both presence flags and both values for each field, and its
                // result replaces this message's value; in a merge a field set in other wins.
                this.id_ = visitor.visitString(hasId(), this.id_, other.hasId(), other.id_);
                this.headline_ = visitor.visitString(hasHeadline(), this.headline_, other.hasHeadline(), other.headline_);
                this.content_ = visitor.visitString(hasContent(), this.content_, other.hasContent(), other.content_);
                this.language_ = visitor.visitString(hasLanguage(), this.language_, other.hasLanguage(), other.language_);
                this.dailyNewsNo_ = visitor.visitString(hasDailyNewsNo(), this.dailyNewsNo_, other.hasDailyNewsNo(), other.dailyNewsNo_);
                this.timestamp_ = visitor.visitLong(hasTimestamp(), this.timestamp_, other.hasTimestamp(), other.timestamp_);
                this.flash_ = visitor.visitBoolean(hasFlash(), this.flash_, other.hasFlash(), other.flash_);
                // In a merge, the other message's categories are appended to these.
                this.category_ = visitor.visitList(this.category_, other.category_);
                // Bits are joined only for a merge, so a field taken from other also reads as
                // present here.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads until tag 0 ends the input or parseUnknownField refuses a tag.
                while (!done) {
                    try {
                        // Tag = (field number << 3) | wire type; 0 ends the input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2); tag 48 is field 6
                            // as a varint (6 << 3 | 0). A field seen twice keeps its last value.
                            case 10:
                                this.bitField0_ |= 1;
                                this.id_ = input.readString();
                                break;
                            case 18:
                                this.bitField0_ |= 2;
                                this.headline_ = input.readString();
                                break;
                            case 26:
                                this.bitField0_ |= 4;
                                this.content_ = input.readString();
                                break;
                            case 34:
                                this.bitField0_ |= 8;
                                this.language_ = input.readString();
                                break;
                            case 42:
                                this.bitField0_ |= 16;
                                this.dailyNewsNo_ = input.readString();
                                break;
                            case 48:
                                this.bitField0_ |= 32;
                                this.timestamp_ = input.readInt64();
                                break;
                            case 56:
                                this.bitField0_ |= 64;
                                this.flash_ = input.readBool();
                                break;
                            // Each tag-66 entry adds one category; a shared or frozen list is
                            // first replaced by a modifiable copy.
                            case 66:
                                if (!this.category_.isModifiable()) {
                                    this.category_ = mutableCopy(this.category_);
                                }
                                this.category_.add(input.readString());
                                break;
                            default:
                                // Other tags are kept as unknown fields so writeTo can send them
                                // on.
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
                        // Plain I/O failures become the same exception type, carrying the original
                        // message text.
                        InvalidProtocolBufferException exception = new InvalidProtocolBufferException(ioException.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // The lock is taken only while the parser is still null; the inner test stops two
                // threads from each creating one.
                if (PARSER == null) {
                    synchronized (NewsMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE both break out of the switch and end here.
        return DEFAULT_INSTANCE;
    }

    static {
        // Built once when the class loads, before any builder or parser can ask for it.
        DEFAULT_INSTANCE = new NewsMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static Parser<NewsMessage> parser() {
        // Goes through the GET_PARSER branch, so all callers share one parser.
        return DEFAULT_INSTANCE.getParserForType();
    }
}

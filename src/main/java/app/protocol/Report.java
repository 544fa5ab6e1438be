/*
 * Holds one record of 66 numbered fields (an sint32 count, several strings, many doubles, int32,
 * int64 and boolean values) and converts it to and from the protocol buffer wire format through
 * the lite runtime. Presence of each field is tracked as one bit in three int words. writeTo,
 * getSerializedSize and the MERGE_FROM_STREAM branch of dynamicMethod must all test or set the
 * same bit for a given field number. The base class routes instance creation, initialization
 * checks, merging, parsing and parser lookup through dynamicMethod. Only field 1 decides whether a
 * message counts as initialized.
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

/**
 * The two type parameters bind the lite base class to this message and its Builder, so base-class
 * operations that build, merge or parse hand back these concrete types instead of a general
 * message type.
 */
public final class Report extends GeneratedMessageLite<Report, Report.Builder>
    implements MessageLiteOrBuilder {
  /**
   * Shared empty instance, assigned in the static block at the end of the class. It is the
   * prototype the Builder is constructed from, the object GET_DEFAULT_INSTANCE returns, and the
   * non-null value IS_INITIALIZED returns to mean the check passed.
   */
  private static final Report DEFAULT_INSTANCE;
  /**
   * Filled lazily in the GET_PARSER case. It is volatile so that a thread reading a non-null value
   * outside the lock also sees a fully constructed parser.
   */
  private static volatile Parser<Report> PARSER;

  // Presence bits: bitField0_ for fields 1-32, bitField1_ for 33-64, bitField2_ for 65-66.
  private int bitField0_;
  /**
   * Bit 0 of this word stands for field 33 (scoreAb_), and bit 31 stands for field 64 (scoreAu_).
   */
  private int bitField1_;
  /**
   * Only the two low bits are ever set: 0x1 for field 65 and 0x2 for field 66. The other thirty
   * bits stay zero.
   */
  private int bitField2_;
  /**
   * Field 1, encoded as sint32 with zigzag mapping, so -1 becomes 1 and fits in a single varint
   * byte. It is the one field whose absence makes IS_INITIALIZED fail.
   */
  private int count_;
  private String title_;
  private String subtitle_;
  private String url_;
  private double scoreA_;
  private double scoreB_;
  private double scoreC_;
  private double scoreD_;
  private double scoreE_;
  private double scoreF_;
  /**
   * Field 11, plain int32. A negative rank is sign-extended to 64 bits on the wire and costs ten
   * bytes, unlike the zigzag-encoded count_.
   */
  private int rank_;
  private double scoreG_;
  private double scoreH_;
  private double scoreI_;
  private double scoreJ_;
  private double scoreK_;
  private double scoreL_;
  private double scoreM_;
  private double scoreN_;
  private double scoreO_;
  private double scoreP_;
  private double scoreQ_;
  private double scoreR_;
  private double scoreS_;
  private double scoreT_;
  private double scoreU_;
  private double scoreV_;
  private double scoreW_;
  private double scoreX_;
  private double scoreY_;
  private double scoreZ_;
  private double scoreAa_;
  private double scoreAb_;
  private double scoreAc_;
  private double scoreAd_;
  private double scoreAe_;
  /**
   * Field 37, the first string stored in the second presence word (bit 0x10 of bitField1_).
   */
  private String source_;
  private double scoreAf_;
  /**
   * Fields 39 and 40 are the only booleans. Each is a one-byte varint on the wire.
   */
  private boolean flagA_;
  private boolean flagB_;
  private double scoreAg_;
  private double scoreAh_;
  private String region_;
  /**
   * Field 44, plain int32, with the same ten-byte cost for negative values as rank_.
   */
  private int index_;
  private String caption_;
  private String footer_;
  private double scoreAi_;
  private double scoreAj_;
  private String note_;
  /**
   * Field 50. Its has method is marked deprecated, yet writeTo, getSerializedSize, VISIT and the
   * stream parser handle it like every other int32 field.
   */
  private int order_;
  private double scoreAk_;
  private double scoreAl_;
  private double scoreAm_;
  private double scoreAn_;
  private double scoreAo_;
  private double scoreAp_;
  private double scoreAq_;
  private String label_;
  private double scoreAr_;
  /**
   * Fields 60 and 61 are plain int64 varints. Values from 0 to 127 take one byte, and any negative
   * value takes ten.
   */
  private long stamp_;
  private long timestamp_;
  private double scoreAs_;
  private double scoreAt_;
  private double scoreAu_;
  private double scoreAv_;
  private double scoreAw_;
  /**
   * Tri-state cache for IS_INITIALIZED: -1 means not yet computed, 0 means field 1 was found
   * missing, and 1 means the check passed.
   */
  private byte memoizedIsInitialized = -1;

  /**
   * Private, so instances come only from the static block, the NEW_MUTABLE_INSTANCE case and
   * parsing. Strings start as "" so a message with nothing set never yields null from its getters,
   * while every has method still reports false.
   */
  private Report() {
    this.title_ = "";
    this.subtitle_ = "";
    this.url_ = "";
    this.source_ = "";
    this.region_ = "";
    this.caption_ = "";
    this.footer_ = "";
    this.note_ = "";
    this.label_ = "";
  }
  /**
   * Mask 0x1 of bitField0_ marks field 1. IS_INITIALIZED relies on this exact test to decide
   * completeness.
   */
  public boolean hasCount() {
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  public boolean hasTitle() {
    return ((bitField0_ & 0x00000002) == 0x00000002);
  }
  /**
   * Returns "" when field 2 never arrived. A caller who must tell an empty title from an absent
   * one has to ask hasTitle first.
   */
  public String getTitle() {
    return title_;
  }
  public boolean hasSubtitle() {
    return ((bitField0_ & 0x00000004) == 0x00000004);
  }
  public String getSubtitle() {
    return subtitle_;
  }
  public boolean hasUrl() {
    return ((bitField0_ & 0x00000008) == 0x00000008);
  }
  public String getUrl() {
    return url_;
  }
  /**
   * From field 1 on, field n maps to bit (n - 1) of bitField0_. Field 5 (scoreA_) is therefore 1
   * << 4 = 0x10.
   */
  public boolean hasScoreA() {
    return ((bitField0_ & 0x00000010) == 0x00000010);
  }
  public boolean hasScoreB() {
    return ((bitField0_ & 0x00000020) == 0x00000020);
  }
  public boolean hasScoreC() {
    return ((bitField0_ & 0x00000040) == 0x00000040);
  }
  public boolean hasScoreD() {
    return ((bitField0_ & 0x00000080) == 0x00000080);
  }
  public boolean hasScoreE() {
    return ((bitField0_ & 0x00000100) == 0x00000100);
  }
  public boolean hasScoreF() {
    return ((bitField0_ & 0x00000200) == 0x00000200);
  }
  public boolean hasRank() {
    return ((bitField0_ & 0x00000400) == 0x00000400);
  }
  public boolean hasScoreG() {
    return ((bitField0_ & 0x00000800) == 0x00000800);
  }
  public boolean hasScoreH() {
    return ((bitField0_ & 0x00001000) == 0x00001000);
  }
  public boolean hasScoreI() {
    return ((bitField0_ & 0x00002000) == 0x00002000);
  }
  public boolean hasScoreJ() {
    return ((bitField0_ & 0x00004000) == 0x00004000);
  }
  public boolean hasScoreK() {
    return ((bitField0_ & 0x00008000) == 0x00008000);
  }
  public boolean hasScoreL() {
    return ((bitField0_ & 0x00010000) == 0x00010000);
  }
  public boolean hasScoreM() {
    return ((bitField0_ & 0x00020000) == 0x00020000);
  }
  public boolean hasScoreN() {
    return ((bitField0_ & 0x00040000) == 0x00040000);
  }
  public boolean hasScoreO() {
    return ((bitField0_ & 0x00080000) == 0x00080000);
  }
  public boolean hasScoreP() {
    return ((bitField0_ & 0x00100000) == 0x00100000);
  }
  public boolean hasScoreQ() {
    return ((bitField0_ & 0x00200000) == 0x00200000);
  }
  public boolean hasScoreR() {
    return ((bitField0_ & 0x00400000) == 0x00400000);
  }
  public boolean hasScoreS() {
    return ((bitField0_ & 0x00800000) == 0x00800000);
  }
  public boolean hasScoreT() {
    return ((bitField0_ & 0x01000000) == 0x01000000);
  }
  public boolean hasScoreU() {
    return ((bitField0_ & 0x02000000) == 0x02000000);
  }
  public boolean hasScoreV() {
    return ((bitField0_ & 0x04000000) == 0x04000000);
  }
  public boolean hasScoreW() {
    return ((bitField0_ & 0x08000000) == 0x08000000);
  }
  public boolean hasScoreX() {
    return ((bitField0_ & 0x10000000) == 0x10000000);
  }
  public boolean hasScoreY() {
    return ((bitField0_ & 0x20000000) == 0x20000000);
  }
  public boolean hasScoreZ() {
    return ((bitField0_ & 0x40000000) == 0x40000000);
  }
  /**
   * Field 32 owns the sign bit 0x80000000, so the masked value is negative when the field is set.
   * The equality test against the same negative mask still works, where a test such as greater
   * than zero would not.
   */
  public boolean hasScoreAa() {
    return ((bitField0_ & 0x80000000) == 0x80000000);
  }
  /**
   * Field 33 wraps to the next word: (33 - 1) - 32 = 0, so the mask is bit 0 of bitField1_.
   */
  public boolean hasScoreAb() {
    return ((bitField1_ & 0x00000001) == 0x00000001);
  }
  public boolean hasScoreAc() {
    return ((bitField1_ & 0x00000002) == 0x00000002);
  }
  public boolean hasScoreAd() {
    return ((bitField1_ & 0x00000004) == 0x00000004);
  }
  public boolean hasScoreAe() {
    return ((bitField1_ & 0x00000008) == 0x00000008);
  }
  public boolean hasSource() {
    return ((bitField1_ & 0x00000010) == 0x00000010);
  }
  public String getSource() {
    return source_;
  }
  public boolean hasScoreAf() {
    return ((bitField1_ & 0x00000020) == 0x00000020);
  }
  public boolean hasFlagA() {
    return ((bitField1_ & 0x00000040) == 0x00000040);
  }
  public boolean hasFlagB() {
    return ((bitField1_ & 0x00000080) == 0x00000080);
  }
  public boolean hasScoreAg() {
    return ((bitField1_ & 0x00000100) == 0x00000100);
  }
  public boolean hasScoreAh() {
    return ((bitField1_ & 0x00000200) == 0x00000200);
  }
  public boolean hasRegion() {
    return ((bitField1_ & 0x00000400) == 0x00000400);
  }
  public String getRegion() {
    return region_;
  }
  public boolean hasIndex() {
    return ((bitField1_ & 0x00000800) == 0x00000800);
  }
  public boolean hasCaption() {
    return ((bitField1_ & 0x00001000) == 0x00001000);
  }
  public String getCaption() {
    return caption_;
  }
  public boolean hasFooter() {
    return ((bitField1_ & 0x00002000) == 0x00002000);
  }
  public String getFooter() {
    return footer_;
  }
  public boolean hasScoreAi() {
    return ((bitField1_ & 0x00004000) == 0x00004000);
  }
  public boolean hasScoreAj() {
    return ((bitField1_ & 0x00008000) == 0x00008000);
  }
  public boolean hasNote() {
    return ((bitField1_ & 0x00010000) == 0x00010000);
  }
  public String getNote() {
    return note_;
  }
  /**
   * Although marked deprecated for callers, VISIT calls this to merge field 50, so removing it
   * would break merging.
   */
  @Deprecated public boolean hasOrder() {
    return ((bitField1_ & 0x00020000) == 0x00020000);
  }
  public boolean hasScoreAk() {
    return ((bitField1_ & 0x00040000) == 0x00040000);
  }
  public boolean hasScoreAl() {
    return ((bitField1_ & 0x00080000) == 0x00080000);
  }
  public boolean hasScoreAm() {
    return ((bitField1_ & 0x00100000) == 0x00100000);
  }
  public boolean hasScoreAn() {
    return ((bitField1_ & 0x00200000) == 0x00200000);
  }
  public boolean hasScoreAo() {
    return ((bitField1_ & 0x00400000) == 0x00400000);
  }
  public boolean hasScoreAp() {
    return ((bitField1_ & 0x00800000) == 0x00800000);
  }
  public boolean hasScoreAq() {
    return ((bitField1_ & 0x01000000) == 0x01000000);
  }
  public boolean hasLabel() {
    return ((bitField1_ & 0x02000000) == 0x02000000);
  }
  public String getLabel() {
    return label_;
  }
  public boolean hasScoreAr() {
    return ((bitField1_ & 0x04000000) == 0x04000000);
  }
  public boolean hasStamp() {
    return ((bitField1_ & 0x08000000) == 0x08000000);
  }
  public boolean hasTimestamp() {
    return ((bitField1_ & 0x10000000) == 0x10000000);
  }
  public boolean hasScoreAs() {
    return ((bitField1_ & 0x20000000) == 0x20000000);
  }
  public boolean hasScoreAt() {
    return ((bitField1_ & 0x40000000) == 0x40000000);
  }
  public boolean hasScoreAu() {
    return ((bitField1_ & 0x80000000) == 0x80000000);
  }
  /**
   * Field 65 moves to the third word: (65 - 1) - 64 = 0, giving mask 0x1 of bitField2_.
   */
  public boolean hasScoreAv() {
    return ((bitField2_ & 0x00000001) == 0x00000001);
  }
  public boolean hasScoreAw() {
    return ((bitField2_ & 0x00000002) == 0x00000002);
  }

  /**
   * Emits each present field in ascending field number and omits absent ones entirely. Presence,
   * not value, decides: a field whose bit is set but which holds 0 or "" is still written. Unknown
   * fields are appended last so data this class does not recognise survives a parse-and-write
   * round trip.
   */
  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      // The tag byte is (1 << 3) | 0 = 8. Zigzag turns count_ = -2 into 3 before varint encoding.
      output.writeSInt32(1, count_);
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      // Strings use length-delimited wire type 2, giving tag (2 << 3) | 2 = 18 here, followed by a
      // length varint and the UTF-8 bytes.
      output.writeString(2, getTitle());
    }
    if (((bitField0_ & 0x00000004) == 0x00000004)) {
      output.writeString(3, getSubtitle());
    }
    if (((bitField0_ & 0x00000008) == 0x00000008)) {
      output.writeString(4, getUrl());
    }
    if (((bitField0_ & 0x00000010) == 0x00000010)) {
      // Doubles use fixed 64-bit wire type 1: tag (5 << 3) | 1 = 41, followed by eight
      // little-endian bytes.
      output.writeDouble(5, scoreA_);
    }
    if (((bitField0_ & 0x00000020) == 0x00000020)) {
      output.writeDouble(6, scoreB_);
    }
    if (((bitField0_ & 0x00000040) == 0x00000040)) {
      output.writeDouble(7, scoreC_);
    }
    if (((bitField0_ & 0x00000080) == 0x00000080)) {
      output.writeDouble(8, scoreD_);
    }
    if (((bitField0_ & 0x00000100) == 0x00000100)) {
      output.writeDouble(9, scoreE_);
    }
    if (((bitField0_ & 0x00000200) == 0x00000200)) {
      output.writeDouble(10, scoreF_);
    }
    if (((bitField0_ & 0x00000400) == 0x00000400)) {
      // rank_ is written as a varint with wire type 0, giving tag (11 << 3) | 0 = 88, which is
      // what the parser's case 88 expects.
      output.writeInt32(11, rank_);
    }
    if (((bitField0_ & 0x00000800) == 0x00000800)) {
      output.writeDouble(12, scoreG_);
    }
    if (((bitField0_ & 0x00001000) == 0x00001000)) {
      output.writeDouble(13, scoreH_);
    }
    if (((bitField0_ & 0x00002000) == 0x00002000)) {
      output.writeDouble(14, scoreI_);
    }
    if (((bitField0_ & 0x00004000) == 0x00004000)) {
      output.writeDouble(15, scoreJ_);
    }
    if (((bitField0_ & 0x00008000) == 0x00008000)) {
      // From field 16 on, the tag no longer fits in one byte: (16 << 3) | 1 = 129 is written as a
      // two-byte varint.
      output.writeDouble(16, scoreK_);
    }
    if (((bitField0_ & 0x00010000) == 0x00010000)) {
      output.writeDouble(17, scoreL_);
    }
    if (((bitField0_ & 0x00020000) == 0x00020000)) {
      output.writeDouble(18, scoreM_);
    }
    if (((bitField0_ & 0x00040000) == 0x00040000)) {
      output.writeDouble(19, scoreN_);
    }
    if (((bitField0_ & 0x00080000) == 0x00080000)) {
      output.writeDouble(20, scoreO_);
    }
    if (((bitField0_ & 0x00100000) == 0x00100000)) {
      output.writeDouble(21, scoreP_);
    }
    if (((bitField0_ & 0x00200000) == 0x00200000)) {
      output.writeDouble(22, scoreQ_);
    }
    if (((bitField0_ & 0x00400000) == 0x00400000)) {
      output.writeDouble(23, scoreR_);
    }
    if (((bitField0_ & 0x00800000) == 0x00800000)) {
      output.writeDouble(24, scoreS_);
    }
    if (((bitField0_ & 0x01000000) == 0x01000000)) {
      output.writeDouble(25, scoreT_);
    }
    if (((bitField0_ & 0x02000000) == 0x02000000)) {
      output.writeDouble(26, scoreU_);
    }
    if (((bitField0_ & 0x04000000) == 0x04000000)) {
      output.writeDouble(27, scoreV_);
    }
    if (((bitField0_ & 0x08000000) == 0x08000000)) {
      output.writeDouble(28, scoreW_);
    }
    if (((bitField0_ & 0x10000000) == 0x10000000)) {
      output.writeDouble(29, scoreX_);
    }
    if (((bitField0_ & 0x20000000) == 0x20000000)) {
      output.writeDouble(30, scoreY_);
    }
    if (((bitField0_ & 0x40000000) == 0x40000000)) {
      output.writeDouble(31, scoreZ_);
    }
    if (((bitField0_ & 0x80000000) == 0x80000000)) {
      output.writeDouble(32, scoreAa_);
    }
    if (((bitField1_ & 0x00000001) == 0x00000001)) {
      output.writeDouble(33, scoreAb_);
    }
    if (((bitField1_ & 0x00000002) == 0x00000002)) {
      output.writeDouble(34, scoreAc_);
    }
    if (((bitField1_ & 0x00000004) == 0x00000004)) {
      output.writeDouble(35, scoreAd_);
    }
    if (((bitField1_ & 0x00000008) == 0x00000008)) {
      output.writeDouble(36, scoreAe_);
    }
    if (((bitField1_ & 0x00000010) == 0x00000010)) {
      output.writeString(37, getSource());
    }
    if (((bitField1_ & 0x00000020) == 0x00000020)) {
      output.writeDouble(38, scoreAf_);
    }
    if (((bitField1_ & 0x00000040) == 0x00000040)) {
      // Booleans go out as a single 0 or 1 varint byte after tag (39 << 3) | 0 = 312.
      output.writeBool(39, flagA_);
    }
    if (((bitField1_ & 0x00000080) == 0x00000080)) {
      output.writeBool(40, flagB_);
    }
    if (((bitField1_ & 0x00000100) == 0x00000100)) {
      output.writeDouble(41, scoreAg_);
    }
    if (((bitField1_ & 0x00000200) == 0x00000200)) {
      output.writeDouble(42, scoreAh_);
    }
    if (((bitField1_ & 0x00000400) == 0x00000400)) {
      output.writeString(43, getRegion());
    }
    if (((bitField1_ & 0x00000800) == 0x00000800)) {
      output.writeInt32(44, index_);
    }
    if (((bitField1_ & 0x00001000) == 0x00001000)) {
      output.writeString(45, getCaption());
    }
    if (((bitField1_ & 0x00002000) == 0x00002000)) {
      output.writeString(46, getFooter());
    }
    if (((bitField1_ & 0x00004000) == 0x00004000)) {
      output.writeDouble(47, scoreAi_);
    }
    if (((bitField1_ & 0x00008000) == 0x00008000)) {
      output.writeDouble(48, scoreAj_);
    }
    if (((bitField1_ & 0x00010000) == 0x00010000)) {
      output.writeString(49, getNote());
    }
    if (((bitField1_ & 0x00020000) == 0x00020000)) {
      output.writeInt32(50, order_);
    }
    if (((bitField1_ & 0x00040000) == 0x00040000)) {
      output.writeDouble(51, scoreAk_);
    }
    if (((bitField1_ & 0x00080000) == 0x00080000)) {
      output.writeDouble(52, scoreAl_);
    }
    if (((bitField1_ & 0x00100000) == 0x00100000)) {
      output.writeDouble(53, scoreAm_);
    }
    if (((bitField1_ & 0x00200000) == 0x00200000)) {
      output.writeDouble(54, scoreAn_);
    }
    if (((bitField1_ & 0x00400000) == 0x00400000)) {
      output.writeDouble(55, scoreAo_);
    }
    if (((bitField1_ & 0x00800000) == 0x00800000)) {
      output.writeDouble(56, scoreAp_);
    }
    if (((bitField1_ & 0x01000000) == 0x01000000)) {
      output.writeDouble(57, scoreAq_);
    }
    if (((bitField1_ & 0x02000000) == 0x02000000)) {
      output.writeString(58, getLabel());
    }
    if (((bitField1_ & 0x04000000) == 0x04000000)) {
      output.writeDouble(59, scoreAr_);
    }
    if (((bitField1_ & 0x08000000) == 0x08000000)) {
      // int64 values use wire type 0, so stamp_ gets tag (60 << 3) | 0 = 480.
      output.writeInt64(60, stamp_);
    }
    if (((bitField1_ & 0x10000000) == 0x10000000)) {
      output.writeInt64(61, timestamp_);
    }
    if (((bitField1_ & 0x20000000) == 0x20000000)) {
      output.writeDouble(62, scoreAs_);
    }
    if (((bitField1_ & 0x40000000) == 0x40000000)) {
      output.writeDouble(63, scoreAt_);
    }
    if (((bitField1_ & 0x80000000) == 0x80000000)) {
      output.writeDouble(64, scoreAu_);
    }
    if (((bitField2_ & 0x00000001) == 0x00000001)) {
      output.writeDouble(65, scoreAv_);
    }
    if (((bitField2_ & 0x00000002) == 0x00000002)) {
      output.writeDouble(66, scoreAw_);
    }
    // unknownFields holds the tags the MERGE_FROM_STREAM switch did not match, together with their
    // data. Writing them after all known fields keeps them in the output.
    unknownFields.writeTo(output);
  }

  /**
   * The total is cached in memoizedSerializedSize, and any value other than -1 is returned at once, so the fields
   * must not change after the first call. The bit tests must match writeTo one for one, or the
   * size will disagree with the bytes written.
   */
  @java.lang.Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      // Counts the tag byte plus the zigzag varint. For count_ = 5 the zigzag value is 10, so the
      // field costs 1 + 1 = 2 bytes.
      size += CodedOutputStream
        .computeSInt32Size(1, count_);
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      // Counts the tag, the length varint and the UTF-8 bytes. A title of "abc" costs 1 + 1 + 3 =
      // 5 bytes.
      size += CodedOutputStream.computeStringSize(2, getTitle());
    }
    if (((bitField0_ & 0x00000004) == 0x00000004)) {
      size += CodedOutputStream.computeStringSize(3, getSubtitle());
    }
    if (((bitField0_ & 0x00000008) == 0x00000008)) {
      size += CodedOutputStream.computeStringSize(4, getUrl());
    }
    if (((bitField0_ & 0x00000010) == 0x00000010)) {
      // Every double is a fixed eight bytes plus its tag, so fields 5 to 15 cost 9 bytes each
      // whatever their value.
      size += CodedOutputStream
        .computeDoubleSize(5, scoreA_);
    }
    if (((bitField0_ & 0x00000020) == 0x00000020)) {
      size += CodedOutputStream
        .computeDoubleSize(6, scoreB_);
    }
    if (((bitField0_ & 0x00000040) == 0x00000040)) {
      size += CodedOutputStream
        .computeDoubleSize(7, scoreC_);
    }
    if (((bitField0_ & 0x00000080) == 0x00000080)) {
      size += CodedOutputStream
        .computeDoubleSize(8, scoreD_);
    }
    if (((bitField0_ & 0x00000100) == 0x00000100)) {
      size += CodedOutputStream
        .computeDoubleSize(9, scoreE_);
    }
    if (((bitField0_ & 0x00000200) == 0x00000200)) {
      size += CodedOutputStream
        .computeDoubleSize(10, scoreF_);
    }
    if (((bitField0_ & 0x00000400) == 0x00000400)) {
      // rank_ = 300 needs a two-byte varint, so the field costs 1 + 2 = 3 bytes. rank_ = -1 costs
      // 1 + 10 = 11 bytes.
      size += CodedOutputStream
        .computeInt32Size(11, rank_);
    }
    if (((bitField0_ & 0x00000800) == 0x00000800)) {
      size += CodedOutputStream
        .computeDoubleSize(12, scoreG_);
    }
    if (((bitField0_ & 0x00001000) == 0x00001000)) {
      size += CodedOutputStream
        .computeDoubleSize(13, scoreH_);
    }
    if (((bitField0_ & 0x00002000) == 0x00002000)) {
      size += CodedOutputStream
        .computeDoubleSize(14, scoreI_);
    }
    if (((bitField0_ & 0x00004000) == 0x00004000)) {
      size += CodedOutputStream
        .computeDoubleSize(15, scoreJ_);
    }
    if (((bitField0_ & 0x00008000) == 0x00008000)) {
      // Field 16 is the first with a two-byte tag, so this double and every later one costs 10
      // bytes.
      size += CodedOutputStream
        .computeDoubleSize(16, scoreK_);
    }
    if (((bitField0_ & 0x00010000) == 0x00010000)) {
      size += CodedOutputStream
        .computeDoubleSize(17, scoreL_);
    }
    if (((bitField0_ & 0x00020000) == 0x00020000)) {
      size += CodedOutputStream
        .computeDoubleSize(18, scoreM_);
    }
    if (((bitField0_ & 0x00040000) == 0x00040000)) {
      size += CodedOutputStream
        .computeDoubleSize(19, scoreN_);
    }
    if (((bitField0_ & 0x00080000) == 0x00080000)) {
      size += CodedOutputStream
        .computeDoubleSize(20, scoreO_);
    }
    if (((bitField0_ & 0x00100000) == 0x00100000)) {
      size += CodedOutputStream
        .computeDoubleSize(21, scoreP_);
    }
    if (((bitField0_ & 0x00200000) == 0x00200000)) {
      size += CodedOutputStream
        .computeDoubleSize(22, scoreQ_);
    }
    if (((bitField0_ & 0x00400000) == 0x00400000)) {
      size += CodedOutputStream
        .computeDoubleSize(23, scoreR_);
    }
    if (((bitField0_ & 0x00800000) == 0x00800000)) {
      size += CodedOutputStream
        .computeDoubleSize(24, scoreS_);
    }
    if (((bitField0_ & 0x01000000) == 0x01000000)) {
      size += CodedOutputStream
        .computeDoubleSize(25, scoreT_);
    }
    if (((bitField0_ & 0x02000000) == 0x02000000)) {
      size += CodedOutputStream
        .computeDoubleSize(26, scoreU_);
    }
    if (((bitField0_ & 0x04000000) == 0x04000000)) {
      size += CodedOutputStream
        .computeDoubleSize(27, scoreV_);
    }
    if (((bitField0_ & 0x08000000) == 0x08000000)) {
      size += CodedOutputStream
        .computeDoubleSize(28, scoreW_);
    }
    if (((bitField0_ & 0x10000000) == 0x10000000)) {
      size += CodedOutputStream
        .computeDoubleSize(29, scoreX_);
    }
    if (((bitField0_ & 0x20000000) == 0x20000000)) {
      size += CodedOutputStream
        .computeDoubleSize(30, scoreY_);
    }
    if (((bitField0_ & 0x40000000) == 0x40000000)) {
      size += CodedOutputStream
        .computeDoubleSize(31, scoreZ_);
    }
    if (((bitField0_ & 0x80000000) == 0x80000000)) {
      size += CodedOutputStream
        .computeDoubleSize(32, scoreAa_);
    }
    if (((bitField1_ & 0x00000001) == 0x00000001)) {
      size += CodedOutputStream
        .computeDoubleSize(33, scoreAb_);
    }
    if (((bitField1_ & 0x00000002) == 0x00000002)) {
      size += CodedOutputStream
        .computeDoubleSize(34, scoreAc_);
    }
    if (((bitField1_ & 0x00000004) == 0x00000004)) {
      size += CodedOutputStream
        .computeDoubleSize(35, scoreAd_);
    }
    if (((bitField1_ & 0x00000008) == 0x00000008)) {
      size += CodedOutputStream
        .computeDoubleSize(36, scoreAe_);
    }
    if (((bitField1_ & 0x00000010) == 0x00000010)) {
      size += CodedOutputStream.computeStringSize(37, getSource());
    }
    if (((bitField1_ & 0x00000020) == 0x00000020)) {
      size += CodedOutputStream
        .computeDoubleSize(38, scoreAf_);
    }
    if (((bitField1_ & 0x00000040) == 0x00000040)) {
      // A bool from field 39 on costs its two-byte tag plus one value byte, 3 bytes in total.
      size += CodedOutputStream
        .computeBoolSize(39, flagA_);
    }
    if (((bitField1_ & 0x00000080) == 0x00000080)) {
      size += CodedOutputStream
        .computeBoolSize(40, flagB_);
    }
    if (((bitField1_ & 0x00000100) == 0x00000100)) {
      size += CodedOutputStream
        .computeDoubleSize(41, scoreAg_);
    }
    if (((bitField1_ & 0x00000200) == 0x00000200)) {
      size += CodedOutputStream
        .computeDoubleSize(42, scoreAh_);
    }
    if (((bitField1_ & 0x00000400) == 0x00000400)) {
      size += CodedOutputStream.computeStringSize(43, getRegion());
    }
    if (((bitField1_ & 0x00000800) == 0x00000800)) {
      // index_ follows the same rule as rank_: 2 tag bytes plus 1 to 10 varint bytes, depending on
      // size and sign.
      size += CodedOutputStream
        .computeInt32Size(44, index_);
    }
    if (((bitField1_ & 0x00001000) == 0x00001000)) {
      size += CodedOutputStream.computeStringSize(45, getCaption());
    }
    if (((bitField1_ & 0x00002000) == 0x00002000)) {
      size += CodedOutputStream.computeStringSize(46, getFooter());
    }
    if (((bitField1_ & 0x00004000) == 0x00004000)) {
      size += CodedOutputStream
        .computeDoubleSize(47, scoreAi_);
    }
    if (((bitField1_ & 0x00008000) == 0x00008000)) {
      size += CodedOutputStream
        .computeDoubleSize(48, scoreAj_);
    }
    if (((bitField1_ & 0x00010000) == 0x00010000)) {
      size += CodedOutputStream.computeStringSize(49, getNote());
    }
    if (((bitField1_ & 0x00020000) == 0x00020000)) {
      size += CodedOutputStream
        .computeInt32Size(50, order_);
    }
    if (((bitField1_ & 0x00040000) == 0x00040000)) {
      size += CodedOutputStream
        .computeDoubleSize(51, scoreAk_);
    }
    if (((bitField1_ & 0x00080000) == 0x00080000)) {
      size += CodedOutputStream
        .computeDoubleSize(52, scoreAl_);
    }
    if (((bitField1_ & 0x00100000) == 0x00100000)) {
      size += CodedOutputStream
        .computeDoubleSize(53, scoreAm_);
    }
    if (((bitField1_ & 0x00200000) == 0x00200000)) {
      size += CodedOutputStream
        .computeDoubleSize(54, scoreAn_);
    }
    if (((bitField1_ & 0x00400000) == 0x00400000)) {
      size += CodedOutputStream
        .computeDoubleSize(55, scoreAo_);
    }
    if (((bitField1_ & 0x00800000) == 0x00800000)) {
      size += CodedOutputStream
        .computeDoubleSize(56, scoreAp_);
    }
    if (((bitField1_ & 0x01000000) == 0x01000000)) {
      size += CodedOutputStream
        .computeDoubleSize(57, scoreAq_);
    }
    if (((bitField1_ & 0x02000000) == 0x02000000)) {
      size += CodedOutputStream.computeStringSize(58, getLabel());
    }
    if (((bitField1_ & 0x04000000) == 0x04000000)) {
      size += CodedOutputStream
        .computeDoubleSize(59, scoreAr_);
    }
    if (((bitField1_ & 0x08000000) == 0x08000000)) {
      // stamp_ = 1 costs a 2-byte tag plus a 1-byte varint, 3 bytes. A negative stamp costs 2 + 10
      // = 12.
      size += CodedOutputStream
        .computeInt64Size(60, stamp_);
    }
    if (((bitField1_ & 0x10000000) == 0x10000000)) {
      size += CodedOutputStream
        .computeInt64Size(61, timestamp_);
    }
    if (((bitField1_ & 0x20000000) == 0x20000000)) {
      size += CodedOutputStream
        .computeDoubleSize(62, scoreAs_);
    }
    if (((bitField1_ & 0x40000000) == 0x40000000)) {
      size += CodedOutputStream
        .computeDoubleSize(63, scoreAt_);
    }
    if (((bitField1_ & 0x80000000) == 0x80000000)) {
      size += CodedOutputStream
        .computeDoubleSize(64, scoreAu_);
    }
    if (((bitField2_ & 0x00000001) == 0x00000001)) {
      size += CodedOutputStream
        .computeDoubleSize(65, scoreAv_);
    }
    if (((bitField2_ & 0x00000002) == 0x00000002)) {
      size += CodedOutputStream
        .computeDoubleSize(66, scoreAw_);
    }
    // Adds exactly the bytes that writeTo copies through for unrecognised tags, so the total
    // matches the full output.
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Single dispatch point the lite base class calls for each operation on the message. arg0 and
   * arg1 carry case-specific values and are cast inside each case. An operation with no case here
   * falls out of the switch to the UnsupportedOperationException at the end.
   */
  @java.lang.Override
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    // Every handled case returns from inside its block, so no case falls through into the next.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        // Fresh mutable instance with all bits clear and strings empty. Parsing and merging fill
        // an instance like this rather than the shared DEFAULT_INSTANCE.
        return new Report();
      }
      case IS_INITIALIZED: {
        // Answers from the cache when it can: 1 returns the non-null DEFAULT_INSTANCE to mean
        // initialized, and 0 returns null to mean not initialized.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return DEFAULT_INSTANCE;
        if (isInitialized == 0) return null;

        // arg0 is a Boolean saying whether the result may be cached. When it is false the check
        // reruns on every call and memoizedIsInitialized stays -1.
        boolean shouldMemoize = ((Boolean) arg0).booleanValue();
        // Field 1 is the only field tested. A message with every other field set but no count
        // still returns null here.
        if (!hasCount()) {
          if (shouldMemoize) {
            memoizedIsInitialized = 0;
          }
          return null;
        }
        if (shouldMemoize) {
          memoizedIsInitialized = 1;
        }
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Every field is a scalar or a String, so this case has nothing of its own to freeze.
        return null;
      }
      case NEW_BUILDER: {
        // The Builder's constructor passes DEFAULT_INSTANCE to the base builder as its starting
        // point.
        return new Builder();
      }
      case VISIT: {
        // arg0 is the visitor and arg1 is the message being combined with this one. Each visit
        // call below receives both presence flags and both values, and returns the value this
        // instance keeps.
        Visitor visitor = (Visitor) arg0;
        Report other = (Report) arg1;
        // With the library's merge visitor, a value present in other replaces this one. This count
        // 3 against other's count 7 gives 7, while an absent count in other leaves 3 in place.
        count_ = visitor.visitInt(
            hasCount(), count_,
            other.hasCount(), other.count_);
        title_ = visitor.visitString(
            hasTitle(), title_,
            other.hasTitle(), other.title_);
        subtitle_ = visitor.visitString(
            hasSubtitle(), subtitle_,
            other.hasSubtitle(), other.subtitle_);
        url_ = visitor.visitString(
            hasUrl(), url_,
            other.hasUrl(), other.url_);
        scoreA_ = visitor.visitDouble(
            hasScoreA(), scoreA_,
            other.hasScoreA(), other.scoreA_);
        scoreB_ = visitor.visitDouble(
            hasScoreB(), scoreB_,
            other.hasScoreB(), other.scoreB_);
        scoreC_ = visitor.visitDouble(
            hasScoreC(), scoreC_,
            other.hasScoreC(), other.scoreC_);
        scoreD_ = visitor.visitDouble(
            hasScoreD(), scoreD_,
            other.hasScoreD(), other.scoreD_);
        scoreE_ = visitor.visitDouble(
            hasScoreE(), scoreE_,
            other.hasScoreE(), other.scoreE_);
        scoreF_ = visitor.visitDouble(
            hasScoreF(), scoreF_,
            other.hasScoreF(), other.scoreF_);
        rank_ = visitor.visitInt(
            hasRank(), rank_,
            other.hasRank(), other.rank_);
        scoreG_ = visitor.visitDouble(
            hasScoreG(), scoreG_,
            other.hasScoreG(), other.scoreG_);
        scoreH_ = visitor.visitDouble(
            hasScoreH(), scoreH_,
            other.hasScoreH(), other.scoreH_);
        scoreI_ = visitor.visitDouble(
            hasScoreI(), scoreI_,
            other.hasScoreI(), other.scoreI_);
        scoreJ_ = visitor.visitDouble(
            hasScoreJ(), scoreJ_,
            other.hasScoreJ(), other.scoreJ_);
        scoreK_ = visitor.visitDouble(
            hasScoreK(), scoreK_,
            other.hasScoreK(), other.scoreK_);
        scoreL_ = visitor.visitDouble(
            hasScoreL(), scoreL_,
            other.hasScoreL(), other.scoreL_);
        scoreM_ = visitor.visitDouble(
            hasScoreM(), scoreM_,
            other.hasScoreM(), other.scoreM_);
        scoreN_ = visitor.visitDouble(
            hasScoreN(), scoreN_,
            other.hasScoreN(), other.scoreN_);
        scoreO_ = visitor.visitDouble(
            hasScoreO(), scoreO_,
            other.hasScoreO(), other.scoreO_);
        scoreP_ = visitor.visitDouble(
            hasScoreP(), scoreP_,
            other.hasScoreP(), other.scoreP_);
        scoreQ_ = visitor.visitDouble(
            hasScoreQ(), scoreQ_,
            other.hasScoreQ(), other.scoreQ_);
        scoreR_ = visitor.visitDouble(
            hasScoreR(), scoreR_,
            other.hasScoreR(), other.scoreR_);
        scoreS_ = visitor.visitDouble(
            hasScoreS(), scoreS_,
            other.hasScoreS(), other.scoreS_);
        scoreT_ = visitor.visitDouble(
            hasScoreT(), scoreT_,
            other.hasScoreT(), other.scoreT_);
        scoreU_ = visitor.visitDouble(
            hasScoreU(), scoreU_,
            other.hasScoreU(), other.scoreU_);
        scoreV_ = visitor.visitDouble(
            hasScoreV(), scoreV_,
            other.hasScoreV(), other.scoreV_);
        scoreW_ = visitor.visitDouble(
            hasScoreW(), scoreW_,
            other.hasScoreW(), other.scoreW_);
        scoreX_ = visitor.visitDouble(
            hasScoreX(), scoreX_,
            other.hasScoreX(), other.scoreX_);
        scoreY_ = visitor.visitDouble(
            hasScoreY(), scoreY_,
            other.hasScoreY(), other.scoreY_);
        scoreZ_ = visitor.visitDouble(
            hasScoreZ(), scoreZ_,
            other.hasScoreZ(), other.scoreZ_);
        scoreAa_ = visitor.visitDouble(
            hasScoreAa(), scoreAa_,
            other.hasScoreAa(), other.scoreAa_);
        scoreAb_ = visitor.visitDouble(
            hasScoreAb(), scoreAb_,
            other.hasScoreAb(), other.scoreAb_);
        scoreAc_ = visitor.visitDouble(
            hasScoreAc(), scoreAc_,
            other.hasScoreAc(), other.scoreAc_);
        scoreAd_ = visitor.visitDouble(
            hasScoreAd(), scoreAd_,
            other.hasScoreAd(), other.scoreAd_);
        scoreAe_ = visitor.visitDouble(
            hasScoreAe(), scoreAe_,
            other.hasScoreAe(), other.scoreAe_);
        source_ = visitor.visitString(
            hasSource(), source_,
            other.hasSource(), other.source_);
        scoreAf_ = visitor.visitDouble(
            hasScoreAf(), scoreAf_,
            other.hasScoreAf(), other.scoreAf_);
        flagA_ = visitor.visitBoolean(
            hasFlagA(), flagA_,
            other.hasFlagA(), other.flagA_);
        flagB_ = visitor.visitBoolean(
            hasFlagB(), flagB_,
            other.hasFlagB(), other.flagB_);
        scoreAg_ = visitor.visitDouble(
            hasScoreAg(), scoreAg_,
            other.hasScoreAg(), other.scoreAg_);
        scoreAh_ = visitor.visitDouble(
            hasScoreAh(), scoreAh_,
            other.hasScoreAh(), other.scoreAh_);
        region_ = visitor.visitString(
            hasRegion(), region_,
            other.hasRegion(), other.region_);
        index_ = visitor.visitInt(
            hasIndex(), index_,
            other.hasIndex(), other.index_);
        caption_ = visitor.visitString(
            hasCaption(), caption_,
            other.hasCaption(), other.caption_);
        footer_ = visitor.visitString(
            hasFooter(), footer_,
            other.hasFooter(), other.footer_);
        scoreAi_ = visitor.visitDouble(
            hasScoreAi(), scoreAi_,
            other.hasScoreAi(), other.scoreAi_);
        scoreAj_ = visitor.visitDouble(
            hasScoreAj(), scoreAj_,
            other.hasScoreAj(), other.scoreAj_);
        note_ = visitor.visitString(
            hasNote(), note_,
            other.hasNote(), other.note_);
        // hasOrder is used here despite its deprecation, so field 50 merges like the others.
        order_ = visitor.visitInt(
            hasOrder(), order_,
            other.hasOrder(), other.order_);
        scoreAk_ = visitor.visitDouble(
            hasScoreAk(), scoreAk_,
            other.hasScoreAk(), other.scoreAk_);
        scoreAl_ = visitor.visitDouble(
            hasScoreAl(), scoreAl_,
            other.hasScoreAl(), other.scoreAl_);
        scoreAm_ = visitor.visitDouble(
            hasScoreAm(), scoreAm_,
            other.hasScoreAm(), other.scoreAm_);
        scoreAn_ = visitor.visitDouble(
            hasScoreAn(), scoreAn_,
            other.hasScoreAn(), other.scoreAn_);
        scoreAo_ = visitor.visitDouble(
            hasScoreAo(), scoreAo_,
            other.hasScoreAo(), other.scoreAo_);
        scoreAp_ = visitor.visitDouble(
            hasScoreAp(), scoreAp_,
            other.hasScoreAp(), other.scoreAp_);
        scoreAq_ = visitor.visitDouble(
            hasScoreAq(), scoreAq_,
            other.hasScoreAq(), other.scoreAq_);
        label_ = visitor.visitString(
            hasLabel(), label_,
            other.hasLabel(), other.label_);
        scoreAr_ = visitor.visitDouble(
            hasScoreAr(), scoreAr_,
            other.hasScoreAr(), other.scoreAr_);
        stamp_ = visitor.visitLong(
            hasStamp(), stamp_,
            other.hasStamp(), other.stamp_);
        timestamp_ = visitor.visitLong(
            hasTimestamp(), timestamp_,
            other.hasTimestamp(), other.timestamp_);
        scoreAs_ = visitor.visitDouble(
            hasScoreAs(), scoreAs_,
            other.hasScoreAs(), other.scoreAs_);
        scoreAt_ = visitor.visitDouble(
            hasScoreAt(), scoreAt_,
            other.hasScoreAt(), other.scoreAt_);
        scoreAu_ = visitor.visitDouble(
            hasScoreAu(), scoreAu_,
            other.hasScoreAu(), other.scoreAu_);
        scoreAv_ = visitor.visitDouble(
            hasScoreAv(), scoreAv_,
            other.hasScoreAv(), other.scoreAv_);
        scoreAw_ = visitor.visitDouble(
            hasScoreAw(), scoreAw_,
            other.hasScoreAw(), other.scoreAw_);
        // Presence bits are combined only for the merge visitor, and only after every field above
        // has been visited. Each visit call therefore saw this message's original bits. Other
        // visitors leave the bits untouched.
        if (visitor == GeneratedMessageLite.MergeFromVisitor
            .INSTANCE) {
          // OR keeps every field present in either message. For example, 0x3 | 0x10 = 0x13 marks
          // fields 1, 2 and 5.
          bitField0_ |= other.bitField0_;
          bitField1_ |= other.bitField1_;
          bitField2_ |= other.bitField2_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        // Reads tags until the input ends or an end-group tag appears, storing each recognised
        // field into this instance and setting its presence bit.
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // readTag returns 0 at the end of the input, which is the normal way this loop stops.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Although listed before the numbered cases, default runs only when no case matches.
              // That includes a known field sent with another wire type: field 5 sent as a varint
              // arrives as tag 40, not 41. parseUnknownField keeps such data and returns false on
              // an end-group tag, which also ends the loop.
              default: {
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
              // Tag 8 is field 1 with varint wire type. A repeated occurrence overwrites count_,
              // so the last value in the stream wins, and the same holds for every scalar and
              // string case below.
              case 8: {
                bitField0_ |= 0x00000001;
                count_ = input.readSInt32();
                break;
              }
              case 18: {
                // The string is read before the bit is set, so a read that throws leaves hasTitle
                // false.
                String s = input.readString();
                bitField0_ |= 0x00000002;
                title_ = s;
                break;
              }
              case 26: {
                String s = input.readString();
                bitField0_ |= 0x00000004;
                subtitle_ = s;
                break;
              }
              case 34: {
                String s = input.readString();
                bitField0_ |= 0x00000008;
                url_ = s;
                break;
              }
              // Tag 41 = (5 << 3) | 1, field 5 with fixed 64-bit wire type.
              case 41: {
                bitField0_ |= 0x00000010;
                scoreA_ = input.readDouble();
                break;
              }
              case 49: {
                bitField0_ |= 0x00000020;
                scoreB_ = input.readDouble();
                break;
              }
              case 57: {
                bitField0_ |= 0x00000040;
                scoreC_ = input.readDouble();
                break;
              }
              case 65: {
                bitField0_ |= 0x00000080;
                scoreD_ = input.readDouble();
                break;
              }
              case 73: {
                bitField0_ |= 0x00000100;
                scoreE_ = input.readDouble();
                break;
              }
              case 81: {
                bitField0_ |= 0x00000200;
                scoreF_ = input.readDouble();
                break;
              }
              case 88: {
                bitField0_ |= 0x00000400;
                // readInt32 reads a varint and keeps its low 32 bits, so a negative rank written
                // as ten bytes comes back as the same int.
                rank_ = input.readInt32();
                break;
              }
              case 97: {
                bitField0_ |= 0x00000800;
                scoreG_ = input.readDouble();
                break;
              }
              case 105: {
                bitField0_ |= 0x00001000;
                scoreH_ = input.readDouble();
                break;
              }
              case 113: {
                bitField0_ |= 0x00002000;
                scoreI_ = input.readDouble();
                break;
              }
              case 121: {
                bitField0_ |= 0x00004000;
                scoreJ_ = input.readDouble();
                break;
              }
              // Tag 129 = (16 << 3) | 1 arrives as a two-byte varint, but readTag has already
              // decoded it, so it is matched here as a plain int.
              case 129: {
                bitField0_ |= 0x00008000;
                scoreK_ = input.readDouble();
                break;
              }
              case 137: {
                bitField0_ |= 0x00010000;
                scoreL_ = input.readDouble();
                break;
              }
              case 145: {
                bitField0_ |= 0x00020000;
                scoreM_ = input.readDouble();
                break;
              }
              case 153: {
                bitField0_ |= 0x00040000;
                scoreN_ = input.readDouble();
                break;
              }
              case 161: {
                bitField0_ |= 0x00080000;
                scoreO_ = input.readDouble();
                break;
              }
              case 169: {
                bitField0_ |= 0x00100000;
                scoreP_ = input.readDouble();
                break;
              }
              case 177: {
                bitField0_ |= 0x00200000;
                scoreQ_ = input.readDouble();
                break;
              }
              case 185: {
                bitField0_ |= 0x00400000;
                scoreR_ = input.readDouble();
                break;
              }
              case 193: {
                bitField0_ |= 0x00800000;
                scoreS_ = input.readDouble();
                break;
              }
              case 201: {
                bitField0_ |= 0x01000000;
                scoreT_ = input.readDouble();
                break;
              }
              case 209: {
                bitField0_ |= 0x02000000;
                scoreU_ = input.readDouble();
                break;
              }
              case 217: {
                bitField0_ |= 0x04000000;
                scoreV_ = input.readDouble();
                break;
              }
              case 225: {
                bitField0_ |= 0x08000000;
                scoreW_ = input.readDouble();
                break;
              }
              case 233: {
                bitField0_ |= 0x10000000;
                scoreX_ = input.readDouble();
                break;
              }
              case 241: {
                bitField0_ |= 0x20000000;
                scoreY_ = input.readDouble();
                break;
              }
              case 249: {
                bitField0_ |= 0x40000000;
                scoreZ_ = input.readDouble();
                break;
              }
              // Field 32 sets the sign bit of bitField0_. Its tag is 257 = (32 << 3) | 1.
              case 257: {
                bitField0_ |= 0x80000000;
                scoreAa_ = input.readDouble();
                break;
              }
              // Field 33 is the first field in bitField1_. Its tag is 265 = (33 << 3) | 1.
              case 265: {
                bitField1_ |= 0x00000001;
                scoreAb_ = input.readDouble();
                break;
              }
              case 273: {
                bitField1_ |= 0x00000002;
                scoreAc_ = input.readDouble();
                break;
              }
              case 281: {
                bitField1_ |= 0x00000004;
                scoreAd_ = input.readDouble();
                break;
              }
              case 289: {
                bitField1_ |= 0x00000008;
                scoreAe_ = input.readDouble();
                break;
              }
              // Tag 298 = (37 << 3) | 2, a length-delimited string.
              case 298: {
                String s = input.readString();
                bitField1_ |= 0x00000010;
                source_ = s;
                break;
              }
              case 305: {
                bitField1_ |= 0x00000020;
                scoreAf_ = input.readDouble();
                break;
              }
              // Tag 312 = (39 << 3) | 0. readBool treats any non-zero varint as true.
              case 312: {
                bitField1_ |= 0x00000040;
                flagA_ = input.readBool();
                break;
              }
              case 320: {
                bitField1_ |= 0x00000080;
                flagB_ = input.readBool();
                break;
              }
              case 329: {
                bitField1_ |= 0x00000100;
                scoreAg_ = input.readDouble();
                break;
              }
              case 337: {
                bitField1_ |= 0x00000200;
                scoreAh_ = input.readDouble();
                break;
              }
              case 346: {
                String s = input.readString();
                bitField1_ |= 0x00000400;
                region_ = s;
                break;
              }
              case 352: {
                bitField1_ |= 0x00000800;
                index_ = input.readInt32();
                break;
              }
              case 362: {
                String s = input.readString();
                bitField1_ |= 0x00001000;
                caption_ = s;
                break;
              }
              case 370: {
                String s = input.readString();
                bitField1_ |= 0x00002000;
                footer_ = s;
                break;
              }
              case 377: {
                bitField1_ |= 0x00004000;
                scoreAi_ = input.readDouble();
                break;
              }
              case 385: {
                bitField1_ |= 0x00008000;
                scoreAj_ = input.readDouble();
                break;
              }
              case 394: {
                String s = input.readString();
                bitField1_ |= 0x00010000;
                note_ = s;
                break;
              }
              case 400: {
                bitField1_ |= 0x00020000;
                order_ = input.readInt32();
                break;
              }
              case 409: {
                bitField1_ |= 0x00040000;
                scoreAk_ = input.readDouble();
                break;
              }
              case 417: {
                bitField1_ |= 0x00080000;
                scoreAl_ = input.readDouble();
                break;
              }
              case 425: {
                bitField1_ |= 0x00100000;
                scoreAm_ = input.readDouble();
                break;
              }
              case 433: {
                bitField1_ |= 0x00200000;
                scoreAn_ = input.readDouble();
                break;
              }
              case 441: {
                bitField1_ |= 0x00400000;
                scoreAo_ = input.readDouble();
                break;
              }
              case 449: {
                bitField1_ |= 0x00800000;
                scoreAp_ = input.readDouble();
                break;
              }
              case 457: {
                bitField1_ |= 0x01000000;
                scoreAq_ = input.readDouble();
                break;
              }
              case 466: {
                String s = input.readString();
                bitField1_ |= 0x02000000;
                label_ = s;
                break;
              }
              case 473: {
                bitField1_ |= 0x04000000;
                scoreAr_ = input.readDouble();
                break;
              }
              // Tag 480 = (60 << 3) | 0. readInt64 consumes up to ten varint bytes, which a
              // negative value needs.
              case 480: {
                bitField1_ |= 0x08000000;
                stamp_ = input.readInt64();
                break;
              }
              case 488: {
                bitField1_ |= 0x10000000;
                timestamp_ = input.readInt64();
                break;
              }
              case 497: {
                bitField1_ |= 0x20000000;
                scoreAs_ = input.readDouble();
                break;
              }
              case 505: {
                bitField1_ |= 0x40000000;
                scoreAt_ = input.readDouble();
                break;
              }
              case 513: {
                bitField1_ |= 0x80000000;
                scoreAu_ = input.readDouble();
                break;
              }
              // Field 65 is the first field in bitField2_. Its tag is 521 = (65 << 3) | 1.
              case 521: {
                bitField2_ |= 0x00000001;
                scoreAv_ = input.readDouble();
                break;
              }
              // Tag 529 = (66 << 3) | 1, the highest field number this switch recognises.
              case 529: {
                bitField2_ |= 0x00000002;
                scoreAw_ = input.readDouble();
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly filled instance is attached so the caller can see what was read before
            // the failure. The exception is then wrapped in an unchecked one because dynamicMethod
            // declares no checked exceptions.
            e.setUnfinishedMessage(this);
            throw new RuntimeException(e);
          } catch (IOException e) {
            // Other I/O failures become an InvalidProtocolBufferException with the same message
            // and the partial message attached, so both failure paths surface as the same wrapped
            // type.
            InvalidProtocolBufferException wrapped =
                new InvalidProtocolBufferException(e.getMessage());
            wrapped.setUnfinishedMessage(this);
            throw new RuntimeException(wrapped);
          }
        }
        // The parsed values live in this instance, not in the returned object.
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: the outer test skips the lock once PARSER exists, and the inner
        // test stops two threads that both saw null from each creating a parser.
        if (PARSER == null) {    synchronized (Report.class) {
            if (PARSER == null) {
              // The parser takes new instances from DEFAULT_INSTANCE and fills them through the
              // MERGE_FROM_STREAM case above.
              PARSER = new DefaultInstanceBasedParser(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
    }
    // Reached only for an operation value that none of the cases above handles.
    throw new UnsupportedOperationException();
  }

  static {
    // Runs when the class is initialized, before parser() or a Builder can use DEFAULT_INSTANCE.
    // makeImmutable marks the shared instance as frozen.
    DEFAULT_INSTANCE = new Report();
    DEFAULT_INSTANCE.makeImmutable();
  }

  /**
   * Goes through the GET_PARSER case, so every call after the first returns the same parser
   * object.
   */
  public static com.google.protobuf.Parser<Report> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  /**
   * Mutable counterpart returned by the NEW_BUILDER case. Its private constructor gives the base
   * builder DEFAULT_INSTANCE as its prototype.
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        Report, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}

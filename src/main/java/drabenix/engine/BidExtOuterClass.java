/*
 * Defines five Protocol Buffers lite message types that hold bid-exchange extension records:
 * ImpExt, which holds a Pmp that holds a list of Deal, plus RespExt, ReqExt and BidExt. Each type
 * keeps its singular fields together with presence bits in bitField. writeTo emits only the
 * present fields, in field-number order, followed by any retained unknown fields.
 * getSerializedSize computes the same layout once and caches it. The GeneratedMessageLite base
 * does every other job through dynamicMethod: creating instances, checking required fields,
 * freezing lists, merging through visitors, parsing from a CodedInputStream, and lazily building
 * one parser per type. Each type has a static DEFAULT_INSTANCE that serves as the builders'
 * starting point and as the "initialized" marker.
 */
package drabenix.engine;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Container only: it carries no state and exists to group the message classes and their read
 * interfaces under one outer name.
 */
public final class BidExtOuterClass {

    /**
     * Read contract that both ImpExt and its builder implement. Each has* method reports whether
     * the field was set by parsing or merging. The matching getter still returns a value when the
     * field is unset, so the two must be used together.
     */
    public interface ImpExtOrBuilder extends
            MessageLiteOrBuilder {

        boolean hasId();

        String getId();

        ByteString
        getIdBytes();

        boolean hasBidfloor();

        int getBidfloor();

        boolean hasPmp();

        ImpExt.Pmp getPmp();

        boolean hasAt();

        EnumType.BidATType getAt();
    }

    /**
     * Message with id as field 1 (string), bidfloor as field 2 (int), at as field 3 (an enum
     * stored as its number) and pmp as field 4 (a nested Pmp). The presence bits are 0x1 for id,
     * 0x2 for bidfloor, 0x4 for at and 0x8 for pmp. Note that pmp's bit is higher than at's even
     * though the accessors list pmp first.
     */
    public static final class ImpExt extends
            GeneratedMessageLite<
                    ImpExt, ImpExt.ImpExtBuilder> implements
            ImpExtOrBuilder {
        /**
         * Private, so instances come only from NEW_MUTABLE_INSTANCE, parsing or the builder.
         * Starting id_ at the empty string rather than null lets getId and getIdBytes work on a
         * fresh message.
         */
        private ImpExt() {
            id_ = "";
        }
        // presence bits of the singular fields
        private int bitField;
        // -1 not yet checked, 0 not initialized, 1 initialized
        private byte memoizedIsInitialized = -1;
        /**
         * Value of field 1. An unset id and an explicitly empty id both read as "", so only bit
         * 0x1 tells them apart.
         */
        private String id_;

        /**
         * The bit is set only by parsing tag 10 or by a merge that ORs in another instance's bits.
         */
        public boolean hasId() {
            return ((bitField & 0x00000001) == 0x00000001);
        }

        public String getId() {
            return id_;
        }

        /**
         * Encodes id_ as UTF-8 into a new ByteString on every call, with nothing cached. For
         * example, "ab" becomes two bytes, and a non-ASCII character takes more than one byte.
         */
        public ByteString
        getIdBytes() {
            return ByteString.copyFromUtf8(id_);
        }

        /**
         * Field 2 as a plain int. It reads 0 both when unset and when explicitly 0, so hasBidfloor
         * is the only way to tell the two apart.
         */
        private int bidfloor_;

        public boolean hasBidfloor() {
            return ((bitField & 0x00000002) == 0x00000002);
        }

        public int getBidfloor() {
            return bidfloor_;
        }

        /**
         * Stays null until field 4 is parsed or merged in. The getter below hides that null.
         */
        private Pmp pmp_;

        public boolean hasPmp() {
            return ((bitField & 0x00000008) == 0x00000008);
        }

        public Pmp getPmp() {
            // When unset, returns Pmp's shared default instance rather than null, so callers can
            // walk into pmp without a null check but must use hasPmp to tell absent from empty.
            return pmp_ == null ? Pmp.getDefaultInstance() : pmp_;
        }

        /**
         * Holds the enum's wire number rather than the enum constant. Parsing stores only numbers
         * that BidATType.forNumber recognises.
         */
        private int at_;

        public boolean hasAt() {
            return ((bitField & 0x00000004) == 0x00000004);
        }

        /**
         * Converts the stored number on each call. Whenever forNumber returns null, the caller
         * gets BID_AT_UNKNOWN, never null.
         */
        public EnumType.BidATType getAt() {
            EnumType.BidATType result = EnumType.BidATType.forNumber(at_);
            return result == null ? EnumType.BidATType.BID_AT_UNKNOWN : result;
        }

        /**
         * Writes fields 1 to 4 in number order, each only if its presence bit is set, then appends
         * the unknown fields kept during parsing. Data this class does not model therefore
         * survives a parse-and-write round trip. The branches here must stay in step with
         * getSerializedSize.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (((bitField & 0x00000001) == 0x00000001)) {
                output.writeString(1, getId());
            }
            if (((bitField & 0x00000002) == 0x00000002)) {
                output.b(2, bidfloor_);
            }
            if (((bitField & 0x00000004) == 0x00000004)) {
                output.e(3, at_);
            }
            if (((bitField & 0x00000008) == 0x00000008)) {
                // Reached only with bit 0x8 set, at which point pmp_ has been assigned, so getPmp
                // returns the real nested message.
                output.a(4, getPmp());
            }
            unknownFields.a(output);
        }

        /**
         * Computes the encoded length once and stores it in memoizedSerializedSize, where -1 means
         * not yet computed. Nothing here resets the cache, so a second call returns the value
         * measured at the first call.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField & 0x00000001) == 0x00000001)) {
                // computeStringSize counts the tag, the length prefix and the UTF-8 bytes. For
                // example, id "abc" costs 1 tag byte + 1 length byte + 3 data bytes = 5.
                size += CodedOutputStream.computeStringSize(1, getId());
            }
            if (((bitField & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream.f(2, bidfloor_);
            }
            if (((bitField & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream.i(3, at_);
            }
            if (((bitField & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream.b(4, getPmp());
            }
            // Unknown fields are counted last, matching the order in which writeTo emits them.
            size += unknownFields.e();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Builder that wraps a message instance, starting from DEFAULT_INSTANCE through the base
         * constructor. Each accessor declared here only forwards a read to that instance, so the
         * builder and the message always report the same values.
         */
        public static final class ImpExtBuilder extends
                GeneratedMessageLite.Builder<
                        ImpExt, ImpExtBuilder> implements
                ImpExtOrBuilder {
            private ImpExtBuilder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasId() {
                return ((ImpExt) this.instance).hasId();
            }

            @Override
            public String getId() {
                return ((ImpExt) this.instance).getId();
            }

            @Override
            public ByteString
            getIdBytes() {
                return ((ImpExt) this.instance).getIdBytes();
            }

            @Override
            public boolean hasBidfloor() {
                return ((ImpExt) this.instance).hasBidfloor();
            }

            @Override
            public int getBidfloor() {
                return ((ImpExt) this.instance).getBidfloor();
            }

            @Override
            public boolean hasPmp() {
                return ((ImpExt) this.instance).hasPmp();
            }

            @Override
            public Pmp getPmp() {
                return ((ImpExt) this.instance).getPmp();
            }

            @Override
            public boolean hasAt() {
                return ((ImpExt) this.instance).hasAt();
            }

            @Override
            public EnumType.BidATType getAt() {
                return ((ImpExt) this.instance).getAt();
            }
        }
        /**
         * Single entry point through which the GeneratedMessageLite base asks this type for
         * instances, initialization checks, freezing, merging, parsing, the default instance and
         * the parser. Any MethodToInvoke without a case reaches the UnsupportedOperationException
         * at the end.
         */
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ImpExt();
                }
                // A non-null result (DEFAULT_INSTANCE) means initialized and null means not. arg0
                // says whether the answer may be cached in memoizedIsInitialized.
                case IS_INITIALIZED: {
                    byte isInitialized = memoizedIsInitialized;
                    // A cached 1 or 0 answers at once. Only -1 falls through to the full check
                    // below.
                    if (isInitialized == 1) return DEFAULT_INSTANCE;
                    if (isInitialized == 0) return null;

                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // ImpExt has no required fields of its own. It fails only when a present pmp
                    // holds a Deal that fails Deal's check. An absent pmp is skipped, so a default
                    // ImpExt always passes.
                    if (hasPmp()) {
                        if (!getPmp().isInitialized()) {
                            if (shouldMemoize) {
                                memoizedIsInitialized = 0;
                            }
                            return null;
                        }
                    }
                    if (shouldMemoize) {
                        memoizedIsInitialized = 1;
                    }
                    return DEFAULT_INSTANCE;
                }
                // ImpExt has no repeated fields and so no list to freeze.
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new ImpExt.ImpExtBuilder();
                }
                // Shared by the library's visitors, such as the merge visitor. Each singular field
                // hands over both instances' presence flags and values, so the visitor decides
                // which value to keep.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    ImpExt other = (ImpExt) arg1;
                    id_ = visitor.visitString(
                            hasId(), id_,
                            other.hasId(), other.id_);
                    bidfloor_ = visitor.visitInt(
                            hasBidfloor(), bidfloor_,
                            other.hasBidfloor(), other.bidfloor_);
                    at_ = visitor.visitInt(
                            hasAt(), at_,
                            other.hasAt(), other.at_);
                    // The nested message goes through visitMessage, so under a merge pmp_ becomes
                    // the combination of both sides rather than simply other's value.
                    pmp_ = visitor.visitMessage(pmp_, other.pmp_);
                    // Presence bits are combined only for the merge visitor, and other visitors
                    // leave bitField untouched. Example: this has 0x1, other has 0x6, and after
                    // the merge the bits are 0x7.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        bitField |= other.bitField;
                    }
                    return this;
                }
                // Parses into this same instance, so fields it already holds stay unless the
                // stream sets them again. The loop stops on tag 0, which protobuf never assigns to
                // a real field, or when parseUnknownField returns false.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // Per the protobuf wire format, a tag is (field number << 3) | wire
                            // type. So 10 means field 1 length-delimited, 16 means field 2 varint,
                            // 24 means field 3 varint and 34 means field 4 length-delimited.
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // Java matches switch cases by value, not position, so this
                                // default handles only tags absent from the listed cases.
                                // parseUnknownField keeps those fields in unknownFields, which
                                // writeTo later writes back.
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                                // If tag 10 occurs twice, the later string replaces the earlier
                                // one.
                                case 10: {
                                    String s = input.i();
                                    bitField |= 0x00000001;
                                    id_ = s;
                                    break;
                                }
                                // Tag 16 carries field 2 as a varint. The bit is set before the
                                // value is read, and a read failure is handled by the catch blocks
                                // below.
                                case 16: {
                                    bitField |= 0x00000002;
                                    bidfloor_ = input.e();
                                    break;
                                }
                                // Tag 24 carries field 3. A number BidATType does not know goes
                                // through mergeVarintField into the unknown fields as field 3, and
                                // bit 0x4 stays clear. hasAt then reports false while writeTo
                                // still emits the raw number.
                                case 24: {
                                    int rawValue = input.m();
                                    if (EnumType.BidATType.forNumber(rawValue) == null) {
                                        super.mergeVarintField(3, rawValue);
                                    } else {
                                        bitField |= 0x00000004;
                                        at_ = rawValue;
                                    }
                                    break;
                                }
                                // Tag 34 carries field 4. On a repeat occurrence, a PmpBuilder
                                // taken from the existing pmp_ receives the newly read message,
                                // and pmp_ becomes that builder's result. On the first occurrence,
                                // pmp_ is simply the message just read.
                                case 34: {
                                    Pmp.PmpBuilder subBuilder = null;
                                    if (((bitField & 0x00000008) == 0x00000008)) {
                                        subBuilder = pmp_.i();
                                    }
                                    pmp_ = input.readMessage(Pmp.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.b(pmp_);
                                        pmp_ = subBuilder.e();
                                    }
                                    // The bit is set only after the read, so the presence check
                                    // above reflects the state from before this occurrence.
                                    bitField |= 0x00000008;
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Parse errors leave dynamicMethod as unchecked exceptions, with this
                            // partly filled instance attached through setUnfinishedMessage.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Other I/O failures are rewrapped as InvalidProtocolBufferException
                            // with the same message, so callers see a single exception type
                            // holding the unfinished message.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // MERGE_FROM_STREAM has no return of its own. When its loop ends, control falls
                // through into this case and hands back DEFAULT_INSTANCE, which is why fallthrough
                // warnings are suppressed.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Creates the parser lazily with double-checked locking on the class object.
                    // Because PARSER is volatile, a thread that sees it as non-null also sees a
                    // fully built parser, and at most one parser is created per class.
                    if (PARSER == null) {    synchronized (ImpExt.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<ImpExt>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * Shared instance that serves as the builder's starting point, the marker returned for
         * "initialized", and the value of GET_DEFAULT_INSTANCE. The static block assigns it before
         * any static method can use it.
         */
        private static final ImpExt DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new ImpExt();
            DEFAULT_INSTANCE.h();
        }

        public static ImpExt getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<ImpExt> PARSER;

        /**
         * Goes through getParserForType, which reaches the GET_PARSER case above, so it depends on
         * DEFAULT_INSTANCE having been assigned in the static block.
         */
        public static Parser<ImpExt> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Nested message with a single repeated field 1 holding Deal messages. With no singular
         * fields it needs no presence bits, so it has no bitField.
         */
        public static final class Pmp extends
                GeneratedMessageLite<
                        Pmp, Pmp.PmpBuilder> implements
                PmpOrBuilder {
            private Pmp() {
                deals_ = k();
            }
            // -1 not yet checked, 0 not initialized, 1 initialized
            private byte memoizedIsInitialized = -1;
            /**
             * Backing list for field 1, kept in the order entries were parsed or merged.
             */
            private Internal.ProtobufList<Deal> deals_;

            /**
             * Returns the backing list itself, not a copy. After MAKE_IMMUTABLE has run, that list
             * rejects changes.
             */
            @Override
            public List<Deal> getDealsList() {
                return deals_;
            }

            @Override
            public int getDealsCount() {
                // Returns 0 for an empty list, and getDeals then has no valid index.
                return deals_.size();
            }

            @Override
            public 
            Deal getDeals(int index) {
                // Valid indexes run from 0 to getDealsCount() - 1. Any other index makes the List
                // throw IndexOutOfBoundsException.
                return deals_.get(index);
            }

            /**
             * Each Deal is written as its own field-1 entry, in list order, and the unknown fields
             * follow. An empty list writes only the unknown fields.
             */
            @Override
            public void writeTo(CodedOutputStream output) throws IOException {
                for (int i = 0; i < deals_.size(); i++) {
                    output.a(1, deals_.get(i));
                }
                unknownFields.a(output);
            }

            /**
             * Sums the size of each Deal entry plus the unknown fields, cached in
             * memoizedSerializedSize like the outer message. An empty Pmp with no unknown fields
             * measures 0.
             */
            @Override
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                if (size != -1) return size;

                size = 0;
                for (int i = 0; i < deals_.size(); i++) {
                    size += CodedOutputStream.b(1, deals_.get(i));
                }
                size += unknownFields.e();
                memoizedSerializedSize = size;
                return size;
            }

            /**
             * Builder whose accessors forward reads to the wrapped Pmp, starting from Pmp's
             * DEFAULT_INSTANCE.
             */
            public static final class PmpBuilder extends
                    GeneratedMessageLite.Builder<
                            Pmp, PmpBuilder> implements
                    PmpOrBuilder {
                private PmpBuilder() {
                    super(DEFAULT_INSTANCE);
                }

                @Override
                public List<Deal> getDealsList() {
                    // Wraps the instance's list in a read-only view. Callers cannot add or remove
                    // deals through it, but it reflects the instance's list as that list changes.
                    return Collections.unmodifiableList(
                            ((Pmp) this.instance).getDealsList());
                }

                @Override
                public int getDealsCount() {
                    return ((Pmp) this.instance).getDealsCount();
                }

                @Override
                public Deal getDeals(int index) {
                    return ((Pmp) this.instance).getDeals(index);
                }
            }
            @Override
            @SuppressWarnings({"unchecked", "fallthrough"})
            protected final Object dynamicMethod(
                    MethodToInvoke method,
                    Object arg0, Object arg1) {
                switch (method) {
                    case NEW_MUTABLE_INSTANCE: {
                        return new Pmp();
                    }
                    // Pmp passes only when every Deal passes its own required-field check.
                    // Example: with deals [complete, missing id], the loop stops at index 1 and
                    // returns null. An empty list passes.
                    case IS_INITIALIZED: {
                        byte isInitialized = memoizedIsInitialized;
                        if (isInitialized == 1) return DEFAULT_INSTANCE;
                        if (isInitialized == 0) return null;

                        boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                        for (int i = 0; i < getDealsCount(); i++) {
                            if (!getDeals(i).isInitialized()) {
                                if (shouldMemoize) {
                                    memoizedIsInitialized = 0;
                                }
                                return null;
                            }
                        }
                        if (shouldMemoize) {
                            memoizedIsInitialized = 1;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    // Freezes the deals list so that later mutation through getDealsList fails.
                    // The Deal objects themselves are not touched here.
                    case MAKE_IMMUTABLE: {
                        deals_.makeImmutable();
                        return null;
                    }
                    case NEW_BUILDER: {
                        return new Pmp.PmpBuilder();
                    }
                    case VISIT: {
                        Visitor visitor = (Visitor) arg0;
                        Pmp other = (Pmp) arg1;
                        // Under the merge visitor, visitList combines this list with other's.
                        // Which list object results is up to the library.
                        deals_ = visitor.visitList(deals_, other.deals_);
                        // Pmp has no presence bits, so the merge-only branch has nothing to
                        // combine and is left empty.
                        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        }
                        return this;
                    }
                    case MERGE_FROM_STREAM: {
                        CodedInputStream input = (CodedInputStream) arg0;
                        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = input.a();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    default: {
                                        if (!parseUnknownField(tag, input)) {
                                            done = true;
                                        }
                                        break;
                                    }
                                    // Each tag-10 entry appends one Deal, so repeated occurrences
                                    // accumulate in stream order. If the current list cannot be
                                    // modified, for example after MAKE_IMMUTABLE, a mutable copy
                                    // replaces it before the append.
                                    case 10: {
                                        if (!deals_.isModifiable()) {
                                            deals_ =
                                                    GeneratedMessageLite.mutableCopy(deals_);
                                        }
                                        deals_.add(
                                                input.readMessage(Deal.parser(), extensionRegistry));
                                        break;
                                    }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException e) {
                                throw new RuntimeException(
                                        new InvalidProtocolBufferException(
                                                e.getMessage()).setUnfinishedMessage(this));
                            }
                        }
                    }
                    // The field-reading loop above also falls through here when it ends, so a
                    // stream merge returns DEFAULT_INSTANCE.
                    case GET_DEFAULT_INSTANCE: {
                        return DEFAULT_INSTANCE;
                    }
                    case GET_PARSER: {
                        // Same volatile double-checked lazy parser as ImpExt, locked on Pmp.class.
                        if (PARSER == null) {    synchronized (Pmp.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<Pmp>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                        }
                        return PARSER;
                    }
                }
                throw new UnsupportedOperationException();
            }

            /**
             * Shared default that ImpExt.getPmp returns when no pmp is set. It is built once when
             * Pmp is first loaded.
             */
            private static final Pmp DEFAULT_INSTANCE;
            static {
                DEFAULT_INSTANCE = new Pmp();
                DEFAULT_INSTANCE.h();
            }

            public static Pmp getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            private static volatile Parser<Pmp> PARSER;

            public static Parser<Pmp> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }

            /**
             * Message with id as field 1 (string), dealType as field 2 (enum), bidfloor as field 3
             * (int), at as field 4 (enum) and wseat as field 5 (repeated string). The presence
             * bits follow field order: 0x1, 0x2, 0x4 and 0x8. IS_INITIALIZED treats id, dealType
             * and bidfloor as mandatory.
             */
            public static final class Deal extends
                    GeneratedMessageLite<
                            Deal, Deal.DealBuilder> implements
                    DealOrBuilder {
                /**
                 * id_ starts empty so its getters never see null. wseat_ gets its starting list
                 * here, and the parsing path copies it before adding if it is not modifiable.
                 */
                private Deal() {
                    id_ = "";
                    wseat_ = k();
                }
                // presence bits of the singular fields
                private int bitField;
                // -1 not yet checked, 0 not initialized, 1 initialized
                private byte memoizedIsInitialized = -1;
                /**
                 * Value of field 1. Presence is tracked by bit 0x1, and IS_INITIALIZED requires
                 * that bit.
                 */
                private String id_;

                public boolean hasId() {
                    return ((bitField & 0x00000001) == 0x00000001);
                }

                public String getId() {
                    return id_;
                }

                public ByteString
                getIdBytes() {
                    return ByteString.copyFromUtf8(id_);
                }

                /**
                 * Holds the DealType wire number. Parsing assigns it only for numbers that
                 * DealType.forNumber recognises.
                 */
                private int dealType_;

                public boolean hasDealType() {
                    return ((bitField & 0x00000002) == 0x00000002);
                }

                /**
                 * Falls back to DEAL_UNKNOWN whenever the stored number has no DealType constant,
                 * so the result is never null.
                 */
                public EnumType.DealType getDealType() {
                    EnumType.DealType result = EnumType.DealType.forNumber(dealType_);
                    return result == null ? EnumType.DealType.DEAL_UNKNOWN : result;
                }

                /**
                 * Field 3. A present 0 and an absent value both read 0, so the required-field
                 * check relies on bit 0x4, not the value.
                 */
                private int bidfloor_;

                public boolean hasBidfloor() {
                    return ((bitField & 0x00000004) == 0x00000004);
                }

                public int getBidfloor() {
                    return bidfloor_;
                }

                /**
                 * Field 4, optional: its absence does not fail IS_INITIALIZED.
                 */
                private int at_;

                public boolean hasAt() {
                    return ((bitField & 0x00000008) == 0x00000008);
                }

                public EnumType.BidATType getAt() {
                    EnumType.BidATType result = EnumType.BidATType.forNumber(at_);
                    return result == null ? EnumType.BidATType.BID_AT_UNKNOWN : result;
                }

                /**
                 * Backing list for the repeated strings of field 5, in the order they were read.
                 */
                private Internal.ProtobufList<String> wseat_;

                /**
                 * Returns the backing list directly. Once MAKE_IMMUTABLE has run, modifying it
                 * through this reference fails.
                 */
                public List<String>
                getWseatList() {
                    return wseat_;
                }

                public int getWseatCount() {
                    return wseat_.size();
                }

                public String getWseat(int index) {
                    return wseat_.get(index);
                }

                /**
                 * Encodes one element as UTF-8 into a new ByteString on each call. An index
                 * outside 0 to count - 1 makes the List throw.
                 */
                public ByteString
                getWseatBytes(int index) {
                    return ByteString.copyFromUtf8(
                            wseat_.get(index));
                }

                /**
                 * Emits the four singular fields in number order when their bits are set, then
                 * every wseat string as a separate field-5 entry, then the unknown fields.
                 */
                @Override
                public void writeTo(CodedOutputStream output) throws IOException {
                    if (((bitField & 0x00000001) == 0x00000001)) {
                        output.writeString(1, getId());
                    }
                    if (((bitField & 0x00000002) == 0x00000002)) {
                        output.e(2, dealType_);
                    }
                    if (((bitField & 0x00000004) == 0x00000004)) {
                        output.b(3, bidfloor_);
                    }
                    if (((bitField & 0x00000008) == 0x00000008)) {
                        output.e(4, at_);
                    }
                    for (int i = 0; i < wseat_.size(); i++) {
                        // An empty wseat list writes nothing for field 5, and duplicates are
                        // written as many times as they occur.
                        output.writeString(5, wseat_.get(i));
                    }
                    unknownFields.a(output);
                }

                /**
                 * Cached size in the same layout as writeTo: optional singular fields, then the
                 * repeated strings, then the unknown fields.
                 */
                @Override
                public int getSerializedSize() {
                    int size = memoizedSerializedSize;
                    if (size != -1) return size;

                    size = 0;
                    if (((bitField & 0x00000001) == 0x00000001)) {
                        size += CodedOutputStream.computeStringSize(1, getId());
                    }
                    if (((bitField & 0x00000002) == 0x00000002)) {
                        size += CodedOutputStream.i(2, dealType_);
                    }
                    if (((bitField & 0x00000004) == 0x00000004)) {
                        size += CodedOutputStream.f(3, bidfloor_);
                    }
                    if (((bitField & 0x00000008) == 0x00000008)) {
                        size += CodedOutputStream.i(4, at_);
                    }
                    {
                        // Data bytes for wseat without tags. For example, ["ab", "cde"] gives (1 +
                        // 2) + (1 + 3) = 7, since each string has a one-byte length prefix below
                        // 128 bytes.
                        int dataSize = 0;
                        for (int i = 0; i < wseat_.size(); i++) {
                            dataSize += CodedOutputStream.computeStringSizeNoTag(wseat_.get(i));
                        }
                        size += dataSize;
                        // Adds one byte per element for the tag, because tag 42 (field 5,
                        // length-delimited) is under 128 and so fits in a single varint byte.
                        // Continuing the example: 7 + 2 = 9 bytes in total for wseat.
                        size += 1 * getWseatList().size();
                    }
                    size += unknownFields.e();
                    memoizedSerializedSize = size;
                    return size;
                }

                /**
                 * Builder for Deal whose accessors forward to the wrapped instance, starting from
                 * Deal's DEFAULT_INSTANCE.
                 */
                public static final class DealBuilder extends
                        GeneratedMessageLite.Builder<
                                Deal, DealBuilder> implements
                        DealOrBuilder {
                    private DealBuilder() {
                        super(DEFAULT_INSTANCE);
                    }

                    @Override
                    public boolean hasId() {
                        return ((Deal) this.instance).hasId();
                    }

                    @Override
                    public String getId() {
                        return ((Deal) this.instance).getId();
                    }

                    @Override
                    public ByteString
                    getIdBytes() {
                        return ((Deal) this.instance).getIdBytes();
                    }

                    @Override
                    public boolean hasDealType() {
                        return ((Deal) this.instance).hasDealType();
                    }

                    @Override
                    public EnumType.DealType getDealType() {
                        return ((Deal) this.instance).getDealType();
                    }

                    @Override
                    public boolean hasBidfloor() {
                        return ((Deal) this.instance).hasBidfloor();
                    }

                    @Override
                    public int getBidfloor() {
                        return ((Deal) this.instance).getBidfloor();
                    }

                    @Override
                    public boolean hasAt() {
                        return ((Deal) this.instance).hasAt();
                    }

                    @Override
                    public EnumType.BidATType getAt() {
                        return ((Deal) this.instance).getAt();
                    }

                    @Override
                    public List<String>
                    getWseatList() {
                        // Read-only view over the instance's wseat list. It cannot be used to add
                        // seats.
                        return Collections.unmodifiableList(
                                ((Deal) this.instance).getWseatList());
                    }

                    @Override
                    public int getWseatCount() {
                        return ((Deal) this.instance).getWseatCount();
                    }

                    @Override
                    public String getWseat(int index) {
                        return ((Deal) this.instance).getWseat(index);
                    }

                    @Override
                    public ByteString
                    getWseatBytes(int index) {
                        return ((Deal) this.instance).getWseatBytes(index);
                    }
                }
                @Override
                @SuppressWarnings({"unchecked", "fallthrough"})
                protected final Object dynamicMethod(
                        MethodToInvoke method,
                        Object arg0, Object arg1) {
                    switch (method) {
                        case NEW_MUTABLE_INSTANCE: {
                            return new Deal();
                        }
                        // A Deal passes only when id, dealType and bidfloor are all present. The
                        // checks run in that order and the first missing field returns null. For
                        // example, a dealType read with a number DealType does not know leaves bit
                        // 0x2 clear, so that Deal fails here.
                        case IS_INITIALIZED: {
                            byte isInitialized = memoizedIsInitialized;
                            if (isInitialized == 1) return DEFAULT_INSTANCE;
                            if (isInitialized == 0) return null;

                            boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                            if (!hasId()) {
                                if (shouldMemoize) {
                                    memoizedIsInitialized = 0;
                                }
                                return null;
                            }
                            if (!hasDealType()) {
                                if (shouldMemoize) {
                                    memoizedIsInitialized = 0;
                                }
                                return null;
                            }
                            if (!hasBidfloor()) {
                                if (shouldMemoize) {
                                    memoizedIsInitialized = 0;
                                }
                                return null;
                            }
                            // All three required fields are present. at and wseat are never
                            // checked, so leaving them empty still passes.
                            if (shouldMemoize) {
                                memoizedIsInitialized = 1;
                            }
                            return DEFAULT_INSTANCE;
                        }
                        case MAKE_IMMUTABLE: {
                            // Freezes wseat_. The singular fields need no freezing because they
                            // are replaced rather than changed in place.
                            wseat_.makeImmutable();
                            return null;
                        }
                        case NEW_BUILDER: {
                            return new Deal.DealBuilder();
                        }
                        // Visits every field in number order. The presence flags let the merge
                        // visitor keep this side's value where other lacks the field.
                        case VISIT: {
                            Visitor visitor = (Visitor) arg0;
                            Deal other = (Deal) arg1;
                            id_ = visitor.visitString(
                                    hasId(), id_,
                                    other.hasId(), other.id_);
                            dealType_ = visitor.visitInt(
                                    hasDealType(), dealType_,
                                    other.hasDealType(), other.dealType_);
                            bidfloor_ = visitor.visitInt(
                                    hasBidfloor(), bidfloor_,
                                    other.hasBidfloor(), other.bidfloor_);
                            at_ = visitor.visitInt(
                                    hasAt(), at_,
                                    other.hasAt(), other.at_);
                            wseat_ = visitor.visitList(
                                    wseat_, other.wseat_);
                            // Only a merge combines the presence bits. Example: this has 0x1 and
                            // other has 0x6, so the result has 0x7 and the message then satisfies
                            // IS_INITIALIZED's required-field checks.
                            if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                                bitField |= other.bitField;
                            }
                            return this;
                        }
                        case MERGE_FROM_STREAM: {
                            CodedInputStream input = (CodedInputStream) arg0;
                            ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                            boolean done = false;
                            while (!done) {
                                try {
                                    int tag = input.a();
                                    switch (tag) {
                                        case 0:
                                            done = true;
                                            break;
                                        default: {
                                            if (!parseUnknownField(tag, input)) {
                                                done = true;
                                            }
                                            break;
                                        }
                                        // Tag 10 is field 1 length-delimited. A later occurrence
                                        // overwrites the id.
                                        case 10: {
                                            String s = input.i();
                                            bitField |= 0x00000001;
                                            id_ = s;
                                            break;
                                        }
                                        // Tag 16 is field 2 as a varint. An unrecognised DealType
                                        // number is kept only as unknown field 2, with bit 0x2
                                        // left clear.
                                        case 16: {
                                            int rawValue = input.m();
                                            if (EnumType.DealType.forNumber(rawValue) == null) {
                                                super.mergeVarintField(2, rawValue);
                                            } else {
                                                bitField |= 0x00000002;
                                                dealType_ = rawValue;
                                            }
                                            break;
                                        }
                                        // Tag 24 is field 3 as a varint. Any int is accepted and
                                        // there is no range check.
                                        case 24: {
                                            bitField |= 0x00000004;
                                            bidfloor_ = input.e();
                                            break;
                                        }
                                        // Tag 32 is field 4 as a varint. Numbers unknown to
                                        // BidATType go to unknown field 4 and leave hasAt false.
                                        case 32: {
                                            int rawValue = input.m();
                                            if (EnumType.BidATType.forNumber(rawValue) == null) {
                                                super.mergeVarintField(4, rawValue);
                                            } else {
                                                bitField |= 0x00000008;
                                                at_ = rawValue;
                                            }
                                            break;
                                        }
                                        // Tag 42 is field 5. Each occurrence appends one string,
                                        // copying the list first if it cannot be modified.
                                        case 42: {
                                            String s = input.i();
                                            if (!wseat_.isModifiable()) {
                                                wseat_ =
                                                        GeneratedMessageLite.mutableCopy(wseat_);
                                            }
                                            wseat_.add(s);
                                            break;
                                        }
                                    }
                                } catch (InvalidProtocolBufferException e) {
                                    throw new RuntimeException(e.setUnfinishedMessage(this));
                                } catch (IOException e) {
                                    throw new RuntimeException(
                                            new InvalidProtocolBufferException(
                                                    e.getMessage()).setUnfinishedMessage(this));
                                }
                            }
                        }
                        // Reached both directly and by fallthrough from the end of the stream loop
                        // above, returning the shared default in both cases.
                        case GET_DEFAULT_INSTANCE: {
                            return DEFAULT_INSTANCE;
                        }
                        case GET_PARSER: {
                            // Lazily built parser with the same volatile double-checked locking,
                            // locked on Deal.class.
                            if (PARSER == null) {    synchronized (Deal.class) {
                                if (PARSER == null) {
                                    PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<Deal>(
                                            DEFAULT_INSTANCE);
                                }
                            }
                            }
                            return PARSER;
                        }
                    }
                    throw new UnsupportedOperationException();
                }

                /**
                 * Shared default Deal, assigned once in the static block. It lacks the required
                 * fields, so it fails IS_INITIALIZED itself.
                 */
                private static final Deal DEFAULT_INSTANCE;
                static {
                    DEFAULT_INSTANCE = new Deal();
                    DEFAULT_INSTANCE.h();
                }

                private static volatile Parser<Deal> PARSER;

                /**
                 * Parser used by Pmp's stream merge to read each tag-10 entry.
                 */
                public static Parser<Deal> parser() {
                    return DEFAULT_INSTANCE.getParserForType();
                }
            }

            /**
             * Read contract for Deal and DealBuilder. Its three has* methods correspond to the
             * presence bits 0x1, 0x2 and 0x4 that IS_INITIALIZED requires, while hasAt covers the
             * optional bit 0x8.
             */
            public interface DealOrBuilder extends
                    MessageLiteOrBuilder {

                boolean hasId();

                String getId();

                ByteString
                getIdBytes();

                boolean hasDealType();

                EnumType.DealType getDealType();

                boolean hasBidfloor();

                int getBidfloor();

                boolean hasAt();

                EnumType.BidATType getAt();

                List<String>
                getWseatList();

                int getWseatCount();

                String getWseat(int index);

                ByteString
                getWseatBytes(int index);
            }
        }

        /**
         * Read contract for Pmp and PmpBuilder, covering only the repeated Deal list.
         */
        public interface PmpOrBuilder extends
                MessageLiteOrBuilder {

            List<Pmp.Deal> getDealsList();

            Pmp.Deal getDeals(int index);

            int getDealsCount();
        }
    }

    /**
     * Read contract for RespExt and its builder: a single optional string with its presence check.
     */
    public interface RespExtOrBuilder extends
            MessageLiteOrBuilder {

        boolean hasId();

        String getId();

        ByteString
        getIdBytes();
    }

    /**
     * Message with a single optional string as field 1, tracked by presence bit 0x1. With no
     * required fields it keeps no memoizedIsInitialized byte.
     */
    public static final class RespExt extends
            GeneratedMessageLite<
                    RespExt, RespExt.RespExtBuilder> implements
            RespExtOrBuilder {
        private RespExt() {
            id_ = "";
        }
        // presence bits of the singular fields
        private int bitField;
        private String id_;

        /**
         * Set only when tag 10 is parsed or a merge copies other's bit.
         */
        @Override
        public boolean hasId() {
            return ((bitField & 0x00000001) == 0x00000001);
        }

        @Override
        public String getId() {
            return id_;
        }

        @Override
        public ByteString
        getIdBytes() {
            // Encodes id_ to a new UTF-8 ByteString on each call.
            return ByteString.copyFromUtf8(id_);
        }

        /**
         * Writes field 1 only when present, then the unknown fields. An empty RespExt writes only
         * the unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (((bitField & 0x00000001) == 0x00000001)) {
                output.writeString(1, getId());
            }
            unknownFields.a(output);
        }

        /**
         * Cached like the other types. For example, id "xy" measures 1 + 1 + 2 = 4 bytes plus the
         * unknown fields.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream.computeStringSize(1, getId());
            }
            size += unknownFields.e();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Read-through builder over a RespExt, starting from its DEFAULT_INSTANCE.
         */
        public static final class RespExtBuilder extends
                GeneratedMessageLite.Builder<
                        RespExt, RespExtBuilder> implements
                RespExtOrBuilder {
            private RespExtBuilder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasId() {
                return ((RespExt) this.instance).hasId();
            }

            @Override
            public String getId() {
                return ((RespExt) this.instance).getId();
            }

            @Override
            public ByteString
            getIdBytes() {
                return ((RespExt) this.instance).getIdBytes();
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new RespExt();
                }
                // No required fields, so this type always reports itself initialized and nothing
                // needs caching.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // No repeated fields, so there is nothing to freeze.
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new RespExt.RespExtBuilder();
                }
                // Merges or compares the single string field. Only the merge visitor also ORs in
                // other's presence bit.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    RespExt other = (RespExt) arg1;
                    id_ = visitor.visitString(
                            hasId(), id_,
                            other.hasId(), other.id_);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        bitField |= other.bitField;
                    }
                    return this;
                }
                // Reads only tag 10 (field 1, length-delimited). Every other non-zero tag goes to
                // the unknown fields.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                                case 10: {
                                    String s = input.i();
                                    bitField |= 0x00000001;
                                    id_ = s;
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Parse errors are wrapped unchecked with this partial instance
                            // attached.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // Also reached by fallthrough once the stream loop ends.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Lazy parser with volatile double-checked locking on RespExt.class.
                    if (PARSER == null) {    synchronized (RespExt.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<RespExt>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * Shared default RespExt, assigned once in the static block before parser() or
         * getDefaultInstance can return it.
         */
        private static final RespExt DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new RespExt();
            DEFAULT_INSTANCE.h();
        }

        public static RespExt getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<RespExt> PARSER;

        public static Parser<RespExt> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read contract for ReqExt and its builder: one optional string plus three repeated string
     * lists, each with list, count, element and byte accessors.
     */
    public interface ReqExtOrBuilder extends
            MessageLiteOrBuilder {

        boolean hasReqID();

        String getReqID();

        ByteString
        getReqIDBytes();

        List<String>
        getWseatList();

        int getWseatCount();

        String getWseat(int index);

        ByteString
        getWseatBytes(int index);

        List<String>
        getBseatList();

        int getBseatCount();

        String getBseat(int index);

        ByteString
        getBseatBytes(int index);

        List<String>
        getBcatList();

        int getBcatCount();

        String getBcat(int index);

        ByteString
        getBcatBytes(int index);
    }

    /**
     * Message with reqId as field 1 (optional string) and three repeated string fields: wseat as
     * field 2, bseat as field 3 and bcat as field 4. Only reqId has a presence bit (0x1). The
     * lists report absence as being empty.
     */
    public static final class ReqExt extends
            GeneratedMessageLite<
                    ReqExt, ReqExt.ReqExtBuilder> implements
            ReqExtOrBuilder {
        /**
         * reqId_ starts empty so its getters work on a fresh message. Each list gets its starting
         * value here, and parsing copies a list before appending if it is not modifiable.
         */
        private ReqExt() {
            reqId_ = "";
            wseat_ = k();
            bseat_ = k();
            bcat_ = k();
        }
        // presence bits of the singular fields
        private int bitField;
        /**
         * Value of field 1, meaningful only with bit 0x1, because unset and empty both read "".
         */
        private String reqId_;

        @Override
        public boolean hasReqID() {
            return ((bitField & 0x00000001) == 0x00000001);
        }

        @Override
        public String getReqID() {
            return reqId_;
        }

        @Override
        public ByteString
        getReqIDBytes() {
            return ByteString.copyFromUtf8(reqId_);
        }

        /**
         * Field 2 strings, in the order they were read or merged.
         */
        private Internal.ProtobufList<String> wseat_;

        @Override
        public List<String>
        getWseatList() {
            // Returns the backing list directly. After MAKE_IMMUTABLE, modifying it through this
            // reference fails.
            return wseat_;
        }

        @Override
        public int getWseatCount() {
            return wseat_.size();
        }

        @Override
        public String getWseat(int index) {
            return wseat_.get(index);
        }

        @Override
        public ByteString
        getWseatBytes(int index) {
            return ByteString.copyFromUtf8(
                    wseat_.get(index));
        }

        /**
         * Field 3 strings, in the order they were read or merged.
         */
        private Internal.ProtobufList<String> bseat_;

        @Override
        public List<String>
        getBseatList() {
            return bseat_;
        }

        @Override
        public int getBseatCount() {
            return bseat_.size();
        }

        @Override
        public String getBseat(int index) {
            return bseat_.get(index);
        }

        @Override
        public ByteString
        getBseatBytes(int index) {
            return ByteString.copyFromUtf8(
                    bseat_.get(index));
        }

        /**
         * Field 4 strings, in the order they were read or merged.
         */
        private Internal.ProtobufList<String> bcat_;

        @Override
        public List<String>
        getBcatList() {
            return bcat_;
        }

        @Override
        public int getBcatCount() {
            return bcat_.size();
        }

        @Override
        public String getBcat(int index) {
            return bcat_.get(index);
        }

        @Override
        public ByteString
        getBcatBytes(int index) {
            // Builds a new UTF-8 ByteString from one element on each call. An index outside 0 to
            // count - 1 makes the List throw.
            return ByteString.copyFromUtf8(
                    bcat_.get(index));
        }

        /**
         * Writes reqId if present, then all wseat, bseat and bcat strings in that field order,
         * each element as its own entry, then the unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (((bitField & 0x00000001) == 0x00000001)) {
                output.writeString(1, getReqID());
            }
            for (int i = 0; i < wseat_.size(); i++) {
                output.writeString(2, wseat_.get(i));
            }
            for (int i = 0; i < bseat_.size(); i++) {
                output.writeString(3, bseat_.get(i));
            }
            for (int i = 0; i < bcat_.size(); i++) {
                output.writeString(4, bcat_.get(i));
            }
            unknownFields.a(output);
        }

        /**
         * Cached size that follows writeTo's layout. Each list block adds the strings'
         * length-prefixed data plus one tag byte per element.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream.computeStringSize(1, getReqID());
            }
            {
                // Example: wseat ["a"] adds 1 length byte + 1 data byte = 2, plus 1 tag byte on
                // the next lines, for 3 in total.
                int dataSize = 0;
                for (int i = 0; i < wseat_.size(); i++) {
                    dataSize += CodedOutputStream.computeStringSizeNoTag(wseat_.get(i));
                }
                size += dataSize;
                // Tags 18, 26 and 34 (fields 2, 3 and 4, length-delimited) are all under 128, so
                // each element costs exactly one tag byte.
                size += 1 * getWseatList().size();
            }
            {
                int dataSize = 0;
                for (int i = 0; i < bseat_.size(); i++) {
                    dataSize += CodedOutputStream.computeStringSizeNoTag(bseat_.get(i));
                }
                size += dataSize;
                size += 1 * getBseatList().size();
            }
            {
                int dataSize = 0;
                for (int i = 0; i < bcat_.size(); i++) {
                    dataSize += CodedOutputStream.computeStringSizeNoTag(bcat_.get(i));
                }
                size += dataSize;
                size += 1 * getBcatList().size();
            }
            size += unknownFields.e();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Read-through builder over a ReqExt. Its list accessors return read-only views, and the
         * rest forward directly.
         */
        public static final class ReqExtBuilder extends
                GeneratedMessageLite.Builder<
                        ReqExt, ReqExtBuilder> implements
                ReqExtOrBuilder {
            private ReqExtBuilder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasReqID() {
                return ((ReqExt) this.instance).hasReqID();
            }

            @Override
            public String getReqID() {
                return ((ReqExt) this.instance).getReqID();
            }

            @Override
            public ByteString
            getReqIDBytes() {
                return ((ReqExt) this.instance).getReqIDBytes();
            }

            @Override
            public List<String>
            getWseatList() {
                // Read-only view of the instance's wseat list. bseat and bcat below are wrapped
                // the same way.
                return Collections.unmodifiableList(
                        ((ReqExt) this.instance).getWseatList());
            }

            @Override
            public int getWseatCount() {
                return ((ReqExt) this.instance).getWseatCount();
            }

            @Override
            public String getWseat(int index) {
                return ((ReqExt) this.instance).getWseat(index);
            }

            @Override
            public ByteString
            getWseatBytes(int index) {
                return ((ReqExt) this.instance).getWseatBytes(
                        index);
            }

            @Override
            public List<String>
            getBseatList() {
                return Collections.unmodifiableList(
                        ((ReqExt) this.instance).getBseatList());
            }

            @Override
            public int getBseatCount() {
                return ((ReqExt) this.instance).getBseatCount();
            }

            @Override
            public String getBseat(int index) {
                return ((ReqExt) this.instance).getBseat(index);
            }

            @Override
            public ByteString
            getBseatBytes(int index) {
                return ((ReqExt) this.instance).getBseatBytes(
                        index);
            }

            @Override
            public List<String>
            getBcatList() {
                return Collections.unmodifiableList(
                        ((ReqExt) this.instance).getBcatList());
            }

            @Override
            public int getBcatCount() {
                return ((ReqExt) this.instance).getBcatCount();
            }

            @Override
            public String getBcat(int index) {
                return ((ReqExt) this.instance).getBcat(index);
            }

            @Override
            public ByteString
            getBcatBytes(int index) {
                return ((ReqExt) this.instance).getBcatBytes(
                        index);
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ReqExt();
                }
                // No required fields, so every ReqExt reports itself initialized.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Freezes all three lists so that references obtained from the getters can no
                // longer change them.
                case MAKE_IMMUTABLE: {
                    wseat_.makeImmutable();
                    bseat_.makeImmutable();
                    bcat_.makeImmutable();
                    return null;
                }
                case NEW_BUILDER: {
                    return new ReqExt.ReqExtBuilder();
                }
                // The visitor handles reqId with its presence flags and the three lists through
                // visitList. Only the merge visitor ORs in other's single presence bit.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    ReqExt other = (ReqExt) arg1;
                    reqId_ = visitor.visitString(
                            hasReqID(), reqId_,
                            other.hasReqID(), other.reqId_);
                    wseat_ = visitor.visitList(
                            wseat_, other.wseat_);
                    bseat_ = visitor.visitList(
                            bseat_, other.bseat_);
                    bcat_ = visitor.visitList(
                            bcat_, other.bcat_);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        bitField |= other.bitField;
                    }
                    return this;
                }
                // Reads fields 1 to 4. Each list tag appends one string, so a stream can
                // interleave the lists freely while each list keeps its own order.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                                case 10: {
                                    String s = input.i();
                                    bitField |= 0x00000001;
                                    reqId_ = s;
                                    break;
                                }
                                // Tag 18 is field 2. It copies wseat_ first if the list cannot be
                                // modified.
                                case 18: {
                                    String s = input.i();
                                    if (!wseat_.isModifiable()) {
                                        wseat_ =
                                                GeneratedMessageLite.mutableCopy(wseat_);
                                    }
                                    wseat_.add(s);
                                    break;
                                }
                                // Tag 26 is field 3 and goes into bseat_, handled the same way as
                                // wseat.
                                case 26: {
                                    String s = input.i();
                                    if (!bseat_.isModifiable()) {
                                        bseat_ =
                                                GeneratedMessageLite.mutableCopy(bseat_);
                                    }
                                    bseat_.add(s);
                                    break;
                                }
                                // Tag 34 is field 4 and goes into bcat_, handled the same way.
                                case 34: {
                                    String s = input.i();
                                    if (!bcat_.isModifiable()) {
                                        bcat_ =
                                                GeneratedMessageLite.mutableCopy(bcat_);
                                    }
                                    bcat_.add(s);
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // Also the exit of a stream merge by fallthrough, returning the shared default.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Lazy parser with volatile double-checked locking on ReqExt.class.
                    if (PARSER == null) {    synchronized (ReqExt.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<ReqExt>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * Shared default ReqExt with empty lists and an unset reqId, assigned once in the static
         * block.
         */
        private static final ReqExt DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new ReqExt();
            DEFAULT_INSTANCE.h();
        }

        public static ReqExt getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<ReqExt> PARSER;

        public static Parser<ReqExt> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read contract for BidExt and its builder: five optional singular fields, each with a
     * presence check, and one repeated string list.
     */
    public interface BidExtOrBuilder extends
            MessageLiteOrBuilder {

        boolean hasBidID();

        String getBidID();

        ByteString
        getBidIDBytes();

        boolean hasImpID();

        String getImpID();

        ByteString
        getImpIDBytes();

        boolean hasPrice();

        int getPrice();

        boolean hasCrID();

        String getCrID();

        ByteString
        getCrIDBytes();

        boolean hasDealID();

        String getDealID();

        ByteString
        getDealIDBytes();

        List<String>
        getCatsList();

        int getCatsCount();

        String getCats(int index);

        ByteString
        getCatsBytes(int index);
    }

    /**
     * Message with bidId as field 1, impId as field 2, price as field 3 (int), crId as field 4,
     * dealId as field 5 and cats as field 6 (repeated string). The presence bits follow field
     * order from 0x1 to 0x10, and cats has no bit.
     */
    public static final class BidExt extends
            GeneratedMessageLite<
                    BidExt, BidExt.BidExtBuilder> implements
            BidExtOrBuilder {
        /**
         * Every string field starts empty, so no getter returns null. cats_ gets its starting list
         * here and is copied before appending if it is not modifiable.
         */
        private BidExt() {
            bidId_ = "";
            impId_ = "";
            crId_ = "";
            dealId_ = "";
            cats_ = k();
        }
        // presence bits of the singular fields
        private int bitField;
        /**
         * Field 1 value, tracked by bit 0x1.
         */
        private String bidId_;

        @Override
        public boolean hasBidID() {
            return ((bitField & 0x00000001) == 0x00000001);
        }

        @Override
        public String getBidID() {
            return bidId_;
        }

        @Override
        public ByteString
        getBidIDBytes() {
            return ByteString.copyFromUtf8(bidId_);
        }

        /**
         * Field 2 value, tracked by bit 0x2.
         */
        private String impId_;

        @Override
        public boolean hasImpID() {
            return ((bitField & 0x00000002) == 0x00000002);
        }

        @Override
        public String getImpID() {
            return impId_;
        }

        @Override
        public ByteString
        getImpIDBytes() {
            return ByteString.copyFromUtf8(impId_);
        }

        /**
         * Field 3 as a plain int. It reads 0 when unset, so hasPrice tells a missing price from a
         * zero price.
         */
        private int price_;

        @Override
        public boolean hasPrice() {
            return ((bitField & 0x00000004) == 0x00000004);
        }

        @Override
        public int getPrice() {
            return price_;
        }

        /**
         * Field 4 value, tracked by bit 0x8.
         */
        private String crId_;

        @Override
        public boolean hasCrID() {
            return ((bitField & 0x00000008) == 0x00000008);
        }

        @Override
        public String getCrID() {
            return crId_;
        }

        @Override
        public ByteString
        getCrIDBytes() {
            return ByteString.copyFromUtf8(crId_);
        }

        /**
         * Field 5 value, tracked by bit 0x10.
         */
        private String dealId_;

        @Override
        public boolean hasDealID() {
            return ((bitField & 0x00000010) == 0x00000010);
        }

        @Override
        public String getDealID() {
            return dealId_;
        }

        @Override
        public ByteString
        getDealIDBytes() {
            return ByteString.copyFromUtf8(dealId_);
        }

        /**
         * Field 6 strings, in the order they were read or merged.
         */
        private Internal.ProtobufList<String> cats_;

        @Override
        public List<String>
        getCatsList() {
            // Returns the backing list directly. After MAKE_IMMUTABLE, modifying it through this
            // reference fails.
            return cats_;
        }

        @Override
        public int getCatsCount() {
            return cats_.size();
        }

        @Override
        public String getCats(int index) {
            return cats_.get(index);
        }

        @Override
        public ByteString
        getCatsBytes(int index) {
            return ByteString.copyFromUtf8(
                    cats_.get(index));
        }

        /**
         * Writes fields 1 to 5 in number order when their bits are set, then each cats string as a
         * field-6 entry, then the unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (((bitField & 0x00000001) == 0x00000001)) {
                output.writeString(1, getBidID());
            }
            if (((bitField & 0x00000002) == 0x00000002)) {
                output.writeString(2, getImpID());
            }
            if (((bitField & 0x00000004) == 0x00000004)) {
                output.b(3, price_);
            }
            if (((bitField & 0x00000008) == 0x00000008)) {
                output.writeString(4, getCrID());
            }
            if (((bitField & 0x00000010) == 0x00000010)) {
                output.writeString(5, getDealID());
            }
            for (int i = 0; i < cats_.size(); i++) {
                output.writeString(6, cats_.get(i));
            }
            unknownFields.a(output);
        }

        /**
         * Cached in memoizedSerializedSize. The order and presence conditions mirror writeTo
         * exactly, so the two stay consistent.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream.computeStringSize(1, getBidID());
            }
            if (((bitField & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream.computeStringSize(2, getImpID());
            }
            if (((bitField & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream.f(3, price_);
            }
            if (((bitField & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream.computeStringSize(4, getCrID());
            }
            if (((bitField & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream.computeStringSize(5, getDealID());
            }
            {
                // Example: cats ["x", "yz"] gives data (1 + 1) + (1 + 2) = 5 bytes.
                int dataSize = 0;
                for (int i = 0; i < cats_.size(); i++) {
                    dataSize += CodedOutputStream.computeStringSizeNoTag(cats_.get(i));
                }
                size += dataSize;
                // Tag 50 (field 6, length-delimited) fits in one byte, so the example adds 2 for a
                // total of 7.
                size += 1 * getCatsList().size();
            }
            size += unknownFields.e();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Read-through builder over a BidExt. The cats list is exposed as a read-only view.
         */
        public static final class BidExtBuilder extends
                GeneratedMessageLite.Builder<
                        BidExt, BidExtBuilder> implements
                BidExtOrBuilder {
            private BidExtBuilder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasBidID() {
                return ((BidExt) this.instance).hasBidID();
            }

            @Override
            public String getBidID() {
                return ((BidExt) this.instance).getBidID();
            }

            @Override
            public ByteString
            getBidIDBytes() {
                return ((BidExt) this.instance).getBidIDBytes();
            }

            @Override
            public boolean hasImpID() {
                return ((BidExt) this.instance).hasImpID();
            }

            @Override
            public String getImpID() {
                return ((BidExt) this.instance).getImpID();
            }

            @Override
            public ByteString
            getImpIDBytes() {
                return ((BidExt) this.instance).getImpIDBytes();
            }

            @Override
            public boolean hasPrice() {
                return ((BidExt) this.instance).hasPrice();
            }

            @Override
            public int getPrice() {
                return ((BidExt) this.instance).getPrice();
            }

            @Override
            public boolean hasCrID() {
                return ((BidExt) this.instance).hasCrID();
            }

            @Override
            public String getCrID() {
                return ((BidExt) this.instance).getCrID();
            }

            @Override
            public ByteString
            getCrIDBytes() {
                return ((BidExt) this.instance).getCrIDBytes();
            }

            @Override
            public boolean hasDealID() {
                return ((BidExt) this.instance).hasDealID();
            }

            @Override
            public String getDealID() {
                return ((BidExt) this.instance).getDealID();
            }

            @Override
            public ByteString
            getDealIDBytes() {
                return ((BidExt) this.instance).getDealIDBytes();
            }

            @Override
            public List<String>
            getCatsList() {
                // Read-only view of the instance's cats list. It reflects the list without
                // allowing callers to change it.
                return Collections.unmodifiableList(
                        ((BidExt) this.instance).getCatsList());
            }

            @Override
            public int getCatsCount() {
                return ((BidExt) this.instance).getCatsCount();
            }

            @Override
            public String getCats(int index) {
                return ((BidExt) this.instance).getCats(index);
            }

            @Override
            public ByteString
            getCatsBytes(int index) {
                return ((BidExt) this.instance).getCatsBytes(
                        index);
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new BidExt();
                }
                // No required fields, so BidExt always reports itself initialized.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // cats_ is the only list, so it is the only thing frozen.
                case MAKE_IMMUTABLE: {
                    cats_.makeImmutable();
                    return null;
                }
                case NEW_BUILDER: {
                    return new BidExt.BidExtBuilder();
                }
                // Visits the five singular fields with their presence flags, then the cats list,
                // in field order.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    BidExt other = (BidExt) arg1;
                    bidId_ = visitor.visitString(
                            hasBidID(), bidId_,
                            other.hasBidID(), other.bidId_);
                    impId_ = visitor.visitString(
                            hasImpID(), impId_,
                            other.hasImpID(), other.impId_);
                    price_ = visitor.visitInt(
                            hasPrice(), price_,
                            other.hasPrice(), other.price_);
                    crId_ = visitor.visitString(
                            hasCrID(), crId_,
                            other.hasCrID(), other.crId_);
                    dealId_ = visitor.visitString(
                            hasDealID(), dealId_,
                            other.hasDealID(), other.dealId_);
                    cats_ = visitor.visitList(
                            cats_, other.cats_);
                    // Only a merge combines presence bits. Example: this has 0x3 (bidId, impId)
                    // and other has 0x14 (price, dealId), giving 0x17 afterwards.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        bitField |= other.bitField;
                    }
                    return this;
                }
                // Reads tags for fields 1 to 6 into this instance. Singular fields take the last
                // value seen, and cats grows by one string per occurrence.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                                case 10: {
                                    String s = input.i();
                                    bitField |= 0x00000001;
                                    bidId_ = s;
                                    break;
                                }
                                case 18: {
                                    String s = input.i();
                                    bitField |= 0x00000002;
                                    impId_ = s;
                                    break;
                                }
                                // Tag 24 is field 3 as a varint. Unlike the enum fields elsewhere,
                                // any value is accepted and marked present.
                                case 24: {
                                    bitField |= 0x00000004;
                                    price_ = input.e();
                                    break;
                                }
                                case 34: {
                                    String s = input.i();
                                    bitField |= 0x00000008;
                                    crId_ = s;
                                    break;
                                }
                                case 42: {
                                    String s = input.i();
                                    bitField |= 0x00000010;
                                    dealId_ = s;
                                    break;
                                }
                                // Tag 50 is field 6. It copies cats_ first if the list cannot be
                                // modified, then appends.
                                case 50: {
                                    String s = input.i();
                                    if (!cats_.isModifiable()) {
                                        cats_ =
                                                GeneratedMessageLite.mutableCopy(cats_);
                                    }
                                    cats_.add(s);
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // Also reached by fallthrough when the stream loop ends.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Lazy parser with volatile double-checked locking on BidExt.class.
                    if (PARSER == null) {    synchronized (BidExt.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<BidExt>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * Shared default BidExt with every field unset and an empty cats list, assigned once in
         * the static block.
         */
        private static final BidExt DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new BidExt();
            DEFAULT_INSTANCE.h();
        }

        public static BidExt getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<BidExt> PARSER;

        public static Parser<BidExt> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}

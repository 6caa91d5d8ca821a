package experiment;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ExperimentRecord extends GeneratedMessageLite<ExperimentRecord, ExperimentRecord.Builder> implements MessageLiteOrBuilder {
    public static final int EXPERIMENT_ID_FIELD_NUMBER = 1;
    public static volatile Parser<ExperimentRecord> PARSER;
    public static final ExperimentRecord DEFAULT_INSTANCE;
    public String experimentId_ = "";

    public final static class Builder extends GeneratedMessageLite.Builder<ExperimentRecord, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    static {
        ExperimentRecord instance = new ExperimentRecord();
        DEFAULT_INSTANCE = instance;
        registerDefaultInstance(ExperimentRecord.class, instance);
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // proto3, 1 field, no oneofs/has-bits, field numbers 1..1, field 1 = STRING (8) | UTF-8 check (0x200)
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208", new Object[]{"experimentId_"});
            case 3:
                return new ExperimentRecord();
            case 4:
                return new Builder();
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser<ExperimentRecord> parser = PARSER;
                if (parser == null) {
                    synchronized (ExperimentRecord.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }
}

package experiment;

import c.g.f.c1;
import c.g.f.r0;
import c.g.f.x;
import c.g.f.x0;

public final class ExperimentRecord extends x<ExperimentRecord, ExperimentRecord.Builder> implements r0 {
    public static final int EXPERIMENT_ID_FIELD_NUMBER = 1;
    public static volatile x0<ExperimentRecord> PARSER;
    public static final ExperimentRecord DEFAULT_INSTANCE;
    public String experimentId_ = "";

    public final static class Builder extends x.a_2<ExperimentRecord, Builder> implements r0 {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    static {
        ExperimentRecord instance = new ExperimentRecord();
        DEFAULT_INSTANCE = instance;
        x.defaultInstanceMap.put(ExperimentRecord.class, instance);
    }

    @Override
    public final Object n(x.f_2 method, Object arg1, Object arg2) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new c1(DEFAULT_INSTANCE, "", new Object[]{"experimentId_"});
            case 3:
                return new ExperimentRecord();
            case 4:
                return new Builder();
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                x0<ExperimentRecord> parser = PARSER;
                if (parser == null) {
                    synchronized (ExperimentRecord.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new x.b_2<>(DEFAULT_INSTANCE);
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

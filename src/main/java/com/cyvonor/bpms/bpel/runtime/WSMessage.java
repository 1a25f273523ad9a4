/*
 * Message with a root object and named parts; setPart takes a type and optionally an
 * EvaluationContext, and duplicate returns a copy.
 */
package com.cyvonor.bpms.bpel.runtime;

/**
 * Message instance returned by the factory.
 */
public interface WSMessage {

    public Object getRoot();

    public Object getPart(String name);

    public void setPart(String name, String type, Object value, EvaluationContext evalCtx);
    public void setPart(String name, String type, Object value);

    public WSMessage duplicate();
}

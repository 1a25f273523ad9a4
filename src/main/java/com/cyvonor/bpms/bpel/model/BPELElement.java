/*
 * Gives each model element kind a fixed int code. Each implementer reports its own kind through
 * getBPELElementType, so callers can branch on the returned code rather than test types.
 */
package com.cyvonor.bpms.bpel.model;

public interface BPELElement {
	/**
	 * Codes run without gaps or repeats from 0 to 47, so a new kind would take 48. As interface
	 * fields they are implicitly public, static and final.
	 */
	int PROCESS       = 0;
	int ACTIVITY      = 1;
    int RECEIVE       = 2;
    int REPLY         = 3;
    int INVOKE        = 4;
    int ASSIGN        = 5;
    int THROW         = 6;
    int TERMINATE     = 7;
    int WAIT          = 8;
    int EMPTY         = 9;
    int COMPENSATE    = 10;
    int CATCHALL      = 11;
    int CATCHFAULT    = 12;
    int COPY          = 13;
    int FROM          = 14;
    int TO            = 15;
    int ONALARM       = 16;
    int ONMESSAGE     = 17;
    int SWITCHSTATEMENT = 18;
    int OTHERWISE     = 19;
    int SEQUENCE      = 20;
    int SWITCHBLOCK   = 21;
    int WHILE         = 22;
    int PICK          = 23;
    int FLOW          = 24;
    int SCOPE         = 25;
    int FAULTHANDLERS = 26;
    int COMPENSATIONHANDLER = 27;
    int CONTAINER     = 28;
    int CONTAINERS    = 29;
    int CORRELATION   = 30;
    int CORRELATIONSET = 31;
    int CORRELATIONSETS = 32;
    int CORRELATIONS  = 33;
    int CASECLAUSE    = 34;
    int FINALLYCLAUSE = 35;
    int IMPORT        = 36;
    int LINK          = 37;
    int LINKS         = 38;
    int PARTNER       = 39;
    int PARTNERS      = 40;
    int RESULT        = 41;
    int SOURCE        = 42;
    int TARGET        = 43;
    int BLOCK         = 44;
    int STATEMENT     = 45;
    int SYNTHETICSCOPE = 46;
    int FOREACH       =47;


    /**
     * Returns one of the constants above for the implementing element.
     */
    int getBPELElementType();

}

package com.cyvonor.otd.runtime;

import java.io.PrintStream;

/**
 * An OTD that can trace what it does; a null stream turns tracing off.
 */
public interface OtdTrace
{

/**
 * OtdDiagnostic passes System.out here when -t is given.
 */
public void setDebugStream ( PrintStream out );

}

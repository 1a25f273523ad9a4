/*
 * Activity that refers to one Compensatable, such as an Invoke, set through setScope.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Compensate extends Activity, Serializable {
  Compensatable getScope();
  void setScope(Compensatable scope);
}

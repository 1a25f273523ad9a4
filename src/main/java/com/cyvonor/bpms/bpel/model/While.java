package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

/**
 * While is similiar to a rules activity in which the business process activity
 * is continually re-executed until a condition is met.
 */
public interface While extends Activity, Serializable {
    public abstract Activity getActivity();

    public abstract String getCondition();

    public abstract void setActivity(Activity activity);

    public abstract void setCondition(String condition);
    /**
     * Lenient is a boolean here, while SwitchBlock keeps it as a String.
     */
    public abstract void setLenient(boolean lenient);
    public abstract boolean getLenient();

}

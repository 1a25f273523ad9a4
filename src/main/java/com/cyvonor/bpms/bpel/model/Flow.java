/*
 * Activity holding a list of child activities plus a Links set.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Flow extends Activity, Serializable {
	void addActivity(Activity activity);

	java.util.List getActivities();

	Links getLinks();

	void setLinks(Links links);

}

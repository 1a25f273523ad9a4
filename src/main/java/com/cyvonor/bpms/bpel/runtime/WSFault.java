/*
 * Response that carries a fault named by QName with its data.
 */
package com.cyvonor.bpms.bpel.runtime;

import javax.xml.namespace.QName;

public interface WSFault extends WSResponse {

    public void setFault(QName name, Object data);
}

/*
 * Persistent message whose content is a settable, readable DOM Element.
 */
package com.cyvonor.bpms.bpel.runtime;

import org.w3c.dom.Element;

public interface DOMMessage extends PersistentMessage {

    void setElement(Element e);
    Element getElement();
}

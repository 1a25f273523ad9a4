/*
 * Stand-in for the build tool's error bundle (the build tool is a host, not rebuilt here): the
 * validation errors of one validate call, each an entry with its location and message.
 */
package standin.buildtool;

import com.cyvonor.codegen.framework.model.ErrorBundle;
import com.cyvonor.codegen.framework.model.ErrorEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BuildErrors implements ErrorBundle {

    private final List errors = new ArrayList();

    public Collection getErrors() {
        return errors;
    }

    public void addError(ErrorEntry error) {
        errors.add(error);
    }

    public void removeError(ErrorEntry error) {
        errors.remove(error);
    }

    /** One error: the element it belongs to, the place in it and the message. */
    public static class Entry implements ErrorEntry {
        private final Object element;
        private final Object location;
        private final String message;

        public Entry(Object element, Object location, String message) {
            this.element = element;
            this.location = location;
            this.message = message;
        }

        public Object getLocation() {
            return location;
        }

        public String getMessage() {
            return message;
        }

        public String toString() {
            return element + ": " + message;
        }
    }
}

/*
 * Stand-in backend (stubs/server): one SOAP service's operations.
 */
package stubserver;

import java.util.Map;

public interface Ops {
    /** Answers SOAP operation {@code op} sent with {@code params}; returns the JSON text of its return element. */
    String call(String op, Map<String, String> params) throws Exception;
}

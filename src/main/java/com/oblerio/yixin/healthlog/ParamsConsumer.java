/*
 * Receives a string-keyed map of parameters to apply to the implementer.
 */
package com.oblerio.yixin.healthlog;

import java.util.Map;

public interface ParamsConsumer {

    void applyParams(Map<String, Object> paramMap);
}

/*
 * Reads a configuration value by its full mark as a boolean, integer or string.
 */
package com.melnelor.dasc.config.api;

public interface ConfigSvc {

    Boolean getBooleanValueByFullMark(String fullMark);

    Integer getIntegerValueByFullMark(String fullMark);

    String getStringValueByFullMark(String fullMark);
}

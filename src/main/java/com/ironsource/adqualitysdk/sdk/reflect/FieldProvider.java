/*
 * Callback that supplies the fields to read on a given target object.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

import java.lang.reflect.Field;

public interface FieldProvider {

    Field[] getFields(Object target);
}

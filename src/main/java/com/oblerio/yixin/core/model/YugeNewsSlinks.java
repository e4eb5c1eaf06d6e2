/*
 * An empty Serializable type that declares no fields or methods.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class YugeNewsSlinks implements Serializable {
}

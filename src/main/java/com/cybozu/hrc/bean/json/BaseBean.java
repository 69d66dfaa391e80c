/*
 * Abstract base whose subclasses each flatten their fields into a string-keyed map.
 */
package com.cybozu.hrc.bean.json;

import java.util.Map;

public abstract class BaseBean 
{
	public abstract Map<String,Object> toMap();
}

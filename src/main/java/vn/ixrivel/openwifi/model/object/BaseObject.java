/*
 * Empty Serializable parent, letting subclasses inherit serializability.
 */
package vn.ixrivel.openwifi.model.object;

import java.io.Serializable;

public class BaseObject implements Serializable{
	private static final long serialVersionUID = 1L;

	public BaseObject()
	{
		
	}
}

/*
 * Generic contract to populate a form from T, apply values to T and validate.
 */
package com.quavatia.interfaces;

public interface IFormFragment<T> {
	public boolean populateForm(T fullData);
	public T setValues(T data);
	public boolean validate();
}

/*
 * Single-method contract for something that can show details on request.
 */
package com.quavatia.interfaces;

public interface IDetailsWizard {
	public void showDetails();
}

/*
 * Contract for forms that submit and report completion through a DataConnection callback.
 */
package com.quavatia.interfaces;

import com.quavatia.controllers.DataConnection;

public interface ISubmitForm {
	public void submit();
	public void setOnUpdateFinishesListener(DataConnection.OnFormSubmitCallback callback);
}

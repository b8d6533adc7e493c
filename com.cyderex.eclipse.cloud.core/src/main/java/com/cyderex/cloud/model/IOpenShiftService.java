package com.cyderex.cloud.model;

import java.util.List;
import java.util.concurrent.Callable;

import com.cyderex.mf.core.IModelProperty;

/**
 * An OpenShift account.
 */
public interface IOpenShiftService extends ICloudService {

	interface ServerURL extends IModelProperty {
	}

	interface Username extends IModelProperty {
	}

	interface Password extends IModelProperty {
	}

	/**
	 * Returns a task that connects to the server with the account's user and password and loads
	 * the applications of the user's domains; a failure is the task's exception.
	 */
	Callable<List<OpenShiftApplication>> getCloudApplicationListCallable();

}

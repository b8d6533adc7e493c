package com.cyderex.cloud.model;

import com.cyderex.mf.core.IModelElement;

/**
 * An element of the cloud model.
 */
public interface ICloudElement extends IModelElement {

}

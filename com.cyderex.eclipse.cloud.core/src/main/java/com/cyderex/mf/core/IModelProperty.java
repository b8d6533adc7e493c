package com.cyderex.mf.core;

/**
 * Names a property of a model element. Each property is a sub-interface, for example
 * <code>ICloudService.Name</code>; its values are strings.
 */
public interface IModelProperty {

}

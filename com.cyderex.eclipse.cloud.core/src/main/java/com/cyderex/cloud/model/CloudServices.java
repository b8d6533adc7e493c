/*
 * Root element; its accounts are its child elements of any ICloudService type.
 */
package com.cyderex.cloud.model;

import com.cyderex.mf.core.ModelElement;

import java.util.List;

final class CloudServices extends ModelElement implements ICloudServices {

	@Override
	public List<ICloudService> getCloudServiceList() {
		return getChildElements(ICloudService.class);
	}

}

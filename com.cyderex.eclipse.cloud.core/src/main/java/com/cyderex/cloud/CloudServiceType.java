/*
 * Maps each kind of cloud account to the model interface its elements implement and to the label
 * shown for it. CloudService.getType finds an element's kind by testing the element against each
 * model type in declaration order.
 */
package com.cyderex.cloud;

import com.cyderex.cloud.model.IAmazonElasticBeanstalkService;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.cloud.model.IOpenShiftService;

/**
 * The kinds of cloud account, each with its model element type; toString gives the label.
 */
public enum CloudServiceType {

	AMAZON_ELASTIC_BEANSTALK(IAmazonElasticBeanstalkService.class, "Amazon Elastic Beanstalk"),

	CYDEREX_CLOUD(ICydeRexCloudService.class, "CydeRex Cloud"),

	OPENSHIFT(IOpenShiftService.class, "OpenShift");

	/**
	 * Tested with isInstance, so the first constant whose type matches wins.
	 */
	private final Class<? extends ICloudService> modelType;

	private final String label;

	private CloudServiceType(Class<? extends ICloudService> modelType, String label) {
		this.modelType = modelType;
		this.label = label;
	}

	public Class<? extends ICloudService> getModelType() {
		return modelType;
	}

	@Override
	public String toString() {
		return label;
	}

}

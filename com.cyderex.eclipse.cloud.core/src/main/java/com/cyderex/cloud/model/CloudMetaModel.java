/*
 * Declares the XML name of every cloud property and the element types of the accounts file, each
 * with its implementation and the properties it may hold.
 */
package com.cyderex.cloud.model;

import com.cyderex.mf.core.MetaModel;

/**
 * The cloud model: the accounts file holds one &lt;cloudServices&gt; with an element per account.
 */
public final class CloudMetaModel extends MetaModel {

	public static final CloudMetaModel INSTANCE = new CloudMetaModel();

	private CloudMetaModel() {
		// The properties come first because element() rejects any property without a declared
		// name. The lists given to each element are what getProperties returns, so
		// CloudModel.updateCloudService copies exactly these. A property left off a list cannot be
		// set on that element type.
		super(new Builder()
				.property(ICloudService.Name.class, "name")
				.property(IAmazonElasticBeanstalkService.AccessKeyId.class, "accessKeyId")
				.property(IAmazonElasticBeanstalkService.SecretAccessKey.class, "secretAccessKey")
				.property(ICydeRexCloudService.ApiKey.class, "apiKey")
				.property(ICydeRexCloudService.SecretKey.class, "secretKey")
				.property(IOpenShiftService.ServerURL.class, "serverURL")
				.property(IOpenShiftService.Username.class, "username")
				.property(IOpenShiftService.Password.class, "password")
				.element(ICloudServices.class, "cloudServices", CloudServices::new)
				.element(IAmazonElasticBeanstalkService.class, "amazonElasticBeanstalkService",
						AmazonElasticBeanstalkService::new, ICloudService.Name.class,
						IAmazonElasticBeanstalkService.AccessKeyId.class,
						IAmazonElasticBeanstalkService.SecretAccessKey.class)
				.element(ICydeRexCloudService.class, "cydeRexCloudService", CydeRexCloudService::new,
						ICloudService.Name.class, ICydeRexCloudService.ApiKey.class,
						ICydeRexCloudService.SecretKey.class)
				.element(IOpenShiftService.class, "openShiftService", OpenShiftService::new,
						ICloudService.Name.class, IOpenShiftService.ServerURL.class,
						IOpenShiftService.Username.class, IOpenShiftService.Password.class));
	}

}

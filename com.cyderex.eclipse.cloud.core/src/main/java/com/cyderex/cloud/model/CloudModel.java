package com.cyderex.cloud.model;

import com.google.common.base.Preconditions;
import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.IModelUpdateSession;

/**
 * The cloud accounts and their changes. Accounts are found by id, so an account may be given as
 * the stored element or as a copy of it.
 */
public final class CloudModel {

	private final ICloudServices cloudServices;

	public CloudModel(ICloudServices cloudServices) {
		this.cloudServices = Preconditions.checkNotNull(cloudServices);
	}

	public ICloudServices getCloudServices() {
		return cloudServices;
	}

	/**
	 * Adds a copy of the account, which may belong to another document; the copy keeps its id.
	 */
	public void addCloudService(ICloudService cloudService) {
		IModelDocument document = cloudServices.getDocument();
		try {
			document.startUpdate().add(cloudServices, cloudService);
		} finally {
			document.endUpdate();
		}
	}

	public void deleteCloudService(ICloudService cloudService) {
		getStored(cloudService).delete();
	}

	/**
	 * Gives the stored account target the values of source, an edited copy of it.
	 */
	public void updateCloudService(ICloudService source, ICloudService target) {
		ICloudService stored = getStored(target);
		Preconditions.checkArgument(source.getType() == stored.getType(),
				"%s is no %s", source, stored.getType());
		IModelDocument document = cloudServices.getDocument();
		try {
			IModelUpdateSession session = document.startUpdate();
			for (Class<? extends IModelProperty> property : document.getMetaModel().getProperties(stored)) {
				session.setProperty(stored, property, source.getStringValue(property));
			}
		} finally {
			document.endUpdate();
		}
	}

	private ICloudService getStored(ICloudService cloudService) {
		for (ICloudService stored : cloudServices.getCloudServiceList()) {
			if (stored.getId().equals(cloudService.getId())) {
				return stored;
			}
		}
		throw new IllegalArgumentException("No cloud account " + cloudService);
	}

}

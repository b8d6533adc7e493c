/*
 * Supplies one shared label provider for the cloud services tree, mapping each element kind to an
 * icon and a display string by testing its type in a fixed order and falling back to the base
 * provider for anything unmatched.
 */
package com.cyderex.eclipse.cloud.ui.viewers;

import com.amazonaws.services.elasticbeanstalk.model.ApplicationDescription;
import com.amazonaws.services.rds.model.DBInstance;
import com.cyderex.cloud.CloudApplication;
import com.cyderex.cloud.CloudServiceType;
import com.cyderex.cloud.model.IAmazonElasticBeanstalkService;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICloudServices;
import com.cyderex.cloud.model.IOpenShiftService;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.cloud.model.OpenShiftApplication;
import com.cyderex.eclipse.ui.graphics.CommonImage;
import com.cyderex.eclipse.ui.viewers.BasicLabelProvider;
import com.cyderex.eclipse.ui.viewers.TreeNode;
import com.cyderex.eclipse.cloud.ui.graphics.CloudImage;

import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A providers factory for cloud viewers.
 */
public final class CloudViewers {

	/**
	 * Private, so the class serves only as a holder of its static provider and cannot be
	 * instantiated from outside.
	 */
	private CloudViewers() {

	}

	/**
	 * A label provider that shows cloud services.
	 */
	public static final ILabelProvider LABEL_PROVIDER = new CloudLabelProvider();

	/**
	 * Holds no fields of its own, which lets the single instance in LABEL_PROVIDER be shared by
	 * every viewer that uses it.
	 */
	private static final class CloudLabelProvider extends BasicLabelProvider {

		/**
		 * The tests run top to bottom and the first match wins; service interfaces are tested
		 * before the CloudServiceType constants, which are compared by identity, so a service and
		 * its type entry get the same provider image.
		 */
		public Image getImage(Object element) {
			if (element instanceof ICloudServices) {
				return CloudImage.CLOUD.get();
			}
			if (element instanceof IAmazonElasticBeanstalkService) {
				return CloudImage.AWS.get();
			}
			if (element instanceof IOpenShiftService) {
				return CloudImage.OPENSHIFT.get();
			}
			if (element instanceof ICydeRexCloudService) {
				return CloudImage.CYDEREX_CLOUD.get();
			}
			if (element == CloudServiceType.AMAZON_ELASTIC_BEANSTALK) {
				return CloudImage.AWS.get();
			}
			if (element == CloudServiceType.OPENSHIFT) {
				return CloudImage.OPENSHIFT.get();
			}
			if (element == CloudServiceType.CYDEREX_CLOUD) {
				return CloudImage.CYDEREX_CLOUD.get();
			}
			if (element instanceof TreeNode) {
				return ((TreeNode) element).getImage();
			}
			if (element instanceof ApplicationDescription) {
				return CommonImage.APPLICATION.get();
			}
			if (element instanceof DBInstance) {
				return CommonImage.DATABASE.get();
			}
			if (element instanceof CloudApplication) {
				return CommonImage.APPLICATION.get();
			}
			// Any status element gets the error image, whatever its severity.
			if (element instanceof IStatus) {
				return CommonImage.ERROR.get();
			}
			if (element instanceof OpenShiftApplication) {
				return CommonImage.APPLICATION.get();
			}
			return super.getImage(element);
		}

		public String getText(Object element) {
			// Every cloud service, whatever its provider, is labelled by its name through the
			// common ICloudService interface.
			if (element instanceof ICloudService) {
				return ((ICloudService) element).getName();
			}
			if (element instanceof ApplicationDescription) {
				return ((ApplicationDescription) element).getApplicationName();
			}
			if (element instanceof DBInstance) {
				return ((DBInstance) element).getDBName();
			}
			if (element instanceof CloudApplication) {
				return ((CloudApplication) element).getName();
			}
			// A FutureTask element in the tree shows a fixed loading text instead of any result.
			if (element instanceof FutureTask) {
				return "Loading..."; //$NON-NLS-1$
			}
			if (element instanceof IStatus) {
				return ((IStatus) element).getMessage();
			}
			if (element instanceof OpenShiftApplication) {
				return ((OpenShiftApplication) element).getName();
			}
			// Service containers and CloudServiceType constants have no case here, so they get the
			// base provider's text.
			return super.getText(element);
		}

	}

}

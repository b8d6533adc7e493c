/*
 * Keeps the user's list of cloud service accounts and stores it as CloudServices.xml in the
 * plug-in state location. The model is loaded lazily on first access through getCloudModel. Each
 * add, update or delete changes the in-memory model and then rewrites the whole file. Creating a
 * free account builds a new service document, picks an unused name, fills in the API and secret
 * keys fetched by CloudCoreHelper, and adds it like any other service. The set of offered service
 * types is a replaceable collection that start fills with every CloudServiceType.
 */
package com.cyderex.eclipse.cloud.core;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.cyderex.cloud.CloudServiceType;
import com.cyderex.cloud.model.CloudMetaModel;
import com.cyderex.cloud.model.CloudModel;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICloudServices;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.base.Objects2;
import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.ModelReader;
import com.cyderex.mf.core.ModelWriter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.dom4j.DocumentException;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The main plug-in class to be used in the desktop.
 * 
 */
public class CloudCore extends Plugin {

// Variables -----------------------------------------------------------------

	public static final String FREE_CYDEREX_CLOUD_ACCOUNT_NAME = "Free CydeRex Cloud Account";

	/**
	 * Holds the last address resolved by getFreeDomainAddress; it is recomputed on every call, so
	 * a changed system property takes effect on the next request.
	 */
	private static String GET_FREE_DOMAIN_ADDRESS;

	/**
	 * Set in start and cleared in stop; createCydeRexCloudFreeAccount and the error logging reach
	 * the plug-in through it, so they need the plug-in to be started.
	 */
	private static CloudCore plugin;

	/**
	 * Null until the first getCloudModel call, which loads it from the configuration file.
	 */
	private CloudModel fCloudModel;

	/**
	 * Null means no type is available, and isAvailable then returns false for every type.
	 */
	private Collection<CloudServiceType> fAvailableCloudServiceTypes = null;

// Constructor ---------------------------------------------------------------

	/**
	 * Returns the address of the web service called to get a free cloud
	 * domain. The system property
	 * <code>com.cyderex.eclipse.cloud.core.free_domain_address</code>
	 * overrides the default address.
	 */
	public static String getFreeDomainAddress() {

		String domainAddress = System
				.getProperty("com.cyderex.eclipse.cloud.core.free_domain_address");

		// An empty property value counts as unset, so the default address is used.
		if (!Strings.isNullOrEmpty(domainAddress)) {
			GET_FREE_DOMAIN_ADDRESS = domainAddress;
		} else {
			GET_FREE_DOMAIN_ADDRESS = "https"
					+ "://services.example/crm/services/"
					+ "GetFreeDomain.do";
		}

		return GET_FREE_DOMAIN_ADDRESS;
	}

	/**
	 * Constructs the cloud configuration plug-in.
	 */
	public CloudCore() {
	}

	/**
	 * Starts the cloud configuration plug-in.
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// Every service type is offered by default; callers can narrow this later with
		// setAvailableCloudServiceTypes.
		setAvailableCloudServiceTypes(EnumSet.allOf(CloudServiceType.class));
		plugin = this;
	}

	private CloudModel getCloudModel() {
		// The configuration file is first read here, not in start, so the state location is
		// touched only when services are first needed.
		if (fCloudModel == null) {
			fCloudModel = new CloudModel(loadCloudServices());
		}
		return fCloudModel;
	}

	/**
	 * Stops the cloud configuration plug-in.
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		// Cleared before the parent stop, so getDefault returns null while the bundle shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance of the Cloud Configuration plug-in.
	 * 
	 * @return the plug-in instance or <code>null</code> if the plug-in is
	 *         currently not started
	 */
	public static CloudCore getDefault() {
		return plugin;
	}

// Accessors --- ------------------------------------------------------------

	public void setAvailableCloudServiceTypes(
			Collection<CloudServiceType> availableCloudServiceTypes) {
		fAvailableCloudServiceTypes = availableCloudServiceTypes;
	}

	public boolean isAvailable(CloudServiceType cloudServiceType) {
		// A null type throws NullPointerException instead of returning false.
		Preconditions.checkNotNull(cloudServiceType);
		if (fAvailableCloudServiceTypes != null
				&& fAvailableCloudServiceTypes.contains(cloudServiceType)) {
			return true;
		} else {
			return false;
		}
	}

// Other public methods ------------------------------------------------------

	public ICloudServices getCloudServices() {
		return getCloudModel().getCloudServices();
	}

	public void addCloudService(ICloudService cloudService) {
		getCloudModel().addCloudService(cloudService);
		// The whole file is rewritten after every change; a write failure is only logged, so the
		// in-memory model can be ahead of the file.
		saveCloudServices(getCloudServices());
	}

	public ICydeRexCloudService createCydeRexCloudFreeAccount(
			final String username, final String serial) {
		IModelDocument doc = new ModelReader().newDocument(
				ICydeRexCloudService.class, CloudMetaModel.INSTANCE);
		try {
			// All property changes happen inside this update session, and endUpdate in the finally
			// block closes it even when fetching the keys fails.
			doc.startUpdate();

			Collection<String> usedNames = Sets.newHashSet();
			for (ICloudService cloudService : CloudCore.getDefault()
					.getCloudServices().getCloudServiceList()) {
				usedNames.add(cloudService.getName());
			}

			String baseLabel = FREE_CYDEREX_CLOUD_ACCOUNT_NAME;
			String name = FREE_CYDEREX_CLOUD_ACCOUNT_NAME;
			int cnt = 1;
			// find a name not yet used, giving up with an empty name
			while (usedNames.contains(name)) {
				// Suffixes count up from 1: if the base name and "(1)" are both taken, the name
				// becomes "(2)". When cnt reaches 100 right after "(99)" is built, that name is
				// dropped and the account gets an empty name, so only suffixes 1 to 98 are ever
				// tested.
				name = baseLabel + " (" + (cnt++) + ")";
				if (cnt >= 100) {
					name = "";
					break;
				}
				if (cnt >= Integer.MAX_VALUE) {
					break;
				}
			}
			doc.getUpdateSession().setProperty(doc.getRootElement(),
					ICloudService.Name.class, name);

			// A blocking remote call; any failure there or in its response lands in the catch
			// below, so the method returns null and adds no service.
			final List<String> keyAndSecret = CloudCoreHelper
					.getApiAndSecretKeyFromCRM(username, serial);
			// Index 0 is the API key and index 1 the secret key, the order in which
			// parseCRMResponse builds the list.
			doc.getUpdateSession().setProperty(doc.getRootElement(),
					ICydeRexCloudService.ApiKey.class, keyAndSecret.get(0));
			doc.getUpdateSession().setProperty(doc.getRootElement(),
					ICydeRexCloudService.SecretKey.class, keyAndSecret.get(1));
		} catch (final Exception e) {
			Logs.logError(e, "Unable to create the free CydeRex cloud account",
					CloudCore.getDefault().getBundle());
			return null;
		} finally {
			doc.endUpdate();
		}

		addCloudService((ICloudService) doc.getRootElement());
		saveCloudServices(getCloudServices());
		return (ICydeRexCloudService) doc.getRootElement();
	}

	public void deleteCloudService(ICloudService cloudService) {
		getCloudModel().deleteCloudService(cloudService);
		saveCloudServices(getCloudServices());
	}

	public void updateCloudService(ICloudService source, ICloudService target) {
		getCloudModel().updateCloudService(source, target);
		saveCloudServices(getCloudServices());
	}

	private ICloudServices loadCloudServices() {
		ICloudServices cloudServices = null;
		File configFile = getConfigurationFile();
		// A missing file, or a path that is a directory, falls through to creating an empty model.
		if (configFile.exists() && configFile.isFile()) {
			try {
				IModelDocument doc = new ModelReader()
						.loadDocumentFromReader(
								Files.asCharSource(configFile, Charsets.UTF_8),
								CloudMetaModel.INSTANCE);
				cloudServices = Objects2.as(doc.getRootElement(),
						ICloudServices.class);
			} catch (DocumentException e) {
				Logs.logError(e, String.format(
						"Unable to parse configuration file %s",
						configFile.getAbsolutePath()), getDefault().getBundle());
			} catch (IOException e) {
				Logs.logError(e, String.format(
						"Unable to parse configuration file %s",
						configFile.getAbsolutePath()), getDefault().getBundle());
			}
		}
		// Reached on a missing file or a read or parse error; the new empty model is written at
		// once, replacing any unparsable file at that path.
		if (cloudServices == null) {
			IModelDocument doc = new ModelReader().newDocument(
					ICloudServices.class, CloudMetaModel.INSTANCE);
			cloudServices = (ICloudServices) doc.getRootElement();
			saveCloudServices(cloudServices);
		}
		return cloudServices;
	}

	private void saveCloudServices(ICloudServices cloudServices) {
		File configFile = getConfigurationFile();
		try {
			// Written as UTF-8, the same charset loadCloudServices reads with.
			new ModelWriter.Builder().build().write(
					cloudServices.getDocument(),
					Files.asCharSink(configFile, Charsets.UTF_8));
		} catch (IOException e) {
			Logs.logError(e, String.format(
					"Unable to write configuration file %s",
					configFile.getAbsolutePath()), getDefault().getBundle());
		}
	}

	private File getConfigurationFile() {
		// Kept in the plug-in's state location, so each workspace has its own list.
		return new File(getStateLocation().toFile(), "CloudServices.xml");
	}

// Utility methods -----------------------------------------------------------

	public List<CloudServiceType> getEnabledTypes() {
		List<CloudServiceType> result = Lists.newArrayList();
		// The result follows the enum declaration order, not the order of the available
		// collection.
		for (CloudServiceType type : CloudServiceType.values()) {
			if (isAvailable(type)) {
				result.add(type);
			}
		}
		return result;
	}

}

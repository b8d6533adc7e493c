package com.cyderex.eclipse.cloud.ui.views;

import com.openshift.client.IApplication;
import com.openshift.client.IEnvironmentVariable;
import com.openshift.client.cartridge.IEmbeddedCartridge;
import com.openshift.internal.client.response.CartridgeResourceProperties;
import com.cyderex.cloud.CloudApplication;
import com.cyderex.cloud.Database;
import com.cyderex.cloud.model.OpenShiftApplication;
import com.cyderex.base.Strings2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A property source provider, used by the properties view to render a list of properties for the selected
 * cloud application.
 */
public class CloudServicePropertySourceProvider implements IPropertySourceProvider {
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySourceProvider#getPropertySource(java.lang.Object)
	 */
	public IPropertySource getPropertySource(final Object object) {
		// Any other selection gets null, meaning no property source and no properties shown.
		if (object instanceof CloudApplication) {
			return new CloudApplicationPropertySource((CloudApplication) object);
		} else if (object instanceof OpenShiftApplication) {
			// The OpenShift source works on the wrapped application and needs the server URL to
			// build the application URL.
			return new OpenShiftApplicationPropertySource(((OpenShiftApplication) object).getWrappedApplication(),
					((OpenShiftApplication) object).getServerUrl());
		}
		return null;
	}

	/** The status value for not available data. */
	private static final String STATUS_NOT_AVAILABLE = "<not available>";

	/**
	 * An abstract property source, which has a list of cloud property descriptors,
	 * used to extract data from the provided source object.
	 */
	private abstract static class AbstractPropertySource<T> implements IPropertySource {
		/**
		 * The descriptors derive every value from this object when the view asks, not when they
		 * are created.
		 */
		final T sourceObject;
		final List<CloudPropertyDescriptor<T>> properties = new ArrayList<CloudPropertyDescriptor<T>>();
		final Map<Object, CloudPropertyDescriptor<T>> propertyMap = new HashMap<Object, CloudPropertyDescriptor<T>>();

		public AbstractPropertySource(final T sourceObject) {
			this.sourceObject = sourceObject;
		}

		/**
		 * Extender hook. Add a {@link CloudPropertyDescriptor} to this property source.
		 */
		protected void addProperty(final CloudPropertyDescriptor<T> descr) {
			// The list keeps insertion order, which is the order the view shows. The map resolves
			// ids, so adding the same id twice keeps both entries in the list while lookups return
			// the later one.
			properties.add(descr);
			propertyMap.put(descr.getId(), descr);
		}

		/**
		 * Properties here are read-only, so there is no editable value, nothing counts as set, and
		 * reset and set do nothing.
		 */
		public Object getEditableValue() {
			return null;
		}

		public IPropertyDescriptor[] getPropertyDescriptors() {
			return properties.toArray(new IPropertyDescriptor[0]);
		}

		public Object getPropertyValue(Object id) {
			// The id must be one registered through addProperty.
			return propertyMap.get(id).getValue(sourceObject);
		}

		public boolean isPropertySet(Object id) {
			return false;
		}

		public void resetPropertyValue(Object id) {
		}

		public void setPropertyValue(Object id, Object value) {
		}
	}

	/**
	 * A {@link PropertyDescriptor} implementation that derives its value from a source object
	 * of type T. This property descriptor implementation assumes that the values are not editable,
	 * so it creates a single-line read-only text cell editor.
	 */
	abstract static class CloudPropertyDescriptor<T> extends PropertyDescriptor {
		public CloudPropertyDescriptor(Object id, String displayName) {
			super(id, displayName);
		}

		@Override
		public CellEditor createPropertyEditor(Composite parent) {
			// Single-line and read-only, matching the no-op setPropertyValue of the sources.
			return new TextCellEditor(parent, SWT.SINGLE | SWT.READ_ONLY);
		}

		/**
		 * Derive the value for this property from the provided source object.
		 */
		public abstract Object getValue(T app);
	}

	/**
	 * A {@link AbstractPropertySource} implementation that describes to the properties view what can be
	 * returned to the user as data for the cloud application.
	 */
	static class CloudApplicationPropertySource extends AbstractPropertySource<CloudApplication> {
		public CloudApplicationPropertySource(final CloudApplication cloudApp) {
			super(cloudApp);

			// cloud database
			final Database database = cloudApp.getDatabase();

			addProperty(new CloudPropertyDescriptor<CloudApplication>("appName", "Application Name") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							return bean.getName();
						}
					});
			addProperty(new CloudPropertyDescriptor<CloudApplication>("appUrl", "Application URL") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							final String hostname = bean.getHostname();
							if (Strings2.isBlank(hostname)) {
								return STATUS_NOT_AVAILABLE;
							}
							return new StringBuilder("http://").append(bean.getHostname()).toString();
						}
					});
			addProperty(new CloudPropertyDescriptor<CloudApplication>("appStatus", "Application Status") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							// Shows the enum constant name of the status.
							return bean.getStatus().name();
						}
					});

			addProperty(new CloudPropertyDescriptor<CloudApplication>("dbVersion", "Database Version") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							return database.getDatabaseVersion();
						}
					});

			addProperty(new CloudPropertyDescriptor<CloudApplication>("dbJdbcUrl", "Database JDBC URL") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							return new StringBuilder("jdbc:mysql://").append(database.getPublicHost()).append(":") //$NON-NLS-1$//$NON-NLS-2$
									.append(database.getJdbcPort()).append("/").append(database.getDatabaseName()) //$NON-NLS-1$
									.toString();
						}
					});

			addProperty(new CloudPropertyDescriptor<CloudApplication>("dbType", "Database Type") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							return database.getDatabaseType();
						}
					});

			addProperty(new CloudPropertyDescriptor<CloudApplication>("dbName", "Database Name") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							return database.getDatabaseName();
						}
					});
			addProperty(new CloudPropertyDescriptor<CloudApplication>("dbHost", "Database Host") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							return database.getPublicHost();
						}
					});
			addProperty(new CloudPropertyDescriptor<CloudApplication>("dbPort", "Database Port") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							return database.getJdbcPort();
						}
					});

			addProperty(new CloudPropertyDescriptor<CloudApplication>("dbUsername", "Database Username") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							return database.getUsername();
						}
					});

			addProperty(new CloudPropertyDescriptor<CloudApplication>("dbPassword", "Database Password") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final CloudApplication bean) {
							return database.getPassword();
						}
					});
		}

	}

	/**
	 * A {@link AbstractPropertySource} implementation that describes an OpenShift application
	 * and its embedded MySQL cartridge.
	 */
	static class OpenShiftApplicationPropertySource extends AbstractPropertySource<IApplication> {
		public OpenShiftApplicationPropertySource(final IApplication application, final String serverUrl) {
			super(application);
			// The 5.1 cartridge is looked up first and 5.5 only when 5.1 is not embedded, so an
			// application with both reports the 5.1 one.
			IEmbeddedCartridge tempMySql = application.getEmbeddedCartridge("mysql-5.1"); //$NON-NLS-1$
			if (tempMySql == null) {
				tempMySql = application.getEmbeddedCartridge("mysql-5.5"); //$NON-NLS-1$
			}
			// Copied into a final local because the anonymous descriptors below capture it, and
			// Java only lets them capture final or effectively final locals.
			final IEmbeddedCartridge mySql = tempMySql;

			// Both environment values are read once, here, and an absent variable becomes an empty
			// string, so the blank checks below leave out the matching properties.
			final String dbUrl = application.getEnvironmentVariable("MYSQL_LOCAL_DB_URL") != null
					? application.getEnvironmentVariable("MYSQL_LOCAL_DB_URL").getValue()
					: ""; //$NON-NLS-1$ //$NON-NLS-2$
			final IEnvironmentVariable remoteDbUrlVariable = application.getEnvironmentVariable("MYSQL_DB_URL"); //$NON-NLS-1$
			final String remoteDbUrl = remoteDbUrlVariable != null ? remoteDbUrlVariable.getValue() : ""; //$NON-NLS-1$

			addProperty(new CloudPropertyDescriptor<IApplication>("appDomain", "Application Domain") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final IApplication bean) {
							// Shows the domain id rather than the domain object.
							return bean.getDomain().getId();
						}
					});
			addProperty(new CloudPropertyDescriptor<IApplication>("appName", "Application Name") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final IApplication bean) {
							return bean.getName();
						}
					});
			addProperty(new CloudPropertyDescriptor<IApplication>("appUrl", "Application URL") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final IApplication bean) {
							if (serverUrl.equals("openshift.redhat.com")) { //$NON-NLS-1$
								return bean.getApplicationUrl();
							}
							return new StringBuilder("https://").append(serverUrl).toString(); //$NON-NLS-1$
						}
					});

			if (!Strings2.isBlank(dbUrl)) {
				addProperty(new CloudPropertyDescriptor<IApplication>("dbJdbcUrl", "Database JDBC URL") { //$NON-NLS-1$ //$NON-NLS-2$
							@Override
							public Object getValue(final IApplication bean) {
								return new StringBuilder("jdbc:mysql://").append(dbUrl.split(":")[0]).append(":") //$NON-NLS-1$//$NON-NLS-2$
										.append(dbUrl.split(":")[1]).append("/").append(bean.getName()).toString(); //$NON-NLS-1$
							}
						});
			}

			addProperty(new CloudPropertyDescriptor<IApplication>("dbType", "Database Type") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final IApplication bean) {
							// Always reported as MySQL, because only MySQL cartridges are looked
							// up.
							return "MySQL"; //$NON-NLS-1$
						}
					});

			addProperty(new CloudPropertyDescriptor<IApplication>("dbUsername", "Database Username") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final IApplication bean) {
							// Without a MySQL cartridge, or when its properties are null, an empty
							// string is shown instead of the username.
							final CartridgeResourceProperties cartridgeResourceProperties = mySql != null ? mySql.getProperties() : null;
							if (cartridgeResourceProperties == null) {
								return ""; //$NON-NLS-1$
							}
							return cartridgeResourceProperties.getPropertyValue("username"); //$NON-NLS-1$
						}
					});

			addProperty(new CloudPropertyDescriptor<IApplication>("dbPassword", "Database Password") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final IApplication bean) {
							final CartridgeResourceProperties cartridgeResourceProperties = mySql != null ? mySql.getProperties() : null;
							if (cartridgeResourceProperties == null) {
								return ""; //$NON-NLS-1$
							}
							return cartridgeResourceProperties.getPropertyValue("password"); //$NON-NLS-1$
						}
					});

			if (!Strings2.isBlank(dbUrl)) {
				addProperty(new CloudPropertyDescriptor<IApplication>("dbHost", "Database Host") { //$NON-NLS-1$ //$NON-NLS-2$
							@Override
							public Object getValue(final IApplication bean) {
								return dbUrl.split(":")[0]; //$NON-NLS-1$
							}
						});
			}

			if (!Strings2.isBlank(dbUrl)) {
				addProperty(new CloudPropertyDescriptor<IApplication>("dbPort", "Database Port") { //$NON-NLS-1$ //$NON-NLS-2$
							@Override
							public Object getValue(final IApplication bean) {
								return dbUrl.split(":")[1]; //$NON-NLS-1$
							}
						});
			}

			// Remote host and port are added only when MYSQL_DB_URL is set, and they use the same
			// "host:port" split as the local values.
			if (!Strings2.isBlank(remoteDbUrl)) {
				addProperty(new CloudPropertyDescriptor<IApplication>("remoteDbHost", "Remote Database Host") { //$NON-NLS-1$ //$NON-NLS-2$
							@Override
							public Object getValue(final IApplication bean) {
								return remoteDbUrl.split(":")[0]; //$NON-NLS-1$
							}
						});
			}

			if (!Strings2.isBlank(remoteDbUrl)) {
				addProperty(new CloudPropertyDescriptor<IApplication>("remoteDbPort", "Remote Database Port") { //$NON-NLS-1$ //$NON-NLS-2$
							@Override
							public Object getValue(final IApplication bean) {
								return remoteDbUrl.split(":")[1]; //$NON-NLS-1$
							}
						});
			}

			addProperty(new CloudPropertyDescriptor<IApplication>("dbName", "Database Name") { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public Object getValue(final IApplication bean) {
							// The database name is the application name, the same value used as
							// the path of the JDBC URL above.
							return bean.getName();
						}
					});
		}

	}
}

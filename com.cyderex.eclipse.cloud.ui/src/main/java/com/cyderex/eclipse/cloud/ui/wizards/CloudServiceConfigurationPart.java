/*
 * Builds the account-settings forms of the configure page, one per cloud service type, stacked in
 * a StackLayout composite, and switches between them. In create mode it builds a form for each
 * enabled type around a new model with a free default name; in edit mode, one form around a
 * detached copy of the edited account. activate moves the model listener to the chosen form's
 * document and shows that form; each model change then sets page completion from the form's
 * enabled flag, which its ControlValidator keeps. Every form rejects blank values and values
 * another account already uses.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.cyderex.cloud.CloudServiceType;
import com.cyderex.cloud.model.CloudMetaModel;
import com.cyderex.cloud.model.IAmazonElasticBeanstalkService;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICloudService.Name;
import com.cyderex.cloud.model.IOpenShiftService;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.base.Enablable;
import com.cyderex.base.Objects2;
import com.cyderex.base.Strings2;
import com.cyderex.base.WordFormat;
import com.cyderex.eclipse.ui.fieldassist.ControlValidator;
import com.cyderex.eclipse.ui.widgets.LabelBuilder;
import com.cyderex.eclipse.cloud.core.CloudCore;
import com.cyderex.eclipse.cloud.ui.wizards.ConfigureCloudServiceWizardPage.Mode;
import com.cyderex.mf.core.IModelChangedListener;
import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.ModelChangedEvent;
import com.cyderex.mf.core.ModelReader;
import com.cyderex.mf.core.Models;
import com.cyderex.mf.ui.widgets.WidgetModelBinder;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

final class CloudServiceConfigurationPart implements IModelChangedListener {

	private final ConfigureCloudServiceWizardPage wizardPage;

	/**
	 * Key of the shown form in parts; null until the first activate, so getCloudService and
	 * dispose find no form before then.
	 */
	private CloudServiceType currentServiceType;
	
	private final Map<CloudServiceType, AbstractPart> parts = Maps.newHashMap();
	
	CloudServiceConfigurationPart(ConfigureCloudServiceWizardPage wizardPage) {
		this.wizardPage = wizardPage;
		Preconditions.checkNotNull(this.wizardPage);
	}
	
	void createControl(Composite parent) {
		if (wizardPage.getMode() == Mode.CREATE) {
			for (CloudServiceType type : CloudCore.getDefault().getEnabledTypes()) {
				createControl(parent, createServicePart(type, createService(type)));
			}
		} else {
			// The form edits a detached copy; the original is handed separately to
			// updateCloudService when the edit wizard finishes.
			ICloudService service = ((EditCloudServiceWizard) wizardPage.getWizard()).getCloudService();
			service = (ICloudService) service.createDetachedCopy(); 
			createControl(parent, createServicePart(service.getType(), service));
		}
	}
	
	ICloudService getCloudService() {
		if (getCurrentPart() != null) {
			return getCurrentPart().getCloudService();
		}
		return null;
	}
	
	private void createControl(Composite parent, AbstractPart part) {
		part.createControl(parent);
		parts.put(part.getCloudServiceType(), part);
	}
	
	/**
	 * The previous form's listener is removed first, so edits in hidden forms don't change page
	 * completion. Completion is set at once from the stored flag, because switching forms fires no
	 * model event. The type must be one that createControl built a form for.
	 */
	void activate(CloudServiceType serviceType, ConfigureCloudServiceWizardPage wizardPage) {
		if (getCurrentPart() != null) {
			getCurrentPart().deactivate();
		}
		currentServiceType = serviceType;
		getCurrentPart().activate();
		wizardPage.setPageComplete(getCurrentPart().isEnabled());
	}
	
	/**
	 * Registered by activate on the shown form's document and removed by deactivate; the enabled
	 * flag it reads is kept by that form's validators.
	 */
	@Override
	public void modelChanged(ModelChangedEvent event) {
		wizardPage.setPageComplete(getCurrentPart().isEnabled());
	}
	
	void dispose() {
		if (getCurrentPart() != null) {
			getCurrentPart().deactivate();
		}
	}
	
	private AbstractPart getCurrentPart() {
		return parts.get(currentServiceType);
	}
	
	private ICloudService createService(CloudServiceType cloudServiceType) {
		// Each new account gets its own model document of the type's model type, whose root
		// element is returned as the service.
		IModelDocument doc = new ModelReader().newDocument(cloudServiceType.getModelType(), CloudMetaModel.INSTANCE);
		try {
			doc.startUpdate();
			// Names of all existing accounts, so the default name avoids any that is taken.
			Collection<String> usedNames = Sets.newHashSet();
			for (ICloudService cloudService : CloudCore.getDefault().getCloudServices().getCloudServiceList()) {
				usedNames.add(cloudService.getName());
			}
			String baseLabel = cloudServiceType.toString();
			String name = baseLabel;
			int cnt = 1;
			// find a free name by appending a counter, giving up after 100 attempts
			while (usedNames.contains(name)) {
				// With base "Foo" and both "Foo" and "Foo (1)" taken, this yields "Foo (2)". The
				// counter is checked after each candidate is built, so the last name tested is
				// base (98); if that is taken too, base (99) is built and at once replaced by an
				// empty name.
				name = baseLabel + " " + "(" + (cnt++) + ")";
				if (cnt >= 100) {
					name = "";
					break;
				} else if (cnt >= Integer.MAX_VALUE) {
					break;
				}
			}
			// The name is set inside the update session, which endUpdate in the finally block
			// closes even if reading the account list throws.
			doc.getUpdateSession().setProperty(doc.getRootElement(), ICloudService.Name.class, name);
		} finally {
			doc.endUpdate();
		}
		return (ICloudService) doc.getRootElement();
	}
	
	/**
	 * Picks the form class for a type; any type not listed gets null.
	 */
	private AbstractPart createServicePart(CloudServiceType cloudServiceType, ICloudService service) {
		switch (cloudServiceType) {
			case AMAZON_ELASTIC_BEANSTALK:
				return new AmazonElasticBeanstalkConfigurationPart(service);
			case CYDEREX_CLOUD:
				return new CydeRexCloudConfigurationPart(service);
			case OPENSHIFT:
				return new OpenShiftConfigurationPart(service);
			default:
				return null;
		}
	}
	
	/**
	 * One form: a name row plus type-specific rows, all bound to one service, with an Enablable
	 * flag that the ControlValidator sets and page completion reads.
	 */
	private abstract class AbstractPart implements Enablable {

		private Control control;
		
		private Composite parent;
		
		private StackLayout stackLayout;
		
		private WidgetModelBinder binder;
		
		private final ICloudService service;
		
		/**
		 * False until the form's validator calls setEnabled, so a newly activated form leaves the
		 * page incomplete until then.
		 */
		private boolean enabled;
		
		private Text nameText;
		
		AbstractPart(ICloudService service) {
			this.service = service;
			Preconditions.checkNotNull(this.service);
		}
		
		protected final Text getNameText() {
			return nameText;
		}
		
		/**
		 * The parent must use a StackLayout, since activate swaps its topControl. refreshAll runs
		 * after every field is bound, so the widgets show the model's values, and after fillArea
		 * built the validators, so their modify listeners set the enabled flag before the binder's
		 * change the model, whose listener reads that flag. In create mode the generated name is
		 * preselected, so typing replaces it.
		 */
		private final void createControl(Composite parent) {
			binder = new WidgetModelBinder(false);
			this.parent = parent;
			stackLayout = Objects2.as(parent.getLayout(), StackLayout.class);
			Preconditions.checkArgument(stackLayout != null, "The parent's layout must be a StackLayout");
			control = doCreateControl(parent);
			binder.refreshAll();
			if (wizardPage.getMode() == Mode.CREATE) {
				getNameText().selectAll();
				getNameText().setFocus();
			}
		}
		
		private final Control doCreateControl(Composite parent) {
			Composite mainArea = new Composite(parent, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(mainArea);
			GridLayoutFactory.fillDefaults().applyTo(mainArea);
			// The second call sets two columns, so each label and text pair from addTextProperty
			// fills one row.
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(mainArea);
			// The name row always comes first; its Text is kept for the validators and for the
			// create-mode focus.
			nameText = addTextProperty(mainArea, Name.class);
			fillArea(mainArea);
			return mainArea;
		}
		
		protected abstract void fillArea(Composite mainArea);
		
		private final void activate() {
			// parent.layout() makes the StackLayout show the new topControl.
			stackLayout.topControl = control;
			parent.layout();
			// Paired with deactivate, which CloudServiceConfigurationPart.activate calls on the
			// previous form before this.
			service.getDocument().addModelChangedListener(CloudServiceConfigurationPart.this);
		}
		
		private final void deactivate() {
			service.getDocument().removeModelChangedListener(CloudServiceConfigurationPart.this);
		}
		
		private final CloudServiceType getCloudServiceType() {
			return service.getType();
		}
		
		protected final Text addTextProperty(Composite parent, Class<? extends IModelProperty> prop) {
			return addTextProperty(parent, prop, null);
		}
		
		/**
		 * Adds a label, then a bordered Text in the next column, bound to prop on this form's
		 * service; the supplier, null from the two-argument overload, goes to the binder
		 * unchanged.
		 */
		protected final Text addTextProperty(Composite parent, Class<? extends IModelProperty> prop, Supplier<String> valueSupplier) {
			new LabelBuilder().text(getLabel(prop)).build(parent);
			Text text = new Text(parent, SWT.BORDER);
			// Indenting by the widest field decoration leaves room for a decoration drawn beside
			// the field.
			GridDataFactory
				.swtDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.indent(FieldDecorationRegistry.getDefault().getMaximumDecorationWidth(), 0)
				.applyTo(text);
			binder
				.on(text)
				.property(prop)
				.valueSupplier(valueSupplier)
				.bind(service);
			return text;
		}
		
		protected final Text addTextPasswordProperty(Composite parent, Class<? extends IModelProperty> prop) {
			new LabelBuilder().text(getLabel(prop)).build(parent);
			// SWT.PASSWORD masks the typed characters; unlike addTextProperty, no value supplier
			// is bound.
			Text text = new Text(parent, SWT.BORDER | SWT.PASSWORD);
			GridDataFactory
				.swtDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.indent(FieldDecorationRegistry.getDefault().getMaximumDecorationWidth(), 0)
				.applyTo(text);
			binder
				.on(text)
				.property(prop)
				.bind(service);
			return text;
		}
		
		protected ICloudService getCloudService() {
			return service;
		}
		
		private String getLabel(Class<? extends IModelProperty> prop) {
			return Models.toString(prop, WordFormat.CAPITALIZED_WORDS) + ':';
		}
		
		/**
		 * Builds a fresh list on each call, so each validator compares against its own snapshot of
		 * the accounts taken while the form is built. In edit mode the stored original is removed,
		 * so the edited account's unchanged values don't count as duplicates.
		 */
		protected final List<ICloudService> getServicesForValidation() {
			List<ICloudService> services = Lists.newArrayList(CloudCore.getDefault().getCloudServices().getCloudServiceList());
			if (wizardPage.getMode() == Mode.EDIT) {
				services.remove(((EditCloudServiceWizard) wizardPage.getWizard()).getCloudService());
			}
			return services;
		}
		
		@Override
		public final boolean isEnabled() {
			return enabled;
		}
		
		@Override
		public final void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		
	}
	
	private final class AmazonElasticBeanstalkConfigurationPart extends AbstractPart { 

		public AmazonElasticBeanstalkConfigurationPart(ICloudService service) {
			super(service);
		}

		@Override
		protected void fillArea(Composite mainArea) {
			Text accessKeyIdText = addTextProperty(mainArea, IAmazonElasticBeanstalkService.AccessKeyId.class);
			Text secretAccessKeyText = addTextProperty(mainArea, IAmazonElasticBeanstalkService.SecretAccessKey.class);
			// Name and both keys must be non-blank and unused by other accounts; lazy is set only
			// in create mode, and enablable(this) lets the results set this form's enabled flag.
			new ControlValidator.Builder()
				.text(getNameText(), 
						new UniquePropertyValidator(Name.class, getServicesForValidation()))
				.text(accessKeyIdText, 
						new UniquePropertyValidator(IAmazonElasticBeanstalkService.AccessKeyId.class, getServicesForValidation()))
				.text(secretAccessKeyText, 
						new UniquePropertyValidator(IAmazonElasticBeanstalkService.SecretAccessKey.class, getServicesForValidation()))
				.lazy(wizardPage.getMode() == Mode.CREATE)
				.enablable(this)
				.build();
		}
		
	}
	
	private final class OpenShiftConfigurationPart extends AbstractPart { 

		public OpenShiftConfigurationPart(ICloudService service) {
			super(service);
		}

		@Override
		protected void fillArea(Composite mainArea) {
			// The server URL gets a value supplier but no validator, so only name, username and
			// password decide whether the form is enabled.
			addTextProperty(mainArea, IOpenShiftService.ServerURL.class, new Supplier<String>() {
				
				@Override
				public String get() {
					return "openshift.redhat.com";
				}
				
			});
			Text usernameText = addTextProperty(mainArea, IOpenShiftService.Username.class);
			Text passwordText = addTextPasswordProperty(mainArea, IOpenShiftService.Password.class);
			new ControlValidator.Builder()
				.text(getNameText(), 
						new UniquePropertyValidator(Name.class, getServicesForValidation()))
				.text(usernameText, 
						new UniquePropertyValidator(IOpenShiftService.Username.class, getServicesForValidation()))
				.text(passwordText, 
						new UniquePropertyValidator(IOpenShiftService.Password.class, getServicesForValidation()))
				.lazy(wizardPage.getMode() == Mode.CREATE)
				.enablable(this)
				.build();
		}
		
	}
	
	private final class CydeRexCloudConfigurationPart extends AbstractPart { 

		public CydeRexCloudConfigurationPart(ICloudService service) {
			super(service);
		}

		@Override
		protected void fillArea(Composite mainArea) {
			Text apiKeyText = addTextProperty(mainArea, ICydeRexCloudService.ApiKey.class);
			Text secretKeyText = addTextProperty(mainArea, ICydeRexCloudService.SecretKey.class);
			new ControlValidator.Builder()
				.text(getNameText(), 
						new UniquePropertyValidator(Name.class, getServicesForValidation()))
				.text(apiKeyText, 
						new UniquePropertyValidator(ICydeRexCloudService.ApiKey.class, getServicesForValidation()))
				.text(secretKeyText, 
						new UniquePropertyValidator(ICydeRexCloudService.SecretKey.class, getServicesForValidation()))
				.lazy(wizardPage.getMode() == Mode.CREATE)
				.enablable(this)
				.build();
		}
		
	}
	
	/**
	 * Follows the IInputValidator rule: null means valid, otherwise the returned text is the
	 * error; blank input is rejected before any comparison.
	 */
	private static final class UniquePropertyValidator implements IInputValidator {
		
		private Class<? extends IModelProperty> prop;
		
		private List<ICloudService> services;

		UniquePropertyValidator(Class<? extends IModelProperty> prop, List<ICloudService> services) {
			this.prop = prop;
			this.services = services;
		}
		
		@Override
		public String isValid(String newText) {
			final String propName = Models.toString(prop, WordFormat.UNCAPITALIZED_WORDS);
			if (Strings2.isBlank(newText)) {
				return String.format("The %s is blank", propName);
			}
			for (ICloudService service : services) {
				// Exact String.equals, case-sensitive and untrimmed: an existing value "Prod" does
				// not block "prod".
				if (service.getStringValue(prop).equals(newText)) {
					return String.format("A cloud account with that %s already exists", propName);
				}
			}
			return null;
		}
		
	}
 	
}

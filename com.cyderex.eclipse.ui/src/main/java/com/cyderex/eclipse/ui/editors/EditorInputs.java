package com.cyderex.eclipse.ui.editors;

import com.google.common.base.Preconditions;
import com.google.common.io.InputSupplier;
import com.cyderex.eclipse.core.resources.Storages;

import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input factory methods.
 */
public final class EditorInputs {

	private EditorInputs() {
		// Avoid instantiation
	}

	/**
	 * Returns a read-only editor input whose contents are read from the input supplier each time
	 * the editor loads them.
	 */
	public static IStorageEditorInput inputStreamStorageEditorInput(String name, InputSupplier<? extends InputStream> inputSupplier) {
		return new StorageEditorInput(Storages.inputStreamStorage(name, inputSupplier));
	}

	private static final class StorageEditorInput implements IStorageEditorInput {

		private final IStorage storage;

		StorageEditorInput(IStorage storage) {
			Preconditions.checkNotNull(storage);
			this.storage = storage;
		}

		@Override
		public IStorage getStorage() {
			return storage;
		}

		/**
		 * The contents are generated, so the input can't be reopened from the recent list.
		 */
		@Override
		public boolean exists() {
			return false;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return null;
		}

		@Override
		public String getName() {
			return storage.getName();
		}

		@Override
		public IPersistableElement getPersistable() {
			return null;
		}

		@Override
		public String getToolTipText() {
			return storage.getName();
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}
	}
}

package com.cyderex.mf.core;

import com.google.common.base.Strings;
import com.google.common.io.CharSource;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Creates documents, new or read from XML as {@link ModelWriter} writes it.
 */
public final class ModelReader {

	static final String ID_ATTRIBUTE = "id";

	/**
	 * Returns a new document whose root is a new element of the type.
	 */
	public IModelDocument newDocument(Class<? extends IModelElement> rootType, MetaModel metaModel) {
		ModelDocument document = new ModelDocument(metaModel);
		document.setRoot(metaModel.getKind(rootType).newElement(document, null, newId()));
		return document;
	}

	/**
	 * Reads a document; XML that is not well-formed or holds an element unknown to the meta model
	 * throws DocumentException.
	 */
	public IModelDocument loadDocumentFromReader(CharSource source, MetaModel metaModel)
			throws DocumentException, IOException {
		SAXReader reader = new SAXReader();
		Document xml;
		try (Reader in = source.openStream()) {
			// model files never need a DTD, so external entities are refused
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			xml = reader.read(in);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		ModelDocument document = new ModelDocument(metaModel);
		document.setRoot(readElement(xml.getRootElement(), document, null));
		return document;
	}

	private static ModelElement readElement(Element xml, ModelDocument document, ModelElement parent)
			throws DocumentException {
		MetaModel metaModel = document.getMetaModel();
		MetaModel.ElementKind kind = metaModel.getKind(xml.getName());
		if (kind == null) {
			throw new DocumentException("Unknown element <" + xml.getName() + ">");
		}
		String id = xml.attributeValue(ID_ATTRIBUTE);
		ModelElement element = kind.newElement(document, parent,
				Strings.isNullOrEmpty(id) ? newId() : id);
		@SuppressWarnings("unchecked")
		List<Element> children = xml.elements();
		for (Element child : children) {
			Class<? extends IModelProperty> property = metaModel.getProperty(child.getName());
			if (property != null && kind.properties.contains(property)) {
				if (!child.getText().isEmpty()) {
					element.values.put(property, child.getText());
				}
			} else {
				element.children.add(readElement(child, document, element));
			}
		}
		return element;
	}

	private static String newId() {
		return UUID.randomUUID().toString();
	}

}

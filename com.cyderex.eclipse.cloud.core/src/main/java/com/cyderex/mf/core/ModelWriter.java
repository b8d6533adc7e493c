package com.cyderex.mf.core;

import com.google.common.io.CharSink;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Writes a document as indented XML: one XML element per model element, with its id as attribute
 * and each property value as a child XML element.
 */
public final class ModelWriter {

	private ModelWriter() {
	}

	public void write(IModelDocument document, CharSink sink) throws IOException {
		Document xml = DocumentHelper.createDocument();
		writeElement(xml, (ModelElement) document.getRootElement(), document.getMetaModel());
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		// values keep their spaces
		format.setTrimText(false);
		try (Writer out = sink.openStream()) {
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(xml);
			writer.flush();
		}
	}

	private static void writeElement(Branch parent, ModelElement element, MetaModel metaModel) {
		Element xml = parent.addElement(element.getKind().name);
		xml.addAttribute(ModelReader.ID_ATTRIBUTE, element.getId());
		// properties in the order the meta model declares them
		for (Class<? extends IModelProperty> property : element.getKind().properties) {
			String value = element.values.get(property);
			if (value != null) {
				xml.addElement(metaModel.getPropertyName(property)).setText(value);
			}
		}
		for (ModelElement child : element.children) {
			writeElement(xml, child, metaModel);
		}
	}

	/**
	 * Builds a writer.
	 */
	public static final class Builder {

		public ModelWriter build() {
			return new ModelWriter();
		}

	}

}

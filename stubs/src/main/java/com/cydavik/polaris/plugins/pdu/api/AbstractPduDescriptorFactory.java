package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseTypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the host's descriptor factory: keeps each parsed descriptor XML by model name and
 * builds a fresh descriptor from it on every call, so that one poll's data never reaches the next.
 */
public abstract class AbstractPduDescriptorFactory implements PduDescriptorFactory {
	private static final PduDescriptorFactory s_instance = new AbstractPduDescriptorFactory() {
	};

	private final Map<String, Document> m_cache = new HashMap<String, Document>();

	public static PduDescriptorFactory getInstance() {
		return s_instance;
	}

	@Override
	public synchronized PduDescriptor getCachedStaticPduDescriptor(String modelName) {
		Document document = m_cache.get(modelName);
		return document == null ? null : toDescriptor(document);
	}

	@Override
	public synchronized PduDescriptor updateStaticPduDescriptorCacheFromStream(String modelName, InputStream stream) {
		try (InputStream in = stream) {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			m_cache.put(modelName, document);
			return toDescriptor(document);
		} catch (IOException | ParserConfigurationException | SAXException e) {
			ThreadLogger.getLogger(getClass()).error("Failed to parse the PDU descriptor of model " + modelName, e);
			return null;
		}
	}

	@Override
	public PhaseTypes determinePhaseTypeFromInletInfo(PduDescriptor descriptor) {
		if (descriptor.getInlets() == null || descriptor.getInlets().getInletCount() == 0) {
			return null;
		}
		for (Inlet inlet : descriptor.getInlets().getInlets()) {
			if (inlet.getPoles() != null && inlet.getPoles().getPoleCount() >= 3) {
				return PhaseTypes.THREE_PHASE;
			}
		}
		return PhaseTypes.SINGLE_PHASE;
	}

	private static PduDescriptor toDescriptor(Document document) {
		PduDescriptor descriptor = new PduDescriptor();
		Unit unit = descriptor.getUnit();
		unit.setManufacturer(text(document, "manufacturer"));
		unit.setModel(text(document, "model"));
		unit.setIsDefaultModel(Boolean.parseBoolean(text(document, "isDefaultModel")));
		String phase = text(document, "phase");
		if (phase != null) {
			unit.setPhase(PhaseTypes.valueOf(phase));
		}
		return descriptor;
	}

	private static String text(Document document, String tag) {
		NodeList nodes = document.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}

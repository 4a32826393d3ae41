package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseTypes;

import java.io.InputStream;

/**
 * Stand-in for the host's interface to its cache of static PDU descriptors.
 */
public interface PduDescriptorFactory {
	/**
	 * @return a fresh descriptor from the one cached for the model, or null
	 */
	PduDescriptor getCachedStaticPduDescriptor(String modelName);

	/**
	 * Parses the descriptor XML, caches it for the model and returns a fresh descriptor from it, or
	 * null when it does not parse.
	 */
	PduDescriptor updateStaticPduDescriptorCacheFromStream(String modelName, InputStream stream);

	/**
	 * @return three phase when an inlet has three poles, single phase when it has fewer, null
	 *         without inlets
	 */
	PhaseTypes determinePhaseTypeFromInletInfo(PduDescriptor descriptor);
}

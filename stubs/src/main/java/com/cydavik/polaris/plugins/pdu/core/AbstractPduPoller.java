package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;

/**
 * Stand-in for the host's base class of a plug-in's poller.
 */
public abstract class AbstractPduPoller {
	public abstract PollResults doPoll(Identity identity);

	public abstract PollResults doReadingsOnlyPoll(Identity identity);

	public abstract PduDescriptor getStaticPduDescriptor(String modelName);
}

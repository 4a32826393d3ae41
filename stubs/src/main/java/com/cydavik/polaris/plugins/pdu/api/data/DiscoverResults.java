package com.cydavik.polaris.plugins.pdu.api.data;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;

/**
 * Stand-in for the host's result of a discovery.
 */
public class DiscoverResults {
	private final Constants.DiscoverStatusEnum status;
	private final boolean success;
	private final String modelName;
	private final OperationalStatusTypes operationalStatus;

	public DiscoverResults(Constants.DiscoverStatusEnum status, boolean success, String modelName,
			OperationalStatusTypes operationalStatus) {
		this.status = status;
		this.success = success;
		this.modelName = modelName;
		this.operationalStatus = operationalStatus;
	}

	public Constants.DiscoverStatusEnum getStatus() {
		return status;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getModelName() {
		return modelName;
	}

	public OperationalStatusTypes getOperationalStatus() {
		return operationalStatus;
	}
}

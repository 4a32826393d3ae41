package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's descriptor of a PDU unit as a whole.
 */
public class Unit {
	private String manufacturer;
	private String model;
	private boolean isDefaultModel;
	private String ipAddress;
	private Integer proxyIndex;
	private OperationalStatusTypes operationalStatus;
	private List<Property> property = new ArrayList<Property>();
	private String name;
	private String contact;
	private String location;
	private String firmwareRevision;
	private PhaseTypes phase;

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public boolean isIsDefaultModel() {
		return isDefaultModel;
	}

	public void setIsDefaultModel(boolean isDefaultModel) {
		this.isDefaultModel = isDefaultModel;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public Integer getProxyIndex() {
		return proxyIndex;
	}

	public void setProxyIndex(Integer proxyIndex) {
		this.proxyIndex = proxyIndex;
	}

	public OperationalStatusTypes getOperationalStatus() {
		return operationalStatus;
	}

	public void setOperationalStatus(OperationalStatusTypes operationalStatus) {
		this.operationalStatus = operationalStatus;
	}

	public List<Property> getProperty() {
		return property;
	}

	public void setProperty(List<Property> property) {
		this.property = property;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFirmwareRevision() {
		return firmwareRevision;
	}

	public void setFirmwareRevision(String firmwareRevision) {
		this.firmwareRevision = firmwareRevision;
	}

	public PhaseTypes getPhase() {
		return phase;
	}

	public void setPhase(PhaseTypes phase) {
		this.phase = phase;
	}
}

package com.cydavik.polaris.data.db.event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the host's event record, as made from a trap.
 */
public class Event {
	private Date createdAt;
	private String trapOid;
	private long pduId;
	private int source;
	private Integer eventConfigId;
	private final List<EventParam> eventParams = new ArrayList<EventParam>();

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getTrapOid() {
		return trapOid;
	}

	public void setTrapOid(String trapOid) {
		this.trapOid = trapOid;
	}

	public long getPduId() {
		return pduId;
	}

	public void setPduId(long pduId) {
		this.pduId = pduId;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public Integer getEventConfigId() {
		return eventConfigId;
	}

	public void setEventConfigId(Integer eventConfigId) {
		this.eventConfigId = eventConfigId;
	}

	public void addEventParam(EventParam eventParam) {
		eventParams.add(eventParam);
	}

	public List<EventParam> getEventParams() {
		return eventParams;
	}
}

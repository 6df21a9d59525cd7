package com.alnono.roadmap.common.data.persistence.ao.port;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Progress of a plan export or import: the number of rows in total and the number done.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PortProgress {

	@XmlElement
	private int total;

	@XmlElement
	private int done;

	public synchronized void setTotal(int total) {
		this.total = total;
	}

	public synchronized void next() {
		done++;
	}

	public synchronized int getTotal() {
		return total;
	}

	public synchronized int getDone() {
		return done;
	}
}

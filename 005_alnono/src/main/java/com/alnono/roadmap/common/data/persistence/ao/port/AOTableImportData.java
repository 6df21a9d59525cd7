package com.alnono.roadmap.common.data.persistence.ao.port;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

/**
 * The rows of one table read from a plan XML, each a map from column XML name to text value.
 */
public class AOTableImportData {

	private final Class<?> aoTableClazz;
	private final String rowName;
	private final List<Map<String, String>> rows = Lists.newArrayList();

	public AOTableImportData(Class<?> aoTableClazz, String rowName) {
		this.aoTableClazz = aoTableClazz;
		this.rowName = rowName;
	}

	public Class<?> getAoTableClazz() {
		return aoTableClazz;
	}

	public String getRowName() {
		return rowName;
	}

	public List<Map<String, String>> getRows() {
		return rows;
	}

	public void addRow(Map<String, String> row) {
		rows.add(row);
	}
}

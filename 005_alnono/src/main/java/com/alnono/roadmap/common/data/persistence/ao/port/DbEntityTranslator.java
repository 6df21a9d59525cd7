package com.alnono.roadmap.common.data.persistence.ao.port;

import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the rows of one table into XML elements: one child element per column that has a value, named by
 * the column's XML name. Keys are renumbered through the id mapper, so the export does not carry the
 * database ids; text that XML cannot hold is written base64-encoded (the import decodes it).
 */
public class DbEntityTranslator {

	private final Map<Integer, MethodXmlConfiguration> columns = Maps.newLinkedHashMap();

	/**
	 * @param metaData the columns of the result set
	 * @param methodMap the column configurations, keyed by lower-case database column name
	 */
	public DbEntityTranslator(ResultSetMetaData metaData, Map<String, MethodXmlConfiguration> methodMap) throws SQLException {
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			MethodXmlConfiguration config = methodMap.get(metaData.getColumnName(i).toLowerCase());
			if (config != null) {
				columns.put(i, config);
			}
		}
	}

	public void translateRowIntoElement(ResultSet result, Document doc, Element itemElement, IdMapper idMapper,
			boolean anonymise) throws SQLException, TranslationException {
		// the raw values by XML name, needed by keys whose table depends on another column
		Map<String, String> row = Maps.newHashMap();
		for (Map.Entry<Integer, MethodXmlConfiguration> column : columns.entrySet()) {
			row.put(column.getValue().getName(), result.getString(column.getKey()));
		}

		for (Map.Entry<Integer, MethodXmlConfiguration> column : columns.entrySet()) {
			MethodXmlConfiguration config = column.getValue();
			String value = row.get(config.getName());
			if (value == null) {
				continue;
			}
			if ((config.isPrimaryKey() || config.isForeignKey()) && config.getResolver() != null) {
				value = mapKey(config, value, row, idMapper);
			}
			if (anonymise && config.getAnonymisationProvider() != null) {
				value = config.getAnonymisationProvider().anonymise(value);
			}

			Element columnElement = doc.createElement(config.getName());
			if (isXmlText(value)) {
				columnElement.setTextContent(value);
			} else {
				columnElement.setAttribute("encoding", "base64");
				columnElement.setTextContent(Base64.encodeBase64String(value.getBytes()));
			}
			itemElement.appendChild(columnElement);
		}
	}

	/**
	 * For example the range "plan-12" of a plan mapped to 1 becomes "plan-1". A key whose table cannot be
	 * resolved is written as it is.
	 */
	private static String mapKey(MethodXmlConfiguration config, String value, Map<String, String> row, IdMapper idMapper) {
		String dependence = config.getDependsOn() != null ? row.get(config.getDependsOn()) : null;
		Class<?> relation = config.getResolver().resolve(dependence);
		if (relation == null) {
			return value;
		}
		String prefix = config.getResolver().getPrefix(dependence);
		if (prefix == null) {
			prefix = "";
		}
		if (!value.startsWith(prefix)) {
			return value;
		}
		return prefix + idMapper.getMappedId(relation, value.substring(prefix.length()));
	}

	private static boolean isXmlText(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
				return false;
			}
		}
		return true;
	}
}

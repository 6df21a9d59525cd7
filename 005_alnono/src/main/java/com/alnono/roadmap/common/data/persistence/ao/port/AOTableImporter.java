package com.alnono.roadmap.common.data.persistence.ao.port;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IInsert;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.java.ao.RawEntity;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AOTableImporter extends BaseAOPersistenceSQL {

    private final AOEntityTransformationUtil transformationUtil;

    public AOTableImporter(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
        this.transformationUtil = new AOEntityTransformationUtil(activeObjectsUtilities);
    }


	/**
	 * Builds one insert per imported row. The primary key column is left out of the insert;
	 * once a row is written, its old id is mapped to the newly generated id in the id mapper.
	 *
	 * @param data the import data to transform
	 * @param idMapper a mapper to translate between old and new ids
	 * @param progress progress that is advanced for every inserted row
	 * @param index the persistences, which know the tables' columns
	 * @return a list of inserts, one per row
	 * @throws TranslationException if the table class is unknown
	 */
	public List<IInsert> getInsertsForTable(final AOTableImportData data, final IdMapper idMapper, final PortProgress progress, PersistenceIndex index) throws TranslationException, SQLException {
		List<IInsert> retVal = Lists.newArrayList();

		final Map<String,MethodXmlConfiguration> methodMap = transformationUtil.getTagNameToXmlConfiguration(data.getAoTableClazz(), index);

		// Each insert captures its own row, and its SQL is generated only when the insert is
		// executed.
		for (final Map<String,String> row : data.getRows()) {

			IInsert insert = new IInsert() {

				@Override
				public void sql(AOQueryGenerator generator) throws Exception {

					generator.
							withTable(data.getAoTableClazz(), "t").
							insert().tableNoAlias("t").raw("(");

					// The column list and the value list both iterate the same unchanged map, so
					// their orders match. Every row key must have a configuration in methodMap.
					// Primary keys are left out of both lists so the database assigns a new id.
					for (String key : row.keySet()) {
						if (methodMap.get(key).isPrimaryKey()) {
							continue;
						} else if (methodMap.get(key).isPolyType()) {
							generator.colPolyTypeNoAlias("t", methodMap.get(key).getMethodName());
						} else {
							generator.colNoAlias("t", methodMap.get(key).getMethodName());
						}
					}

					generator.raw(") VALUES (");

					// A comma goes before every written value except the first, and skipped
					// primary-key columns don't count.
					boolean first = true;
					for (String key : row.keySet()) {
						if (methodMap.get(key).isPrimaryKey()) {
							continue;
						} else if (first) {
							first = false;
						} else {
							generator.raw(",");
						}

						addDataToInsert(generator, methodMap.get(key), row.get(key), row, idMapper);
					}
					generator.raw(")");
				}

				@Override
				public void hanldeResult(String newId) throws Exception {

					// If several keys are primary keys the last one iterated wins. If there are
					// none, null is mapped.
					String pk = null;
					for (String key : row.keySet()) {
						if (methodMap.get(key).isPrimaryKey()) {
							pk = row.get(key);
						}
					}

					// Foreign keys in rows written later are translated through this mapping with
					// getWithoutMapping.
					idMapper.put(data.getAoTableClazz(), pk, newId);
					progress.next();

				}
			};

			retVal.add(insert);
		}


		return retVal;
	}

	/**
	 * For foreign keys, the resolver picks the target class from the value of the dependsOn
	 * column. Any prefix is stripped before the lookup and re-added afterwards, so with prefix
	 * "x-" and mapping 12→40, "x-12" becomes "x-40". A null target class leaves the value
	 * unchanged.
	 */
	private void addDataToInsert(AOQueryGenerator generator, MethodXmlConfiguration config, String value, Map<String,String> row, IdMapper idMapper) throws TranslationException {

		if (config.isForeignKey()) {
			String dependence = row.get(config.getDependsOn());

			Class<?> relation = config.getResolver().resolve(dependence);
			if (relation != null) {
				String prefix = config.getResolver().getPrefix(dependence);
				if (prefix != null) {
					value = value.substring(prefix.length());
				}
				String newValue = idMapper.getWithoutMapping(relation, value);
				if (prefix != null) {
					newValue = prefix + newValue;
				}
				value = newValue;
			}
		}

		// Enums are stored by their string value. Integer values and relation keys are passed on as
		// text, while doubles and longs are parsed first. Any other return type fails the import.
		if (config.getReturnType() == String.class || config.getReturnType().isEnum()) {
			generator.str(value);
		} else if (config.getReturnType() == Boolean.class || config.getReturnType() == boolean.class) {
			generator.bool(Boolean.parseBoolean(value));
		} else if (config.getReturnType() == Integer.class || config.getReturnType() == int.class
				|| RawEntity.class.isAssignableFrom(config.getReturnType())) {
			// a relation column holds the key of the related row
			generator.numeric(value);
		} else if (config.getReturnType() == Double.class || config.getReturnType() == double.class) {
			generator.numeric(Double.parseDouble(value));
		} else if (config.getReturnType() == Long.class || config.getReturnType() == long.class) {
			generator.numeric(Long.parseLong(value));
		} else {
			throw new TranslationException("Unknown method return type '" + config.getReturnType() + "'");
		}
	}

	/**
	 * The element's tag must match some entity's collection name.
	 */
	public AOTableImportData parseElement(Element tableElement) throws TranslationException {
		final Class<?> tableClazz = AOEntityTransformationUtil.getTableForXmlName(tableElement.getTagName());
		if (tableClazz == null) {
			throw new TranslationException("Unknown table '" + tableElement + "' in XML.");
		}

		final String rowName = AOEntityTransformationUtil.getXmlNameForRow(tableClazz);

		final AOTableImportData importData = new AOTableImportData(tableClazz, rowName);

		// This matches rows at any depth below the table element, not just direct children.
		final NodeList rowList = tableElement.getElementsByTagName(rowName);

		for (int i=0; i<rowList.getLength(); i++) {
			final Element rowElement = (Element) rowList.item(i);
			final Map<String,String> row = Maps.newHashMap();

			// Attributes and child elements both become columns. A child element with the same
			// name replaces the attribute because it is read later.
			final NamedNodeMap attributes = rowElement.getAttributes();
			for (int j=0;j<attributes.getLength();j++) {
				Node attribute = attributes.item(j);
				row.put(attribute.getNodeName(), attribute.getNodeValue());
			}

			final NodeList rowTags = rowElement.getElementsByTagName("*");
			for (int j=0;j<rowTags.getLength();j++) {
				final Node child = rowTags.item(j);
				if (child instanceof Element) {
					final Element rowTag = (Element) rowTags.item(j);
					final String columnName = rowTag.getTagName();
					String content = rowTag.getTextContent();
					// Only "base64" is accepted. The decoded bytes are turned into text using the
					// platform default charset.
					if (rowTag.hasAttribute("encoding")) {
						String encoding = rowTag.getAttribute("encoding");
						if (!"base64".equals(encoding)) {
							throw new TranslationException("Unknown encoding '" +encoding+ "'.");
						}
						content = new String(Base64.decodeBase64(content));
					}

					row.put(columnName, content);
				}
			}
			importData.addRow(row);
		}

		return importData;
	}

}
